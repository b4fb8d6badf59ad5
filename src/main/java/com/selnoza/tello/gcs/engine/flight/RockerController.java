/*
 * Turns two on-screen joysticks into stick commands. Each RockerView reports deltas and an angle
 * to a callback, which shapes them with a dead zone, a power curve and, on some axes, an angle
 * gate. It then maps them to integers around 1024 and passes them to the application's
 * cmdSendManager. The command methods and images each stick gets depend on rockerMode and
 * AppState.speedMode, read when refreshRockerImages runs. EventBus events update the mode and
 * trigger that refresh.
 */
package com.selnoza.tello.gcs.engine.flight;

import android.view.View;

import com.selnoza.tello.R;
import com.selnoza.tello.common.aircraft.AppState;
import com.selnoza.tello.common.base.BaseCameraActivity;
import com.selnoza.tello.common.base.MyApplication;
import com.selnoza.tello.common.utils.LogUtils;
import com.selnoza.tello.common.utils.SettingsPrefs;
import com.selnoza.tello.community.bean.EventCenter;
import com.selnoza.tello.gcs.engine.flight.rocker.RockerRelativeLayout;
import com.selnoza.tello.gcs.engine.flight.rocker.RockerView;
import com.selnoza.tello.gcs.ui.callback.ViewMoveCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RockerController {
    private MyApplication application;

    private RockerRelativeLayout leftRockerLayout;
    private RockerRelativeLayout rightRockerLayout;
    private RockerView leftRocker;
    private RockerView rightRocker;
    /**
     * Only 0 and 1 are handled by applyRockerImages; any other value leaves images and listeners
     * untouched.
     */
    private int rockerMode;
    // rockerMode: 0 日本手  1 美国手
    public static float sensitivityExponent = 2.0f;

    /**
     * Registers with EventBus first, so unregisterEvents must be called later to release this
     * instance. No stick listeners are installed here; refreshRockerImages has to run, directly or
     * through an event, before stick moves reach cmdSendManager.
     */
    public RockerController(MyApplication app,
                            BaseCameraActivity activity,
                            RockerRelativeLayout leftRockerLayout,
                            RockerRelativeLayout rightRockerLayout,
                            RockerView leftRocker,
                            RockerView rightRocker
    ) {
        EventBus.getDefault().register(this);
        rockerMode = SettingsPrefs.getSpRockerMode();
        this.application = app;
        this.leftRockerLayout = leftRockerLayout;
        this.rightRockerLayout = rightRockerLayout;
        this.leftRocker = leftRocker;
        this.rightRocker = rightRocker;
        setup();
    }

    @Subscribe
    public void onEventMainThread(EventCenter eventCenter) {
        if (eventCenter != null) {
            int eventCode = eventCenter.getEventCode();
            Object data = eventCenter.getData();
            // Code 130 carries the new mode as an Integer and applies it before refreshing. Codes
            // 256 and 257 only refresh, so images and callbacks pick up the current
            // AppState.speedMode.
            switch (eventCode) {
                case 130:
                    rockerMode = (int) data;
                    LogUtils.d("rockerMode", "rockerMode==" + rockerMode);
                    refreshRockerImages();
                    break;
                case 256:
                    refreshRockerImages();
                    break;
                case 257:
                    refreshRockerImages();
                    break;

                default:
                    break;
            }
        }
    }

    private void setup() {
    }


    public void refreshRockerImages() {
        applyRockerImages(leftRocker, rightRocker);
    }

    /**
     * Each call replaces both rockers' callbacks, so the latest refresh decides which command
     * methods the sticks drive. A speedMode other than 0 or 1 keeps the old images but still
     * installs new callbacks.
     */
    private void applyRockerImages(RockerView leftRocker, RockerView rightRocker) {
        if (rockerMode == 1) {
            if (AppState.speedMode == 0) {
                //Left rocker
                leftRocker.setImages(R.mipmap.meiguoshou_zuo,
                        R.mipmap.yuanxin,
                        R.mipmap.click_point,
                        R.mipmap.joystick_limtline,
                        R.mipmap.joystick_limtlinegreen);
                //Right rocker
                rightRocker.setImages(R.mipmap.meiguoshou_you,
                        R.mipmap.yuanxin,
                        R.mipmap.click_point,
                        R.mipmap.joystick_limtline,
                        R.mipmap.joystick_limtlinegreen);
            } else if (AppState.speedMode == 1) {
                //Left rocker
                leftRocker.setImages(R.mipmap.meiguoshou_fast_zuo,
                        R.mipmap.yuanxin,
                        R.mipmap.click_point,
                        R.mipmap.joystick_limtline,
                        R.mipmap.joystick_limtlinegreen);
                //Right rocker
                rightRocker.setImages(R.mipmap.meiguoshou_fast_you,
                        R.mipmap.yuanxin,
                        R.mipmap.click_point,
                        R.mipmap.joystick_limtline,
                        R.mipmap.joystick_limtlinegreen);
            }
            // Left stick in mode 1: the negated vertical delta goes to setUpDownRotation's first
            // argument and the horizontal delta to its second, each angle-gated before curving.
            leftRocker.setOnRockerChanged(new ViewMoveCallback() {
                @Override
                public void onMove(View view, float linearDeltaX, float linearDeltaY, float stickAngle) {
                    linearDeltaX = curveWithAngle(linearDeltaX, stickAngle);
                    linearDeltaY = curveSkippingAxis(linearDeltaY, stickAngle);
                    application.cmdSendManager.setUpDownRotation(toStickValue(-linearDeltaY), toStickValue(linearDeltaX));
                }
            });
            // Right stick in mode 1 has no angle gate; both axes only get the dead zone and curve
            // before reaching setLeftRightForwardBack.
            rightRocker.setOnRockerChanged(new ViewMoveCallback() {
                @Override
                public void onMove(View view, float linearDeltaX, float linearDeltaY, float stickAngle) {
                    linearDeltaX = applyCurve(linearDeltaX);
                    linearDeltaY = applyCurve(linearDeltaY);
                    application.cmdSendManager.setLeftRightForwardBack(toStickValue(linearDeltaX), toStickValue(-linearDeltaY));
                }
            });
        } else if (rockerMode == 0) {
            if (AppState.speedMode == 0) {
                //Left rocker
                leftRocker.setImages(R.mipmap.ribenshou_zuo,
                        R.mipmap.yuanxin,
                        R.mipmap.click_point,
                        R.mipmap.joystick_limtline,
                        R.mipmap.joystick_limtlinegreen);
                //Right rocker
                rightRocker.setImages(R.mipmap.ribenshou_you,
                        R.mipmap.yuanxin,
                        R.mipmap.click_point,
                        R.mipmap.joystick_limtline,
                        R.mipmap.joystick_limtlinegreen);
            } else if (AppState.speedMode == 1) {
                //Left rocker
                leftRocker.setImages(R.mipmap.ribenshou_fast_zuo,
                        R.mipmap.yuanxin,
                        R.mipmap.click_point,
                        R.mipmap.joystick_limtline,
                        R.mipmap.joystick_limtlinegreen);
                //Right rocker
                rightRocker.setImages(R.mipmap.ribenshou_fast_you,
                        R.mipmap.yuanxin,
                        R.mipmap.click_point,
                        R.mipmap.joystick_limtline,
                        R.mipmap.joystick_limtlinegreen);
            }
            // In mode 0 both sticks use the angle gates; the left drives setForwardBackRotation
            // and the right setUpDownLeftRight, each taking the negated Y first.
            leftRocker.setOnRockerChanged(new ViewMoveCallback() {
                @Override
                public void onMove(View view, float linearDeltaX, float linearDeltaY, float stickAngle) {
                    linearDeltaX = curveWithAngle(linearDeltaX, stickAngle);
                    linearDeltaY = curveSkippingAxis(linearDeltaY, stickAngle);
                    application.cmdSendManager.setForwardBackRotation(toStickValue(-linearDeltaY), toStickValue(linearDeltaX));
                }
            });
            rightRocker.setOnRockerChanged(new ViewMoveCallback() {
                @Override
                public void onMove(View view, float linearDeltaX, float linearDeltaY, float stickAngle) {
                    linearDeltaX = curveWithAngle(linearDeltaX, stickAngle);
                    linearDeltaY = curveSkippingAxis(linearDeltaY, stickAngle);
                    application.cmdSendManager.setUpDownLeftRight(toStickValue(-linearDeltaY), toStickValue(linearDeltaX));
                }
            });
        }
    }

    /**
     * Besides what stopRockerViews does, returns both layouts to their reset positions, skipping
     * any that are null.
     */
    public void stopAllRockers() {
        stopRockerViews();
        if (leftRockerLayout != null) {
            leftRockerLayout.resetRockerPositions();
        }
        if (rightRockerLayout != null) {
            rightRockerLayout.resetRockerPositions();

        }
        application.cmdSendManager.resetSticks();
    }

    /**
     * Unlike resetRockerViews, this also tells cmdSendManager to reset the sticks, even when both
     * rocker views are null.
     */
    public void stopRockerViews() {
        if (leftRocker != null) {
            leftRocker.reset();
        }
        if (rightRocker != null) {

            rightRocker.reset();

        }
        application.cmdSendManager.resetSticks();
    }

    /**
     * Maps a shaped delta to a value centred on 1024 with 660 each way: 0 gives 1024, 0.5 gives
     * 1354, -1 and 1 give 364 and 1684; the cast truncates toward zero.
     */
    private int toStickValue(float x) {
        return (int) (x * 660 + 1024);
    }

    // Suppresses the value when the stick is within 10 degrees of the horizontal axis
    private float curveWithAngle(float value, float stickAngle) {
        // Both bounds are exclusive: an angle of exactly 0 or 180 falls through to applyCurve,
        // while 5 or -175 returns 0.
        if ((Math.abs(stickAngle) > 0 && Math.abs(stickAngle) < 10)
                || (180 - Math.abs(stickAngle) > 0 && 180 - Math.abs(stickAngle) < 10)
                ) {
            value = 0;
            return value;
        }
        return applyCurve(value);
    }

    // Suppresses the value when the stick is within 10 degrees of the vertical axis
    private float curveSkippingAxis(float value, float stickAngle) {
        // Exclusive bounds again: an absolute angle of 85 yields 0, while exactly 80 or 100 is
        // curved normally.
        if (Math.abs(stickAngle) > 80 && Math.abs(stickAngle) < 100) {
            value = 0;
            return value;
        }
        return applyCurve(value);
    }

    /**
     * Deltas within ±0.05 become 0 as a dead zone. Larger ones keep their sign and raise their
     * magnitude to sensitivityExponent, e.g. -0.6 becomes -0.36 with 2.0. Working on the magnitude
     * avoids Math.pow on a negative base, which gives NaN for non-integer exponents.
     */
    private float applyCurve(float value) {
        if (Math.abs(value) <= 0.05) {
            value = 0;
        } else {
            if (value > 0) {
                value = (float) Math.pow(value, sensitivityExponent);
            } else if (value < 0) {
                value = -(float) Math.pow(-value, sensitivityExponent);
            }
        }
        return value;
    }

    /**
     * Only moves the rocker views back; no reset command is sent to cmdSendManager.
     */
    public void resetRockerViews() {
        if (leftRocker != null) {
            leftRocker.reset();
        }
        if (rightRocker != null) {
            rightRocker.reset();
        }
    }

    /**
     * Balances the registration made in the constructor; afterwards mode and refresh events no
     * longer reach this controller.
     */
    public void unregisterEvents() {
        EventBus.getDefault().unregister(this);

    }
}
