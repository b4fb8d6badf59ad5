package com.selnoza.tello.gcs.ui.activity;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnoza.tello.DroneTestBase;
import com.selnoza.tello.R;
import com.selnoza.tello.common.aircraft.AppState;
import com.selnoza.tello.common.base.MyApplication;
import com.selnoza.tello.common.utils.ThrottleUtils;
import com.selnoza.tello.gcs.ui.adapter.FlightModeAdapter;
import com.selnoza.tello.gcs.ui.bean.FlightModeInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import standin.DroneStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The flight modes, from the bucket button of the camera screen to the commands the drone gets. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class FlightModeActivityTest extends DroneTestBase {

    /**
     * Each mode screen built during a test, closed in order by closeModeScreens.
     */
    private final List<ActivityController<FlightModeActivity>> modeScreens = new ArrayList<>();

    @After
    public void closeModeScreens() {
        // runs what the last tap posted: ButterKnife's click guard stays shut (static) until its post runs
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<FlightModeActivity> screen : modeScreens) {
            screen.pause().stop().destroy();
        }
    }

    private TelloCameraActivity openConnected() throws Exception {
        TelloCameraActivity camera = openCameraScreen();
        // Mode commands need a live link, so the camera screen is only used once AppState reports
        // it connected.
        waitFor("connection", 20000, () -> AppState.isConnected);
        return camera;
    }

    /** Taps the bucket (its 2 s tap throttle is static, so it is let go first) and opens what it starts. */
    private FlightModeActivity openModes(TelloCameraActivity camera) throws Exception {
        Field last = ThrottleUtils.class.getDeclaredField("lastTriggerTime");
        last.setAccessible(true);
        // Zero puts the last trigger far enough in the past that this click always passes the
        // throttle.
        last.setLong(null, 0);
        camera.findViewById(R.id.img_bucket).performClick();
        return startedModes(camera);
    }

    private FlightModeActivity startedModes(TelloCameraActivity camera) {
        // The bucket only asks for an activity to start; the test checks it is the mode screen and
        // builds that itself.
        Intent next = shadowOf(camera).getNextStartedActivity();
        assertEquals(FlightModeActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<FlightModeActivity> screen = Robolectric.buildActivity(FlightModeActivity.class, next).setup();
        modeScreens.add(screen);
        return screen.get();
    }

    /** Scrolls the list to the mode's row (rows are sorted by last use) and taps it. */
    private static void clickMode(FlightModeActivity modes, int nameRes) {
        RecyclerView list = (RecyclerView) modes.findViewById(R.id.flight_recyclerview);
        List<FlightModeInfo> rows = ((FlightModeAdapter) list.getAdapter()).getFlightModes();
        int position = 0;
        // This is a linear search by display name; a name not in the list runs past the end and
        // get throws.
        while (!rows.get(position).getFlightModeName().equals(modes.getString(nameRes))) {
            position++;
        }
        list.scrollToPosition(position);
        // A RecyclerView has view holders only after layout, so it is measured and laid out at
        // 640x300 after scrolling to bring the row into view.
        list.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 640, 300);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** A 0x56 telemetry packet as FlyControllerEntity reads it. */
    private static byte[] telemetry(int heightTenths, int battery, boolean wind, boolean inSky) {
        byte[] b = new byte[24];
        // The value is cast to a byte, so the values used here (at most 41, meaning 4.1 m) must
        // fit in one.
        b[0] = (byte) heightTenths;
        // Bit 7 of byte 10 marks wind.
        b[10] = (byte) (wind ? 0x80 : 0);
        b[12] = (byte) battery;
        // In the air, byte 17 carries 1 | 4 | 8 = 13; on the ground it carries 2.
        b[17] = (byte) (inSky ? 1 | 4 | 8 : 2);
        b[18] = 6;
        return b;
    }

    /** Pushes the crafted telemetry until the mode screen holds it (the stand-in's own comes ten times a second). */
    private void steer(FlightModeActivity modes, int heightTenths, int battery, boolean wind, boolean inSky)
            throws Exception {
        byte[] packet = telemetry(heightTenths, battery, wind, inSky);
        waitFor("telemetry " + battery + "%", 20000, () -> {
            if (modes.batteryPercentage == battery && modes.height == heightTenths / 10f
                    && modes.windState == (wind ? 1 : 0) && modes.eMSkyMode == (inSky ? 1 : 0)) {
                return true;
            }
            drone.push(0x56, packet);
            return false;
        });
    }

    private void refused(FlightModeActivity modes, int nameRes, String tip) {
        clickMode(modes, nameRes);
        assertEquals(tip, ShadowToast.getTextOfLatestToast());
        // A refusal only shows the tip; the list stays open for the next tap.
        assertFalse(modes.isFinishing());
    }

    private static PopupWindow latestPopup() {
        // Runs what is queued on the main looper first, so a popup posted by the last tap is
        // already shown.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void tap(PopupWindow popup, int id) {
        popup.getContentView().findViewById(id).performClick();
    }

    /** Payloads of the commands the drone got with this id, one per sequence number (retries left out), in sending order. */
    private List<byte[]> awaitCommands(int cmdId, int count) throws Exception {
        // Retries reuse their sequence number, so each one overwrites the same entry. The TreeMap
        // returns payloads in ascending sequence order, which is the sending order.
        Map<Integer, byte[]> bySeq = new TreeMap<>();
        waitFor(count + " commands 0x" + Integer.toHexString(cmdId), 20000, () -> {
            for (DroneStandIn.Packet p : drone.received(cmdId)) {
                bySeq.put(p.seq, p.payload);
            }
            // At least count distinct commands; the list can hold more if more were sent.
            return bySeq.size() >= count;
        });
        return new ArrayList<>(bySeq.values());
    }

    private static void swipe(View pad, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        // Only down and up are sent, 50 ms apart, with no move events between them.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 200 + dx, 200 + dy, 0));
    }

    @Test
    public void throwModeOnTheGroundShowsThePanelWhoseGoThrowsTheDrone() throws Exception {
        TelloCameraActivity camera = openConnected();
        FlightModeActivity modes = openModes(camera);
        waitFor("telemetry", 20000, () -> modes.batteryPercentage == 100);

        clickMode(modes, R.string.Main_FlyModel_ThrowModel);
        // On the ground, throw mode closes the list at once and hands over to the camera screen's
        // panel.
        assertTrue(modes.isFinishing());
        // the panel's close brings the list back
        tap(latestPopup(), R.id.throw_close);
        // The panel's close started a new mode screen, so it is built and fed again.
        FlightModeActivity again = startedModes(camera);
        waitFor("telemetry", 20000, () -> again.batteryPercentage == 100);
        clickMode(again, R.string.Main_FlyModel_ThrowModel);

        PopupWindow panel = latestPopup();
        tap(panel, R.id.throw_go);
        // Go sends 0x5d; the panel closes, and the drone then reports itself in the air.
        awaitCommands(0x5d, 1);
        assertFalse(panel.isShowing());
        waitFor("the drone in the air", 20000, () -> again.eMSkyMode == 1);
    }

    @Test
    public void bounceModeSendsBounceAndTheCloseButtonEndsIt() throws Exception {
        TelloCameraActivity camera = openConnected();
        // The take-off command is sent directly so the air-only modes can be opened.
        MyApplication.getInstance().cmdSendManager.takeOff();
        FlightModeActivity modes = openModes(camera);
        waitFor("the drone in the air", 20000, () -> modes.eMSkyMode == 1);

        clickMode(modes, R.string.Main_FlyModel_BounceModel);
        PopupWindow dialog = latestPopup();
        assertEquals(camera.getString(R.string.Main_FlyModel_BounceModelTips),
                ((TextView) dialog.getContentView().findViewById(R.id.tv_content)).getText().toString());
        tap(dialog, R.id.tv_ok);

        // The start of bounce sends 0x1053 with payload 48, and the close button sends 49.
        assertArrayEquals(new byte[]{48}, awaitCommands(0x1053, 1).get(0));
        View close = camera.findViewById(R.id.img_bucket_close);
        waitFor("the close button", 20000, () -> close.getVisibility() == View.VISIBLE);
        close.performClick();
        assertArrayEquals(new byte[]{49}, awaitCommands(0x1053, 2).get(1));
        View bucket = camera.findViewById(R.id.img_bucket);
        waitFor("the bucket back", 20000, () -> bucket.getVisibility() == View.VISIBLE);
    }

    @Test
    public void surround360AndFlyFarSendTheirSmartModeAndTheCloseButtonEndsEach() throws Exception {
        TelloCameraActivity camera = openConnected();
        MyApplication.getInstance().cmdSendManager.takeOff();
        int[] names = {R.string.Main_FlyModel_OneKeySurrondModel, R.string.Main_FlyModel_360Model,
                R.string.Main_FlyModel_FlyFarModel};
        // Each mode value lines up by index with a name in names.
        int[] smartModes = {2, 1, 3};
        View close = camera.findViewById(R.id.img_bucket_close);
        for (int i = 0; i < names.length; i++) {
            FlightModeActivity modes = openModes(camera);
            waitFor("the drone in the air", 20000, () -> modes.eMSkyMode == 1);
            clickMode(modes, names[i]);
            tap(latestPopup(), R.id.tv_ok);
            // 0x80 carries start (1) in bits 0-1 and the mode above them
            assertArrayEquals(new byte[]{(byte) (1 | smartModes[i] << 2)}, awaitCommands(0x80, 2 * i + 1).get(2 * i));

            // the drone reports the mode running (0x81: bit 3 running, bits 5-7 the mode)
            drone.push(0x81, new byte[]{(byte) (1 << 3 | smartModes[i] << 5)});
            waitFor("the close button", 20000, () -> close.getVisibility() == View.VISIBLE);
            close.performClick();
            assertArrayEquals(new byte[]{(byte) (smartModes[i] << 2)}, awaitCommands(0x80, 2 * i + 2).get(2 * i + 1));
            // A report with the running bit cleared; the close button must then disappear before
            // the next mode is tried.
            drone.push(0x81, new byte[]{(byte) (smartModes[i] << 5)});
            waitFor("the close button gone", 20000, () -> close.getVisibility() == View.GONE);
        }
    }

    @Test
    public void rollModeSwipesSendTheEightFlipsUnlessTheBatteryIsBelowHalf() throws Exception {
        TelloCameraActivity camera = openConnected();
        MyApplication.getInstance().cmdSendManager.takeOff();
        FlightModeActivity modes = openModes(camera);
        waitFor("the drone in the air", 20000, () -> modes.eMSkyMode == 1);
        clickMode(modes, R.string.Main_FlyModel_RollModel);
        tap(latestPopup(), R.id.tv_ok);

        View pad = camera.findViewById(R.id.threedtouch);
        assertEquals(View.VISIBLE, pad.getVisibility());
        // up, up-right, right, down-right, down, down-left, left, up-left (screen y grows downward)
        float[][] swipes = {{0, -100}, {100, -100}, {100, 0}, {100, 100}, {0, 100}, {-100, 100}, {-100, 0}, {-100, -100}};
        swipe(pad, 0, 0); // a plain tap flips nothing
        for (float[] s : swipes) {
            swipe(pad, s[0], s[1]);
        }
        List<byte[]> flips = awaitCommands(0x5c, 8);
        byte[] directions = new byte[8];
        for (int i = 0; i < 8; i++) {
            directions[i] = flips.get(i)[0];
        }
        // The flip direction sent for each of the eight swipes, in the order they were made.
        assertArrayEquals(new byte[]{0, 7, 3, 6, 2, 5, 1, 4}, directions);

        TextView battery = (TextView) camera.findViewById(R.id.tv_uav_battery);
        // 1.0 m in the air at 49% battery.
        byte[] lowBattery = telemetry(10, 49, false, true);
        // The battery label is polled and the packet pushed again until the camera screen shows
        // 49%.
        waitFor("49 %", 20000, () -> {
            if (battery.getText().toString().equals("49%")) {
                return true;
            }
            drone.push(0x56, lowBattery);
            return false;
        });
        // Below half battery, a swipe only shows the low-battery toast.
        swipe(pad, 0, -100);
        assertEquals(camera.getString(R.string.low_batter_tip), ShadowToast.getTextOfLatestToast());
        waitFor("the drone's own battery", 20000, () -> !battery.getText().toString().equals("49%"));
        swipe(pad, 100, 0);
        flips = awaitCommands(0x5c, 9);
        // Exactly nine commands: the refused swipe sent none, and the rightward one sent direction
        // 3, as in the first round.
        assertEquals(9, flips.size());
        assertEquals(3, flips.get(8)[0]);

        camera.findViewById(R.id.img_bucket_close).performClick();
        assertEquals(View.GONE, pad.getVisibility());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.img_bucket).getVisibility());
    }

    @Test
    public void eachModeRefusesWithItsTipWhatItsConditionsForbid() throws Exception {
        TelloCameraActivity camera = openConnected();
        FlightModeActivity modes = openModes(camera);
        // Set so that the three modes checked later in the loop refuse with the photo tip.
        AppState.photoBusy = true;

        // 1.0 m in the air at full battery: throw refuses, since it is the ground-only mode.
        steer(modes, 10, 100, false, true);
        refused(modes, R.string.Main_FlyModel_ThrowModel, camera.getString(R.string.ThrowModel_Tips));
        // On the ground at 5%: throw refuses for battery, and bounce refuses because the drone has
        // not taken off.
        steer(modes, 0, 5, false, false);
        refused(modes, R.string.Main_FlyModel_ThrowModel, camera.getString(R.string.FlyModel_Lowbattery_Tips));
        refused(modes, R.string.Main_FlyModel_BounceModel, camera.getString(R.string.Main_ErrorTip_Takeoff));
        steer(modes, 10, 100, true, true);
        // Wind is the only change from the last state; this tip is matched as a literal string,
        // not a resource.
        refused(modes, R.string.Main_FlyModel_BounceModel, "大风状态，无法进入该模式");
        steer(modes, 10, 49, false, true);
        refused(modes, R.string.Main_FlyModel_RollModel, camera.getString(R.string.Main_ErrorTip_LowBattery));
        // 4.1 m at 50% is refused for height, while 4.0 m at 50% passes below, so the limit lies
        // between them.
        steer(modes, 41, 50, false, true);
        refused(modes, R.string.Main_FlyModel_RollModel, camera.getString(R.string.FlyModel_attitude_limit_Tips));
        steer(modes, 10, 5, false, true);
        refused(modes, R.string.Main_FlyModel_FlyFarModel, camera.getString(R.string.FlyModel_Lowbattery_Tips));
        // At full battery and a normal height, only the busy photo flag is left to stop these
        // three.
        steer(modes, 10, 100, false, true);
        for (int name : new int[]{R.string.Main_FlyModel_OneKeySurrondModel, R.string.Main_FlyModel_360Model,
                R.string.Main_FlyModel_FlyFarModel}) {
            refused(modes, name, camera.getString(R.string.FlyModel_TakingPhotoTips));
        }

        // roll passes at 50 % and 4.0 m, photo or not; its dialog's cancel brings the list back, last used first
        steer(modes, 40, 50, false, true);
        clickMode(modes, R.string.Main_FlyModel_RollModel);
        assertTrue(modes.isFinishing());
        PopupWindow dialog = latestPopup();
        assertEquals(camera.getString(R.string.Main_FlyModel_RollModelTips),
                ((TextView) dialog.getContentView().findViewById(R.id.tv_content)).getText().toString());
        tap(dialog, R.id.tv_cancel);
        FlightModeActivity again = startedModes(camera);
        RecyclerView list = (RecyclerView) again.findViewById(R.id.flight_recyclerview);
        // Roll was just used, so it is listed first.
        assertEquals(camera.getString(R.string.Main_FlyModel_RollModel),
                ((FlightModeAdapter) list.getAdapter()).getFlightModes().get(0).getFlightModeName());
    }
}
