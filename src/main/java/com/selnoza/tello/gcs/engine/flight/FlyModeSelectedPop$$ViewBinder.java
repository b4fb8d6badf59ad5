/*
 * Wires a layout into a FlyModeSelectedPop. bind looks up each view by id in the source and casts
 * it into the matching field. It also gives the five tappable views a debouncing click listener
 * that forwards to the target's onClick. unbind clears the same eight fields, so a target must be
 * bound again before its view fields are read.
 */
package com.selnoza.tello.gcs.engine.flight;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selnoza.tello.R;

public class FlyModeSelectedPop$$ViewBinder<T extends FlyModeSelectedPop> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Reused for each clickable view, so the same instance that is cast into a field also receives
    // the listener.
    View view;
    view = finder.findRequiredView(source, R.id.tv_back, "field 'tvBack' and method 'onClick'");
    target.tvBack = finder.castView(view, R.id.tv_back, "field 'tvBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The title and the two container layouts are bound without listeners, so they only become
    // field references.
    target.tvTitle = finder.castView(finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'"), R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.one_key_fly, "field 'oneKeyFly' and method 'onClick'");
    target.oneKeyFly = finder.castView(view, R.id.one_key_fly, "field 'oneKeyFly'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.throw_fly, "field 'throwFly' and method 'onClick'");
    target.throwFly = finder.castView(view, R.id.throw_fly, "field 'throwFly'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.llFlyView = finder.castView(finder.findRequiredView(source, R.id.ll_fly_view, "field 'llFlyView'"), R.id.ll_fly_view, "field 'llFlyView'");
    view = finder.findRequiredView(source, R.id.one_key_land, "field 'oneKeyLand' and method 'onClick'");
    target.oneKeyLand = finder.castView(view, R.id.one_key_land, "field 'oneKeyLand'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.hand_land, "field 'handLand' and method 'onClick'");
    target.handLand = finder.castView(view, R.id.hand_land, "field 'handLand'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.llLandView = finder.castView(finder.findRequiredView(source, R.id.ll_land_view, "field 'llLandView'"), R.id.ll_land_view, "field 'llLandView'");
  }

  /**
   * Nulls every field set in bind, including those without listeners; the click listeners remain
   * attached to the views themselves.
   */
  @Override
  public void unbind(T target) {
    target.tvBack = null;
    target.tvTitle = null;
    target.oneKeyFly = null;
    target.throwFly = null;
    target.llFlyView = null;
    target.oneKeyLand = null;
    target.handLand = null;
    target.llLandView = null;
  }
}
