/*
 * Runs the main flight-camera screen: it shows the decoded video on a GLSurfaceView, places
 * on-screen rockers and gamepad input onto the aircraft command sender, and keeps the battery,
 * Wi-Fi, speed and altitude readouts current. Most state changes arrive as EventBus EventCenter
 * codes in handleEvent, which switch between photo and video mode, start or stop recording, show
 * loading and dialogs, and react to link loss. A presenter, registered through onValue while the
 * CameraPresenter is built, handles photos, sound and network tips; the video engine and command
 * sender come from MyApplication. onCreate must bind views before initFields, and initFields must
 * run before the presenter, engine and controllers are used.
 */
package com.selnoza.tello.gcs.ui.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selnoza.tello.R;
import com.selnoza.tello.common.aircraft.AppState;
import com.selnoza.tello.common.config.global.ScreenConfig;
import com.selnoza.tello.common.base.BaseCameraActivity;
import com.selnoza.tello.common.base.MyApplication;
import com.selnoza.tello.common.manager.DebugLog;
import com.selnoza.tello.common.utils.AppUtils;
import com.selnoza.tello.common.utils.BatteryIndicator;
import com.selnoza.tello.common.utils.ErrorTipsUtil;
import com.selnoza.tello.common.utils.FirmwareUpgradeUtil;
import com.selnoza.tello.common.utils.LocaleUtils;
import com.selnoza.tello.common.utils.LocationUtils;
import com.selnoza.tello.common.utils.LogUtils;
import com.selnoza.tello.common.utils.NetworkUtils;
import com.selnoza.tello.common.utils.SettingsPrefs;
import com.selnoza.tello.common.utils.StartupTasks;
import com.selnoza.tello.common.utils.Stopwatch;
import com.selnoza.tello.common.utils.ThrottleUtils;
import com.selnoza.tello.common.utils.UiUtils;
import com.selnoza.tello.common.utils.VibratorUtils;
import com.selnoza.tello.common.widgets.AlertPopup;
import com.selnoza.tello.common.widgets.ControllerPopup;
import com.selnoza.tello.common.widgets.DatePopup;
import com.selnoza.tello.common.widgets.SettingPopup;
import com.selnoza.tello.common.widgets.ThreeDTouchView;
import com.selnoza.tello.common.widgets.ThrowGoPopView;
import com.selnoza.tello.common.widgets.UserAgreementPopView;
import com.selnoza.tello.community.activity.ConnectGuideActivity;
import com.selnoza.tello.community.bean.EventCenter;
import com.selnoza.tello.community.fragment.New_Guide_Fragment_Home;
import com.selnoza.tello.gcs.core.task.ThreadPoolManager;
import com.selnoza.tello.gcs.engine.FlightWarningManager;
import com.selnoza.tello.gcs.engine.callback.EngineCallbacks;
import com.selnoza.tello.gcs.engine.flight.RockerController;
import com.selnoza.tello.gcs.engine.flight.TakeOffController;
import com.selnoza.tello.gcs.engine.flight.rocker.RockerRelativeLayout;
import com.selnoza.tello.gcs.engine.flight.rocker.RockerView;
import com.selnoza.tello.gcs.engine.video.H264GlRenderer;
import com.selnoza.tello.gcs.engine.video.VideoManager;
import com.selnoza.tello.gcs.engine.video.render.FrameRenderer;
import com.selnoza.tello.gcs.ui.bean.FlyControllerEntity;
import com.selnoza.tello.gcs.ui.bean.ZOWarningMdel;
import com.selnoza.tello.gcs.ui.bean.ZOWarningResponseInfo;
import com.selnoza.tello.gcs.ui.callback.WarningCallback;
import com.selnoza.tello.gcs.ui.presenter.CameraPresenter;
import com.xj.gamesir.sdk.AxisEvent;
import com.xj.gamesir.sdk.ButtonEvent;
import com.xj.gamesir.sdk.CompositeButtonEvent;
import com.xj.gamesir.sdk.IGameSirEventListener;
import com.xj.gamesir.sdk.InputInterceptor;
import com.xj.gamesir.sdk.StateEvent;
import com.xj.gamesir.sdk.model.GamesirButton;

import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

public class TelloCameraActivity extends BaseCameraActivity implements SurfaceHolder.Callback, View.OnTouchListener, ThreeDTouchView.ElectricityChecker, EngineCallbacks.ControllerListener, WarningCallback {

    /**
     * Acquired in onResume and released in onPause, so the two calls stay paired across the
     * visible lifetime.
     */
    public PowerManager.WakeLock wakeLock;

    public VideoManager videoEngine;
    public MyApplication myApplication;

    /**
     * Last battery percentage from telemetry; checkElectricity reads it before every gamepad flip.
     */
    public int batteryPercent;
    /**
     * Read by the takeoff/land buttons: a value of 1 sends land, anything else sends takeOff.
     */
    public int eMSkyState;

    private TakeOffController oneKeyTakeOffController;
    private RockerController flightController;

    /**
     * Built in configureGlSurface and given to both the GLSurfaceView and the video engine, so it
     * must exist before setupVideoEngine calls setRenderer.
     */
    FrameRenderer videoRenderer;
    @Bind(R.id.glSurfaceView)
    GLSurfaceView glSurfaceView;
    @Bind(R.id.camera_take_photo)
    ImageView cameraTakePhoto;
    @Bind(R.id.video_recording)
    ImageView videoRecording;
    @Bind(R.id.uav_battery)
    ImageView uavBattery;
    @Bind(R.id.wifi_signal)
    ImageView wifiSignal;
    @Bind(R.id.one_key_take_off)
    ImageView oneKeyTakeOff;
    @Bind(R.id.main_settings)
    ImageView mainSettings;
    @Bind(R.id.changeCameraMode)
    ImageView changeCameraMode;
    @Bind(R.id.tv_video_time)
    TextView tvVideoTime;
    @Bind(R.id.rl_video_time)
    RelativeLayout rlVideoTime;
    @Bind(R.id.tv_video_rec)
    TextView tvVideoRec;
    @Bind(R.id.tv_uav_battery)
    TextView tvUavBattery;

    @Bind(R.id.ll_rocker_area)
    LinearLayout llRockerArea;
    @Bind(R.id.rrl_throttle_left)
    RockerRelativeLayout rrlThrottleLeft;
    @Bind(R.id.rv_throttle_right)
    RockerView rvThrottleRight;
    @Bind(R.id.rrl_throttle_right)
    RockerRelativeLayout rrlThrottleRight;
    @Bind(R.id.rv_throttle_left)
    RockerView rvThrottleLeft;
    @Bind(R.id.rl_camera_take_photo)
    RelativeLayout rlCameraTakePhoto;
    @Bind(R.id.rl_container)
    RelativeLayout rl_container;
    @Bind(R.id.ll_container)
    LinearLayout ll_container;
    @Bind(R.id.tv_speed)
    TextView mTvSpeed;
    @Bind(R.id.tv_alt)
    TextView mTvAlt;
    @Bind(R.id.img_bucket)
    ImageView img_bucket;
    @Bind(R.id.img_vr_ing)
    ImageView mImgVrIng;
    @Bind(R.id.img_bluetooth)
    ImageView mImgBluetooth;
    @Bind(R.id.threedtouch)
    ThreeDTouchView threeDTouchView;
    @Bind(R.id.tv_count_down)
    TextView mTvCountDown;
    @Bind(R.id.vr_info_layout)
    RelativeLayout mLayoutVrInfo;
    @Bind(R.id.layout_recode_totle)
    RelativeLayout mLyoutRecodeTotle;
    @Bind(R.id.rl_video_time_l)
    RelativeLayout mLyoutVrRecodeLeft;
    @Bind(R.id.rl_video_time_r)
    RelativeLayout mLyoutVrRecodeRight;
    @Bind(R.id.tv_video_time_l)
    TextView mTvVrRecodeTimeL;
    @Bind(R.id.tv_video_time_r)
    TextView mTvVrRecodeTimeR;
    @Bind(R.id.iv_slow_speed)
    ImageView ivSlowSpeed;
    @Bind(R.id.iv_fast_speed)
    ImageView ivFastSpeed;
    @Bind(R.id.rl_error_tips)
    RelativeLayout rlErrorTips;
    @Bind(R.id.wifi_signal_vrl)
    ImageView wifiSignalVrl;
    @Bind(R.id.uav_battery_vrl)
    ImageView uavBatteryVrl;
    @Bind(R.id.wifi_signal_vrr)
    ImageView wifiSignalVrr;
    @Bind(R.id.uav_battery_vrr)
    ImageView uavBatteryVrr;
    @Bind(R.id.testDji)
    ImageView testDji;
    @Bind(R.id.video_content)
    FrameLayout videoContent;
    @Bind(R.id.img_camera)
    ImageView imgCamera;

    /**
     * Loaded once on the first showLoading and reused after that.
     */
    private Animation loadingAnimation;
    private Stopwatch timeCounter;
    private BatteryIndicator batteryDisplay;
    private SettingPopup settingsMenu;
    private TelloCameraActivity selfActivity;
    /**
     * Null until CameraPresenter calls onValue from inside initFields; initPresenter and
     * everything after it depend on that order.
     */
    private EngineCallbacks.ControllerCallback presenter;
    private ZOWarningMdel warningModel;

