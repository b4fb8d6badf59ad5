/*
 * Presenter for the camera activity that reacts to network changes and handles photo sound and
 * vibration. The constructor casts the view to TelloCameraActivity, takes the application from it
 * and registers itself through view.onValue. Losing the network clears global flight and recording
 * flags and posts event 142. Connecting posts event 256 and sends a series of queries and settings
 * through cmdSendManager. initSound must run before takePhoto or playShutter, because it creates
 * the SoundPool they use, and releaseSound frees the pool.
 */
package com.selnoza.tello.gcs.ui.presenter;

import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.selnoza.tello.R;
import com.selnoza.tello.common.config.global.ScreenConfig;
import com.selnoza.tello.common.aircraft.AppState;
import com.selnoza.tello.common.base.MyApplication;
import com.selnoza.tello.common.utils.LogUtils;
import com.selnoza.tello.common.utils.NetworkUtils;
import com.selnoza.tello.common.utils.SettingsPrefs;
import com.selnoza.tello.common.utils.SpUtils;
import com.selnoza.tello.common.utils.UiUtils;
import com.selnoza.tello.common.utils.VibratorUtils;
import com.selnoza.tello.common.widgets.dialog.MaterialDialogBuilderL;
import com.selnoza.tello.community.bean.EventCenter;
import com.selnoza.tello.gcs.engine.callback.EngineCallbacks;
import com.selnoza.tello.gcs.ui.activity.TelloCameraActivity;

import org.greenrobot.eventbus.EventBus;

public class CameraPresenter implements EngineCallbacks.ControllerCallback {

    private EngineCallbacks.ControllerListener view;
    private final TelloCameraActivity activity;
    private final MyApplication application;
    private SoundPool soundPool;
    private int soundId;
    private int streamId;
    /**
     * Remembers whether a connection was seen, so the lost handler resets recording indicators
     * only once per connection.
     */
    private boolean networkConnected = false;
    private boolean photoPending = false;

    public CameraPresenter(@NonNull EngineCallbacks.ControllerListener view) {
        this.view = view;
        // The view must be a TelloCameraActivity; any other ControllerListener throws
        // ClassCastException here.
        this.activity = (TelloCameraActivity) this.view;
        this.application = activity.myApplication;
        view.onValue(this);
    }

    @Override
    public void onNetworkLost() {
        LogUtils.logDebug("****@****网络已断开*********");
        AppState.isConnected = false;
        ScreenConfig.isFlying = false;
        ScreenConfig.isCapturing = false;
        ScreenConfig.isPaused = false;
        ScreenConfig.isSmartFlying = false;
        ScreenConfig.isHovering = false;
        AppState.firmwareVersion = "";

        MyApplication.isNetworkEnabled = true;
        // Order matters: loading is dismissed and indicators reset before vibration stops, the
        // sticks return to neutral and event 142 goes out.
        if (activity != null) {
            activity.dismissLoading();
            // Example: connect, then two losses in a row; only the first loss clears the flag and
            // resets indicators while streaming.
            if (networkConnected) {
                networkConnected = false;
                if (ScreenConfig.isStreaming) {
                    activity.resetRecordingIndicators(true);
                }
            }

            VibratorUtils.cancelVibration();
            application.cmdSendManager.resetSticks();
            //网络已断开
            EventBus.getDefault().post(new EventCenter<>(142));
        }
    }

