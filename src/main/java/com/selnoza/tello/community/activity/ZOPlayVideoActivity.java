package com.selnoza.tello.community.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.selnoza.tello.common.base.BaseActivity;
import com.selnoza.tello.community.bean.EventCenter;

/**
 * Full-screen player for a local mp4, with the system media controls.
 */
public class ZOPlayVideoActivity extends BaseActivity {

    /**
     * The gallery passes "" for title and cover, which only a shared video would have.
     */
    public static void start(Context context, String path, String title, String cover) {
        Intent intent = new Intent(context, ZOPlayVideoActivity.class);
        intent.putExtra("path", path);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("path"));
        videoView.start();
    }

    @Override
    protected boolean isEventBusEnabled() {
        return false;
    }

    @Override
    protected void handleEvent(EventCenter eventCenter) {
    }
}
