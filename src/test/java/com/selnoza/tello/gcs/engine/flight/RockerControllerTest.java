package com.selnoza.tello.gcs.engine.flight;

import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.selnoza.tello.DroneTestBase;
import com.selnoza.tello.R;
import com.selnoza.tello.common.utils.SettingsPrefs;
import com.selnoza.tello.community.bean.EventCenter;
import com.selnoza.tello.gcs.ui.activity.TelloCameraActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class RockerControllerTest extends DroneTestBase {

    private static final int C = 1024, MAX = 1684;

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A finger put down in the middle of a rocker pad and moved by dx, dy. */
    private static void drag(View pad, float dx, float dy) {
        float x = pad.getWidth() / 2f, y = pad.getHeight() / 2f;
        touch(pad, MotionEvent.ACTION_DOWN, x, y);
        touch(pad, MotionEvent.ACTION_MOVE, x + dx, y + dy);
    }

    private static void release(View pad) {
        touch(pad, MotionEvent.ACTION_UP, 0, 0);
    }

    /** Waits for the stick frames: leftRight, forwardBack, upDown, rotation, speed. */
    private void sticks(int... expected) throws Exception {
        waitFor("sticks " + Arrays.toString(expected), 10000, () -> Arrays.equals(expected, drone.getSticks()));
    }

    @Test
    public void draggingTheRockersChangesTheStickFramesInBothHandAndSpeedModes() throws Exception {
        TelloCameraActivity screen = openCameraScreen();
        View left = screen.findViewById(R.id.rrl_throttle_left), right = screen.findViewById(R.id.rrl_throttle_right);
        View leftStick = screen.findViewById(R.id.rv_throttle_left);
        float homeX = leftStick.getX(), homeY = leftStick.getY();
        sticks(C, C, C, C, 0);

        // "American" hand, the first-run default: left is up/down and yaw, right is roll and pitch
        drag(left, 0, -300);
        sticks(C, C, MAX, C, 0);
        release(left);
        sticks(C, C, C, C, 0);
        assertEquals(homeX, leftStick.getX(), 0);
        assertEquals(homeY, leftStick.getY(), 0);
        drag(right, 300, 0);
        sticks(MAX, C, C, C, 0);
        release(right);

        // "Japanese" hand, as the settings screen switches it: left is pitch and yaw, right up/down and roll
        SettingsPrefs.setSpRockerMode(0);
        EventBus.getDefault().post(new EventCenter<>(130, 0));
        drag(left, 0, -300);
        sticks(C, MAX, C, C, 0);
        release(left);
        drag(right, 0, 300);
        sticks(C, C, 364, C, 0);
        release(right);

        // fast speed from the settings panel goes out with every frame
        screen.findViewById(R.id.main_settings).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.rbt_quick).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_fast_speed).getVisibility());
        drag(left, -300, 0);
        sticks(C, C, C, 364, 1);
        release(left);
        sticks(C, C, C, C, 1);
    }

    @Test
    public void deflectionIsCurvedWithADeadZoneAndSnapsToTheNearAxis() throws Exception {
        TelloCameraActivity screen = openCameraScreen();
        View left = screen.findViewById(R.id.rv_throttle_left), right = screen.findViewById(R.id.rv_throttle_right);
        float r = (Math.min(left.getWidth(), left.getHeight())
                - BitmapFactory.decodeResource(left.getResources(), R.mipmap.yuanxin).getWidth()) / 2f;
        sticks(C, C, C, C, 0);

        // dead zone: 4 % of the travel sends nothing
        drag(right, 0.04f * r, 0);
        sticks(C, C, C, C, 0);
        // square law: half the travel gives a quarter of the range (1024 + 660 / 4)
        drag(right, 0.5f * r, 0);
        sticks(1189, C, C, C, 0);
        release(right);
        // left stick within 10 degrees of the vertical: the yaw part is dropped
        drag(left, 0.1f * r, -0.9f * r);
        sticks(C, C, 1558, C, 0);
        // and within 10 degrees of the horizontal: the throttle part is dropped
        drag(left, 0.9f * r, -0.1f * r);
        sticks(C, C, C, 1558, 0);
        release(left);
    }
}
