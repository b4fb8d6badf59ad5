/*
 * Binds PictureFragment's swipe layout, empty-state container and empty-state text to their layout
 * ids when the view is created, and sets them back to null on unbind.
 */
package com.selnoza.tello.gcs.ui.fragment.gallery;

import android.view.View;

import butterknife.ButterKnife;

import com.selnoza.tello.R;

public class PictureFragment$$ViewBinder<T extends com.selnoza.tello.gcs.ui.fragment.gallery.PictureFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted field name if the id is absent, so all three
        // views must exist in the inflated layout.
        view = finder.findRequiredView(source, R.id.swipe_container, "field 'mSwipeLayout'");
        target.mSwipeLayout = finder.castView(view, R.id.swipe_container, "field 'mSwipeLayout'");
        view = finder.findRequiredView(source, R.id.ll_empty, "field 'llEmpty'");
        target.llEmpty = finder.castView(view, R.id.ll_empty, "field 'llEmpty'");
        view = finder.findRequiredView(source, R.id.tv_empty, "field 'tvEmpty'");
        target.tvEmpty = finder.castView(view, R.id.tv_empty, "field 'tvEmpty'");
    }

    @Override
    public void unbind(T target) {
        // These fields become null here, so fragment code that can run after the view is gone
        // checks them first.
        target.mSwipeLayout = null;
        target.llEmpty = null;
        target.tvEmpty = null;
    }
}
