/*
 * Connects an About_Fragment to its inflated layout: bind stores the two version labels in the
 * target's fields and sends clicks on both upgrade buttons to the target's single onClick, and
 * unbind clears the two label fields.
 */
package com.selnoza.tello.community.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selnoza.tello.R;

public class About_Fragment$$ViewBinder<T extends About_Fragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is not in source; the quoted text only names the member in
    // that error message.
    view = finder.findRequiredView(source, R.id.tv_firwmare_version, "field 'tvFirwmareVersion'");
    target.tvFirwmareVersion = finder.castView(view, R.id.tv_firwmare_version, "field 'tvFirwmareVersion'");
    view = finder.findRequiredView(source, R.id.tv_version, "field 'tvVersion'");
    target.tvVersion = finder.castView(view, R.id.tv_version, "field 'tvVersion'");
    view = finder.findRequiredView(source, R.id.bt_firmware_upgrade, "method 'onClick'");
    // DebouncingOnClickListener drops further clicks until the current one has been handled, so a
    // fast double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.bt_app_upgrade, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Only the label fields are cleared; the click listeners stay on the button views.
   */
  @Override public void unbind(T target) {
    target.tvFirwmareVersion = null;
    target.tvVersion = null;
  }
}
