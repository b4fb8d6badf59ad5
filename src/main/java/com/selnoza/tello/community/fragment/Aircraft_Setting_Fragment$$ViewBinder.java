/*
 * Fills nine view fields of an Aircraft_Setting_Fragment from its inflated layout, and clears them
 * again, through the ButterKnife ViewBinder contract. ButterKnife.bind in the fragment's
 * onCreateView leads to bind, and ButterKnife.unbind in its teardown leads to unbind, so the
 * fields hold views only between those two calls.
 */
package com.selnoza.tello.community.fragment;

import android.view.View;

import com.selnoza.tello.R;

public class Aircraft_Setting_Fragment$$ViewBinder<T extends com.selnoza.tello.community.fragment.Aircraft_Setting_Fragment> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * Each id is looked up with findRequiredView, which reports the quoted field description if the
   * view is absent, and castView converts the result to the field's declared type. All nine ids
   * must therefore exist in the source layout.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rbt_eison, "field 'rbtEison'");
    target.rbtEison = finder.castView(view, R.id.rbt_eison, "field 'rbtEison'");
    view = finder.findRequiredView(source, R.id.rbt_eisoff, "field 'rbtEisoff'");
    target.rbtEisoff = finder.castView(view, R.id.rbt_eisoff, "field 'rbtEisoff'");
    view = finder.findRequiredView(source, R.id.rbt_normal, "field 'rbtNormal'");
    target.rbtNormal = finder.castView(view, R.id.rbt_normal, "field 'rbtNormal'");
    view = finder.findRequiredView(source, R.id.rbt_high, "field 'rbtHigh'");
    target.rbtHigh = finder.castView(view, R.id.rbt_high, "field 'rbtHigh'");
    view = finder.findRequiredView(source, R.id.seekbar_evvalue, "field 'seekbarEVvalue'");
    target.seekbarEVvalue = finder.castView(view, R.id.seekbar_evvalue, "field 'seekbarEVvalue'");
    view = finder.findRequiredView(source, R.id.tv_ev_value, "field 'tvEVvalue'");
    target.tvEVvalue = finder.castView(view, R.id.tv_ev_value, "field 'tvEVvalue'");
    view = finder.findRequiredView(source, R.id.rl__new_userguide, "field 'rlNewUserGuide'");
    target.rlNewUserGuide = finder.castView(view, R.id.rl__new_userguide, "field 'rlNewUserGuide'");
    view = finder.findRequiredView(source, R.id.rl_attitude_angle_range, "field 'rlAttitudeAngleRange'");
    target.rlAttitudeAngleRange = finder.castView(view, R.id.rl_attitude_angle_range, "field 'rlAttitudeAngleRange'");
    view = finder.findRequiredView(source, R.id.sll_root, "field 'sll_root'");
    target.sll_root = finder.castView(view, R.id.sll_root, "field 'sll_root'");
  }

  /**
   * Nulls exactly the nine fields that bind assigned, so the fragment keeps no view references
   * after unbinding.
   */
  @Override public void unbind(T target) {
    target.rbtEison = null;
    target.rbtEisoff = null;
    target.rbtNormal = null;
    target.rbtHigh = null;
    target.seekbarEVvalue = null;
    target.tvEVvalue = null;
    target.rlNewUserGuide = null;
    target.rlAttitudeAngleRange = null;
    target.sll_root = null;
  }
}
