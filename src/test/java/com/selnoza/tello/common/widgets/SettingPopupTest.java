/*
 * Drives the camera screen's settings panel against the drone. Each test opens the screen, waits
 * for the connection and taps the settings button. It then taps views inside the popups that
 * follow and checks popup visibility, stored modes, icons and the command packets the drone
 * receives. Helpers handle finding and tapping inside a popup, waiting for the nth packet of a
 * command id, reading the take-off button's state tag and performing the slide that confirms
 * take-off. Command ids are checked only by which one arrives for each chosen mode.
 */
package com.selnoza.tello.common.widgets;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selnoza.tello.DroneTestBase;
import com.selnoza.tello.R;
import com.selnoza.tello.common.aircraft.AppState;
import com.selnoza.tello.common.utils.SettingsPrefs;
import com.selnoza.tello.gcs.ui.activity.MoreSettingActivity;
import com.selnoza.tello.gcs.ui.activity.TelloCameraActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import standin.DroneStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings panel of the camera screen, its take-off/land modes and the popups it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class SettingPopupTest extends DroneTestBase {

    /**
     * Set by openSettings; visibility, slideToTakeOff and awaitButtonState read it, so they need
     * openSettings to run first.
     */
    private TelloCameraActivity camera;

    /** Runs what the last tap posted: ButterKnife's click guard stays shut (static) until its post runs. */
    @After
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PopupWindow openSettings() throws Exception {
        camera = openCameraScreen();
        // The panel's items act on the drone, so the tap waits until the app reports a connection.
        waitFor("connection", 20000, () -> AppState.isConnected);
        camera.findViewById(R.id.main_settings).performClick();
        return latestPopup();
    }

    private static PopupWindow latestPopup() {
        // Runs posted work first, so a popup shown through a post exists before the newest one is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static View find(PopupWindow popup, int id) {
        return popup.getContentView().findViewById(id);
    }

    private static void tap(PopupWindow popup, int id) {
        find(popup, id).performClick();
    }

    private int visibility(int id) {
        return camera.findViewById(id).getVisibility();
    }

    /**
     * Waits until at least count packets with this id have arrived, then returns the payload of
     * the count-th one, counted from 1.
     */
    private byte[] awaitCommand(int cmdId, int count) throws Exception {
        waitFor(count + " commands 0x" + Integer.toHexString(cmdId), 20000, () -> drone.received(cmdId).size() >= count);
        return drone.received(cmdId).get(count - 1).payload;
    }

    private DroneStandIn.Packet lastCommand(int cmdId) {
        List<DroneStandIn.Packet> packets = drone.received(cmdId);
        // The last packet with this id; with none received, get(-1) throws, so callers wait for
        // one first.
        return packets.get(packets.size() - 1);
    }

    /** Taps the take-off button and drags the knob of the slide confirm to its end. */
    private void slideToTakeOff() {
        camera.findViewById(R.id.one_key_take_off).performClick();
        View knob = find(latestPopup(), R.id.take_off_sl);
        long t = SystemClock.uptimeMillis();
        // The knob is pressed at x 5, dragged to x 1000 past the slider's end and released there.
        knob.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        knob.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 1000, 5, 0));
        knob.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 1000, 5, 0));
        // Advances the main looper by 400 ms so work that the slide posts with a delay runs before
        // the test goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private void awaitButtonState(int tag) throws Exception {
        View takeOff = camera.findViewById(R.id.one_key_take_off);
        // The button keeps its state as an Integer tag; these tests wait for 2 after take-off and
        // 1 after landing.
        waitFor("take-off button state " + tag, 20000, () -> (int) takeOff.getTag() == tag);
    }

    @Test
    public void speedChoiceSetsTheSticksSpeedAndTheIcons() throws Exception {
        PopupWindow settings = openSettings();

        tap(settings, R.id.rbt_quick);
        assertEquals(View.VISIBLE, visibility(R.id.iv_fast_speed));
        assertEquals(View.GONE, visibility(R.id.iv_slow_speed));
        // Index 4 of the stick values the drone last received is expected to be 1 in fast mode and
        // 0 in slow mode.
        waitFor("fast sticks", 20000, () -> drone.getSticks() != null && drone.getSticks()[4] == 1);

        tap(settings, R.id.rbt_slow);
        assertEquals(View.VISIBLE, visibility(R.id.iv_slow_speed));
        assertEquals(View.GONE, visibility(R.id.iv_fast_speed));
        waitFor("slow sticks", 20000, () -> drone.getSticks()[4] == 0);
    }

    @Test
    public void throwTakeOffAndHandLandingChosenInThePopupAreFollowed() throws Exception {
        PopupWindow settings = openSettings();
        tap(settings, R.id.rl_take_off_setting);
        PopupWindow modes = latestPopup();
        // Opening the modes popup hides the panel; img_back shows the panel again.
        assertFalse(settings.isShowing());
        tap(modes, R.id.rbt_throw_fly);
        tap(modes, R.id.rbt_hand_land);
        // Choosing throw take-off and hand landing stores 1 for each mode.
        assertEquals(1, SettingsPrefs.getTakeoffMode());
        assertEquals(1, SettingsPrefs.getLandMode());
        tap(modes, R.id.img_back);
        assertTrue(settings.isShowing());
        tap(settings, R.id.img_exit);

        slideToTakeOff();
        // With throw take-off stored, the slide is expected to send 0x5d and never 0x54.
        awaitCommand(0x5d, 1);
        assertTrue(drone.received(0x54).isEmpty());

        awaitButtonState(2);
        camera.findViewById(R.id.one_key_take_off).performClick();
        PopupWindow confirm = latestPopup();
        // In flight the same button asks for confirmation with the landing tip; OK starts the
        // countdown and command 0x5e.
        assertEquals(camera.getString(R.string.land_tip), ((TextView) find(confirm, R.id.tv_content)).getText().toString());
        tap(confirm, R.id.tv_ok);
        assertEquals(View.VISIBLE, visibility(R.id.tv_count_down));
        awaitCommand(0x5e, 1);
        awaitButtonState(1);
    }

    @Test
    public void savedModesShowInThePopupAndOneKeyModesTakeOffAndLandWithTheirCommands() throws Exception {
        // Stored before the screen opens, so the popup must read these values to check its radio
        // buttons.
        SettingsPrefs.setTakeoffMode(1);
        SettingsPrefs.setLandMode(1);
        PopupWindow settings = openSettings();
        tap(settings, R.id.rl_take_off_setting);
        PopupWindow modes = latestPopup();
        assertTrue(((RadioButton) find(modes, R.id.rbt_throw_fly)).isChecked());
        assertTrue(((RadioButton) find(modes, R.id.rbt_hand_land)).isChecked());
        assertEquals(1, SettingsPrefs.getTakeoffMode());
        assertEquals(1, SettingsPrefs.getLandMode());
        tap(modes, R.id.rbt_onekey_takeoff);
        tap(modes, R.id.rbt_onekey_land);
        tap(modes, R.id.img_back);
        tap(settings, R.id.img_exit);

        slideToTakeOff();
        // Switched back to the one-key modes, take-off sends 0x54 and no 0x5d.
        awaitCommand(0x54, 1);
        assertTrue(drone.received(0x5d).isEmpty());

        awaitButtonState(2);
        camera.findViewById(R.id.one_key_take_off).performClick();
        tap(latestPopup(), R.id.one_key_land);
        // The one-key landing command carries a single zero byte.
        assertArrayEquals(new byte[]{0}, awaitCommand(0x55, 1));
        awaitButtonState(1);
    }

    @Test
    public void moreWifiBluetoothCloseAndVrItemsDoTheirPart() throws Exception {
        PopupWindow settings = openSettings();
        // The stick area stays invisible while the panel is open and is shown again when the panel
        // exits.
        assertEquals(View.INVISIBLE, visibility(R.id.ll_rocker_area));

        tap(settings, R.id.rl_more_setting);
        assertEquals(MoreSettingActivity.class.getName(),
                shadowOf(camera).getNextStartedActivity().getComponent().getClassName());

        // the Wi-Fi popup's channel refresh lets the drone pick its channel (0x10, 0) and brings the panel back
        tap(settings, R.id.rl_wifi_setting);
        assertFalse(settings.isShowing());
        PopupWindow wifi = latestPopup();
        awaitCommand(0x10, 1); // the one sent on connect
        // Sequence number of the channel packet sent on connect; a different seq later proves a
        // second packet even when the payloads match.
        int connectSeq = lastCommand(0x10).seq;
        tap(wifi, R.id.btn_refresh_xindao);
        // The refresh asks for confirmation first; OK sends it.
        tap(latestPopup(), R.id.tv_ok);
        waitFor("a channel refresh", 20000, () -> lastCommand(0x10).seq != connectSeq);
        assertArrayEquals(new byte[]{0}, lastCommand(0x10).payload);
        assertFalse(wifi.isShowing());
        assertTrue(settings.isShowing());

        tap(settings, R.id.rl_bluetooth_handle_setting);
        PopupWindow bluetooth = latestPopup();
        assertTrue(bluetooth.isShowing());
        assertFalse(settings.isShowing());
        tap(bluetooth, R.id.img_back);
        assertTrue(settings.isShowing());

        tap(settings, R.id.img_exit);
        assertFalse(settings.isShowing());
        assertEquals(View.VISIBLE, visibility(R.id.ll_rocker_area));

        camera.findViewById(R.id.main_settings).performClick();
        // The VR item closes the panel and shows the VR info layout.
        tap(settings, R.id.rl_vr);
        assertFalse(settings.isShowing());
        assertEquals(View.VISIBLE, visibility(R.id.vr_info_layout));
    }

    @Test
    public void gamepadTipAndDiagramOpenFromTheBluetoothPopupAndClose() throws Exception {
        PopupWindow settings = openSettings();
        tap(settings, R.id.rl_bluetooth_handle_setting);
        PopupWindow bluetooth = latestPopup();

        tap(bluetooth, R.id.tv_connect_game_controller);
        PopupWindow tip = latestPopup();
        // The tip popup's title is the game-controller connection tip string.
        assertEquals(camera.getString(R.string.connect_game_controller_tips),
                ((TextView) find(tip, R.id.tv_title)).getText().toString());
        tap(tip, R.id.tv_cancel);
        assertFalse(tip.isShowing());

        tap(bluetooth, R.id.tv_game_controller_diagram);
        PopupWindow diagram = latestPopup();
        // The diagram is identified by the resource it was created from; the English one is
        // expected, since no language qualifier is set.
        assertEquals(R.mipmap.bluetooth_connect_en,
                shadowOf(find(diagram, R.id.iv_bluetooth).getBackground()).getCreatedFromResId());
        tap(diagram, R.id.img_close);
        assertFalse(diagram.isShowing());
        tap(bluetooth, R.id.img_back);
    }
}
