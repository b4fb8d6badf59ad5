/*
 * Robolectric tests that inflate the camera screen's layout into a plain activity and hand its
 * tips bar to the ErrorTipsUtil singleton. They then feed it flight-controller status objects and
 * read back the visible texts, icons, popups and started activities. setUp builds a fresh activity
 * for each test and points the singleton at its new views.
 */
package com.selnoza.tello.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnoza.tello.R;
import com.selnoza.tello.gcs.ui.activity.MoreSettingActivity;
import com.selnoza.tello.gcs.ui.bean.FlyControllerEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The tips bar on the camera screen's layout: which tip wins, how it looks, what a tap does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class ErrorTipsUtilTest {

    private Activity screen;
    private View tips;

    @Before
    public void setUp() {
        screen = Robolectric.buildActivity(Activity.class).setup().get();
        screen.setContentView(R.layout.activity_tello_camera);
        tips = screen.findViewById(R.id.rl_error_tips);
        ErrorTipsUtil.getInstance().init(screen, tips);
    }

    /**
     * Baseline status with eMSky and eMOpen both 1, the airborne, motors-on state the in-flight
     * tips need; tests clear these flags to reach the ground cases.
     */
    private FlyControllerEntity flying() {
        FlyControllerEntity status = new FlyControllerEntity();
        status.eMSky = 1;
        status.eMOpen = 1;
        return status;
    }

    /**
     * Returns null for a view that is not VISIBLE, so a hidden line never equals an expected text.
     */
    private String text(int id) {
        TextView view = (TextView) screen.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /**
     * Compares the latest popup before and after the tap; the same object means the tap opened
     * nothing, which gives null.
     */
    private PopupWindow tapAndGetPopup() {
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tips.performClick();
        PopupWindow after = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return after == before ? null : after;
    }

    @Test
    public void theFirstTipInPriorityWinsAndInFlightTipsNeedTheAircraftUp() {
        FlyControllerEntity status = flying();
        status.batteryLow = 1;
        status.wifiStrength = 20;
        // With batteryLow set and wifiStrength at 20, the Wi-Fi tip is shown, so it ranks above
        // batteryLow.
        ErrorTipsUtil.getInstance().updateTips(status);
        assertEquals("Weak Wi-Fi signal, fly closer", text(R.id.tv_tips_content_center));

        status.wifiStrength = 100;
        // Wi-Fi back at 100 and batteryLower set: the critical landing tip takes over with its
        // title, its content and the battery icon.
        status.batteryLower = 1;
        ErrorTipsUtil.getInstance().updateTips(status);
        assertEquals("Landing", text(R.id.tv_tips_title));
        assertEquals("Battery critically low, the aircraft is landing", text(R.id.tv_tips_content));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_tips_battery).getVisibility());

        // on the ground the battery tips go, and the IMU tip waits for the motors to stop
        status.eMSky = 0;
        status.imuCalibrationState = 2;
        ErrorTipsUtil.getInstance().updateTips(status);
        // The bar becomes INVISIBLE, and a tap then opens neither a popup nor an activity while
        // the IMU tip is held back.
        assertEquals(View.INVISIBLE, tips.getVisibility());
        assertNull(tapAndGetPopup());
        assertNull(shadowOf(screen).getNextStartedActivity());
        status.eMOpen = 0;
        ErrorTipsUtil.getInstance().updateTips(status);
        assertEquals("IMU not calibrated, tap to calibrate", text(R.id.tv_tips_content));
    }

    @Test
    public void motorCodesGetTheirTextAndOnlyUnknownOnesOpenTheSupportTip() {
        FlyControllerEntity status = flying();
        status.eMOpen = 0;
        status.eMSky = 0;
        // Code 14 has its own text in the centre line, and tapping it opens no popup.
        status.electricalMachineryState = 14;
        ErrorTipsUtil.getInstance().updateTips(status);
        assertEquals("Battery too low to start the motors", text(R.id.tv_tips_content_center));
        assertNull(tapAndGetPopup());

        // Code 7 falls to the generic Warning form with the code in its text, and of these two
        // codes only this one opens the support popup on tap.
        status.electricalMachineryState = 7;
        ErrorTipsUtil.getInstance().updateTips(status);
        assertEquals("Warning", text(R.id.tv_tips_title));
        assertEquals("Motor error, code 7", text(R.id.tv_tips_content));
        TextView message = (TextView) tapAndGetPopup().getContentView().findViewById(R.id.tv_connect);
        assertEquals("Motor error. Please contact customer support.", message.getText().toString());
    }

    @Test
    public void attitudeResetTipOpensTheOtherSettingsTab() {
        FlyControllerEntity status = flying();
        // gravityState 1 gives the attitude tip; the tap must start MoreSettingActivity with
        // moreSettingFragmentInitIndex 1, since getIntExtra would fall back to 0 if the extra were
        // missing.
        status.gravityState = 1;
        ErrorTipsUtil.getInstance().updateTips(status);
        assertEquals("Attitude reset needed, tap to calibrate", text(R.id.tv_tips_content_center));
        tips.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MoreSettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("moreSettingFragmentInitIndex", 0));
    }
}
