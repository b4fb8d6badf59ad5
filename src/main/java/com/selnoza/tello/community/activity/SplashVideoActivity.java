/*
 * Plays a splash video full screen, then opens TelloCameraActivity and wakes any threads waiting
 * on MyApplication.lock. onCreate hides the navigation bar, sizes the root layout and the video to
 * landscape dimensions, and starts playback. When the video completes, the listener launches the
 * camera screen, sets MyApplication.isInitialized under the lock with notifyAll, and finishes this
 * activity.
 */
package com.selnoza.tello.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.selnoza.tello.R;
import com.selnoza.tello.common.base.MyApplication;
import com.selnoza.tello.common.config.global.ScreenConfig;
import com.selnoza.tello.common.utils.LogUtils;
import com.selnoza.tello.gcs.ui.activity.TelloCameraActivity;

public class SplashVideoActivity extends Activity {

    private VideoView videoView;
    private LinearLayout rootLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_video);
        hideSystemUi();

        videoView = (VideoView) findViewById(R.id.vv_splash);
        rootLayout = (LinearLayout) findViewById(R.id.ll_root);

        int wid;
        int hig;

        // Always lays out in landscape: if the screen reads as portrait, the two sides are
        // swapped, so with screenHeightPx 1920 and realScreenWidth 1080 the layout becomes 1920
        // wide by 1080 high.
        if (ScreenConfig.screenHeightPx < ScreenConfig.screenWidthPx) {
            wid = ScreenConfig.realScreenWidth;
            hig = ScreenConfig.screenHeightPx;
        } else {
            wid = ScreenConfig.screenHeightPx;
            hig = ScreenConfig.realScreenWidth;
        }
        LogUtils.print("屏幕宽高-SplashVideoActivity", "wid =" + wid + "|| hig =" + hig);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(wid, hig);
        rootLayout.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wid, hig);
        videoView.setLayoutParams(lp);

        Uri uri = Uri.parse("android.resource://" + this.getPackageName() + "/2131099650");
        videoView.setVideoURI(uri);
        videoView.start();
        videoView.requestFocus();

        MediaController mediaController = new MediaController(this);
        // The controller is attached but hidden, so no playback controls appear over the splash.
        mediaController.setVisibility(View.INVISIBLE);
        videoView.setMediaController(mediaController);

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer arg0) {
                Intent intent = new Intent(SplashVideoActivity.this, TelloCameraActivity.class);
                startActivity(intent);
                // Runs before finish so waiters are released as soon as the camera screen is
                // requested.
                notifySplashFinished();
                finish();
            }
        });

    }

    private void notifySplashFinished() {
        try {
            synchronized (MyApplication.lock) {
                // The flag is set inside the synchronized block so threads woken by notifyAll see
                // it as true when they recheck it.
                MyApplication.isInitialized = true;
                MyApplication.lock.notifyAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts playback when the activity returns to the foreground and the video is not
        // already playing.
        if (!videoView.isPlaying()) {
            videoView.start();
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    private void hideSystemUi() {
        // Sticky immersive mode hides the navigation bar; a swipe shows it briefly before it hides
        // again.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
        );
    }
}
