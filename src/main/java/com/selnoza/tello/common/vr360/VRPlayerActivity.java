/*
 * Binds activity_vr_player and hands the layout this activity, so that its back button reaches
 * d(), then starts playback at once. The event bus stays off because this screen handles no
 * events.
 */
package com.selnoza.tello.common.vr360;

import android.databinding.DataBindingUtil;
import android.os.Bundle;

import com.selnoza.tello.R;
import com.selnoza.tello.common.base.BaseActivity;
import com.selnoza.tello.community.bean.EventCenter;
import com.selnoza.tello.databinding.ActivityVrPlayerBinding;

/**
 * Plays the local video named by the extra "pathVR" in VRPlayerView.
 */
public class VRPlayerActivity extends BaseActivity {
    private ActivityVrPlayerBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_vr_player);
        // The layout reads its variable "activity" from here, and d() is reached through that
        // variable.
        binding.setActivity(this);
        binding.player.setVideoPath(getIntent().getStringExtra("pathVR"));
        binding.player.start();
    }

    /**
     * The back button of the title bar.
     */
    public void d() {
        finish();
    }

    @Override
    protected boolean isEventBusEnabled() {
        return false;
    }

    @Override
    protected void handleEvent(EventCenter eventCenter) {
    }
}
