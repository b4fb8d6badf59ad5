/*
 * Binds the views of the video browsing screen to fields of HandleVidActivity and sends their
 * clicks to its handler methods. bind runs once after the layout is set. For each resource id it
 * finds the view in the given source, casts it to the field's type and, where a handler exists,
 * attaches a debouncing click listener. unbind clears the same fields so the activity no longer
 * holds the views, while the listeners stay on the views themselves.
 */
package com.selnoza.tello.gcs.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import com.selnoza.tello.R;
import com.selnoza.tello.gcs.ui.widgets.HackyViewPager;

public class HandleVidActivity$$ViewBinder<T extends com.selnoza.tello.gcs.ui.activity.HandleVidActivity> implements ViewBinder<T> {
  /**
   * Every lookup is required: if an id is missing from the layout, findRequiredView fails at once,
   * and the quoted text names the field or method in that error. The one local view variable is
   * reused for every id, so each listener must be attached before view is reassigned.
   */
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.han_pic_img, "field 'hackyViewPager'");
    target.hackyViewPager = finder.<HackyViewPager>castView(view, R.id.han_pic_img, "field 'hackyViewPager'");
    view = finder.findRequiredView(source, R.id.hand_act_back, "field 'handActBack' and method 'hand_act_back'");
    target.handActBack = finder.<ImageView>castView(view, R.id.hand_act_back, "field 'handActBack'");
    // The debouncing listener filters rapid repeated taps, so a quick double tap calls the handler
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hand_act_back();
      }
    });
    view = finder.findRequiredView(source, R.id.share, "field 'share' and method 'share'");
    target.share = finder.<ImageView>castView(view, R.id.share, "field 'share'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.share();
      }
    });
    view = finder.findRequiredView(source, R.id.top_layout, "field 'top_layout'");
    target.top_layout = finder.<RelativeLayout>castView(view, R.id.top_layout, "field 'top_layout'");
    view = finder.findRequiredView(source, R.id.delete, "field 'delete' and method 'delete'");
    target.delete = finder.<ImageView>castView(view, R.id.delete, "field 'delete'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.delete();
      }
    });
    view = finder.findRequiredView(source, R.id.recyclerView_big, "field 'mRecyclerViewBig'");
    target.mRecyclerViewBig = finder.<RecyclerView>castView(view, R.id.recyclerView_big, "field 'mRecyclerViewBig'");
    // The VR button's handler is the activity's plain onClick method, which takes no view
    // argument.
    view = finder.findRequiredView(source, R.id.vr_play, "field 'vrPlay' and method 'onClick'");
    target.vrPlay = finder.<ImageButton>castView(view, R.id.vr_play, "field 'vrPlay'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    // The crop button has a handler but no field, so it is the one id here that unbind does not
    // clear.
    view = finder.findRequiredView(source, R.id.crop, "method 'crop'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.crop();
      }
    });
    view = finder.findRequiredView(source, R.id.rl_cancel, "field 'rlCancel' and method 'rlCancel'");
    target.rlCancel = finder.<RelativeLayout>castView(view, R.id.rl_cancel, "field 'rlCancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rlCancel();
      }
    });
    view = finder.findRequiredView(source, R.id.rl_delete, "field 'rlDelete' and method 'rlDelete'");
    target.rlDelete = finder.<RelativeLayout>castView(view, R.id.rl_delete, "field 'rlDelete'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rlDelete();
      }
    });
    view = finder.findRequiredView(source, R.id.rl_delete_cancel, "field 'reDeleteCancel' and method 'rlDeleteCancel'");
    target.reDeleteCancel = finder.<RelativeLayout>castView(view, R.id.rl_delete_cancel, "field 'reDeleteCancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rlDeleteCancel();
      }
    });
  }

  /**
   * Only the ten fields set in bind are nulled, and click listeners remain on the views until
   * those views are discarded.
   */
  @Override public void unbind(T target) {
    target.hackyViewPager = null;
    target.handActBack = null;
    target.share = null;
    target.top_layout = null;
    target.delete = null;
    target.mRecyclerViewBig = null;
    target.vrPlay = null;
    target.rlCancel = null;
    target.rlDelete = null;
    target.reDeleteCancel = null;
  }
}
