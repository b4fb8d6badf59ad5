package com.selnoza.tello.gcs.engine.flight;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnoza.tello.DroneTestBase;
import com.selnoza.tello.R;
import com.selnoza.tello.common.aircraft.AppState;
import com.selnoza.tello.common.config.global.ScreenConfig;
import com.selnoza.tello.common.utils.SettingsPrefs;
import com.selnoza.tello.community.bean.EventCenter;
import com.selnoza.tello.gcs.ui.activity.TelloCameraActivity;
import com.selnoza.tello.gcs.ui.bean.FlyControllerEntity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class TakeOffControllerTest extends DroneTestBase {

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by the given time and runs whatever falls due, which is
        // how the countdown test steps through seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Drags the slide-to-take-off knob from its start to the far end, or only taps it. */
    private static void slide(PopupWindow popup, boolean toTheEnd) {
        // Runs pending main-thread work first, so the slider's width is ready before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        View slider = popup.getContentView().findViewById(R.id.take_off_sl);
        // Going to the end stops 5 px short of the far edge; a tap moves to x = 5, where it went
        // down, so the knob does not travel.
        float end = toTheEnd ? slider.getWidth() - 5 : 5;
        touch(slider, MotionEvent.ACTION_DOWN, 5, 5);
        touch(slider, MotionEvent.ACTION_MOVE, end, 5);
        touch(slider, MotionEvent.ACTION_UP, end, 5);
        // Gives delayed main-thread work from the release 400 ms to run before the caller checks
        // the popup.
        idle(400);
    }

    @Test
    public void takeOffLandAndPalmLandReachTheDroneAndTheButtonFollowsItsState() throws Exception {
        TelloCameraActivity screen = openCameraScreen();
        View button = screen.findViewById(R.id.one_key_take_off);
        TextView alt = (TextView) screen.findViewById(R.id.tv_alt);
        // Commands are only tried once the link is up.
        waitFor("the link", 20000, () -> AppState.isConnected);

        // take-off needs the slide: a plain tap on the knob leaves the popup open
        button.performClick();
        PopupWindow slide = latestPopup();
        slide(slide, false);
        assertTrue(slide.isShowing());
        slide(slide, true);
        assertFalse(slide.isShowing());
        waitFor("take-off at the drone", 10000, () -> !drone.received(0x54).isEmpty());
        waitFor("the return button and 1 m", 10000, () -> (int) button.getTag() == 2 && alt.getText().toString().equals("1.0m"));

        // land now: the drone lands and the button offers to stop the landing, which it then stops
        button.performClick();
        latestPopup().getContentView().findViewById(R.id.one_key_land).performClick();
        waitFor("land(0) at the drone", 10000, () -> drone.received(0x55).size() == 1);
        // The first land command carries 0 and the second, sent from the stop-landing button,
        // carries 1.
        assertEquals(0, drone.received(0x55).get(0).payload[0]);
        waitFor("the stop-landing button", 10000, () -> (int) button.getTag() == 3);
        button.performClick();
        waitFor("land(1) at the drone", 10000, () -> drone.received(0x55).size() == 2);
        assertEquals(1, drone.received(0x55).get(1).payload[0]);
        waitFor("the return button again", 10000, () -> (int) button.getTag() == 2);

        // palm land: the chooser, then the confirm, then the command and the countdown
        button.performClick();
        latestPopup().getContentView().findViewById(R.id.hand_land).performClick();
        // Lets the chooser's click open the confirm popup, which the next line then reads as the
        // latest popup.
        shadowOf(Looper.getMainLooper()).idle();
        latestPopup().getContentView().findViewById(R.id.tv_ok).performClick();
        // The countdown shows at once on confirm, before the drone has answered anything.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_count_down).getVisibility());
        waitFor("palm land at the drone", 10000, () -> !drone.received(0x5e).isEmpty());
        waitFor("landed: the take-off button", 20000, () -> (int) button.getTag() == 1);
    }

    @Test
    public void palmLandModeConfirmsAndCountsDownFromFive() throws Exception {
        // This test needs no link: the flight state is injected by posting event 35 with an entity
        // marked as flying.
        drone.stop();
        // Land mode 1 makes the button open the confirm popup directly, with no chooser before it.
        SettingsPrefs.setLandMode(1);
        TelloCameraActivity screen = openCameraScreen();
        FlyControllerEntity flying = new FlyControllerEntity();
        flying.eMOpen = 1;
        flying.eMSky = 1;
        EventBus.getDefault().post(new EventCenter<>(35, flying));
        TextView countDown = (TextView) screen.findViewById(R.id.tv_count_down);

        screen.findViewById(R.id.one_key_take_off).performClick();
        latestPopup().getContentView().findViewById(R.id.tv_ok).performClick();
        idle(10);
        // Clock trace: after 10 ms the text is "5", after 1010 ms "4", after 4010 ms "1", and
        // after 5510 ms the view is hidden and the countdown flag cleared.
        assertEquals("5", countDown.getText().toString());
        assertTrue(ScreenConfig.isLandCountdown);
        idle(1000);
        assertEquals("4", countDown.getText().toString());
        idle(3000);
        assertEquals("1", countDown.getText().toString());
        idle(1500);
        assertEquals(View.INVISIBLE, countDown.getVisibility());
        assertFalse(ScreenConfig.isLandCountdown);
    }

    @Test
    public void failedTakeOffAckShowsItsToast() throws Exception {
        // The property is set before the screen opens; the finally block clears it so later tests
        // get a normal take-off.
        System.setProperty("standin.status.84", "1");
        try {
            TelloCameraActivity screen = openCameraScreen();
            waitFor("the link", 20000, () -> AppState.isConnected);
            screen.findViewById(R.id.one_key_take_off).performClick();
            slide(latestPopup(), true);
            // Waits for the exact toast text the app shows for this failure.
            waitFor("the toast", 10000, () -> "起飞失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.clearProperty("standin.status.84");
        }
    }
}
