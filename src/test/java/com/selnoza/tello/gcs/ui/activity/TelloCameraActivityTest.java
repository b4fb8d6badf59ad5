/*
 * Drives the camera screen under Robolectric against the drone object from the base class. Each
 * test opens TelloCameraActivity and waits for the link or for telemetry. It then either lets the
 * drone's own replies arrive or posts EventCenter events straight onto the EventBus, as the app's
 * handlers would, and checks views by id and sent commands through drone.received. Every click is
 * followed by a main-looper idle. Tests that post their own telemetry call drone.stop first, so
 * live frames cannot overwrite the posted values.
 */
package com.selnoza.tello.gcs.ui.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selnoza.tello.DroneTestBase;
import com.selnoza.tello.R;
import com.selnoza.tello.common.aircraft.AppState;
import com.selnoza.tello.common.base.MyApplication;
import com.selnoza.tello.common.config.global.ScreenConfig;
import com.selnoza.tello.common.utils.SettingsPrefs;
import com.selnoza.tello.common.utils.SpUtils;
import com.selnoza.tello.community.activity.SplashVideoActivity;
import com.selnoza.tello.community.bean.EventCenter;
import com.selnoza.tello.gcs.engine.FlightWarningManager;
import com.selnoza.tello.gcs.ui.bean.FlyControllerEntity;
import com.selnoza.tello.gcs.ui.bean.ZOWarningMdel;
import com.selnoza.tello.gcs.ui.presenter.CameraPresenter;
import com.xj.gamesir.sdk.floatwindow.FloatWindowService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class TelloCameraActivityTest extends DroneTestBase {

    /**
     * Colours the battery text is checked against: red at 20 % and below, white above.
     */
    private static final int RED = Color.parseColor("#ff0000"), WHITE = Color.parseColor("#ffffff");

    /**
     * Reassigned after recreate, so the view helpers read the new instance's views.
     */
    private TelloCameraActivity screen;
    /**
     * Visibility of the loading spinner captured in onEvent when event 242 is handled; -1 means
     * the ack has not been seen yet, so the photo test's wait cannot pass early.
     */
    private int spinnerWhenAcked = -1;

    private View view(int id) {
        return screen.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * The screen shows the signal bars, the battery bands and the mode icon as drawable levels.
     */
    private int level(int id) {
        return ((ImageView) view(id)).getDrawable().getLevel();
    }

    /** A tap, then the main looper run, which lets ButterKnife take the next tap. */
    private void click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for one more command of this id than the drone had (before) and gives its payload's first byte. */
    private int next(int cmd, int before) throws Exception {
        // received(cmd) lists the drone's packets for that command; with before = 2 the wait needs
        // a third packet and index 2 is that new one, so calls with growing counts read successive
        // commands.
        waitFor("command " + Integer.toHexString(cmd), 10000, () -> drone.received(cmd).size() > before);
        return drone.received(cmd).get(before).payload[0];
    }

    /**
     * The screen cannot tell these events from ones its own handlers post from drone data.
     */
    private static void post(int code, Object data) {
        EventBus.getDefault().post(new EventCenter<>(code, data));
    }

    private ShadowSoundPool shutterSound() throws Exception {
        // Reaches the presenter's private sound pool by reflection; renaming either field makes
        // this lookup throw NoSuchFieldException.
        Field presenter = TelloCameraActivity.class.getDeclaredField("presenter");
        presenter.setAccessible(true);
        Field pool = CameraPresenter.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        return shadowOf((SoundPool) pool.get(presenter.get(screen)));
    }

    /** Notes what the photo button showed when the drone's photo ack (242) had been handled. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventCenter event) {
        // Runs on the main thread, and only while the photo test has this object registered.
        if (event.getEventCode() == 242) {
            spinnerWhenAcked = view(R.id.img_loading_ju).getVisibility();
        }
    }

    @Test
    public void splashEndsOnTheCameraScreenWhichBringsTheLinkUp() throws Exception {
        SplashVideoActivity splash = Robolectric.buildActivity(SplashVideoActivity.class).setup().get();
        // Ending the splash video by hand makes the splash start its next activity, whose intent
        // then opens the camera screen.
        shadowOf((VideoView) splash.findViewById(R.id.vv_splash)).getOnCompletionListener().onCompletion(null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        Application app = RuntimeEnvironment.getApplication();
        // Registers FloatWindowService's binder so that a bindService from the camera screen
        // connects under Robolectric.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FloatWindowService.class),
                Robolectric.setupService(FloatWindowService.class).onBind(new Intent()));

        cameraScreen = Robolectric.buildActivity(TelloCameraActivity.class, next).setup();
        screen = cameraScreen.get();

        waitFor("the link", 20000, () -> AppState.isConnected);
        // Level 4 is the full set of wifi bars, and the toast appears once the link is up.
        assertEquals(4, level(R.id.wifi_signal));
        assertEquals("Aircraft connected", ShadowToast.getTextOfLatestToast());
        // CameraPresenter's start-up queries and settings reach the drone
        for (int cmd : new int[]{0x11, 0x45, 0x28, 0x35, 0x47, 0x49, 0x1056, 0x59, 0x10, 0x23, 0x22}) {
            // Each command only has to arrive once; the order of arrival is not checked.
            waitFor("command " + Integer.toHexString(cmd), 10000, () -> !drone.received(cmd).isEmpty());
        }
    }

    @Test
    public void hudShowsHeightSpeedBatteryAndWifiFromTelemetry() throws Exception {
        screen = openCameraScreen();
        waitFor("the drone's telemetry", 20000, () -> text(R.id.tv_uav_battery).equals("100%")
                && text(R.id.tv_alt).equals("0.0m") && text(R.id.tv_speed).equals("0.0m/s") && level(R.id.wifi_signal) == 4);
        // from here the telemetry is posted as the status handler posts it, once what the drone
        // had already sent has landed
        drone.stop();
        // The sleep and idle let telemetry the drone had already sent land first, so it cannot
        // overwrite the values posted below.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        FlyControllerEntity status = new FlyControllerEntity();
        // Height and speed are in tenths: 123 shows as 12.3m and 20 as 2.0m/s.
        status.height = 123;
        status.flySpeed = 20;
        status.batteryPercentage = 20;
        post(35, status);
        assertEquals("12.3m", text(R.id.tv_alt));
        assertEquals("2.0m/s", text(R.id.tv_speed));
        assertEquals("20%", text(R.id.tv_uav_battery));
        assertEquals(RED, ((TextView) view(R.id.tv_uav_battery)).getCurrentTextColor());
        // At 20 % the icon blinks, so the wait sees it hidden and then shown again.
        waitFor("the low battery blink", 10000, () -> view(R.id.uav_battery).getVisibility() == View.INVISIBLE);
        waitFor("the blink back", 10000, () -> view(R.id.uav_battery).getVisibility() == View.VISIBLE);

        // battery bands of the icon: 1 full .. 5 low, red from 20 % down
        int[][] bands = {{0, 5}, {21, 4}, {40, 4}, {41, 3}, {60, 3}, {61, 2}, {80, 2}, {81, 1}, {100, 1}};
        // Each pair is [percent, level], taken on both sides of each boundary (40/41, 60/61,
        // 80/81); for example, 21 gives level 4 with white text, while 0 gives level 5 in red.
        for (int[] band : bands) {
            status.batteryPercentage = band[0];
            post(35, status);
            assertEquals(band[0] + "%", band[1], level(R.id.uav_battery));
            assertEquals(band[0] + "%", band[0] <= 20 ? RED : WHITE, ((TextView) view(R.id.tv_uav_battery)).getCurrentTextColor());
        }
        // The last band posted was 100 %, so the blink has ended with the icon shown.
        assertEquals(View.VISIBLE, view(R.id.uav_battery).getVisibility());

        // Unit 1 switches the readouts to feet, and the same status is posted again.
        SettingsPrefs.setParameterUnit(1);
        post(35, status);
        assertEquals("41.0ft", text(R.id.tv_alt));
        assertEquals("7.0ft/s", text(R.id.tv_speed));

        // Pairs of [signal percent, bars] posted as event 258: 75 and up give 4 bars, 50 to 74
        // give 3, 25 to 49 give 2, and anything lower gives 1.
        int[][] wifi = {{75, 4}, {74, 3}, {50, 3}, {49, 2}, {25, 2}, {24, 1}, {0, 1}};
        for (int[] bars : wifi) {
            post(258, bars[0]);
            assertEquals(bars[0] + "", bars[1], level(R.id.wifi_signal));
        }
    }

    @Test
    public void tipsBarAndWarningsFollowTheAircraft() throws Exception {
        // Stopped before opening, so no live telemetry competes with the posted status.
        drone.stop();
        screen = openCameraScreen();
        FlyControllerEntity status = new FlyControllerEntity();
        // In the sky with low battery, the centre tip text is shown.
        status.eMSky = 1;
        status.batteryLow = 1;
        post(35, status);
        assertEquals(View.VISIBLE, view(R.id.rl_error_tips).getVisibility());
        assertEquals("Low battery, land soon", text(R.id.tv_tips_content_center));

        status.eMSky = 0;
        // On the ground with imuCalibrationState 2, the tip asks for calibration, and a tap on the
        // bar starts IMUCalibrationActivity.
        status.imuCalibrationState = 2;
        post(35, status);
        assertEquals("IMU not calibrated, tap to calibrate", text(R.id.tv_tips_content));
        click(R.id.rl_error_tips);
        assertEquals(IMUCalibrationActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        ZOWarningMdel warning = new ZOWarningMdel();
        // Two warning bits are set and the shown text must contain the quoted warning; clearing
        // every bit hides the view.
        warning.warning = 1L << 2 | 1L << 5;
        FlightWarningManager.getInstance().update(warning);
        TextView shown = (TextView) view(R.id.tv_warning);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertTrue(shown.getText().toString(), shown.getText().toString().contains("Flight warning 5"));
        warning.warning = 0;
        FlightWarningManager.getInstance().update(warning);
        assertEquals(View.GONE, shown.getVisibility());
    }

    @Test
    public void photoButtonIsThrottledPlaysTheShutterUnlessMutedAndSpinsUntilThePhotoArrives() throws Exception {
        screen = openCameraScreen();
        // Registered so onEvent can record the spinner at ack 242; it is unregistered in finally
        // so that a failure does not leave the test object subscribed.
        EventBus.getDefault().register(this);
        try {
            waitFor("the link", 20000, () -> AppState.isConnected);
            View shutter = view(R.id.camera_take_photo);

            click(R.id.camera_take_photo);
            // The second tap falls within the button's throttle, so only one 0x30 command and one
            // shutter sound are expected.
            click(R.id.camera_take_photo);
            // Passes only when the spinner was visible at the ack, is hidden afterwards, and the
            // button is back.
            waitFor("the photo", 20000, () -> spinnerWhenAcked == View.VISIBLE
                    && view(R.id.img_loading_ju).getVisibility() == View.INVISIBLE && shutter.getVisibility() == View.VISIBLE);
            assertEquals(1, drone.received(0x30).size());
            assertEquals(1, shutterSound().getResourcePlaybacks(R.raw.take_pic).size());

            // With isphotomute stored, the next photo still goes to the drone but plays no sound;
            // the 1.1 s sleep takes the tap past the throttle.
            SpUtils.put(screen, "isphotomute", true);
            Thread.sleep(1100);
            click(R.id.camera_take_photo);
            waitFor("the second photo command", 10000, () -> drone.received(0x30).size() == 2);
            assertEquals(1, shutterSound().getResourcePlaybacks(R.raw.take_pic).size());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void modeSwitchAndRecordButtonFollowTheCameraAndTimeTheRecording() throws Exception {
        screen = openCameraScreen();
        waitFor("the link", 20000, () -> AppState.isConnected);

        // the switch goes to the drone; the decoder confirms the new frame size with 237 (video) or 236
        int switches = drone.received(0x31).size(), records = drone.received(0x32).size();
        click(R.id.changeCameraMode);
        // Counts were taken before the click, so next() reads only the packets the click caused;
        // payload 1 asks for video, and the second switch's 0 asks for photo.
        assertEquals(1, next(0x31, switches));
        post(237, null);
        assertEquals(View.VISIBLE, view(R.id.rl_video_time).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.video_recording).getVisibility());
        assertEquals(View.GONE, view(R.id.rl_camera_take_photo).getVisibility());

        click(R.id.video_recording);
        // Recording sets ScreenConfig.isPaused, shows the timer, and disables the mode switch
        // until it stops.
        assertTrue(ScreenConfig.isPaused);
        assertEquals(View.VISIBLE, view(R.id.tv_video_time).getVisibility());
        assertFalse(view(R.id.changeCameraMode).isEnabled());
        // A first payload byte of 0 starts the recording and 1 stops it.
        assertEquals(0, next(0x32, records));
        // The timer reads minutes:seconds, so one second shows as 0:01.
        waitFor("one second on the timer", 10000, () -> text(R.id.tv_video_time).equals("0:01"));

        click(R.id.video_recording);
        assertFalse(ScreenConfig.isPaused);
        assertEquals(View.GONE, view(R.id.tv_video_time).getVisibility());
        assertEquals(1, next(0x32, records + 1));

        click(R.id.changeCameraMode);
        assertEquals(0, next(0x31, switches + 1));
        post(236, null);
        assertEquals(View.GONE, view(R.id.rl_video_time).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.rl_camera_take_photo).getVisibility());
    }

    @Test
    public void withNeitherNetworkNorLinkTheCheckAfterAWifiChangeShowsTheTipIn20s() {
        drone.stop();
        // With no active network and no drone link, the screen's check shows its tip.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        screen = openCameraScreen();

        // The looper's clock is advanced: after 19 s there is no tip, and one second later the
        // MaterialDialog is up, so the delay is 20 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertNull(networkTip());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(networkTip().isShowing());
    }

    private static Dialog networkTip() {
        // Returns the first MaterialDialog shown, or null if none has been.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof MaterialDialog) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void losingTheLinkStopsTheRecordingAndFallsBackToPhotoMode() throws Exception {
        screen = openCameraScreen();
        waitFor("the link", 20000, () -> AppState.isConnected);
        // Event 237 puts the screen in video mode as the decoder would, so recording starts
        // without a mode switch being sent.
        post(237, null);
        click(R.id.video_recording);
        assertTrue(ScreenConfig.isPaused);

        drone.stop();
        waitFor("the link lost", 20000, () -> !AppState.isConnected);
        // On link loss the wifi level drops to 0, the video surface hides, recording stops, and
        // the mode falls back to photo (mode icon level 1).
        assertEquals(0, level(R.id.wifi_signal));
        assertEquals(View.GONE, view(R.id.glSurfaceView).getVisibility());
        assertFalse(ScreenConfig.isPaused);
        assertEquals(View.GONE, view(R.id.rl_video_time).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.rl_camera_take_photo).getVisibility());
        assertEquals(1, level(R.id.changeCameraMode));
        // without the link the photo button does nothing
        click(R.id.camera_take_photo);
        // No sound plays because the tap is ignored without the link.
        assertFalse(shutterSound().wasResourcePlayed(R.raw.take_pic));
    }

    @Test
    public void batteryStillShowsAfterTheScreenIsRecreated() {
        drone.stop();
        openCameraScreen();
        // Recreation goes through the controller, and screen is re-read so the helpers see the new
        // instance, whose battery view must still follow event 35.
        cameraScreen.recreate();
        screen = cameraScreen.get();
        FlyControllerEntity status = new FlyControllerEntity();
        // 15 % lies in the red band.
        status.batteryPercentage = 15;
        post(35, status);
        assertEquals("15%", text(R.id.tv_uav_battery));
        assertEquals(RED, ((TextView) view(R.id.tv_uav_battery)).getCurrentTextColor());
    }

    @Test
    public void doubleBackShutsTheLinkDownAndExits() throws Exception {
        screen = openCameraScreen();
        waitFor("the link", 20000, () -> AppState.isConnected);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows the toast and leaves the activity running.
        screen.dispatchKeyEvent(back);
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        int[] exitStatus = {-1};
        // The second back press calls System.exit, which would end the JVM; this manager records
        // the status and throws instead. The empty checkPermission lets every other check pass,
        // including clearing the manager in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            screen.dispatchKeyEvent(back);
            fail("no exit");
        } catch (SecurityException expected) {
            // Status 0 is a normal exit.
            assertEquals(0, exitStatus[0]);
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(screen.isFinishing());
        // Shutting down also clears the application's initialized flag.
        assertFalse(MyApplication.isInitialized);
        // the send loop has stopped: stick frames no longer reach the drone
        int[] last = null;
        // Waits up to 50 × 200 ms = 10 s until two reads 200 ms apart return the same frame. The
        // comparison is by reference, so a new array means the loop is still sending.
        for (int i = 0; i < 50 && last != drone.getSticks(); i++) {
            last = drone.getSticks();
            Thread.sleep(200);
        }
        // This value would go out if the loop still ran; after 500 ms the frame must still be the
        // same object.
        MyApplication.getInstance().cmdSendManager.setUpDownRotation(1684, 1024);
        Thread.sleep(500);
        assertSame(last, drone.getSticks());
    }
}
