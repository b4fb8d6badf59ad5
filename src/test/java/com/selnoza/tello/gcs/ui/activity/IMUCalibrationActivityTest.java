/*
 * Drives the IMU calibration screen against the drone the base classes provide. openCalibration
 * reaches the screen the way a user does, through the settings panel and the other tab of
 * MoreSettingActivity, and keeps its controller in imuScreen so that closeCalibration can tear it
 * down after each test. One test follows the six step icons, the progress bar and the result text
 * from the start click to success, then checks that a new screen starts at 0/6. The other checks
 * that a start is refused without a link or while the motors spin, and that losing the link
 * mid-run shows the failure state.
 */
package com.selnoza.tello.gcs.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnoza.tello.R;
import com.selnoza.tello.common.base.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class IMUCalibrationActivityTest extends SettingsTestBase {

    /**
     * Step views in the order the level array is built and compared at the three-side check.
     */
    private static final int[] STEPS = {R.id.imu_step_1, R.id.imu_step_2, R.id.imu_step_3, R.id.imu_step_4,
            R.id.imu_step_5, R.id.imu_step_6};

    private ActivityController<IMUCalibrationActivity> imuScreen;

    @After
    public void closeCalibration() {
        // Null when a test fails before any screen opens. JUnit runs this before the base class's
        // @After, so the calibration screen closes before MoreSettingActivity does.
        if (imuScreen != null) {
            imuScreen.pause().stop().destroy();
        }
    }

    /** The calibration screen as the other tab's button starts it. */
    private IMUCalibrationActivity openCalibration() throws Exception {
        MoreSettingActivity more = openMoreSettings();
        more.findViewById(R.id.img_other).performClick();
        // The button exists only once the other tab's layout is in, and it is enabled only when
        // telemetry allows a start, so an earlier click would do nothing.
        waitFor("ground telemetry", 10000, () -> more.findViewById(R.id.btn_imu_calibration) != null
                && more.findViewById(R.id.btn_imu_calibration).isEnabled());
        more.findViewById(R.id.btn_imu_calibration).performClick();
        // The click starts the screen through the framework; the recorded intent is replayed into
        // a controller so the screen gets the same extras.
        imuScreen = Robolectric.buildActivity(IMUCalibrationActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        return imuScreen.get();
    }

    private static String text(IMUCalibrationActivity imu, int id) {
        return ((TextView) imu.findViewById(id)).getText().toString();
    }

    /**
     * Level of the step icon's drawable; the assertions read 2 as a finished side and 0 as one
     * still to do.
     */
    private static int level(IMUCalibrationActivity imu, int id) {
        return ((ImageView) imu.findViewById(id)).getDrawable().getLevel();
    }

    @Test
    public void stepsAndProgressFollowTheDronesStatusUntilSuccess() throws Exception {
        IMUCalibrationActivity imu = openCalibration();
        ProgressBar progress = (ProgressBar) imu.findViewById(R.id.pb_calibration_progress);

        imu.findViewById(R.id.btn_imu_calibration).performClick();
        // The progress bar turns visible only after the drone answers the start, and the start
        // button hides at the same time.
        waitFor("the drone's start ack", 10000, () -> progress.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, imu.findViewById(R.id.btn_imu_calibration).getVisibility());
        assertFalse(drone.received(0x5a).isEmpty());

        // the stand-in reports front, back and right (bits 0-2) done at 50 %
        waitFor("three sides", 20000, () -> text(imu, R.id.tv_calibration_result).endsWith("3/6"));
        int[] levels = new int[6];
        for (int i = 0; i < 6; i++) {
            levels[i] = level(imu, STEPS[i]);
        }
        // The three reported sides land on the second, fourth and fifth step views, so the views
        // do not fill in bit order.
        assertEquals("[0, 2, 0, 2, 2, 0]", java.util.Arrays.toString(levels));
        assertEquals(0, ((ImageView) imu.findViewById(R.id.img_imucalibration_state)).getDrawable().getLevel());
        // Expected bar value: the reported 50 % is scaled as 50 * 4 / 10 = 20, then offset by 30,
        // giving 50.
        assertEquals(50 * 4 / 10 + 30, progress.getProgress());

        waitFor("success", 20000, () -> text(imu, R.id.tv_calibration_result)
                .equals(imu.getString(R.string.imu_calibration_success)));
        for (int step : STEPS) {
            assertEquals(2, level(imu, step));
        }
        assertEquals(View.INVISIBLE, progress.getVisibility());
        // Status polling must stop once success shows; at most one more poll may arrive in the
        // next half second, for one already under way.
        int polls = drone.received(0x5b).size();
        Thread.sleep(500);
        assertTrue(drone.received(0x5b).size() <= polls + 1);

        // a new run on a new screen starts from no side done, as the drone reports it
        imuScreen.pause().stop().destroy();
        imuScreen = Robolectric.buildActivity(IMUCalibrationActivity.class).setup();
        IMUCalibrationActivity again = imuScreen.get();
        again.findViewById(R.id.btn_imu_calibration).performClick();
        // Either text ends the wait, so a run that jumps straight to success fails on the
        // assertion below instead of timing out.
        waitFor("the first status", 10000, () -> text(again, R.id.tv_calibration_result).contains("/6")
                || text(again, R.id.tv_calibration_result).equals(again.getString(R.string.imu_calibration_success)));
        assertEquals(again.getString(R.string.Setting_More_IMUWaiting) + "0/6", text(again, R.id.tv_calibration_result));
    }

    @Test
    public void startNeedsTheLinkAndStillMotorsAndALostLinkFailsTheCalibration() throws Exception {
        // This screen is built directly with no link up yet, so the start click is refused with a
        // toast.
        imuScreen = Robolectric.buildActivity(IMUCalibrationActivity.class).setup();
        imuScreen.get().findViewById(R.id.btn_imu_calibration).performClick();
        assertEquals(imuScreen.get().getString(R.string.Setting_More_PleaseLinkAircraft),
                ShadowToast.getTextOfLatestToast());
        imuScreen.pause().stop().destroy();

        IMUCalibrationActivity imu = openCalibration();
        View button = imu.findViewById(R.id.btn_imu_calibration);
        // The refused click sent nothing the drone logged under 0x5a.
        assertTrue(drone.received(0x5a).isEmpty());
        // Taking off disables the start button and landing enables it again, so the button tracks
        // motor state.
        MyApplication.getInstance().cmdSendManager.takeOff();
        waitFor("motors on", 10000, () -> !button.isEnabled());
        MyApplication.getInstance().cmdSendManager.land((byte) 0);
        waitFor("motors off", 20000, button::isEnabled);

        button.performClick();
        waitFor("the drone's start ack", 10000, () -> button.getVisibility() == View.GONE);
        // Stopping the drone mid-calibration cuts the link. The screen must then show the failure
        // text, offer a retry on the same button and hide the progress bar.
        drone.stop();
        waitFor("the lost link", 20000, () -> button.getVisibility() == View.VISIBLE);
        assertEquals(imu.getString(R.string.imu_calibration_fial), text(imu, R.id.tv_calibration_result));
        assertEquals(imu.getString(R.string.imu_calibration_again), text(imu, R.id.btn_imu_calibration));
        assertEquals(View.INVISIBLE, imu.findViewById(R.id.pb_calibration_progress).getVisibility());
    }
}
