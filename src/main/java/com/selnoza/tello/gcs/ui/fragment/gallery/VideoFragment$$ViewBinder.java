/*
 * Binds three views of a VideoFragment by id and releases them again. bind looks up the swipe
 * container, the empty-state layout and its text view in source and casts each into the matching
 * target field; findRequiredView fails if an id is missing.
 */
package com.selnoza.tello.gcs.ui.fragment.gallery;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.selnoza.tello.R;

public class VideoFragment$$ViewBinder<T extends VideoFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.swipe_container, "field 'mSwipeLayout'");
        target.mSwipeLayout = (SwipeRefreshLayout) finder.castView(view, R.id.swipe_container, "field 'mSwipeLayout'");
        view = finder.findRequiredView(source, R.id.ll_empty, "field 'llVideoEmpty'");
        target.llVideoEmpty = (LinearLayout) finder.castView(view, R.id.ll_empty, "field 'llVideoEmpty'");
        view = finder.findRequiredView(source, R.id.tv_empty, "field 'tvEmpty'");
        target.tvEmpty = (TextView) finder.castView(view, R.id.tv_empty, "field 'tvEmpty'");
    }

    /**
     * Clears the same three fields that bind filled. After this, code in VideoFragment that
     * touches them must null-check first.
     */
    @Override public void unbind(T target) {
        target.mSwipeLayout = null;
        target.llVideoEmpty = null;
        target.tvEmpty = null;
    }
}
