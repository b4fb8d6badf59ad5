/*
 * Wires the camera screen's layout views into TelloCameraActivity's fields and hooks its click
 * handlers, in the generated style ButterKnife uses for a ViewBinder. ButterKnife.bind(activity)
 * leads to bind, which looks up each view by resource id, casts it to the field's declared type
 * and stores it on the target. Views with a handler also get a debouncing click listener that
 * calls the matching activity method. unbind clears the same fields again so the activity no
 * longer holds its views after onDestroy.
 */
package com.selnoza.tello.gcs.ui.activity;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selnoza.tello.R;
import com.selnoza.tello.common.widgets.ThreeDTouchView;
import com.selnoza.tello.gcs.engine.flight.rocker.RockerRelativeLayout;
import com.selnoza.tello.gcs.engine.flight.rocker.RockerView;

/**
 * Generic in T so the one binder also serves subclasses of TelloCameraActivity; the fields it
 * writes must stay non-private, because it assigns them directly.
 */
public class TelloCameraActivity$$ViewBinder<T extends TelloCameraActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * finder abstracts where views come from (an activity, a view or a dialog), and source is that
   * root object; every lookup here goes through it.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView fails at bind time when the id is absent from the inflated layout, and
    // castView fails when the view's class does not match; the quoted text names the field in that
    // error message.
    target.glSurfaceView = (GLSurfaceView) finder.castView((View) finder.findRequiredView(source, R.id.glSurfaceView, "field 'glSurfaceView'"), R.id.glSurfaceView, "field 'glSurfaceView'");
    View view;
    // A view that is both a field and a click target is looked up once into the shared local, so
    // the message names the field and the method together.
    view = (View) finder.findRequiredView(source, R.id.camera_take_photo, "field 'cameraTakePhoto' and method 'setCameraTakePhotoOP'");
    target.cameraTakePhoto = (ImageView) finder.castView(view, R.id.camera_take_photo, "field 'cameraTakePhoto'");
    // DebouncingOnClickListener drops a second click that arrives before ButterKnife re-enables
    // clicks after the first, so a quick double tap calls setCameraTakePhotoOP only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // target is final so the anonymous listener can capture it; the listener keeps a reference
        // to the activity for as long as the view holds it.
        target.setCameraTakePhotoOP();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.video_recording, "field 'videoRecording' and method 'setVideoRecording'");
    target.videoRecording = (ImageView) finder.castView(view, R.id.video_recording, "field 'videoRecording'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.setVideoRecording();
      }
    });
    // Plain fields with no handler take the one-line form: look up, cast, assign.
    target.uavBattery = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.uav_battery, "field 'uavBattery'"), R.id.uav_battery, "field 'uavBattery'");
    view = (View) finder.findRequiredView(source, R.id.wifi_signal, "field 'wifiSignal' and method 'initWifiClickEvent'");
    target.wifiSignal = (ImageView) finder.castView(view, R.id.wifi_signal, "field 'wifiSignal'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.initWifiClickEvent();
      }
    });
    target.oneKeyTakeOff = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.one_key_take_off, "field 'oneKeyTakeOff'"), R.id.one_key_take_off, "field 'oneKeyTakeOff'");
    view = (View) finder.findRequiredView(source, R.id.main_settings, "field 'mainSettings' and method 'gotoMainSettings'");
    target.mainSettings = (ImageView) finder.castView(view, R.id.main_settings, "field 'mainSettings'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.gotoMainSettings();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.changeCameraMode, "field 'changeCameraMode' and method 'changeCameraMode'");
    target.changeCameraMode = (ImageView) finder.castView(view, R.id.changeCameraMode, "field 'changeCameraMode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.changeCameraMode();
      }
    });
    target.tvVideoTime = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_video_time, "field 'tvVideoTime'"), R.id.tv_video_time, "field 'tvVideoTime'");
    target.rlVideoTime = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.rl_video_time, "field 'rlVideoTime'"), R.id.rl_video_time, "field 'rlVideoTime'");
    target.tvVideoRec = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_video_rec, "field 'tvVideoRec'"), R.id.tv_video_rec, "field 'tvVideoRec'");
    target.tvUavBattery = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_uav_battery, "field 'tvUavBattery'"), R.id.tv_uav_battery, "field 'tvUavBattery'");
    target.llRockerArea = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_rocker_area, "field 'llRockerArea'"), R.id.ll_rocker_area, "field 'llRockerArea'");
    // The rocker containers and the rocker views are bound in an interleaved order; the order does
    // not matter, since each lookup is independent.
    target.rrlThrottleLeft = (RockerRelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.rrl_throttle_left, "field 'rrlThrottleLeft'"), R.id.rrl_throttle_left, "field 'rrlThrottleLeft'");
    target.rvThrottleRight = (RockerView) finder.castView((View) finder.findRequiredView(source, R.id.rv_throttle_right, "field 'rvThrottleRight'"), R.id.rv_throttle_right, "field 'rvThrottleRight'");
    target.rrlThrottleRight = (RockerRelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.rrl_throttle_right, "field 'rrlThrottleRight'"), R.id.rrl_throttle_right, "field 'rrlThrottleRight'");
    target.rvThrottleLeft = (RockerView) finder.castView((View) finder.findRequiredView(source, R.id.rv_throttle_left, "field 'rvThrottleLeft'"), R.id.rv_throttle_left, "field 'rvThrottleLeft'");
    target.rlCameraTakePhoto = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.rl_camera_take_photo, "field 'rlCameraTakePhoto'"), R.id.rl_camera_take_photo, "field 'rlCameraTakePhoto'");
    target.rl_container = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.rl_container, "field 'rl_container'"), R.id.rl_container, "field 'rl_container'");
    target.ll_container = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_container, "field 'll_container'"), R.id.ll_container, "field 'll_container'");
    target.mTvSpeed = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_speed, "field 'mTvSpeed'"), R.id.tv_speed, "field 'mTvSpeed'");
    target.mTvAlt = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_alt, "field 'mTvAlt'"), R.id.tv_alt, "field 'mTvAlt'");
    // The img_bucket field name is used exactly as declared in the activity, so renaming the field
    // means regenerating this line.
    view = (View) finder.findRequiredView(source, R.id.img_bucket, "field 'img_bucket' and method 'bucket'");
    target.img_bucket = (ImageView) finder.castView(view, R.id.img_bucket, "field 'img_bucket'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.bucket();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.img_vr_ing, "field 'mImgVrIng' and method 'vrVideoing'");
    target.mImgVrIng = (ImageView) finder.castView(view, R.id.img_vr_ing, "field 'mImgVrIng'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.vrVideoing();
      }
    });
    target.mImgBluetooth = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.img_bluetooth, "field 'mImgBluetooth'"), R.id.img_bluetooth, "field 'mImgBluetooth'");
    target.threeDTouchView = (ThreeDTouchView) finder.castView((View) finder.findRequiredView(source, R.id.threedtouch, "field 'threeDTouchView'"), R.id.threedtouch, "field 'threeDTouchView'");
    target.mTvCountDown = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_count_down, "field 'mTvCountDown'"), R.id.tv_count_down, "field 'mTvCountDown'");
    target.mLayoutVrInfo = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.vr_info_layout, "field 'mLayoutVrInfo'"), R.id.vr_info_layout, "field 'mLayoutVrInfo'");
    target.mLyoutRecodeTotle = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.layout_recode_totle, "field 'mLyoutRecodeTotle'"), R.id.layout_recode_totle, "field 'mLyoutRecodeTotle'");
    target.mLyoutVrRecodeLeft = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.rl_video_time_l, "field 'mLyoutVrRecodeLeft'"), R.id.rl_video_time_l, "field 'mLyoutVrRecodeLeft'");
    target.mLyoutVrRecodeRight = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.rl_video_time_r, "field 'mLyoutVrRecodeRight'"), R.id.rl_video_time_r, "field 'mLyoutVrRecodeRight'");
    target.mTvVrRecodeTimeL = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_video_time_l, "field 'mTvVrRecodeTimeL'"), R.id.tv_video_time_l, "field 'mTvVrRecodeTimeL'");
    target.mTvVrRecodeTimeR = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_video_time_r, "field 'mTvVrRecodeTimeR'"), R.id.tv_video_time_r, "field 'mTvVrRecodeTimeR'");
    target.ivSlowSpeed = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_slow_speed, "field 'ivSlowSpeed'"), R.id.iv_slow_speed, "field 'ivSlowSpeed'");
    target.ivFastSpeed = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_fast_speed, "field 'ivFastSpeed'"), R.id.iv_fast_speed, "field 'ivFastSpeed'");
    target.rlErrorTips = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.rl_error_tips, "field 'rlErrorTips'"), R.id.rl_error_tips, "field 'rlErrorTips'");
    target.wifiSignalVrl = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.wifi_signal_vrl, "field 'wifiSignalVrl'"), R.id.wifi_signal_vrl, "field 'wifiSignalVrl'");
    target.uavBatteryVrl = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.uav_battery_vrl, "field 'uavBatteryVrl'"), R.id.uav_battery_vrl, "field 'uavBatteryVrl'");
    target.wifiSignalVrr = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.wifi_signal_vrr, "field 'wifiSignalVrr'"), R.id.wifi_signal_vrr, "field 'wifiSignalVrr'");
    target.uavBatteryVrr = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.uav_battery_vrr, "field 'uavBatteryVrr'"), R.id.uav_battery_vrr, "field 'uavBatteryVrr'");
    // testDji is always bound and clickable here; whether it is visible is decided later by the
    // activity.
    view = (View) finder.findRequiredView(source, R.id.testDji, "field 'testDji' and method 'djiTest'");
    target.testDji = (ImageView) finder.castView(view, R.id.testDji, "field 'testDji'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.djiTest();
      }
    });
    target.videoContent = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.video_content, "field 'videoContent'"), R.id.video_content, "field 'videoContent'");
    // The last binding; img_camera opens the photo browser through camera().
    view = (View) finder.findRequiredView(source, R.id.img_camera, "field 'imgCamera' and method 'camera'");
    target.imgCamera = (ImageView) finder.castView(view, R.id.img_camera, "field 'imgCamera'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.camera();
      }
    });
  }

  /**
   * Nulls every bound field, in the same order they were bound; the click listeners set in bind
   * stay attached to their views.
   */
  @Override public void unbind(T target) {
    // After this, any activity code that touches these fields without a null check would throw, so
    // unbind must come after the last use of the views.
    target.glSurfaceView = null;
    target.cameraTakePhoto = null;
    target.videoRecording = null;
    target.uavBattery = null;
    target.wifiSignal = null;
    target.oneKeyTakeOff = null;
    target.mainSettings = null;
    target.changeCameraMode = null;
    target.tvVideoTime = null;
    target.rlVideoTime = null;
    target.tvVideoRec = null;
    target.tvUavBattery = null;
    target.llRockerArea = null;
    target.rrlThrottleLeft = null;
    target.rvThrottleRight = null;
    target.rrlThrottleRight = null;
    target.rvThrottleLeft = null;
    target.rlCameraTakePhoto = null;
    target.rl_container = null;
    target.ll_container = null;
    target.mTvSpeed = null;
    target.mTvAlt = null;
    target.img_bucket = null;
    target.mImgVrIng = null;
    target.mImgBluetooth = null;
    target.threeDTouchView = null;
    target.mTvCountDown = null;
    target.mLayoutVrInfo = null;
    target.mLyoutRecodeTotle = null;
    target.mLyoutVrRecodeLeft = null;
    target.mLyoutVrRecodeRight = null;
    target.mTvVrRecodeTimeL = null;
    target.mTvVrRecodeTimeR = null;
    target.ivSlowSpeed = null;
    target.ivFastSpeed = null;
    target.rlErrorTips = null;
    target.wifiSignalVrl = null;
    target.uavBatteryVrl = null;
    target.wifiSignalVrr = null;
    target.uavBatteryVrr = null;
    target.testDji = null;
    target.videoContent = null;
    target.imgCamera = null;
  }
}