    /**
     * Shared by the delayed presenter tip, the loading timeout and keepAliveTask;
     * removeCallbacksAndMessages(null) on it cancels all three.
     */
    private Handler mainHandler;

    /**
     * Tracks whether the top bar is slid out, so repeated slide calls in the same direction do
     * nothing.
     */
    private boolean panelHidden = false;
    /**
     * streamIdle and streamActive are opposites toggled by codes 2 and 8, so each of those
     * branches runs only once per change of link state even if the same code repeats.
     */
    private boolean streamIdle = true;
    private boolean streamActive = true;
    private boolean needsWindowFix = false;
    /**
     * Set true in onCreate and consumed by the first code 131, so only that event schedules the
     * delayed network tip.
     */
    private boolean pendingAutoDisconnect = false;
    private boolean fadeFlag = true;
    private boolean threeDTouchHidden = false;
    /**
     * Becomes true on the first camera-mode tap and is never cleared here; after that, code 247
     * stops the video engine.
     */
    private boolean cameraModeSwitched = false;

    /**
     * Time of the last back press that showed the exit toast; a second press within 1000 ms exits.
     */
    private long lastBackPressTime;
    private String lastWifiSsid = null;

    /**
     * 1 while the UI is in photo mode, 2 in video mode; enterPhotoMode and enterVideoMode are the
     * only places that set it after startup.
     */
    private int videoMode = 1;
    /**
     * 0 means no flight mode to close; 1 is the bounce mode, 2, 3 and 4 come from the flag-bit
     * response in code 269, and 5 from the roll dialog. BucketCloseListener turns each value into
     * its matching close command.
     */
    private int bucketState = 0;

    InputInterceptor gameSirInterceptor;
    private UserAgreementPopView userAgreementView;
    private ThrowGoPopView throwGoPopView;

    /**
     * Posted 20000 ms after the first code 131 to let the presenter show its network tip.
     */
    private Runnable presenterDelayTask = new Runnable() {
        @Override
        public void run() {
            presenter.showNetworkTip();
        }
    };

