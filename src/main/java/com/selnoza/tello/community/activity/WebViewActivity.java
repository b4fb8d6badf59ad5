/*
 * start packs the url, the full-screen flag and the type into extras, and onCreate reads them
 * back. The full-screen flag is applied before the layout is set, then the url is loaded into
 * ProgressWebView. The type is kept in a field because finish() is overridden. Every exit that
 * goes through finish checks it, including the close button and, by default, the back key, and for
 * type 2 it starts the splash video first.
 */
package com.selnoza.tello.community.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.selnoza.tello.R;
import com.selnoza.tello.common.widgets.ProgressWebView;

/**
 * Shows a web page: support chat (type 1), the splash ad (type 2) or a page from the assets. Closing
 * the ad goes on to the splash video, as the splash would have.
 */
public class WebViewActivity extends Activity {

    private int type;

    /**
     * Type 0 marks a plain page, so finish starts nothing extra.
     */
    public static void start(Context context, String url, boolean fullScreen) {
        start(context, url, fullScreen, 0);
    }

    public static void start(Context context, String url, boolean fullScreen, int type) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("fullScreen", fullScreen);
        intent.putExtra("type", type);
        // Starting an activity from a context that is not an activity, such as the application,
        // needs NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("type", 0);
        if (getIntent().getBooleanExtra("fullScreen", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_web_view);
        ProgressWebView webView = (ProgressWebView) findViewById(R.id.wv_content);
        webView.loadUrl(getIntent().getStringExtra("url"));
        findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        // The splash already finished itself when it opened the ad, so without this hand-off
        // nothing would open the splash video afterwards.
        if (type == 2) {
            startActivity(new Intent(this, SplashVideoActivity.class));
        }
        super.finish();
    }
}
