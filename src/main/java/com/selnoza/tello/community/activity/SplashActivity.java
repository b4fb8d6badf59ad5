package com.selnoza.tello.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selnoza.tello.R;
import com.selnoza.tello.community.contract.PreviewContract;
import com.selnoza.tello.community.presenter.SplashAdPresenter;

/**
 * Launcher. A stored ad for the current language opens in WebViewActivity; otherwise the splash
 * video comes next.
 */
public class SplashActivity extends Activity implements PreviewContract.View2 {

    private PreviewContract.Presenter presenter;
    private TextView tvJumpAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new SplashAdPresenter(this);
        presenter.load();
        // load() finishes this activity when it opens an ad
        if (!isFinishing()) {
            startActivity(new Intent(this, SplashVideoActivity.class));
            finish();
        }
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_splash);
        tvJumpAd = (TextView) findViewById(R.id.tv_jump_ad);
    }

    @Override
    public void initData() {
        // the presenter reads the stored ads itself
    }

    @Override
    public void onValue(PreviewContract.Presenter value) {
        presenter = value;
    }

    public void setTvJumpAd() {
        tvJumpAd.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.release();
    }
}