    /**
     * Returning true makes the base activity register this screen on EventBus, which is how
     * handleEvent receives codes.
     */
    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    /**
     * Each code is a separate action; data is cast to the type its case expects, so posting the
     * wrong payload type, or null where a value is unboxed, throws in that case.
     */
    @Override
    protected void handleEvent(EventCenter center) {
        int eventCode = center.getEventCode();
        Object data = center.getData();

        switch (eventCode) {

            // Code 1 restarts the presenter without touching any view state here.
            case 1:
                presenter.onStart();
                break;

            case 2:
                // Only the first code 2 after a link loss acts: it flips the pair of flags, sets
                // all three Wi-Fi icons to the full level 4 and restarts the stream.
                if (streamIdle) {
                    streamIdle = false;
                    streamActive = true;
                    presenter.onNetworkConnected();
                    wifiSignal.setImageLevel(4);
                    wifiSignalVrl.setImageLevel(4);
                    wifiSignalVrr.setImageLevel(4);
                    if (videoEngine != null) {
                        videoEngine.startStream();
                    }
                }
                break;

            case 8:
                // Mirror of code 2: the first code 8 drops the icons to 0, resets the decoder,
                // then stops any recording before forcing photo mode, so a recording is never left
                // running on a lost link.
                if (streamActive) {
                    streamActive = false;
                    streamIdle = true;
                    presenter.onNetworkLost();
                    ErrorTipsUtil.getInstance().hideTips();
                    wifiSignal.setImageLevel(0);
                    wifiSignalVrl.setImageLevel(0);
                    wifiSignalVrr.setImageLevel(0);
                    if (videoEngine != null) {
                        videoEngine.resetDecoder();
                    }
                    stopRecording();
                    enterPhotoMode();
                }
                break;

            case 30:
                // The payload must be a Boolean; null would throw on unboxing.
                VibratorUtils.setVibrationEnabled(((Boolean) data).booleanValue());
                break;

            case 35:
                // The same entity feeds both the readouts and the error tips, in that order.
                updateFlyStatus((FlyControllerEntity) data);
                ErrorTipsUtil.getInstance().updateTips((FlyControllerEntity) data);
                break;

            case 78:
                showGlSurfaceView();
                break;

            case 82:
                // The Byte payload is widened to int before the call.
                onBatteryChanged(((Byte) data).byteValue());
                break;

            case 87:
                presenter.setPhotoMute(data);
                break;

            case 89:
                // Resets the recording labels only if a recording is shown; see
                // resetRecordingIndicators.
                resetRecordingIndicators(true);
                break;

            case 131:
                // Re-reads the first-start flag, clears any pending photo, then lets
                // schedulePresenterDelay post the tip once.
                needsWindowFix = UiUtils.isFirstStart(this);
                presenter.clearPhotoPending();
                schedulePresenterDelay();
                break;

            case 142:
                glSurfaceView.setVisibility(View.GONE);
                break;

            case 143:
                onGuideDismissed();
                break;

            case 236:
                enterPhotoMode();
                break;

            case 237:
                enterVideoMode();
                break;

            case 242:
                showLoading();
                break;

            case 243:
                dismissLoading();
                break;

            case 244:
                // On this code the settings popup is told of a failure and the screen then
                // switches to the VR layout.
                settingsMenu.onFailure();
                showVrLayout();
                break;

            case 245:
                dismissLoading();
                break;

            case 247:
                // Only acts after the user has tapped the camera-mode button at least once.
                if (cameraModeSwitched) {
                    videoEngine.stop();
                }
                break;

            case 256:
                // Codes 256 and 257 swap the slow and fast speed icons; 256 is also posted by this
                // class after a pending action is cleared.
                ivFastSpeed.setVisibility(View.GONE);
                ivSlowSpeed.setVisibility(View.VISIBLE);
                break;

            case 257:
                ivSlowSpeed.setVisibility(View.GONE);
                ivFastSpeed.setVisibility(View.VISIBLE);
                break;

            case 258:
                setWifiSignalLevel(((Integer) data).intValue());
                break;

            case 259:
                // The payload must be a Long; the popup anchors on the settings button.
                FirmwareUpgradeUtil.showNewFirmwareDialog(this, mainSettings, ((Long) data).longValue());
                break;

            case 261:
                showRollDialog();
                break;

            case 262:
                handleTakeoffPop();
                break;

            case 263:
                showBounceModeDialog();
                break;

            case 264:
                // Codes 264, 265 and 266 share this prelude: in photo mode ask the camera for
                // video, clear a pending action of 1 and post 256, then show that mode's dialog.
                if (videoMode == 1)
                    myApplication.cmdSendManager.switchPhotoVideo((byte) 1);
                if (AppState.pendingAction == 1) {
                    AppState.pendingAction = 0;
                    EventBus.getDefault().post(new EventCenter<>(256));
                }
                showOneKeySurroundDialog();
                break;

            case 265:
                if (videoMode == 1)
                    myApplication.cmdSendManager.switchPhotoVideo((byte) 1);
                if (AppState.pendingAction == 1) {
                    AppState.pendingAction = 0;
                    EventBus.getDefault().post(new EventCenter<>(256));
                }
                show360Dialog();
                break;

            case 266:
                if (videoMode == 1)
                    myApplication.cmdSendManager.switchPhotoVideo((byte) 1);
                if (AppState.pendingAction == 1) {
                    AppState.pendingAction = 0;
                    EventBus.getDefault().post(new EventCenter<>(256));
                }
                showFlyFarDialog();
                break;

            case 269:
                // Expects at least three ints: index 1 is 1 to start or 0 to stop, index 2 picks
                // the mode. For example {x, 1, 2} sets bucketState 2, swaps in the close icon and
                // starts recording; {x, 0, 2} restores the icon and stops. Other combinations
                // change nothing.
                responseData = (int[]) center.getData();
                if (responseData[2] == 1 && responseData[1] == 1) {
                    LogUtils.logInfo("TAGE", "收到返回=" + responseData[0] + "," + responseData[1]);
                    // Index 2 value 1 maps to state 3 and value 3 to state 4, matching the flag
                    // bits that BucketCloseListener sends back.
                    bucketState = 3;
                    img_bucket.setVisibility(View.GONE);
                    bucketCloseImage.setVisibility(View.VISIBLE);
                    startRecording();
                } else if (responseData[2] == 2 && responseData[1] == 1) {
                    LogUtils.logInfo("TAGE", "收到返回=" + responseData[0] + "," + responseData[1]);
                    bucketState = 2;
                    img_bucket.setVisibility(View.GONE);
                    bucketCloseImage.setVisibility(View.VISIBLE);
                    startRecording();
                } else if (responseData[2] == 3 && responseData[1] == 1) {
                    LogUtils.logInfo("TAGE", "收到返回=" + responseData[0] + "," + responseData[1]);
                    bucketState = 4;
                    img_bucket.setVisibility(View.GONE);
                    bucketCloseImage.setVisibility(View.VISIBLE);
                    startRecording();
                } else if (responseData[2] == 1 && responseData[1] == 0) {
                    bucketCloseImage.setVisibility(View.GONE);
                    img_bucket.setVisibility(View.VISIBLE);
                    stopRecording();
                } else if (responseData[2] == 2 && responseData[1] == 0) {
                    bucketCloseImage.setVisibility(View.GONE);
                    img_bucket.setVisibility(View.VISIBLE);
                    stopRecording();
                } else if (responseData[2] == 3 && responseData[1] == 0) {
                    bucketCloseImage.setVisibility(View.GONE);
                    img_bucket.setVisibility(View.VISIBLE);
                    stopRecording();
                }
                break;

            case 271:
                LogUtils.logInfo("TAGE", "小黄人开始");
                // Marks the bounce mode as active both here and in preferences, so updateFlyStatus
                // and the close button see the same state.
                bucketState = 1;
                SettingsPrefs.setBounceMode(true);
                img_bucket.setVisibility(View.GONE);
                bucketCloseImage.setVisibility(View.VISIBLE);
                break;

            case 272:
                LogUtils.logInfo("TAGE", "小黄人关闭");
                // Only the preference and icons are reset; bucketState keeps its old value.
                SettingsPrefs.setBounceMode(false);
                img_bucket.setVisibility(View.VISIBLE);
                bucketCloseImage.setVisibility(View.GONE);
                break;

            case 275:
                // Opens the connection guide only while no aircraft is connected.
                if (!AppState.isConnected) {
                    startActivity(new Intent(this, ConnectGuideActivity.class));
                }
                break;

            case 276:
                // Codes 276 and 277 slide the top bar out and back in through the panelHidden
                // guard.
                slideOutTopBar(topBarContainer);
                break;

            case 277:
                slideInTopBar(topBarContainer);
                break;

            case 278:
                // When disconnected this code always opens the connection guide instead of the
                // in-app guide.
                if (AppState.isConnected) {
                    // Shown only once per run: showGuide is cleared before showing, and only
                    // while the stored guide state is 0.
                    if (SettingsPrefs.getNewGuideShowState() == 0 && AppState.showGuide) {
                        AppState.showGuide = false;
                        showGuideFragment();
                    }
                } else {
                    startActivity(new Intent(this, ConnectGuideActivity.class));
                }
                break;

            case 281:
                // An info popup anchored on the Bluetooth icon whose only button closes it.
                final DatePopup datePopup = new DatePopup(this, mImgBluetooth);
                datePopup.setTitle(UiUtils.getStringRes(R.string.connect_game_controller_tips))
                        .setTitleSize(15.0F)
                        .setCancelText(UiUtils.getStringRes(R.string.Sure))
                        .setCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                datePopup.dismiss();
                            }
                        })
                        .show();
                break;

            case 282:
                final ControllerPopup controllerPopup = new ControllerPopup(this, mImgBluetooth);
                // Picks the Chinese or the English instruction image by locale; the rest of the
                // popup is the same.
                if (AppUtils.isChineseLocale()) {
                    controllerPopup.setImageBackground(R.mipmap.bluetooth_connect_cn)
                            .setCloseListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    controllerPopup.dismiss();
                                }
                            })
                            .show();
                } else {
                    controllerPopup.setImageBackground(R.mipmap.bluetooth_connect_en)
                            .setCloseListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    controllerPopup.dismiss();
                                }
                            })
                            .show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Buckets quality into icon levels: 75 and up gives 4, 50 to 74 gives 3, 25 to 49 gives 2, 1
     * to 24 gives 1. For example 60 gives level 3. Zero or a negative value leaves all three icons
     * as they were.
     */
    private void setWifiSignalLevel(int signalQuality) {
        if (signalQuality >= 75) {
            wifiSignal.setImageLevel(4);
            wifiSignalVrl.setImageLevel(4);
            wifiSignalVrr.setImageLevel(4);
        } else if (signalQuality >= 50) {
            wifiSignal.setImageLevel(3);
            wifiSignalVrl.setImageLevel(3);
            wifiSignalVrr.setImageLevel(3);
        } else if (signalQuality >= 25) {
            wifiSignal.setImageLevel(2);
            wifiSignalVrl.setImageLevel(2);
            wifiSignalVrr.setImageLevel(2);
        } else if (signalQuality > 0) {
            wifiSignal.setImageLevel(1);
            wifiSignalVrl.setImageLevel(1);
            wifiSignalVrr.setImageLevel(1);
        }
    }

    /**
     * The recording-mode UI is applied first, then the timer labels are reset to the idle "REC"
     * look before videoMode changes.
     */
    private void enterVideoMode() {
        enterRecordingMode();
        rlVideoTime.setVisibility(View.VISIBLE);
        tvVideoRec.setVisibility(View.VISIBLE);
        tvVideoTime.setVisibility(View.GONE);
        videoMode = 2;
    }

    /**
     * Hides the timer row after resetRecordingUi so the photo button is the only capture control
     * shown.
     */
    private void enterPhotoMode() {
        resetRecordingUi();
        rlVideoTime.setVisibility(View.GONE);
        videoMode = 1;
    }

    private void refreshSpeedAltUnits() {
        // Guards against the views being absent; called from onCreate after binding, it only sets
        // zero placeholders in the chosen unit.
        if (mTvSpeed == null || mTvAlt == null) {
            return;
        }
        // Unit 0 shows metres, any other value feet.
        if (SettingsPrefs.getParameterUnit() == 0) {
            mTvSpeed.setText("0.0m/s");
            mTvAlt.setText("0.0m");
        } else {
            mTvSpeed.setText("0.0ft/s");
            mTvAlt.setText("0.0ft");
        }
    }

    private void updateFlyStatus(FlyControllerEntity entity) {
        // Stores the outage-recording flag so showGlSurfaceView can resume a recording once video
        // returns.
        AppState.outageRecording = entity.outageRecording;
        batteryPercent = entity.batteryPercentage;
        eMSkyState = entity.eMSky;

        // A fly mode of 0x30 with the bounce preference on re-enters bucket state 1 and shows the
        // close icon, even if code 271 was missed.
        if (SettingsPrefs.isBounceMode() && entity.flyMode == 0x30) {
            bucketState = 1;
            img_bucket.setVisibility(View.GONE);
            bucketCloseImage.setVisibility(View.VISIBLE);
        }

        if (SettingsPrefs.getParameterUnit() == 0) {
            // Telemetry is in tenths: a flySpeed of 35 shows "3.5m/s" and a height of 120 shows
            // "12.0m".
            mTvSpeed.setText(UiUtils.formatOneDecimal(entity.flySpeed / 10.0f) + "m/s");
            mTvAlt.setText(UiUtils.formatOneDecimal(entity.height / 10.0f) + "m");
        } else {
            // In feet mode the metre value is handed to AppUtils.toFeetOneDecimal and only "/s" is
            // appended here.
            mTvSpeed.setText(AppUtils.toFeetOneDecimal(entity.flySpeed / 10.0) + "/s");
            mTvAlt.setText(AppUtils.toFeetOneDecimal(entity.height / 10.0));
        }

        tvUavBattery.setText(batteryPercent + "%");

        // Five icon levels in steps of 20 percent: 45 gives level 3, 80 and above give 5. A
        // negative value also falls into the final branch and shows level 5.
        if (batteryPercent >= 0 && batteryPercent < 20) {
            uavBattery.setImageLevel(1);
            uavBatteryVrl.setImageLevel(1);
            uavBatteryVrr.setImageLevel(1);
        } else if (batteryPercent >= 20 && batteryPercent < 40) {
            uavBattery.setImageLevel(2);
            uavBatteryVrl.setImageLevel(2);
            uavBatteryVrr.setImageLevel(2);
        } else if (batteryPercent >= 40 && batteryPercent < 60) {
            uavBattery.setImageLevel(3);
            uavBatteryVrl.setImageLevel(3);
            uavBatteryVrr.setImageLevel(3);
        } else if (batteryPercent >= 60 && batteryPercent < 80) {
            uavBattery.setImageLevel(4);
            uavBatteryVrl.setImageLevel(4);
            uavBatteryVrr.setImageLevel(4);
        } else {
            uavBattery.setImageLevel(5);
            uavBatteryVrl.setImageLevel(5);
            uavBatteryVrr.setImageLevel(5);
        }
        // Last, so BatteryIndicator's level, red text and blink are what uav_battery shows.
        EventBus.getDefault().post(new EventCenter<>(231, batteryPercent));
    }

    @Override
    public void onWarning(ZOWarningResponseInfo info) {
        TextView warningText = (TextView) findViewById(R.id.tv_warning);
        warningText.setText(info.strWarning);
        warningText.setBackgroundResource(info.bgRes);
        warningText.setVisibility(info.isWarning ? View.VISIBLE : View.GONE);
    }

    /**
     * Called on code 78 when video frames arrive; if a recording was cut by an outage and none is
     * running now, it restarts video mode and recording.
     */
    private void showGlSurfaceView() {
        LogUtils.logInfo("TAGEE", "glSurfaceView显示");
        glSurfaceView.setVisibility(View.VISIBLE);
        onStreamStateChanged(true);
        if (AppState.outageRecording == 1 && !ScreenConfig.isPaused) {
            enterVideoMode();
            startRecording();
        }
    }

    private void sendZOWarning(ZOWarningMdel model) {
        FlightWarningManager.getInstance().update(model);
    }

    /**
     * Posts the tip only once: the flag set in onCreate is cleared here, so later 131 codes
     * schedule nothing.
     */
    private void schedulePresenterDelay() {

        if (pendingAutoDisconnect) {
            pendingAutoDisconnect = false;
            mainHandler.postDelayed(presenterDelayTask, 20000);
        }
    }

    /**
     * The call order matters: views must be bound before initFields touches them, initFields
     * creates the presenter and loads myApplication before the engine, controllers and presenter
     * are used, and refreshSpeedAltUnits needs the bound text views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tello_camera);
        ButterKnife.bind(this);
        initFields();
        ErrorTipsUtil.getInstance().init(this, rlErrorTips);
        onStreamStateChanged(false);
        setupVideoEngine();
        initOneKeyController();
        initPresenter();
        bindPlainViews();
        refreshZOWarning();
        refreshSpeedAltUnits();

        ScreenConfig.isAppActive = false;
        if (NetworkUtils.getNetworkType(this) == 1) {
            ScreenConfig.isAppActive = false;
        }

        // Armed here and consumed by schedulePresenterDelay on the first code 131.
        pendingAutoDisconnect = true;

        onGuideDismissed();
        initGameSir();
        userAgreementView = new UserAgreementPopView(this);
        // Created once and reused by showGuideFragment and hideGuideFragment.
        guideFragment = new New_Guide_Fragment_Home();
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_container);
        // The listener runs on every layout pass; isShowing stops the agreement popup from being
        // shown again while open, and it only appears while the stored disclaimer state is 0 and
        // AppState.showAgreement is set.
        relativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (SettingsPrefs.getDisclaimerShowState() == 0 && AppState.showAgreement) {
                    if (!userAgreementView.isShowing()) {
                        userAgreementView.show();
                    }
                }
            }
        });
        // Asks for firmware info only once the disclaimer has been accepted (state 1).
        if (SettingsPrefs.getDisclaimerShowState() == 1) {
            FirmwareUpgradeUtil.requestFirmwareInfo();
        }
        LocationUtils.startLocation();
        me.lxw.dtl.b.c.a(new Runnable() {
            @Override
            public void run() {
                StartupTasks.runDeferred();
            }
        }, 3000L);
    }

    private New_Guide_Fragment_Home guideFragment;

    /**
     * Adds the same fragment instance to fl_root each time; showing it twice without
     * hideGuideFragment in between would add it again.
     */
    public void showGuideFragment() {
        getFragmentManager().beginTransaction().add(R.id.fl_root, guideFragment).show(guideFragment).commit();
    }

    /**
     * Storing state 1 makes code 278 skip the guide from then on.
     */
    public void hideGuideFragment() {
        getFragmentManager().beginTransaction().remove(guideFragment).commit();
        SettingsPrefs.setNewGuideShowState(1);
    }

    private void initFields() {
        // The test button is shown only when AppState.isDjiEnabled is set.
        testDji.setVisibility(AppState.isDjiEnabled ? View.VISIBLE : View.GONE);
        ScreenConfig.lastName = "currentCheckedTello";
        ScreenConfig.isDeviceSelected = false;
        myApplication = (MyApplication) getApplication();
        // the presenter registers itself through onValue
        new CameraPresenter(this);
        selfActivity = this;
        mainHandler = new Handler();
        needsWindowFix = UiUtils.isFirstStart(this);
        // GLSurfaceView requires the client version before setRenderer, which configureGlSurface
        // calls later in onCreate.
        glSurfaceView.setEGLContextClientVersion(2);
        restoreModeUi();
        initRockerControls();
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(10, "aa");
        // The stopwatch drives the main timer and mirrors its text into the two VR timer views.
        timeCounter = new Stopwatch(tvVideoTime);
        timeCounter.setMirrorViews(mTvVrRecodeTimeL, mTvVrRecodeTimeR);
        batteryDisplay = BatteryIndicator.getInstance();
        // BatteryIndicator is a shared instance, and here it is pointed at this screen's battery
        // icon and label.
        batteryDisplay.setViews(uavBattery, tvUavBattery);
    }

    /**
     * Called from initFields while videoMode still holds its initial 1, so the photo branch runs
     * at startup.
     */
    private void restoreModeUi() {
        if (videoMode == 1) {
            resetRecordingUi();
            resetRecordingIndicators(false);
            rlVideoTime.setVisibility(View.GONE);
        } else {
            enterRecordingMode();
            rlVideoTime.setVisibility(View.VISIBLE);
            tvVideoRec.setVisibility(View.VISIBLE);
            tvVideoTime.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The presenter saves its own state; nothing is written to outState here.
        presenter.onSaveState();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        presenter.onResumeView();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus returns after dialogs and app switches, and hiding the bars again each time keeps
        // the screen full-screen.
        if (hasFocus) {
            hideSystemUi();
        }
    }

    private void hideSystemUi() {
        // IMMERSIVE_STICKY lets a swipe show the bars briefly, after which they hide again without
        // a new call.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Needs presenter to be set already, which initFields ensures.
     */
    private void initPresenter() {
        resetRecordingUi();
        presenter.initSound();
        presenter.applyVibration();
        presenter.onStart();
    }

    /**
     * A non-empty SSID equal to the last one seen skips the refresh. An empty SSID always posts 131
     * and notifies the presenter, and so does the first start, because lastWifiSsid begins as
     * null.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ScreenConfig.isLoading = true;
        // Starts keepAliveTask 50 ms later, which keeps ScreenConfig.isLoading true while it runs.
        mainHandler.postDelayed(keepAliveTask, 50);
        String currentSsid = NetworkUtils.getWifiSsid(this);
        if (!TextUtils.isEmpty(currentSsid) && currentSsid.equals(lastWifiSsid)) {
            return;
        }
        lastWifiSsid = currentSsid;
        EventBus.getDefault().post(new EventCenter<>(131));
        presenter.clearPhotoPending();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyWindowOptions();
    }

    private void applyWindowOptions() {

        // The locale is reapplied only on a first start, as recorded in needsWindowFix.
        if (needsWindowFix) {
            LocaleUtils.applyLocale(this);
        }
    }

    ImageView loadingImage;
    RelativeLayout topBarContainer;

    ImageView bucketCloseImage;

    ImageView cameraGrayImage;

    /**
     * Looks up views that ButterKnife does not bind; bindPlainViews must run before anything uses
     * bucketCloseImage, cameraGrayImage, loadingImage or topBarContainer.
     */
    private void bindPlainViews() {
        loadingImage = (ImageView) findViewById(R.id.img_loading_ju);
        topBarContainer = (RelativeLayout) findViewById(R.id.top_bar_container);
        // Same id as the ButterKnife binding, so this only reassigns the same view.
        mImgBluetooth = (ImageView) findViewById(R.id.img_bluetooth);
        bucketCloseImage = (ImageView) findViewById(R.id.img_bucket_close);
        cameraGrayImage = (ImageView) findViewById(R.id.img_camera_gray);
        // The close icon's handler lives in BucketCloseListener, which reads bucketState at click
        // time.
        bucketCloseImage.setOnClickListener(new BucketCloseListener());
        cameraTakePhoto.setImageResource(R.mipmap.btn_capture_cam_no);
        settingsMenu = new SettingPopup(this, mainSettings, this);
        // onTouch only swaps the pressed and normal images and returns false, so the click binding
        // still fires.
        cameraTakePhoto.setOnTouchListener(this);
        threeDTouchView.setOnCheckElectricityListener(this);
        if (videoMode == 2) {
            enterVideoMode();
        }
    }

    @OnClick(R.id.wifi_signal)
    public void initWifiClickEvent() {
        // ScreenConfig.isPaused is true only between startRecording and stopRecording, so the icon
        // acts only while recording and asks to confirm before opening Wi-Fi settings.
        if (ScreenConfig.isPaused) {
            UiUtils.showConfirmDialog(this, R.string.ornotinterruptvideo, R.string.Sure, R.string.Cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.openWifiSettings();
                }
            });
        }
    }

    public void onStreamStateChanged(boolean active) {

    }

    public void refreshUi() {

    }

    private void setupVideoEngine() {
        // The renderer must exist before it is handed to the engine below.
        configureGlSurface();
        videoEngine = myApplication.videoEngine;
        videoEngine.setRenderer(videoRenderer);
        videoEngine.init();
        // A zero delay still defers startStream until the current message finishes, after onCreate
        // returns.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (videoEngine != null) {
                    videoEngine.startStream();
                }
            }
        }, 0);
    }

    private void configureGlSurface() {
        int frameWidth, frameHeight;
        // Chooses landscape size: with a screen height of 1080 and width of 1920, the frame is
        // realScreenWidth by 1080; in portrait the height and real width are swapped.
        if (ScreenConfig.screenHeightPx < ScreenConfig.screenWidthPx) {
            frameWidth = ScreenConfig.realScreenWidth;
            frameHeight = ScreenConfig.screenHeightPx;
        } else {
            frameWidth = ScreenConfig.screenHeightPx;
            frameHeight = ScreenConfig.realScreenWidth;
        }
        videoRenderer = new H264GlRenderer(glSurfaceView, frameWidth, frameHeight);
        glSurfaceView.setRenderer(videoRenderer);
        // WHEN_DIRTY draws only when a frame is requested, so nothing is redrawn while no video
        // arrives.
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // A translucent format lets views behind the surface show through before video arrives.
        glSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        glSurfaceView.getHolder().addCallback(this);
        LogUtils.logDebug("屏幕宽高-TelloCameraActivity", "wid =" + frameWidth + "|| hig =" + frameHeight);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(frameWidth, frameHeight);
        glSurfaceView.setLayoutParams(params);
        glSurfaceView.getHolder().addCallback(this);
    }

    /**
     * Preview turns on and off with the surface, so the engine never draws to a destroyed surface.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        videoEngine.setPreview(true, null);
        LogUtils.logDebug("testIng", "surfaceCreated");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        videoEngine.setPreview(false, null);
        LogUtils.logDebug("testIng", "surfaceDestroyed");
    }

    private void initOneKeyController() {
        // Drops the previous controller's registrations before replacing it, so two controllers
        // never handle the same events.
        if (oneKeyTakeOffController != null) {
            oneKeyTakeOffController.unregister();
            oneKeyTakeOffController = null;
        }
        oneKeyTakeOffController = new TakeOffController(myApplication, selfActivity, oneKeyTakeOff, mTvCountDown);
        oneKeyTakeOffController.init();
    }

    private void initRockerControls() {
        // Same reset as initOneKeyController; then any missing rocker view is looked up directly.
        if (flightController != null) {
            flightController.unregisterEvents();
            flightController = null;
        }
        if (rvThrottleLeft == null) {
            rvThrottleLeft = (RockerView) findViewById(R.id.rv_throttle_left);
        }
        if (rvThrottleRight == null) {
            rvThrottleRight = (RockerView) findViewById(R.id.rv_throttle_right);
        }

        // Until the disclaimer is accepted, the rocker mode is forced to 1.
        if (SettingsPrefs.getDisclaimerShowState() == 0) {
            SettingsPrefs.setSpRockerMode(1);
        }
        // The new controller gets both containers and both rocker views; refreshRockerImages
        // redraws them for the current mode.
        flightController = new RockerController(myApplication, selfActivity, rrlThrottleLeft, rrlThrottleRight, rvThrottleLeft, rvThrottleRight);
        flightController.refreshRockerImages();
        showRockerArea();
    }

    private void showRockerArea() {
        llRockerArea.setVisibility(View.VISIBLE);
        rvThrottleLeft.setVisibility(View.VISIBLE);
        rvThrottleRight.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        // Only the first back key down is handled; repeats and other keys go to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {

            // Open Wi-Fi or Bluetooth panels are closed through code 279, the settings popup
            // directly; only with nothing open does back count toward exit.
            if (settingsMenu.isWifiShowing()) {
                EventBus.getDefault().post(new EventCenter<>(279));
            } else if (settingsMenu.isBluetoothShowing()) {
                EventBus.getDefault().post(new EventCenter<>(279));
            } else if (settingsMenu.isShowing()) {
                slideInTopBar(topBarContainer);
                settingsMenu.dismissPopup();
            } else {
                // Two presses within 1000 ms exit: a press at t = 0 shows the toast, one at t =
                // 800 ms calls exitApplication, and one at t = 1500 ms shows the toast again.
                if (System.currentTimeMillis() - lastBackPressTime > 1000) {
                    UiUtils.showToastRes(R.string.exit);
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    exitApplication();
                }
            }
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    private void exitApplication() {
        // Exit is refused while a device is busy, and while recording it only hands off to the
        // presenter.
        if (ScreenConfig.isDeviceBusy) {
            UiUtils.showToastRes(R.string.quit_devices);
        } else if (ScreenConfig.isPaused) {
            // while recording, the presenter asks to save the video and leave first
            presenter.onBackPressed();
        } else {
            // Full exit: shut down services and warnings, notify the presenter, then end the
            // process.
            MyApplication.isInitialized = false;
            shutdownServices();
            FlightWarningManager.getInstance().reset();
            FlightWarningManager.getInstance().release();
            presenter.onBackPressed();
            System.exit(0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key down that reaches this point is consumed, so it never reaches the default
        // handling.
        return true;
    }

    @OnClick(R.id.main_settings)
    public void gotoMainSettings() {
        // Opening settings also hides the top bar; closing through back slides it in again.
        settingsMenu.showPopup(mainSettings);
        slideOutTopBar(topBarContainer);
    }

    @OnClick(R.id.testDji)
    public void djiTest() {
        startActivityForResult(new Intent(this, DjiTestActivity.class), 0);
    }

    private void shutdownServices() {
        // Posts code 305 before the thread pools and command sender shut down.
        EventBus.getDefault().post(new EventCenter<>(305));
        ThreadPoolManager.getInstance().shutdownWorkerPool();
        ThreadPoolManager.getInstance().shutdownTimerPool();
        myApplication.cmdSendManager.shutdown();
    }

    public void releaseVideoEngine() {
        if (videoEngine != null) {
            videoEngine.release();
            // The shared counter is reset only when an engine existed to release.
            MyApplication.counter.set(0);
        }
        if (Thread.currentThread().isInterrupted()) {
            Thread.currentThread().interrupt();
        }
    }

    public void resetFlightFlags() {
        // Clears the auto-disconnect flag and resets the shared ScreenConfig flags so a later
        // screen starts from defaults.
        pendingAutoDisconnect = false;
        ScreenConfig.flightStatus = 0;
        ScreenConfig.isMuted = false;
        ScreenConfig.retryCount = 0;
        ScreenConfig.isLoading = false;
        ScreenConfig.isRunning = false;
    }

    /**
     * Null checks let this run even if onCreate stopped early.
     */
    private void releaseResources() {
        if (presenter != null) {
            presenter.releaseSound();
            presenter.release();
        }
        FlightWarningManager.getInstance().release();
        if (batteryDisplay != null) {
            batteryDisplay.stopBlink();
            batteryDisplay.destroy();
            batteryDisplay = null;
        }
        if (mainHandler != null) {
            // Clears every pending handler task, including the network tip, loading timeout and
            // keep-alive reposts.
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (flightController != null) {
            flightController.unregisterEvents();
        }
        if (oneKeyTakeOffController != null) {
            oneKeyTakeOffController.unregister();
        }
    }

    @Override
    public void onPause() {
        // Preview stops before super.onPause so the engine does not draw to a surface being
        // paused.
        if (videoEngine != null) {
            videoEngine.setPreview(false, null);
        }
        super.onPause();
        DebugLog.logError(getClass().getSimpleName());
        DebugLog.stopLogger(this);
        wakeLock.release();
        pauseFlightControl();
        resumeFlightControl();
        // Resets the 3D touch view only while it is on screen.
        if (threeDTouchView.isShown()) {
            threeDTouchView.reset();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks the app as not in the foreground and stops all rockers.
        ScreenConfig.noneLabel = "none";
        ScreenConfig.isForeground = false;
        pauseFlightControl();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.logInfo(getClass().getSimpleName());
        DebugLog.startLogger(this);
        // The locale is reapplied on every resume, unlike applyWindowOptions, which does it only
        // on a first start.
        LocaleUtils.applyLocale(this);
        ScreenConfig.isLoading = true;
        if (videoEngine != null) {
            videoEngine.setPreview(true, null);
        }
        // Paired with the release in onPause.
        wakeLock.acquire();
        pauseFlightControl();
        resumeGameSir();
        resumeFlightControl();
    }

    @Override
    protected void onDestroy() {
        // Views are unbound first; the later steps touch controllers, the engine and the
        // presenter, not view fields.
        super.onDestroy();
        LogUtils.logInfo("onDestroy  tello");
        ButterKnife.unbind(this);
        FirmwareUpgradeUtil.cancelFirmwareRequests();
        resetFlightFlags();
        pauseFlightControl();
        releaseVideoEngine();
        releaseResources();
        destroyGameSir();
        Runtime.getRuntime().gc();
    }

    private void resumeFlightControl() {
        if (flightController != null) {
            flightController.resetRockerViews();
        }
    }

    private void pauseFlightControl() {
        if (flightController != null) {
            flightController.stopAllRockers();
        }
    }

    private void refreshZOWarning() {
        // Registers this activity as the warning listener, then sends a warning of 0 through the
        // saved model or, when connected, through a new one.
        FlightWarningManager.getInstance().setListener(this);
        if (warningModel != null) {
            warningModel.warning = 0;
            sendZOWarning(warningModel);
        } else if (AppState.isConnected) {
            ZOWarningMdel warningModel = new ZOWarningMdel();
            warningModel.warning = 0;
            sendZOWarning(warningModel);
        }
    }

    /**
     * Sets the shared video-UI flag and swaps the photo button for the record button.
     */
    public void startRecordingUi() {
        ScreenConfig.isVideoUi = true;
        tvVideoTime.setText("0:00");
        changeCameraMode.setImageLevel(2);
        rlCameraTakePhoto.setVisibility(View.GONE);
        videoRecording.setVisibility(View.VISIBLE);
    }

    public void resetRecordingUi() {
        rlVideoTime.setVisibility(View.GONE);
        ScreenConfig.isVideoUi = false;
        changeCameraMode.setImageLevel(1);
        rlCameraTakePhoto.setVisibility(View.VISIBLE);
        videoRecording.setVisibility(View.GONE);
    }

    @Override
    public void onValue(EngineCallbacks.ControllerCallback presenter) {
        // A null presenter is ignored, so an earlier one is kept.
        if (presenter != null) {
            this.presenter = presenter;
        }
    }

    @OnClick(R.id.camera_take_photo)
    public void setCameraTakePhotoOP() {
        // Only while connected, at most once per 1000 ms; pending handler tasks, including the
        // loading timeout, are cleared before the presenter takes the photo.
        if (AppState.isConnected) {
            if (!ThrottleUtils.isRateLimited(1000)) {
                mainHandler.removeCallbacksAndMessages(null);
                presenter.takePhoto();
            }
        }
    }

    @OnClick(R.id.changeCameraMode)
    public void changeCameraMode() {
        // Set before the rate check, so even a throttled tap enables the stop on code 247.
        cameraModeSwitched = true;
        if (!ThrottleUtils.isRateLimited(1000)) {
            // The switch itself is confirmed later by codes 236 and 237; this only sends the
            // request. Leaving video mode is blocked only while recording and
            // UiUtils.isWithinInterval(2000L) is true.
            if (videoMode == 1) {
                myApplication.cmdSendManager.switchPhotoVideo((byte) 1);
            } else if (!ScreenConfig.isPaused || !UiUtils.isWithinInterval(2000L)) {
                myApplication.cmdSendManager.switchPhotoVideo((byte) 0);
            }
        }
    }

    @OnClick(R.id.video_recording)
    public void setVideoRecording() {
        // Level 0 or 1 means not recording (stopRecording sets 1, startRecording sets 2), so a tap
        // starts; otherwise it stops unless the 2000 ms interval check holds.
        if (videoRecording.getDrawable().getLevel() == 1 || videoRecording.getDrawable().getLevel() == 0) {
            tvVideoTime.setText("0:00");
            startRecording();
        } else {
            if (!UiUtils.isWithinInterval(2000L))
                stopRecording();
        }
    }

    /**
     * The aircraft is told to record (argument 0) and the engine records locally to a file named
     * after the current time in milliseconds, such as "<millis>.mp4" in the video path.
     */
    public void startRecording() {
        imgCamera.setVisibility(View.GONE);
        cameraGrayImage.setVisibility(View.VISIBLE);
        // Set before anything else reads it: true blocks the photo browser, the R1 button and mode
        // switching while recording.
        ScreenConfig.isPaused = true;
        myApplication.cmdSendManager.startRecording(0);
        videoRecording.setImageLevel(2);
        tvVideoRec.setVisibility(View.GONE);
        tvVideoTime.setVisibility(View.VISIBLE);
        setTakePhotoEnabled(true);
        AppState.videoFileName = System.currentTimeMillis() + ".mp4";
        videoEngine.startRecording(ScreenConfig.getVideoStoragePath() + "/" + AppState.videoFileName);
        // The mode button is disabled and set to level 4 for the whole recording.
        changeCameraMode.setEnabled(false);
        changeCameraMode.setImageLevel(4);
    }

    private void stopRecording() {
        cameraGrayImage.setVisibility(View.GONE);
        imgCamera.setVisibility(View.VISIBLE);
        ScreenConfig.isPaused = false;
        // Sends argument 1 to stop the aircraft-side recording, then stops the timer and the
        // engine's local file.
        myApplication.cmdSendManager.startRecording(1);
        videoRecording.setImageLevel(1);
        tvVideoRec.setVisibility(View.VISIBLE);
        tvVideoTime.setVisibility(View.GONE);
        timeCounter.stop();
        tvVideoTime.setText("0:00");
        videoEngine.stopRecording();
        changeCameraMode.setEnabled(true);
        changeCameraMode.setImageLevel(2);
    }

    public void enterRecordingMode() {
        // Sets the shared video-mode flag and shows the timer row on top of the recording-mode UI.
        startRecordingUi();
        ScreenConfig.isVideoModeOn = true;
        rlVideoTime.setVisibility(View.VISIBLE);
    }

    public void resetRecordingIndicators(boolean isRecording) {
        // Returns at once when no recording is shown; otherwise the labels and timer reset and the
        // engine stops unless the 2000 ms interval check holds.
        if (videoRecording.getDrawable().getLevel() == 1 || videoRecording.getDrawable().getLevel() == 0) {
            return;
        }
        if (!UiUtils.isWithinInterval(2000L)) {
            tvVideoRec.setVisibility(View.VISIBLE);
            tvVideoTime.setVisibility(View.GONE);
            timeCounter.stop();
            videoEngine.stopRecording();
        }
    }

    @OnClick(R.id.img_bucket)
    public void bucket() {
        // Opens the flight-mode screen at most once per 2000 ms.
        if (!ThrottleUtils.isRateLimited(2000)) {
            Intent intent = new Intent(this, FlightModeActivity.class);
            startActivity(intent);
        }
    }

    @OnClick(R.id.img_camera)
    public void camera() {
        // The photo browser opens only when not recording.
        if (!ScreenConfig.isPaused) {
            startActivity(new Intent(this, SmallpicActivity.class));
            overridePendingTransition(R.anim.enter_anim, R.anim.none_anim);
        }
    }

    public void showVrLayout() {
        // The VR layout hides the rockers and the main controls and turns on engine rendering;
        // vrVideoing undoes it.
        llRockerArea.setVisibility(View.INVISIBLE);
        ll_container.setVisibility(View.GONE);
        videoEngine.setRendering(true);
        mImgVrIng.setVisibility(View.VISIBLE);
        mLayoutVrInfo.setVisibility(View.VISIBLE);
        if (threeDTouchHidden) {
            threeDTouchView.setVisibility(View.GONE);
            threeDTouchHidden = false;
        }
        mLyoutRecodeTotle.setVisibility(View.GONE);
        // The left and right timer rows appear only in video mode, and their times only while
        // recording.
        if (videoMode == 1) {
            mLyoutVrRecodeLeft.setVisibility(View.GONE);
            mLyoutVrRecodeRight.setVisibility(View.GONE);
        } else {
            mLyoutVrRecodeLeft.setVisibility(View.VISIBLE);
            mLyoutVrRecodeRight.setVisibility(View.VISIBLE);
            if (ScreenConfig.isPaused) {
                mTvVrRecodeTimeL.setVisibility(View.VISIBLE);
                mTvVrRecodeTimeR.setVisibility(View.VISIBLE);
            } else {
                mTvVrRecodeTimeL.setVisibility(View.GONE);
                mTvVrRecodeTimeR.setVisibility(View.GONE);
            }
        }
    }

    @OnClick(R.id.img_vr_ing)
    public void vrVideoing() {
        // Posts 277 so the top bar slides back in, then restores the normal controls.
        EventBus.getDefault().post(new EventCenter<>(277));
        showRockerArea();
        ll_container.setVisibility(View.VISIBLE);
        videoEngine.setRendering(false);
        mImgVrIng.setVisibility(View.GONE);
        mLayoutVrInfo.setVisibility(View.GONE);
        mLyoutRecodeTotle.setVisibility(View.VISIBLE);
        mLyoutVrRecodeLeft.setVisibility(View.GONE);
        mLyoutVrRecodeRight.setVisibility(View.GONE);
    }

    public void onBatteryChanged(int batteryLevel) {

    }

    public void setTakePhotoEnabled(boolean canTakePhoto) {
        cameraTakePhoto.setEnabled(true);
        if (canTakePhoto) {
            // Starts the stopwatch from 1 when passed true.
            timeCounter.start(1);
        }
    }

    public void onGuideDismissed() {

    }

    private void initGameSir() {
        // The composite names registered here must match the strings compared in
        // handleCompositeButton.
        gameSirInterceptor = new InputInterceptor(this, gamesirListener);
        // Keeps the d-pad from driving the rockers, so d-pad presses arrive as button events for
        // flips.
        gameSirInterceptor.disableRockerWithDpad();
        gameSirInterceptor.setIconLocation(com.xj.gamesir.sdk.floatwindow.WindowPosition.BOTTOM_CENTER);
        gameSirInterceptor.setHiddenConnectIcon();
        gameSirInterceptor.registerCompositeButtons("R2Y组合", GamesirButton.BUTTON_R2, GamesirButton.BUTTON_Y);
        gameSirInterceptor.registerCompositeButtons("L2UP组合", GamesirButton.BUTTON_L2, GamesirButton.BUTTON_UP);
        gameSirInterceptor.registerCompositeButtons("L2DOWN组合", GamesirButton.BUTTON_L2, GamesirButton.BUTTON_DOWN);
        gameSirInterceptor.registerCompositeButtons("L2LEFT组合", GamesirButton.BUTTON_L2, GamesirButton.BUTTON_LEFT);
        gameSirInterceptor.registerCompositeButtons("L2RIGHT组合", GamesirButton.BUTTON_L2, GamesirButton.BUTTON_RIGHT);
    }

    private void resumeGameSir() {
        gameSirInterceptor.onResume();
    }

    private void destroyGameSir() {
        gameSirInterceptor.OnDestory();
    }

    @SuppressLint("NewApi")
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        // Gamepad motion is offered to the interceptor first; only events it does not consume
        // reach the normal dispatch.
        if (gameSirInterceptor.dispatchGenericMotionEvent(event)) {
            return true;
        }
        return super.dispatchGenericMotionEvent(event);
    }

    private IGameSirEventListener gamesirListener = new IGameSirEventListener() {

        @Override
        public void onGamesirCompositeButtonEvent(CompositeButtonEvent event) {
            handleCompositeButton(event);
        }

        @Override
        public void onGamesirButtonEvent(ButtonEvent event) {
            handleButtonEvent(event);
        }

        @Override
        public void onGamesirAxisEvent(AxisEvent event) {
            // Sends all four sticks at once; the left Y and right RZ axes are negated before
            // scaling, so the sign of those two is flipped.
            myApplication.cmdSendManager.setAllStick(
                    toRcValue(-event.getLeft3DY()),
                    toRcValue(event.getRight3DZ()),
                    toRcValue(-event.getRight3DRZ()),
                    toRcValue(event.getLeft3DX())
            );
            LogUtils.logDebug("  index =   xuanZhuan = " + event.getLeft3DX() + " shangxia = " + event.getLeft3DY());
            LogUtils.logDebug("  index =   zuoyou = " + event.getRight3DZ() + " qianhou = " + event.getRight3DRZ());
        }

        @Override
        public void onGamesirStateEvent(StateEvent event) {
            switch (event.getState()) {
                // States 7 to 10 only show a toast.
                case 7:
                    Toast.makeText(TelloCameraActivity.this, "HID 成功连接", Toast.LENGTH_SHORT).show();
                    break;
                case 8:
                    Toast.makeText(TelloCameraActivity.this, "HID 断开连接", Toast.LENGTH_SHORT).show();
                    break;
                case 9:
                    Toast.makeText(TelloCameraActivity.this, "SPP 成功连接", Toast.LENGTH_SHORT).show();
                    break;
                case 10:
                    Toast.makeText(TelloCameraActivity.this, "SPP 断开连接", Toast.LENGTH_SHORT).show();
                    break;
                case 11:
                    Toast.makeText(TelloCameraActivity.this, "GCM 成功连接", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new EventCenter<>(235, Integer.valueOf(1)));
                    // Once a GCM controller connects, the on-screen rockers are hidden and
                    // slideInTopBar stops showing them.
                    llRockerArea.setVisibility(View.INVISIBLE);
                    AppState.isGamesirConnected = false;
                    AppState.isGcmReady = true;
                    mImgBluetooth.setImageLevel(1);
                    break;
                case 12:
                    Toast.makeText(TelloCameraActivity.this, "GCM 断开连接", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new EventCenter<>(235, Integer.valueOf(2)));
                    showRockerArea();
                    // A fresh AxisEvent goes through the same stick path so the sticks are sent
                    // again after disconnect.
                    onGamesirAxisEvent(new AxisEvent());
                    AppState.isGamesirConnected = false;
                    AppState.isGcmReady = false;
                    mImgBluetooth.setImageLevel(0);
                    break;
                case 13:
                    Toast.makeText(TelloCameraActivity.this, "该设备不支持GCM", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new EventCenter<>(235, Integer.valueOf(3)));
                    break;
                default:
                    break;
            }
        }
    };

    private int toRcValue(float normalizedVal) {
        // Maps a normalized axis to a stick value around 1024: 0 gives 1024, 1.0 gives 1684, -1.0
        // gives 364, and 0.5 gives 1354.
        return (int) (1024.0f + normalizedVal * 660.0f);
    }

    private void handleCompositeButton(CompositeButtonEvent event) {
        String name = event.getCompositeName();
        // Action 0 is the press; combos act on press, unlike the single buttons, which act on
        // release.
        boolean isPressed = event.getAction() == 0;
        if (!isPressed)
            return;
        if (name.equals("R2Y组合")) {
            handleTakeoffCombo();
        } else if (name.equals("L2UP组合")) {
            // Each L2 combo sends a flip (0 up, 2 down, 1 left, 3 right) only when
            // checkElectricity does not report low battery.
            if (!checkElectricity())
                myApplication.cmdSendManager.sendFlip((byte) 0);
        } else if (name.equals("L2DOWN组合")) {
            if (!checkElectricity())
                myApplication.cmdSendManager.sendFlip((byte) 2);
        } else if (name.equals("L2LEFT组合")) {
            if (!checkElectricity())
                myApplication.cmdSendManager.sendFlip((byte) 1);
        } else if (name.equals("L2RIGHT组合")) {
            if (!checkElectricity())
                myApplication.cmdSendManager.sendFlip((byte) 3);
        }
    }

    private void handleButtonEvent(ButtonEvent event) {
        int button = event.getKeyCode();
        // Key codes are matched as plain ints: 1024, 2048 and 512 go to the L1, R1 and Y handlers,
        // and 1, 2, 4 and 8 are the d-pad flips.
        boolean isPressed = event.getAction() == 0;
        switch (button) {
            case 1024:
                handleL1Button(isPressed);
                break;
            case 2048:
                handleR1Button(isPressed);
                break;
            case 512:
                handleYButton(isPressed);
                break;
            case 1:
                LogUtils.logDebug("GAME_SIR 翻滚方向", " UP || " + isPressed);
                // A d-pad flip goes out on release, only while AppState.isGamesirConnected is set
                // and the battery passes checkElectricity.
                if (!isPressed && AppState.isGamesirConnected && !checkElectricity()) {
                    myApplication.cmdSendManager.sendFlip((byte) 0);
                }
                break;
            case 2:
                LogUtils.logDebug("GAME_SIR 翻滚方向", " DOWN || " + isPressed);
                if (!isPressed && AppState.isGamesirConnected && !checkElectricity()) {
                    myApplication.cmdSendManager.sendFlip((byte) 2);
                }
                break;
            case 4:
                LogUtils.logDebug("GAME_SIR 翻滚方向", " LEFT || " + isPressed);
                if (!isPressed && AppState.isGamesirConnected && !checkElectricity()) {
                    myApplication.cmdSendManager.sendFlip((byte) 1);
                }
                break;
            case 8:
                LogUtils.logDebug("GAME_SIR 翻滚方向", " RIGHT || " + isPressed);
                if (!isPressed && AppState.isGamesirConnected && !checkElectricity()) {
                    myApplication.cmdSendManager.sendFlip((byte) 3);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean checkElectricity() {
        // Returns true when a flip must be blocked: 49 percent shows the low-battery toast and
        // blocks, 50 lets it through.
        if (batteryPercent < 50) {
            UiUtils.showToastRes(R.string.low_batter_tip);
            return true;
        }
        return false;
    }

    private void handleTakeoffCombo() {
        LogUtils.logDebug("GAME_SIR 起飞/降落", " 组合键 ");
        // Toggles flight state at most once per 2000 ms: lands when eMSkyState is 1, otherwise
        // takes off.
        if (!ThrottleUtils.isRateLimited(2000)) {
            if (eMSkyState == 1) {
                myApplication.cmdSendManager.land((byte) 0);
            } else {
                myApplication.cmdSendManager.takeOff();
            }
        }
    }

    private void handleYButton(boolean isPressed) {
        LogUtils.logDebug("GAME_SIR 起飞/降落", " Y || " + isPressed);
        // Does nothing unless AppState.isYEnabled, then uses the same land-or-take-off rule as the
        // combo, on release.
        if (!AppState.isYEnabled)
            return;
        if (!isPressed && !ThrottleUtils.isRateLimited(2000)) {
            if (eMSkyState == 1) {
                myApplication.cmdSendManager.land((byte) 0);
            } else {
                myApplication.cmdSendManager.takeOff();
            }
        }
    }

    private void handleL1Button(boolean isPressed) {
        LogUtils.logDebug("GAME_SIR 录像", " L1 || " + isPressed);
        // On release, rate-limited to 2000 ms and not while a photo is busy: in photo mode it asks
        // for video mode, in video mode it toggles recording.
        if (!isPressed && !ThrottleUtils.isRateLimited(2000)) {
            if (!AppState.photoBusy) {
                if (videoMode == 1) {
                    myApplication.cmdSendManager.switchPhotoVideo((byte) 1);
                } else {
                    setVideoRecording();
                }
            }
        }
    }

    private void handleR1Button(boolean isPressed) {
        LogUtils.logDebug("GAME_SIR 拍照", " R1 || " + isPressed);
        // On release and not while recording: in video mode it asks for photo mode, otherwise it
        // takes a photo unless one is already busy.
        if (!isPressed && !UiUtils.isWithinInterval(2000L) && !ScreenConfig.isPaused) {
            if (videoMode == 2) {
                myApplication.cmdSendManager.switchPhotoVideo((byte) 0);
            } else if (!AppState.photoBusy) {
                setCameraTakePhotoOP();
            }
        }
    }

    private void slideInTopBar(View view) {
        // Animates from one bar height above back to 0 over 500 ms; the rockers come back only
        // when no GCM controller is active.
        if (panelHidden && view != null) {
            panelHidden = false;
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", -view.getHeight(), 0);
            animator.setDuration(500);
            animator.start();
            if (!AppState.isGcmReady) {
                showRockerArea();
            }
        }
    }

    private void slideOutTopBar(View view) {
        // Moves the bar up by its own height over 500 ms and hides the rocker area;
        // view.getHeight() is 0 before layout, so an early call does not move it.
        if (!panelHidden && view != null) {
            panelHidden = true;
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", 0, -view.getHeight());
            animator.setDuration(500);
            animator.start();
            llRockerArea.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only swaps the pressed and normal images; returning false leaves the event for
                // the click handling.
                cameraTakePhoto.setImageResource(R.mipmap.btn_capture_cam_pr);
                break;
            case MotionEvent.ACTION_UP:
                cameraTakePhoto.setImageResource(R.mipmap.btn_capture_cam_no);
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onChanged() {
        // Passes 200L to the renderer's onTimestamp when the 3D touch view reports a change.
        videoRenderer.onTimestamp(200L);
    }

    public void dismissLoading() {
        LogUtils.logDebug("菊花 dismiss");
        // Undoes showLoading step by step, including its 20000 ms timeout, and clears both photo
        // flags so new captures are allowed.
        if (loadingAnimation != null) {
            loadingAnimation.cancel();
        }
        if (loadingImage != null) {
            loadingImage.clearAnimation();
            loadingImage.setVisibility(View.INVISIBLE);
        }
        cameraTakePhoto.setVisibility(View.VISIBLE);
        changeCameraMode.setEnabled(true);
        changeCameraMode.setImageLevel(1);
        mainHandler.removeCallbacks(loadingTimeoutTask);
        AppState.photoBusy = false;
        AppState.photoPending = false;
    }

    /**
     * Runs only if loading was never dismissed within 20 s; it dismisses it and posts 246.
     */
    private Runnable loadingTimeoutTask = new Runnable() {
        @Override
        public void run() {
            dismissLoading();
            EventBus.getDefault().post(new EventCenter<>(246));
        }
    };

    public void showLoading() {
        LogUtils.logDebug("菊花 show");
        if (loadingAnimation == null) {
            // The animation duration is forced to 10000 ms after loading.
            loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.ju_hua_loading);
            loadingAnimation.setDuration(10000);
        }
        if (loadingImage != null) {
            loadingImage.setVisibility(View.VISIBLE);
            loadingImage.startAnimation(loadingAnimation);
        }
        cameraTakePhoto.setVisibility(View.GONE);
        changeCameraMode.setEnabled(false);
        changeCameraMode.setImageLevel(3);
        // If codes 243 or 245 never arrive, loadingTimeoutTask clears the spinner 20000 ms later.
        mainHandler.postDelayed(loadingTimeoutTask, 20000);
        AppState.photoBusy = true;
        AppState.photoPending = true;
    }

    /**
     * Filled by code 269 and read in that same case.
     */
    private int responseData[];
    private void handleTakeoffPop() {
        // A new popup is built on each call and bucketState goes back to 0, so the close icon then
        // does nothing.
        throwGoPopView = new ThrowGoPopView(this);
        throwGoPopView.show(mImgVrIng);
        bucketState = 0;
    }

    class BucketCloseListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // State 0 ignores the tap; state 5 only restores the icons and hides the 3D touch
            // view.
            if (bucketState == 0) {
                return;
            }
            if (bucketState == 5) {
                threeDTouchView.setVisibility(View.GONE);
                bucketCloseImage.setVisibility(View.GONE);
                img_bucket.setVisibility(View.VISIBLE);
            }

            // While connected, each state sends its own close command: state 1 sends debug command
            // 49 and clears smart mode, and states 2, 3 and 4 send flag bits (0, 2), (0, 1) and
            // (0, 3).
            if (AppState.isConnected) {
                if (bucketState == 1) {
                    AppState.smartModeActive = false;
                    MyApplication.getInstance().cmdSendManager.sendDebugCmd(49);
                }
                if (bucketState == 2) {
                    MyApplication.getInstance().cmdSendManager.sendFlagBits(0, 2);
                }
                if (bucketState == 3) {
                    MyApplication.getInstance().cmdSendManager.sendFlagBits(0, 1);
                }
                if (bucketState == 4) {
                    MyApplication.getInstance().cmdSendManager.sendFlagBits(0, 3);
                }
            }

            // Without a connection no command can go out, so states 1 to 4 just restore the icon
            // and stop recording locally.
            if (!AppState.isConnected) {
                if (bucketState == 1 || bucketState == 2 || bucketState ==3 || bucketState ==4) {
                    bucketCloseImage.setVisibility(View.GONE);
                    img_bucket.setVisibility(View.VISIBLE);
                    stopRecording();
                }
            }
        }
    }

    private void showBounceModeDialog() {
        // The five mode dialogs share one pattern: OK sets smart mode and sends a start command,
        // and Cancel opens the flight-mode screen. Here OK sends debug command 48, the one that
        // close state 1 answers with 49.
        final AlertPopup alertPopup = new AlertPopup(myApplication, oneKeyTakeOff);
        alertPopup.setTitle(myApplication.getResources().getString(R.string.tip_note))
                .setContent(myApplication.getResources().getString(R.string.Main_FlyModel_BounceModelTips))
                .setOkText(myApplication.getResources().getString(R.string.Sure))
                .setCancelText(myApplication.getResources().getString(R.string.Cancel))
                .setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertPopup.dismiss();
                        AppState.smartModeActive = true;
                        MyApplication.getInstance().cmdSendManager.sendDebugCmd(48);
                    }
                })
                .setCancelable(false)
                .setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertPopup.dismiss();
                        Intent intent = new Intent(TelloCameraActivity.this,FlightModeActivity.class);
                        startActivity(intent);
                    }
                })
                .show();
    }

    private void showOneKeySurroundDialog() {
        final AlertPopup alertPopup = new AlertPopup(myApplication, oneKeyTakeOff);
        alertPopup.setTitle(myApplication.getResources().getString(R.string.tip_note))
                .setContent(myApplication.getResources().getString(R.string.Main_FlyModel_OneKeySurrondModelTips))
                .setOkText(myApplication.getResources().getString(R.string.Sure))
                .setCancelText(myApplication.getResources().getString(R.string.Cancel))
                .setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertPopup.dismiss();
                        AppState.smartModeActive = true;
                        // Starts with flag bits (1, 2); the response then sets state 2, whose
                        // close sends (0, 2).
                        MyApplication.getInstance().cmdSendManager.sendFlagBits(1, 2);
                    }
                })
                .setCancelable(false)
                .setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertPopup.dismiss();
                        Intent intent = new Intent(TelloCameraActivity.this,FlightModeActivity.class);
                        startActivity(intent);
                    }
                })
                .show();
    }

    private void show360Dialog() {
        final AlertPopup alertPopup = new AlertPopup(myApplication, oneKeyTakeOff);
        alertPopup.setTitle(myApplication.getResources().getString(R.string.tip_note))
                .setContent(myApplication.getResources().getString(R.string.Main_FlyModel_360ModelTips))
                .setOkText(myApplication.getResources().getString(R.string.Sure))
                .setCancelText(myApplication.getResources().getString(R.string.Cancel))
                .setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertPopup.dismiss();
                        AppState.smartModeActive = true;
                        // Flag bits (1, 1) lead to response index 2 value 1, which sets state 3,
                        // closed with (0, 1).
                        MyApplication.getInstance().cmdSendManager.sendFlagBits(1, 1);
                    }
                })
                .setCancelable(false)
                .setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertPopup.dismiss();
                        Intent intent = new Intent(TelloCameraActivity.this,FlightModeActivity.class);
                        startActivity(intent);
                    }
                })
                .show();
    }

    private void showFlyFarDialog() {
        final AlertPopup alertPopup = new AlertPopup(myApplication, oneKeyTakeOff);
        alertPopup.setTitle(myApplication.getResources().getString(R.string.tip_note))
                .setContent(myApplication.getResources().getString(R.string.Main_FlyModel_FlyFarModelTips))
                .setOkText(myApplication.getResources().getString(R.string.Sure))
                .setCancelText(myApplication.getResources().getString(R.string.Cancel))
                .setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertPopup.dismiss();
                        AppState.smartModeActive = true;
                        // Flag bits (1, 3) lead to state 4, closed with (0, 3).
                        MyApplication.getInstance().cmdSendManager.sendFlagBits(1, 3);
                    }
                })
                .setCancelable(false)
                .setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertPopup.dismiss();
                        Intent intent = new Intent(TelloCameraActivity.this,FlightModeActivity.class);
                        startActivity(intent);
                    }
                })
                .show();
    }

    private void showRollDialog() {
        final AlertPopup alertPopup = new AlertPopup(myApplication, oneKeyTakeOff);
        alertPopup.setTitle(myApplication.getResources().getString(R.string.tip_note))
                .setContent(myApplication.getResources().getString(R.string.Main_FlyModel_RollModelTips))
                .setOkText(myApplication.getResources().getString(R.string.Sure))
                .setCancelText(myApplication.getResources().getString(R.string.Cancel))
                .setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertPopup.dismiss();
                        // The roll mode sends no command here and only sets state 5, which the
                        // close icon undoes locally.
                        bucketState =5;
                        img_bucket.setVisibility(View.GONE);
                        bucketCloseImage.setVisibility(View.VISIBLE);
                        // 滚动时3D杆才显示
                        if (!ScreenConfig.isThreeDTouchOff) {
                            // The 3D touch view is left hidden when recordState equals displayMode
                            // or maxRetryCount.
                            if (ScreenConfig.recordState != ScreenConfig.displayMode && ScreenConfig.recordState != ScreenConfig.maxRetryCount) {
                                threeDTouchView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                })
                .setCancelable(false)
                .setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertPopup.dismiss();
                        Intent intent = new Intent(TelloCameraActivity.this,FlightModeActivity.class);
                        startActivity(intent);
                    }
                })
                .show();
    }

    /**
     * Counts keepAliveTask runs; it is never reset here.
     */
    AtomicInteger countdownCounter = new AtomicInteger(0);
    Runnable keepAliveTask = new Runnable() {
        @Override
        public void run() {
            // Each run sets isLoading and reposts every 50 ms until the counter reaches 10, so the
            // first chain runs 11 times over about half a second; once the counter sits at 10,
            // later posts from onStart run once and stop.
            ScreenConfig.isLoading = true;
            if (countdownCounter.get() == 10) {
                return;
            }
            countdownCounter.getAndIncrement();
            mainHandler.postDelayed(keepAliveTask, 50);
        }
    };
}
