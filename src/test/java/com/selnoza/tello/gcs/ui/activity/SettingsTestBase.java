package com.selnoza.tello.gcs.ui.activity;

import android.os.Looper;
import android.view.View;

import com.selnoza.tello.DroneTestBase;
import com.selnoza.tello.R;
import com.selnoza.tello.common.aircraft.AppState;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Opens the settings screens as the user does: the camera screen's settings button shows the
 * settings panel, whose "more" row starts MoreSettingActivity.
 */
public abstract class SettingsTestBase extends DroneTestBase {

    protected View panel;
    protected ActivityController<MoreSettingActivity> moreScreen;

    @After
    public void closeMoreSettings() {
        // lets ButterKnife's click debounce, which is static, take clicks again in the next test
        shadowOf(Looper.getMainLooper()).idle();
        if (moreScreen != null) {
            moreScreen.pause().stop().destroy();
        }
    }

    /** The camera screen with the link up and its settings panel shown. */
    protected View openSettingsPanel() throws Exception {
        TelloCameraActivity camera = openCameraScreen();
        waitFor("the link", 20000, () -> AppState.isConnected);
        camera.findViewById(R.id.main_settings).performClick();
        panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        return panel;
    }

    /** MoreSettingActivity as the panel's "more" row starts it (the panel is opened first if need be). */
    protected MoreSettingActivity openMoreSettings() throws Exception {
        if (panel == null) {
            openSettingsPanel();
        }
        panel.findViewById(R.id.rl_more_setting).performClick();
        moreScreen = Robolectric.buildActivity(MoreSettingActivity.class,
                shadowOf(cameraScreen.get()).getNextStartedActivity()).setup();
        waitFor("the first tab", 5000, () -> true);
        return moreScreen.get();
    }

    /** Leaves MoreSettingActivity and opens it again from the panel. */
    protected MoreSettingActivity reopenMoreSettings() throws Exception {
        moreScreen.pause().stop().destroy();
        return openMoreSettings();
    }
}
