/*
 * Connects IMUCalibrationActivity's twelve view fields to views in an inflated layout and later
 * clears them. bind looks up each required id through the Finder on the given source and then
 * casts the view to the field's declared type. The quoted field text is the label the Finder puts
 * in its error when an id is missing or the view has the wrong type. unbind sets the same twelve
 * fields back to null, so bind must run before the activity uses them, and nothing should read
 * them after unbind.
 */
package com.selnoza.tello.gcs.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.selnoza.tello.R;

public class IMUCalibrationActivity$$ViewBinder<T extends IMUCalibrationActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_exit, "field 'imgExit'");
    target.imgExit = finder.castView(view, R.id.img_exit, "field 'imgExit'");
    view = finder.findRequiredView(source, R.id.img_imucalibration_state, "field 'img_CalibraionState'");
    target.img_CalibraionState = finder.castView(view, R.id.img_imucalibration_state, "field 'img_CalibraionState'");
    view = finder.findRequiredView(source, R.id.tv_imucalibration_tip, "field 'tvCalibrationTip'");
    target.tvCalibrationTip = finder.castView(view, R.id.tv_imucalibration_tip, "field 'tvCalibrationTip'");
    view = finder.findRequiredView(source, R.id.tv_calibration_result, "field 'tvCalibrationResult'");
    target.tvCalibrationResult = finder.castView(view, R.id.tv_calibration_result, "field 'tvCalibrationResult'");
    view = finder.findRequiredView(source, R.id.btn_imu_calibration, "field 'btnCalibration'");
    target.btnCalibration = finder.castView(view, R.id.btn_imu_calibration, "field 'btnCalibration'");
    view = finder.findRequiredView(source, R.id.pb_calibration_progress, "field 'pbCalibrationProgress'");
    target.pbCalibrationProgress = finder.castView(view, R.id.pb_calibration_progress, "field 'pbCalibrationProgress'");
    // The six step views are bound one by one. The activity then copies them into its stepImages
    // array in step order, so imu_step_1 must stay paired with imuStep1 and so on.
    view = finder.findRequiredView(source, R.id.imu_step_1, "field 'imuStep1'");
    target.imuStep1 = finder.castView(view, R.id.imu_step_1, "field 'imuStep1'");
    view = finder.findRequiredView(source, R.id.imu_step_2, "field 'imuStep2'");
    target.imuStep2 = finder.castView(view, R.id.imu_step_2, "field 'imuStep2'");
    view = finder.findRequiredView(source, R.id.imu_step_3, "field 'imuStep3'");
    target.imuStep3 = finder.castView(view, R.id.imu_step_3, "field 'imuStep3'");
    view = finder.findRequiredView(source, R.id.imu_step_4, "field 'imuStep4'");
    target.imuStep4 = finder.castView(view, R.id.imu_step_4, "field 'imuStep4'");
    view = finder.findRequiredView(source, R.id.imu_step_5, "field 'imuStep5'");
    target.imuStep5 = finder.castView(view, R.id.imu_step_5, "field 'imuStep5'");
    view = finder.findRequiredView(source, R.id.imu_step_6, "field 'imuStep6'");
    target.imuStep6 = finder.castView(view, R.id.imu_step_6, "field 'imuStep6'");
  }

  @Override
  public void unbind(T target) {
    // Only the field references are cleared; the views themselves and any listeners set on them
    // are not touched.
    target.imgExit = null;
    target.img_CalibraionState = null;
    target.tvCalibrationTip = null;
    target.tvCalibrationResult = null;
    target.btnCalibration = null;
    target.pbCalibrationProgress = null;
    target.imuStep1 = null;
    target.imuStep2 = null;
    target.imuStep3 = null;
    target.imuStep4 = null;
    target.imuStep5 = null;
    target.imuStep6 = null;
  }
}
