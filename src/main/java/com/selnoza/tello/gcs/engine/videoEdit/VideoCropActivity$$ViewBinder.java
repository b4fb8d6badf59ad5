/*
 * Wires VideoCropActivity's layout views into its fields and routes clicks on three of them to its
 * onClick method. bind looks up each view by id in the source, casts it to the field's type and
 * stores it on the target. unbind clears all thirteen fields so the activity no longer holds the
 * views. bind must run after the layout is set, because every lookup is required and a missing id
 * fails the bind.
 */
package com.selnoza.tello.gcs.engine.videoEdit;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selnoza.tello.R;

public class VideoCropActivity$$ViewBinder<T extends VideoCropActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each required lookup passes a description of the field and method it serves, which appears in
   * the error if the id is not found in the source.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cr_region, "field 'cropRegion'");
    target.cropRegion = finder.castView(view, R.id.cr_region, "field 'cropRegion'");
    view = finder.findRequiredView(source, R.id.iv_back_video, "field 'backVideo' and method 'onClick'");
    target.backVideo = finder.castView(view, R.id.iv_back_video, "field 'backVideo'");
    // The back, complete and cancel views all forward to the same target.onClick, which tells them
    // apart by view id; the debouncing listener drops repeated clicks that arrive before the
    // previous one has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.crop_complete, "field 'cropComplete' and method 'onClick'");
    target.cropComplete = finder.castView(view, R.id.crop_complete, "field 'cropComplete'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_crop_cancel, "field 'cropCancel' and method 'onClick'");
    target.cropCancel = finder.castView(view, R.id.tv_crop_cancel, "field 'cropCancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.crop_video, "field 'crop_video'");
    target.crop_video = finder.castView(view, R.id.crop_video, "field 'crop_video'");
    view = finder.findRequiredView(source, R.id.play_pause, "field 'playPause'");
    // playPause is stored as a plain View, so no cast is needed here.
    target.playPause = view;
    view = finder.findRequiredView(source, R.id.video_play_progress, "field 'videoPlayProgress'");
    target.videoPlayProgress = finder.castView(view, R.id.video_play_progress, "field 'videoPlayProgress'");
    view = finder.findRequiredView(source, R.id.video_duration_txt, "field 'videoDurationTxt'");
    target.videoDurationTxt = finder.castView(view, R.id.video_duration_txt, "field 'videoDurationTxt'");
    view = finder.findRequiredView(source, R.id.video_totaltime_txt, "field 'videoTotaltimeTxt'");
    target.videoTotaltimeTxt = finder.castView(view, R.id.video_totaltime_txt, "field 'videoTotaltimeTxt'");
    view = finder.findRequiredView(source, R.id.cutting_video_play, "field 'videoPlay'");
    target.videoPlay = finder.castView(view, R.id.cutting_video_play, "field 'videoPlay'");
    view = finder.findRequiredView(source, R.id.rl_cropregion, "field 'cropregion'");
    target.cropregion = finder.castView(view, R.id.rl_cropregion, "field 'cropregion'");
    view = finder.findRequiredView(source, R.id.rl_top_controll, "field 'topControll'");
    target.topControll = finder.castView(view, R.id.rl_top_controll, "field 'topControll'");
    view = finder.findRequiredView(source, R.id.progress_bar_content, "field 'controlPanelContent'");
    target.controlPanelContent = finder.castView(view, R.id.progress_bar_content, "field 'controlPanelContent'");
  }

  /**
   * Nulls every bound field, including the three click sources; the listeners set in bind stay on
   * the views.
   */
  @Override public void unbind(T target) {
    target.cropRegion = null;
    target.backVideo = null;
    target.cropComplete = null;
    target.cropCancel = null;
    target.crop_video = null;
    target.playPause = null;
    target.videoPlayProgress = null;
    target.videoDurationTxt = null;
    target.videoTotaltimeTxt = null;
    target.videoPlay = null;
    target.cropregion = null;
    target.topControll = null;
    target.controlPanelContent = null;
  }
}
