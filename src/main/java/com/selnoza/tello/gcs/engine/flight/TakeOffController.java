/*
 * Drives a single take-off/return/land action button and a landing countdown label from EventBus
 * events and user taps. Flight-controller state events retag the button among three states. The
 * click listener then picks a confirmation popup or a cmdSendManager command from the current tag
 * and saved settings. Other events show a countdown, report a failed take-off, or start landing or
 * its confirmation. init must be called to attach the click listener, and unregister to end the
 * subscription made in the constructor.
 */
package com.selnoza.tello.gcs.engine.flight;

import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnoza.tello.R;
import com.selnoza.tello.common.config.global.ScreenConfig;
import com.selnoza.tello.common.base.BaseCameraActivity;
import com.selnoza.tello.common.base.MyApplication;
import com.selnoza.tello.common.utils.LogUtils;
import com.selnoza.tello.common.utils.SettingsPrefs;
import com.selnoza.tello.common.utils.UiUtils;
import com.selnoza.tello.common.widgets.AlertPopup;
import com.selnoza.tello.common.widgets.LandPopView;
import com.selnoza.tello.common.widgets.SlidingConfirmPopup;
import com.selnoza.tello.community.bean.EventCenter;
import com.selnoza.tello.gcs.ui.bean.FlyControllerEntity;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TakeOffController {

    private MyApplication app;
    /**
     * The button tag always holds one of these three values, starting at takeOffState in the
     * constructor, so the int casts on getTag never see null.
     */
    private final int takeOffState = 1;
    private final int returnState = 2;
    private final int landState = 3;
    private ImageView actionButton;
    private int batteryPercent;
    private BaseCameraActivity activity;
    /**
     * Set from each code 35 event; while it equals 1, countdown events leave the label alone.
     */
    private int eMSkyState;
    private LandPopView landPop;
    private TextView countdownText;

    public TakeOffController(MyApplication app, BaseCameraActivity activity,
                             ImageView actionButton, TextView countdownText) {
        EventBus.getDefault().register(this);
        this.app = app;
        this.activity = activity;

        this.actionButton = actionButton;
        this.actionButton.setTag(takeOffState);
        this.countdownText = countdownText;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventCenter eventCenter) {
        if (eventCenter != null) {
            int eventCode = eventCenter.getEventCode();
            Object data = eventCenter.getData();
            // Code 232 carries a status int, and any non-zero value shows the take-off failure
            // toast. 273 lands at once, while 274 asks for confirmation first.
            switch (eventCode) {
                case 232:
                    if ((int) data != 0) {
                        UiUtils.showToast("起飞失败");
                    }
                    break;
                //长按倒计时
                case 248:
                    updateCountdown((int) data);
                    break;
                case 273:
                    land();
                    break;
                case 274:
                    showLandConfirm();
                    break;
                // Code 35 carries a FlyControllerEntity; its eMSky value gates later countdown
                // updates, and the entity decides the button state.
                case 35:
                    FlyControllerEntity flyControllerEntity = (FlyControllerEntity) data;
                    batteryPercent = flyControllerEntity.batteryPercentage;
                    eMSkyState = flyControllerEntity.eMSky;
                    LogUtils.i(" 抛飞倒计时 飞行模式", flyControllerEntity.flyMode + "");
                    updateActionButton(flyControllerEntity);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs five seconds with one-second ticks and sets the shared ScreenConfig.isLandCountdown
     * flag while running. Each tick shows the seconds left rounded up, e.g. 1500 ms shows 2. When
     * that 2 appears, a Handler posts "1" a second later, whether or not another tick arrives.
     */
    private CountDownTimer landCountdown = new CountDownTimer(5000, 1000) {
        @Override
        public void onTick(final long millisUntilFinished) {
            ScreenConfig.isLandCountdown = true;
            double secs = Math.ceil((double) millisUntilFinished / 1000);
            if (secs == 2) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        countdownText.setText("1");
                    }
                }, 1000);
            }
            DecimalFormat df = new DecimalFormat("0");
            countdownText.setText(df.format(secs));
        }

        @Override
        public void onFinish() {
            // Also called directly from updateActionButton to clear the flag and hide the label
            // when the land state takes over.
            ScreenConfig.isLandCountdown = false;
            countdownText.setVisibility(View.INVISIBLE);
        }
    };


    /**
     * The event value is divided by 10 and rounded up: 25 shows 3, 1 shows 1, and 0 hides the
     * label.
     */
    private void updateCountdown(int land) {
        LogUtils.i(" 抛飞倒计时 ", "" + land);
        double secs = Math.ceil((double) (land) / 10);
        if (eMSkyState != 1) {
            if (secs == 0) {
                countdownText.setVisibility(View.INVISIBLE);
            } else {
                countdownText.setVisibility(View.VISIBLE);
                countdownText.setText("" + (int) secs);

            }
        }
    }

    //消息处理，设定按钮背景
    private void updateActionButton(FlyControllerEntity data) {
        // Each branch checks the tag first, so the background is only reset on a real state
        // change.
        if (data.eMOpen == 1) {//如果引擎状态为"1"，按钮背景应改为"返航"
            if (data.flyMode == 12) {//飞行模式码为12时显示停止降落按钮
                if ((int) actionButton.getTag() != landState) {//在land状态下停止降落按钮
                    actionButton.setBackgroundResource(R.mipmap.stop_land);
                    actionButton.setTag(landState);
                }
                // Entering the land state ends a running landing countdown: onFinish is called by
                // hand to hide the label and clear the flag, then cancel stops further ticks.
                if (countdownText.getVisibility() == View.VISIBLE) {
                    landCountdown.onFinish();
                    landCountdown.cancel();
                }
            } else if ((int) actionButton.getTag() != returnState) {
                actionButton.setBackgroundResource(R.mipmap.ic_return);
                actionButton.setTag(returnState);
            }
        } else if (data.eMOpen == 0) {//如果引擎状态为"0"，按钮背景应改为"起飞"
            if ((int) actionButton.getTag() != takeOffState) {
                actionButton.setBackgroundResource(R.mipmap.ic_takeoff);
                actionButton.setTag(takeOffState);
            }
        }
    }

    private void setButtonListener() {
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: for returnState, a saved land mode of 1 is checked before the
                // plain return branch, which otherwise opens the LandPopView.
                if ((int) actionButton.getTag() == takeOffState) {
                    showTakeOffConfirm();
                } else if ((int) actionButton.getTag() == returnState && SettingsPrefs.getLandMode() == 1) {
                    showLandConfirm(); // hand landing, as saved by TakeOffModePopup
                } else if ((int) actionButton.getTag() == returnState) {
                    showLandPop();
                } else if ((int) actionButton.getTag() == landState) {
                    stopLanding();
                }
            }
        });
    }

    private void stopLanding() {
        // 1 stops a landing in progress; land sends 0.
        app.cmdSendManager.land((byte) 1);
    }

    /**
     * Builds a new LandPopView on every tap, anchored on the action button.
     */
    private void showLandPop() {
        landPop = new LandPopView(app);
        landPop.show(actionButton);
    }

    private void showLandConfirm() {
        final AlertPopup popup = new AlertPopup(app, actionButton);
        popup.setTitle(app.getResources().getString(R.string.tip_note))
                .setContent(app.getResources().getString(R.string.land_tip))
                .setOkText(app.getResources().getString(R.string.Hand_Sure))
                .setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                        startLandCountdown();
                    }
                }).show();
    }

    /**
     * Sends requestSettingsC before the countdown starts; the label stays visible until onFinish
     * hides it.
     */
    private void startLandCountdown() {
        app.cmdSendManager.requestSettingsC();
        countdownText.setVisibility(View.VISIBLE);
        landCountdown.start();
    }


    private void land() {
        app.cmdSendManager.land((byte) 0);

    }

    /**
     * Take-off is sent only when the slide completes; a false result does nothing here.
     */
    private void showTakeOffConfirm() {
        final SlidingConfirmPopup popup = new SlidingConfirmPopup(app, actionButton);
        popup.setTitle(app.getResources().getString(R.string.take_off))
                .setSlideContent(app.getResources().getString(R.string.Main_rightSlipFly))
                .setIconResource(R.mipmap.take_up)
                .setCancelText(app.getResources().getString(R.string.Cancel))
                .setCallback(new SlidingConfirmPopup.ResultListener() {
                    @Override
                    public void onResult(boolean finish) {
                        if (finish) {
                            popup.dismiss();
                            sendTakeOff();
                        }
                    }

                }).show();
    }

    private void sendTakeOff() {
        // Take-off mode 1 (saved by TakeOffModePopup) is the throw take-off.
        if (SettingsPrefs.getTakeoffMode() == 1) {
            // The return keeps takeOff from also being sent in that mode.
            app.cmdSendManager.requestSettingsB2();
            return;
        }
        app.cmdSendManager.takeOff();
    }

    /**
     * Must run once after construction for taps on the action button to do anything.
     */
    public void init() {
        setButtonListener();
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);

    }
}
