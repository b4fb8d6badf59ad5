/*
 * ButterKnife binder for the test activity. bind finds the two required buttons in the source and
 * stores them in the target's fields. It also gives the command-store button a debouncing listener
 * that calls the target's no-argument onClick. unbind nulls both fields.
 */
package com.selnoza.tello.gcs.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class DjiTestActivity$$ViewBinder<T extends DjiTestActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, com.selnoza.tello.R.id.bt_send_cmd_store, "field 'btSendCmdStore' and method 'onClick'");
    target.btSendCmdStore = finder.castView(view, com.selnoza.tello.R.id.bt_send_cmd_store, "field 'btSendCmdStore'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    view = finder.findRequiredView(source, com.selnoza.tello.R.id.bt_wifi_info, "field 'btWifiInfo'");
    target.btWifiInfo = finder.castView(view, com.selnoza.tello.R.id.bt_wifi_info, "field 'btWifiInfo'");
  }

  @Override public void unbind(T target) {
    target.btSendCmdStore = null;
    target.btWifiInfo = null;
  }
}
