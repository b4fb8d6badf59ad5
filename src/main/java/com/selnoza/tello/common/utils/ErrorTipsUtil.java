/*
 * Shows one status tip banner at a time from flight-controller telemetry and reacts to taps on it.
 * init must run first to bind the banner views and the click listener. updateTips then picks the
 * first matching condition, stores its number as the banner's view tag, sets the text and applies
 * a colour style. onTipClicked reads that tag to send a land command, open a calibration, firmware
 * or settings screen, or show a dialog whose button opens support chat. emState carries the last
 * motor error code from updateTips to onTipClicked.
 */
package com.selnoza.tello.common.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnoza.tello.R;
import com.selnoza.tello.common.base.MyApplication;
import com.selnoza.tello.common.aircraft.AppState;
import com.selnoza.tello.common.widgets.DatePopup;
import com.selnoza.tello.gcs.ui.activity.IMUCalibrationActivity;
import com.selnoza.tello.gcs.ui.activity.MoreSettingActivity;
import com.selnoza.tello.gcs.ui.activity.firmware.FirmwareUpgradeActivity;
import com.selnoza.tello.gcs.ui.bean.FirmwareInfo;
import com.selnoza.tello.gcs.ui.bean.FlyControllerEntity;

public class ErrorTipsUtil {

    /**
     * Set by init and used by onTipClicked to start activities and build dialogs.
     */
    private Context context;

    /**
     * Root banner view; it stays null until init runs, and until then updateTips and hideTips do
     * nothing.
     */
    private RelativeLayout tipsLayout = null;
    private ImageView windTipIcon, batteryTipIcon, closeTipIcon;
    /**
     * titleText over contentText forms the two-line layout and centerContentText the single
     * centred line; both content views always receive the same text.
     */
    private TextView titleText, contentText, centerContentText;

    // 智拍异常退出提示展示3s后重置任务类型
    private Runnable hideTipsRunnable = new Runnable() {
        @Override
        public void run() {
            // Only resets the task type; it does not hide the banner.
            AppState.goTaskType = 0;
            LogUtils.d("DJIErrorTipsUtil ", "m3STask 智拍异常退出tips展示3s");
        }
    };

    /**
     * 最近一次的电机错误码
     */
    private int emState = 0;

    /**
     * The holder class defers creating the instance until getInstance is first called, and class
     * initialisation guarantees that creation happens once.
     */
    private static class SingletonHolder {
        private static ErrorTipsUtil INSTANCE = new ErrorTipsUtil();
    }

    private ErrorTipsUtil() {

    }

