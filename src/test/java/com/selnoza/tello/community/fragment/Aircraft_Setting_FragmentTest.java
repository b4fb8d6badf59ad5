/*
 * Drives the aircraft settings tab through the real screens and checks each choice against the
 * packets the drone records and the values stored in SettingsPrefs. Each test first opens the
 * settings panel and waits for the camera screen's height query, so the stored height is "30&&0":
 * 30 m, unit flag 0 for metric. Helpers move seek bars, type a height, and wait on the drone's
 * received packets.
 */
package com.selnoza.tello.community.fragment;

import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selnoza.tello.R;
import com.selnoza.tello.common.aircraft.AppState;
import com.selnoza.tello.common.utils.SettingsPrefs;
import com.selnoza.tello.community.bean.EventCenter;
import com.selnoza.tello.gcs.ui.activity.MoreSettingActivity;
import com.selnoza.tello.gcs.ui.activity.SettingsTestBase;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;

import standin.DroneStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class Aircraft_Setting_FragmentTest extends SettingsTestBase {

    /**
     * Set by openWithDroneHeight or reopenMoreSettings; each helper reads its views from it.
     */
    private MoreSettingActivity more;

    /**
     * setProgress alone does not end a drag, so the listener's onStopTrackingTouch is called by
     * hand. The tab acts on the release, not on each progress change.
     */
    private void slide(int id, int progress) {
        SeekBar bar = (SeekBar) more.findViewById(id);
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private void typeHeight(String text) {
        EditText box = (EditText) more.findViewById(R.id.edt_fly_height);
        box.setText(text);
        // The height is only taken when the keyboard's Done action fires, so setting the text by
        // itself sends nothing.
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private String text(int id) {
        return ((TextView) more.findViewById(id)).getText().toString();
    }

    private boolean checked(int id) {
        return ((RadioButton) more.findViewById(id)).isChecked();
    }

    /** Waits until the last packet the drone got with this command id carries this payload. */
    private void assertSent(final int cmdId, final byte... payload) throws Exception {
        // Matches only the latest packet with this id, so a value sent twice is judged by its most
        // recent payload. The wait gives the send thread up to 10 s.
        waitFor("command 0x" + Integer.toHexString(cmdId) + " " + Arrays.toString(payload), 10000, () -> {
            List<DroneStandIn.Packet> got = drone.received(cmdId);
            return !got.isEmpty() && Arrays.equals(payload, got.get(got.size() - 1).payload);
        });
    }

    /**
     * Four bytes of a float, little-endian, as the attitude range command carries it.
     */
    private static byte[] le(float value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(value).array();
    }

    private MoreSettingActivity openWithDroneHeight() throws Exception {
        openSettingsPanel();
        // the camera screen asks the drone for its height limit when the link comes up
        waitFor("the drone's height limit", 10000, () -> "30&&0".equals(SettingsPrefs.getFlyAltitude()));
        return more = openMoreSettings();
    }

    @Test
    public void eachSettingReachesTheDroneAndReopeningShowsTheStoredValues() throws Exception {
        openWithDroneHeight();
        // 30 m shown in metric, and the American stick mode is checked by default.
        assertEquals("30", text(R.id.edt_fly_height));
        assertTrue(checked(R.id.rbt_american_hand));

        more.findViewById(R.id.rbt_imperial_system).performClick();
        // Switching to imperial converts the shown 30 m to 99 ft. The allowed range reads 66-394
        // ft.
        assertEquals("99", text(R.id.edt_fly_height));
        assertEquals("66-394ft", text(R.id.tv_low_fly_flyaltitude));
        more.findViewById(R.id.rbt_japan_hand).performClick();
        more.findViewById(R.id.rbt_clear_mode).performClick();
        assertSent(0x21, (byte) 1);
        more.findViewById(R.id.rbt_eison).performClick();
        assertSent(0x24, (byte) 1);
        more.findViewById(R.id.rbt_high).performClick();
        assertSent(0x37, (byte) 1);
        slide(R.id.seekbar_lowbatter, 20);
        // The slider's progress 20 is sent and shown as 30 %, the value plus 10, in two bytes.
        assertSent(0x1055, (byte) 30, (byte) 0);
        assertEquals("30%", text(R.id.tv_low_batter));
        slide(R.id.seekbar_attitude_angle_range, 5);
        // Progress 5 is sent as the float 20.0.
        assertSent(0x1058, le(20f));
        slide(R.id.seekbar_evvalue, 12);
        // EV progress 12 becomes the byte 3 on the wire and "1.0" on screen.
        assertSent(0x34, (byte) 3);
        assertEquals("1.0", text(R.id.tv_ev_value));
        slide(R.id.seekbar_bit_rate, 3);
        assertSent(0x20, (byte) 3);
        assertEquals("2M", text(R.id.tv_bit_rate));
        // 197 ft is sent as 60 m; the drone's ack stores the typed feet with their unit
        typeHeight("197");
        // 197 ft × 0.3048 ≈ 60.05, sent as 60 m in two bytes.
        assertSent(0x58, (byte) 60, (byte) 0);
        waitFor("the height ack", 10000, () -> "197&&1".equals(SettingsPrefs.getFlyAltitude()));

        // the camera screen's sticks follow the new stick mode: left stick up is forward in mode 0
        View leftStick = cameraScreen.get().findViewById(R.id.rv_throttle_left);
        // A touch at the top centre of the left stick pushes it fully up. In stick mode 0 the
        // drone then sees forward on its second axis, while the third stays at the centre value
        // 1024.
        leftStick.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, leftStick.getWidth() / 2f, 0, 0));
        waitFor("a forward stick", 10000, () -> drone.getSticks() != null && drone.getSticks()[1] > 1024);
        assertEquals(1024, drone.getSticks()[2]);
        leftStick.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

        // After reopening, every choice is read back from storage. The height comes back in the
        // feet it was typed in.
        more = reopenMoreSettings();
        assertTrue(checked(R.id.rbt_imperial_system));
        assertTrue(checked(R.id.rbt_japan_hand));
        assertTrue(checked(R.id.rbt_clear_mode));
        assertTrue(checked(R.id.rbt_eison));
        assertTrue(checked(R.id.rbt_high));
        assertEquals("30%", text(R.id.tv_low_batter));
        assertEquals(5, ((SeekBar) more.findViewById(R.id.seekbar_attitude_angle_range)).getProgress());
        assertEquals("1.0", text(R.id.tv_ev_value));
        assertEquals("2M", text(R.id.tv_bit_rate));
        assertEquals("197", text(R.id.edt_fly_height));
    }

    @Test
    public void aHeightOutOfRangeShowsItsErrorAndARefusedAckPutsBackTheLastHeight() throws Exception {
        openWithDroneHeight();
        // Counts the height packets so far, to prove no rejected height is sent.
        int sent = drone.received(0x58).size();
        String error = more.getString(R.string.Setting_More_FlyHeightError);

        // 10 m is below the metric range, so the error toast shows and the field falls back to the
        // stored 30.
        typeHeight("10");
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertEquals("30", text(R.id.edt_fly_height));
        // An empty field gets its own toast text, not the range error.
        typeHeight("");
        assertEquals("请填写限制高度", ShadowToast.getTextOfLatestToast());

        more.findViewById(R.id.rbt_imperial_system).performClick();
        typeHeight("40");
        // 40 ft is below the 66 ft lower bound.
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertEquals("99", text(R.id.edt_fly_height));
        // 400 ft is above the 394 ft upper bound, so the field again shows 99.
        typeHeight("400");
        assertEquals("99", text(R.id.edt_fly_height));

        ((EditText) more.findViewById(R.id.edt_fly_height)).setText("300");
        // 300 is set without Done, so nothing is sent. Event 240 carrying 1 must then restore the
        // field to the last height and leave the stored height untouched.
        EventBus.getDefault().post(new EventCenter<>(240, 1));
        assertEquals("99", text(R.id.edt_fly_height));
        assertEquals("30&&0", SettingsPrefs.getFlyAltitude());
        assertEquals(sent, drone.received(0x58).size());
    }

    @Test
    public void theStickHintsFollowTheStickModeAndCloseOnATap() throws Exception {
        openWithDroneHeight();
        View hints = more.findViewById(R.id.rl_controll_container);

        more.findViewById(R.id.img_rockertip).performClick();
        assertEquals(View.VISIBLE, hints.getVisibility());
        // With the default stick mode the left stick's hint reads up/down; after the Japan mode it
        // reads forward/back.
        assertEquals(more.getString(R.string.up_down), text(R.id.tv_left_tip));
        hints.performClick();
        assertEquals(View.GONE, hints.getVisibility());
        more.findViewById(R.id.rbt_japan_hand).performClick();
        more.findViewById(R.id.img_rockertip).performClick();
        assertEquals(more.getString(R.string.forword_back), text(R.id.tv_left_tip));

        more.findViewById(R.id.img_eistip).performClick();
        View eisHint = more.findViewById(R.id.rl_eistip_container);
        assertEquals(View.VISIBLE, eisHint.getVisibility());
        eisHint.performClick();
        assertEquals(View.GONE, eisHint.getVisibility());
    }

    @Test
    public void theAttitudeRowFollowsTheSpeedChosenOnThePanel() throws Exception {
        openWithDroneHeight();
        View row = more.findViewById(R.id.rl_attitude_angle_range);

        // The speed buttons are on the settings panel, not this tab. Choosing quick sets speedMode
        // to 1 and shows the attitude row; slow hides it.
        panel.findViewById(R.id.rbt_quick).performClick();
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals(1, AppState.speedMode);
        panel.findViewById(R.id.rbt_slow).performClick();
        assertEquals(View.GONE, row.getVisibility());
    }
}
