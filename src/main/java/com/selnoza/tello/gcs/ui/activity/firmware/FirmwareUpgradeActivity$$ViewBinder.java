/*
 * Fills the upgrade screen's view fields from its layout and sends clicks on the upgrade button
 * and the exit image to the activity's onClick. bind looks up each id in source through the
 * Finder, casts the view to the field's type and stores it on the target. unbind clears the same
 * thirteen fields, so the activity no longer holds its views afterwards. The activity's show
 * methods check these fields for null before touching them.
 */
package com.selnoza.tello.gcs.ui.activity.firmware;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selnoza.tello.R;

public class FirmwareUpgradeActivity$$ViewBinder<T extends FirmwareUpgradeActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Each required lookup fails with its quoted description when the layout has no view with that
     * id, so a renamed or missing id shows up at bind time and not later as a null field.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.ll_update_tips, "field 'llUpdateTips'");
        target.llUpdateTips = finder.castView(view, R.id.ll_update_tips, "field 'llUpdateTips'");
        view = finder.findRequiredView(source, R.id.iv_update_state, "field 'ivUpdateState'");
        target.ivUpdateState = finder.castView(view, R.id.iv_update_state, "field 'ivUpdateState'");
        view = finder.findRequiredView(source, R.id.tv_update_state, "field 'tvUpdateState'");
        target.tvUpdateState = finder.castView(view, R.id.tv_update_state, "field 'tvUpdateState'");
        view = finder.findRequiredView(source, R.id.ll_update_state, "field 'llUpdateState'");
        target.llUpdateState = finder.castView(view, R.id.ll_update_state, "field 'llUpdateState'");
        view = finder.findRequiredView(source, R.id.pb_progress, "field 'pbProgress'");
        target.pbProgress = finder.castView(view, R.id.pb_progress, "field 'pbProgress'");
        // bt_upgrade both fills btUpgrade and receives a click listener, which is why its
        // description names the field and the method.
        view = finder.findRequiredView(source, R.id.bt_upgrade, "field 'btUpgrade' and method 'onClick'");
        target.btUpgrade = finder.castView(view, R.id.bt_upgrade, "field 'btUpgrade'");
        // The debouncing listener ignores rapid repeat clicks, so a double tap does not run the
        // upgrade action twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_downloading_process, "field 'tvDownloadingProcess'");
        target.tvDownloadingProcess = finder.castView(view, R.id.tv_downloading_process, "field 'tvDownloadingProcess'");
        view = finder.findRequiredView(source, R.id.tv_downloading_size, "field 'tvDownloadingSize'");
        target.tvDownloadingSize = finder.castView(view, R.id.tv_downloading_size, "field 'tvDownloadingSize'");
        view = finder.findRequiredView(source, R.id.ll_downloading, "field 'llDownloading'");
        target.llDownloading = finder.castView(view, R.id.ll_downloading, "field 'llDownloading'");
        view = finder.findRequiredView(source, R.id.tv_updateing, "field 'tvUpdateing'");
        target.tvUpdateing = finder.castView(view, R.id.tv_updateing, "field 'tvUpdateing'");
        view = finder.findRequiredView(source, R.id.tv_tips_1, "field 'tvTips1'");
        target.tvTips1 = finder.castView(view, R.id.tv_tips_1, "field 'tvTips1'");
        view = finder.findRequiredView(source, R.id.tv_tips_2, "field 'tvTips2'");
        target.tvTips2 = finder.castView(view, R.id.tv_tips_2, "field 'tvTips2'");
        view = finder.findRequiredView(source, R.id.tv_tips_3, "field 'tvTips3'");
        target.tvTips3 = finder.castView(view, R.id.tv_tips_3, "field 'tvTips3'");
        // img_exit has no field; it only forwards its clicks to onClick, where its id closes the
        // screen.
        view = finder.findRequiredView(source, R.id.img_exit, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    /**
     * Clears all thirteen fields set in bind; the click listeners stay on the views themselves.
     */
    @Override public void unbind(T target) {
        target.llUpdateTips = null;
        target.ivUpdateState = null;
        target.tvUpdateState = null;
        target.llUpdateState = null;
        target.pbProgress = null;
        target.btUpgrade = null;
        target.tvDownloadingProcess = null;
        target.tvDownloadingSize = null;
        target.llDownloading = null;
        target.tvUpdateing = null;
        target.tvTips1 = null;
        target.tvTips2 = null;
        target.tvTips3 = null;
    }
}