    @Override
    public void onNetworkConnected() {
        LogUtils.logDebug("****@****网络已连接*********");
        UiUtils.showToastRes(R.string.network_connect);
        AppState.isConnected = true;
        networkConnected = true;
        // The guide shows at most once per run: disclaimer state must be 1, guide state 0 and
        // showGuide still true, and the flag is cleared before the fragment opens.
        if (SettingsPrefs.getDisclaimerShowState() == 1 && SettingsPrefs.getNewGuideShowState() == 0 && AppState.showGuide) {
            AppState.showGuide = false;
            activity.showGuideFragment();
        }
        AppState.retryCount = 0;
        //网络已连接
        EventBus.getDefault().post(new EventCenter<>(256));
        // Queries go out first, so the drone's replies can fill in firmware, battery, light and
        // settings state.
        application.cmdSendManager.getSsid();
        application.cmdSendManager.requestFirmwareVersion();
        application.cmdSendManager.sendQueryV();
        application.cmdSendManager.queryLightStrength();
        application.cmdSendManager.requestSettingsA();
        application.cmdSendManager.requestBattery();
        application.cmdSendManager.sendQueryW();
        // Each of these three values is set to 0 in AppState and then sent, keeping the local copy
        // and the drone in step.
        AppState.transitionTime = 0;
        application.cmdSendManager.setTransitionTime((byte) AppState.transitionTime);
        AppState.wifiChannel = 0;
        application.cmdSendManager.setWifiChannel(AppState.wifiChannel);
        AppState.frequencyLock = 0;
        application.cmdSendManager.setFrequencyLock((byte) AppState.frequencyLock);
        // A wifiBand of 1 sends 1; any other value, including 0 or 2, sends 0.
        if (AppState.wifiBand == 1) {
            application.cmdSendManager.setWifiBand((byte) 1);
        } else {
            application.cmdSendManager.setWifiBand((byte) 0);
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void takePhoto() {
        application.cmdSendManager.takePhoto();
        // Notifies the view after the capture command has been sent.
        view.onChanged();
        //拍照时播放声音
        playShutter(1);
    }

    @Override
    public void initSound() {
        // Up to 10 simultaneous streams on the music stream; the third argument is the sample-rate
        // quality.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 1);
        // Loading is asynchronous, so a play call before it finishes may produce no sound.
        soundId = soundPool.load(activity, R.raw.take_pic, 1);
    }

    /**
     * Plays the shutter sound unless the "isphotomute" preference, defaulting to false, is set.
     */
    public void playShutter(int pirityLevel) {
        if ((Boolean) SpUtils.get(UiUtils.getAppContext(), "isphotomute", false)) {
            return;
        }
        // Level 1 plays once at normal speed with no loop.
        if (pirityLevel == 1) {
            streamId = soundPool.play(soundId, 1.0f, 1.0f, 0, 0, 1.0f);
        } else {
            String brand = Build.BRAND;
            String model = Build.MODEL;
            LogUtils.logDebug("brand: " + brand + " model: " + model);
            // On the listed brands and models the loop count equals the level, elsewhere it is one
            // less, and SoundPool plays loop + 1 times: level 3 plays 4 times on listed devices
            // and 3 elsewhere. Level 0 elsewhere gives loop -1, which repeats until stopped.
            if (brand.equalsIgnoreCase("meizu") || model.contains("PE-TL") || model.contains("CHE-TL00") || brand.equalsIgnoreCase("xiaomi") || model.equalsIgnoreCase("moto x pro") || model.equalsIgnoreCase("SM-N9002") || brand.equalsIgnoreCase("ZTE") || brand.equalsIgnoreCase("letv")) {
                //参数2，左声道(0.0——1.0)
                //参数3，右声道(0.0——1.0)
                //参数4，优先级(0代表可能被释放)
                //参数5，是否循环(-1循环，其它为执行的次数)
                //参数6，速度(0.5-2.0，0.5为一半速率，1为正常，2为两倍速率)
                streamId = soundPool.play(soundId, 1.0f, 1.0f, 0, pirityLevel, 0.95f);
            } else {
                streamId = soundPool.play(soundId, 1.0f, 1.0f, 0, pirityLevel - 1, 0.95f);
            }
        }
    }

    @Override
    public void applyVibration() {
        // Reads the "photoViberator" preference, defaulting to false, and applies it to vibration.
        VibratorUtils.setVibrationEnabled((Boolean) SpUtils.get(activity, "photoViberator", false));
    }

    @Override
    public void releaseSound() {
        // The null check covers the case where initSound never ran.
        if (soundPool != null) {
            soundPool.unload(soundId);
            soundPool.release();
        }
    }

    @Override
    public void openWifiSettings() {
        Intent intent = new Intent("android.settings.WIFI_SETTINGS");
        // Sets the activity's window to fullscreen before leaving for the system Wi-Fi settings
        // screen, which opens without a transition animation.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.
                LayoutParams.FLAG_FULLSCREEN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(intent);
    }

    @Override
    public void showNetworkTip() {
        // Shows the dialog only when both the system check and AppState report no connection.
        if (!NetworkUtils.isConnected(activity) && !AppState.isConnected) {
            new MaterialDialogBuilderL(activity).cancelable(false).positiveText(R
                    .string.IKnown).build().show();
        }
    }

    @Override
    public void onBackPressed() {
        // While a recording is paused, exit needs confirmation; confirming resets indicators
        // before finishing, and cancelling keeps the activity.
        if (ScreenConfig.isPaused) {
            // 录屏保存提示
            UiUtils.showConfirmDialogAlt(activity, R.string.record_exit_confirm, R.string.Sure, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.resetRecordingIndicators(true);
                    activity.finish();
                }
            }, R.string.Cancel);
        } else {
            activity.finish();
        }
    }

    @Override
    public void setPhotoMute(Object isphotomute) {
        // Writes the same key that playShutter reads, so the change applies to the next shutter.
        SpUtils.put(UiUtils.getAppContext(), "isphotomute", isphotomute);
    }

    @Override
    public void clearPhotoPending() {
        photoPending = false;
    }

    @Override
    public void onResumeView() {
        activity.refreshUi();
    }

    @Override
    public void release() {
        // Drops only the view reference; the activity and application fields keep theirs.
        view = null;
    }

    @Override
    public void onSaveState() {
        Log.d("onSaveInstanceState","onSaveInstanceState");
    }
}