    public static ErrorTipsUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * parentView must itself be the RelativeLayout banner, since it is cast directly; the other
     * views are found inside it by id.
     */
    public void init(Context context, View parentView) {
        this.context = context;
        tipsLayout = (RelativeLayout) parentView;
        windTipIcon = (ImageView) parentView.findViewById(R.id.iv_tips_wind);
        batteryTipIcon = (ImageView) parentView.findViewById(R.id.iv_tips_battery);
        closeTipIcon = (ImageView) parentView.findViewById(R.id.iv_tips_close_jump);
        titleText = (TextView) parentView.findViewById(R.id.tv_tips_title);
        contentText = (TextView) parentView.findViewById(R.id.tv_tips_content);
        centerContentText = (TextView) parentView.findViewById(R.id.tv_tips_content_center);

        tipsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTipClicked();
            }
        });
    }

    /**
     * Runs the chain in order and keeps only the first match, so weak WiFi in the air hides a
     * simultaneous low-battery tip; a result of 0 means there is nothing to show.
     */
    public void updateTips(FlyControllerEntity entity) {
        if (tipsLayout == null) {
            return;
        }
        // The tip number doubles as the view tag read by onTipClicked and as the key for choosing
        // a style below.
        int tipsResourceIndex = 0;
        String contentStr = "";
        // WiFi信号弱，已经起飞状态才需要
        if (entity.wifiStrength < 25 && (entity.eMSky == 1)) {
            // eMSky equal to 1 is the airborne condition used throughout; a strength below 25
            // counts as weak, so 25 itself shows nothing.
            tipsResourceIndex = 1;
            contentStr = UiUtils.getStringRes(R.string.Main_ErrorTip_WiFi);
        }
        // 极低电量，降落中
        else if (entity.batteryLower == 1 && (entity.eMSky == 1)) {
            // Checked ahead of the ordinary low-battery flag, so when both are set the very-low
            // tip with the landing style wins.
            tipsResourceIndex = 2;
            contentStr = UiUtils.getStringRes(R.string.tips_battery_lower);
        }
        // 电池电量低
        else if (entity.batteryLow == 1 && (entity.eMSky == 1)) {
            tipsResourceIndex = 3;
            contentStr = UiUtils.getStringRes(R.string.Main_ErrorTip_LowPower);
        }
        // 降落中
        else if (entity.flyMode == 12 && (entity.eMSky == 1)) {
            // This is tip 4, the only one for which a tap sends a land command.
            tipsResourceIndex = 4;
            contentStr = UiUtils.getStringRes(R.string.Main_ErrorTip_isLanding);
        }
        // 不能定位
        else if (entity.flyMode == 1 && (entity.eMSky == 1)) {
            tipsResourceIndex = 5;
            contentStr = UiUtils.getStringRes(R.string.Main_ErrorTip_CanNotLocation);
        }
        // 大风
        else if (entity.windState == 1 && (entity.eMSky == 1)) {
            tipsResourceIndex = 6;
            contentStr = UiUtils.getStringRes(R.string.Main_ErrorTip_Wind);
        }
        // IMU未校准
        else if (entity.imuCalibrationState == 2 && entity.eMOpen == 0) {
            // Gated on eMOpen being 0 rather than on eMSky.
            tipsResourceIndex = 7;
            contentStr = UiUtils.getStringRes(R.string.Main_ErrorTip_IMUError);
        }
        // 电池异常
        else if (entity.batteryState == 1) {
            // This tip and the following ones, up to the camera tip, have no eMSky gate, so they
            // show whatever the flight state.
            tipsResourceIndex = 8;
            contentStr = UiUtils.getStringRes(R.string.Main_ErrorTip_BatteryError);
        }
        // IMU状态异常
        else if (entity.imuState == 1) {
            tipsResourceIndex = 9;
            contentStr = UiUtils.getStringRes(R.string.tips_fly_control);
        }
        // 视觉系统报错
        else if (entity.downVisualState == 1) {
            tipsResourceIndex = 10;
            contentStr = UiUtils.getStringRes(R.string.Main_ErrorTip_VisionSensorError);
        }
        // 电机错误码
        else if (entity.electricalMachineryState != 0) {
            // Saved so a later tap can pick the dialog text. Codes 14 and 204 get their own
            // strings, and any other code is appended to the generic text, so code 30 shows
            // tips_em followed by "30". All three cases share tip number 11.
            emState = entity.electricalMachineryState;
            if (emState == 14) {
                contentStr = UiUtils.getStringRes(R.string.EM_low_battery);
                tipsResourceIndex = 11;
            } else if (emState == 204) {
                contentStr = UiUtils.getStringRes(R.string.EM_upgrading);
                tipsResourceIndex = 11;
            } else {
                contentStr = UiUtils.getStringRes(R.string.tips_em) + entity.electricalMachineryState;
                tipsResourceIndex = 11;
            }
        }  // 摄像机状态异常
        else if (entity.cameraState != 0) {
            tipsResourceIndex = 12;
            contentStr = UiUtils.getStringRes(R.string.Main_ErrorTip_CameraSensorError);
        }
        // IMU预热中
        else if (entity.imuCalibrationState == 1 && entity.eMOpen == 0) {
            // Comes after the calibration check, so imuCalibrationState 2 shows tip 7 and 1 shows
            // tip 13, both only while eMOpen is 0.
            tipsResourceIndex = 13;
            contentStr = UiUtils.getStringRes(R.string.Main_ErrorTip_IMUPreheat);
        }
        // 发现新固件，不在空中时展示
        else if (isNeedUpgrade(entity) && entity.eMSky != 1) {
            // Shown only on the ground; isNeedUpgrade also requires a connection and a newer local
            // firmware package.
            contentStr = UiUtils.getStringRes(R.string.Main_ErrorTip_NewFirmware);
            tipsResourceIndex = 14;
        }
        // 光流模块不可用
        else if (entity.lightStrength == 1 && entity.eMSky == 1) {
            // Tips 15 to 18 all require eMSky 1; the temperature tip that ends the chain does not.
            tipsResourceIndex = 15;
            contentStr = UiUtils.getStringRes(R.string.Main_ErrorTip_Light);
        }
        // WiFi信道干扰严重
        else if (entity.wifiDisturb == 100 && entity.eMSky == 1) {
            tipsResourceIndex = 16;
            contentStr = UiUtils.getStringRes(R.string.tips_wifi_disturb);

        }
        // 陀螺仪重置提示
        else if (entity.gravityState == 1 && entity.eMSky == 1) {
            tipsResourceIndex = 17;
            contentStr = UiUtils.getStringRes(R.string.gravity_calibration_tips);;
        }
        // 智拍异常退出
        else if (entity.smartVideoExitMode != 0 && entity.eMSky == 1) {
            tipsResourceIndex = 18;
            contentStr = UiUtils.getStringRes(R.string.Main_ErrorTip_SmartVideo);
            // Removing before posting means repeated frames that report the exit keep moving the
            // reset forward instead of queueing several; goTaskType resets 3 s after the last such
            // frame.
            if (tipsLayout != null) {
                tipsLayout.removeCallbacks(hideTipsRunnable);
                tipsLayout.postDelayed(hideTipsRunnable, 3000);
            }
        }
        // 温度过高
        else if (entity.temperatureHeight == 1) {
            tipsResourceIndex = 19;
            contentStr = UiUtils.getStringRes(R.string.Main_ErrorTip_temperature);
        }

        // The tag is written even for 0, so a tap on the hidden banner falls to the default case
        // and does nothing.
        tipsLayout.setTag(tipsResourceIndex);
        if (tipsResourceIndex == 0) {
            // Visibility is changed only when needed; the style chosen below decides which of the
            // two content views is visible.
            if (tipsLayout.getVisibility() != View.INVISIBLE) {
                tipsLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            tipsLayout.setVisibility(View.VISIBLE);
            contentText.setText(contentStr);
            centerContentText.setText(contentStr);
        }

        // Each non-zero number matches exactly one style block below: 1 red, 2 landing, 4 landing
        // with close icon, 6 yellow with wind icon, and 14 and 17 gray.
        if (tipsResourceIndex == 1) {
            setRedStyle();
        }
        if (tipsResourceIndex == 2) {
            setLandingStyle();
        }
        if (tipsResourceIndex == 3 || tipsResourceIndex == 5 || tipsResourceIndex == 13 ||
                tipsResourceIndex == 15 || tipsResourceIndex == 16 || tipsResourceIndex == 18 || tipsResourceIndex == 19) {
            setYellowStyle();
        }
        if (tipsResourceIndex == 4) {
            setLandingCloseStyle();
        }
        if (tipsResourceIndex == 6) {
            setYellowWarningStyle();
        }
        if (tipsResourceIndex == 7 || tipsResourceIndex == 8 || tipsResourceIndex == 9 || tipsResourceIndex == 10
                || tipsResourceIndex == 12 || tipsResourceIndex == 11) {
            // Motor codes 14 and 204 get the plain red single-line style without a close icon; the
            // other codes in 7 to 12 get the titled warning style.
            if (tipsResourceIndex == 11 && (emState == 14 || emState == 204)) {
                setRedStyle();
            } else {
                setWarningStyle();
            }
        }
        if (tipsResourceIndex == 14 || tipsResourceIndex == 17) {
            setGrayStyle();
        }
    }

    public void onTipClicked() {
        // Only tags 4, 7 to 12, 14 and 17 act; every other tag, including 0, falls to default and
        // nothing happens.
        switch ((int) tipsLayout.getTag()) {
            case 4:
                MyApplication.getInstance().cmdSendManager.land((byte) 1);
                break;
            case 7:
                // 实现IMU校准
                context.startActivity(new Intent(context, IMUCalibrationActivity.class));
                break;
            case 8:
                // 电池异常提示
                showTipDialog(context, UiUtils.getStringRes(R.string.Main_ErrorTip_BatteryError), "", tipsLayout);
                break;
            case 9:
                // IMU状态异常提示
                showTipDialog(context, UiUtils.getStringRes(R.string.tips_fly_control), "", tipsLayout);
                break;
            case 10:
                // 视觉系统报错提示
                showTipDialog(context, UiUtils.getStringRes(R.string.Main_ErrorTip_VisionSensorError), "", tipsLayout);
                break;
            case 11:
                // Codes 14 and 204 have no dialog.
                if (emState == 14 || emState == 204) {
                    break;
                }
                String title = "";
                String msg = "";
                // Codes 5, 24 and 74 give the EM_IMU message, and 21, 30, 94, 99 and 100 give
                // EM_flat. These pass an empty title, so showTipDialog shows the message alone.
                // Codes 125 and 127, and every other code, set a title instead, which makes
                // showTipDialog replace the message with the generic warning text.
                if (emState == 5
                        || emState == 24
                        || emState == 74) {
                    msg = UiUtils.getStringRes(R.string.EM_IMU);
                } else if (emState == 21
                        || emState == 30
                        || emState == 94
                        || emState == 99
                        || emState == 100) {
                    msg = UiUtils.getStringRes(R.string.EM_flat);
                } else if (emState == 125
                        || emState == 127) {
                    title = UiUtils.getStringRes(R.string.EM_Collision);
                } else {
                    title = UiUtils.getStringRes(R.string.tips_common_tip_em);
                }
                showTipDialog(context, title, msg, tipsLayout);
                break;
            case 12:
                showTipDialog(context, UiUtils.getStringRes(R.string.Main_ErrorTip_CameraSensorError), "", tipsLayout);

                break;
            case 14:
                context.startActivity(new Intent(context, FirmwareUpgradeActivity.class));
                break;
            case 17:
                // Passes moreSettingFragmentInitIndex 1 to the settings screen.
                Intent intent = new Intent(context, MoreSettingActivity.class);
                intent.putExtra("moreSettingFragmentInitIndex", 1);
                context.startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 是否需要提示固件更新
     *
     * @param entity 飞控状态
     * @return true 需要提示
     */
    private boolean isNeedUpgrade(FlyControllerEntity entity) {
        // Not connected, airborne, or an unknown aircraft firmware version each return false
        // before the local firmware info is loaded.
        if (!AppState.isConnected) {
            LogUtils.d("DJIErrorTipsUtil ", "isNeedUpgrade 飞机未连接");
            return false;
        }
        // 电机打开并且在天空，则不提示
        if (entity.eMSky == 1) {
            LogUtils.d("DJIErrorTipsUtil ", "isNeedUpgrade 飞机电机打开且在天空");
            return false;
        }
        if (TextUtils.isEmpty(AppState.firmwareVersion)) {
            return false;
        }
        FirmwareInfo firmwareInfo = FirmwareUpgradeUtil.getLocalFirmwareInfo();
        if (firmwareInfo != null) {

            LogUtils.d("DJIErrorTipsUtil ", "isNeedUpgrade 飞机版本" + AppState.firmwareVersion
                    + "||本地版本" + firmwareInfo.moduleVersion);
            // Only a compareVersions result of exactly 1 prompts; any other result, or a missing
            // local package, returns false.
            return FirmwareUpgradeUtil.compareVersions(AppState.firmwareVersion, firmwareInfo.moduleVersion) == 1;
        }
        return false;
    }

    /**
     * Resetting the tag to 0 makes taps do nothing until the next updateTips.
     */
    public void hideTips() {
        if (tipsLayout != null) {
            tipsLayout.setTag(0);
            tipsLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * With a title, the text becomes title + EM_dot + Main_ErrorWarning and the passed message is
     * dropped; without a title only the message is shown. The popup's cancel button is relabelled
     * and opens the support chat through AppUtils.
     */
    private static void showTipDialog(final Context context, String title, String msg, View viewParent) {
        final DatePopup datePopup = new DatePopup(context, viewParent);

        String msg2 = "";

        if (!TextUtils.isEmpty(title)) {
            msg2 = title + UiUtils.getStringRes(R.string.EM_dot);
            msg = UiUtils.getStringRes(R.string.Main_ErrorWarning);
        }

        datePopup.showConnectMessage(msg2 + msg).setCancelText(UiUtils.getStringRes(R.string.Setting_Guarantee_button)).setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePopup.dismiss();
                //前往技术支持，联系客服
                AppUtils.openSupportChat(context);
                datePopup.dismiss();
            }
        }).show();
    }

    /**
     * 设置灰色提示
     */
    private void setGrayStyle() {
        // Every style method sets the background and the visibility of all six banner views, so
        // nothing from the previous style carries over; text contents are not reset.
        tipsLayout.setBackground(UiUtils.getResources2().getDrawable(R.drawable.shape_tips_gray));
        windTipIcon.setVisibility(View.GONE);
        batteryTipIcon.setVisibility(View.GONE);
        closeTipIcon.setVisibility(View.VISIBLE);
        // setImageLevel picks a level of the close icon's drawable: the landing-close style uses 2
        // and every other style uses 1.
        closeTipIcon.setImageLevel(1);
        titleText.setVisibility(View.GONE);
        contentText.setVisibility(View.GONE);
        centerContentText.setVisibility(View.VISIBLE);
    }

    /**
     * 设置黄色提示
     */
    private void setYellowStyle() {
        tipsLayout.setBackground(UiUtils.getResources2().getDrawable(R.drawable.shape_tips_yellow));
        windTipIcon.setVisibility(View.GONE);
        batteryTipIcon.setVisibility(View.GONE);
        closeTipIcon.setVisibility(View.GONE);
        closeTipIcon.setImageLevel(1);
        titleText.setVisibility(View.GONE);
        contentText.setVisibility(View.GONE);
        centerContentText.setVisibility(View.VISIBLE);
    }

    /**
     * 设置红色提示
     */
    private void setRedStyle() {
        // Red single-line style, used for weak WiFi and for motor codes 14 and 204.
        tipsLayout.setBackground(UiUtils.getResources2().getDrawable(R.drawable.shape_tips_red));
        windTipIcon.setVisibility(View.GONE);
        batteryTipIcon.setVisibility(View.GONE);
        closeTipIcon.setVisibility(View.GONE);
        closeTipIcon.setImageLevel(1);
        titleText.setVisibility(View.GONE);
        contentText.setVisibility(View.GONE);
        centerContentText.setVisibility(View.VISIBLE);
    }

    /**
     * 设置黄色警告提示
     */
    private void setYellowWarningStyle() {
        tipsLayout.setBackground(UiUtils.getResources2().getDrawable(R.drawable.shape_tips_yellow));
        // The only style that shows the wind icon, used for tip 6.
        windTipIcon.setVisibility(View.VISIBLE);
        batteryTipIcon.setVisibility(View.GONE);
        closeTipIcon.setVisibility(View.GONE);
        closeTipIcon.setImageLevel(1);
        titleText.setVisibility(View.GONE);
        contentText.setVisibility(View.GONE);
        centerContentText.setVisibility(View.VISIBLE);
    }

    /**
     * 设置极低电量降落中
     */
    private void setLandingStyle() {
        tipsLayout.setBackground(UiUtils.getResources2().getDrawable(R.drawable.shape_tips_red));
        windTipIcon.setVisibility(View.GONE);
        // Used for tip 2: a red banner with the battery icon and the fixed landing title over the
        // specific message.
        batteryTipIcon.setVisibility(View.VISIBLE);
        closeTipIcon.setVisibility(View.GONE);
        closeTipIcon.setImageLevel(1);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(UiUtils.getStringRes(R.string.tips_landing));
        contentText.setVisibility(View.VISIBLE);
        centerContentText.setVisibility(View.GONE);
    }

    /**
     * 设置降落中可关闭的提示
     */
    private void setLandingCloseStyle() {
        tipsLayout.setBackground(UiUtils.getResources2().getDrawable(R.drawable.shape_tips_red));
        windTipIcon.setVisibility(View.GONE);
        batteryTipIcon.setVisibility(View.GONE);
        closeTipIcon.setVisibility(View.VISIBLE);
        // Used for tip 4; it differs from the very-low-battery landing style by showing the close
        // icon at level 2 instead of the battery icon.
        closeTipIcon.setImageLevel(2);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(UiUtils.getStringRes(R.string.tips_landing));
        contentText.setVisibility(View.VISIBLE);
        centerContentText.setVisibility(View.GONE);
    }

    private void setWarningStyle() {
        // Used for tips 7 to 12, except motor codes 14 and 204: a red banner with the close icon
        // and the tips_warning title over the message.
        tipsLayout.setBackground(UiUtils.getResources2().getDrawable(R.drawable.shape_tips_red));
        windTipIcon.setVisibility(View.GONE);
        batteryTipIcon.setVisibility(View.GONE);
        closeTipIcon.setVisibility(View.VISIBLE);
        closeTipIcon.setImageLevel(1);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(UiUtils.getStringRes(R.string.tips_warning));
        contentText.setVisibility(View.VISIBLE);
        centerContentText.setVisibility(View.GONE);
    }
}
