/*
 * Looks up each of SmallpicActivity's views by resource id, casts it to the field's type and
 * stores it on the target, and attaches click listeners that call switch2Photos, switch2Video and
 * setTvGallerySelect. ButterKnife.bind in the activity's onCreate drives bind after the layout has
 * been set. ButterKnife.unbind in onDestroy drives unbind, which clears the same fields.
 */
package com.selnoza.tello.gcs.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selnoza.tello.R;

/**
 * T is SmallpicActivity or a subclass, so every field assigned below must be a non-private member
 * reachable from this package.
 */
public class SmallpicActivity$$ViewBinder<T extends com.selnoza.tello.gcs.ui.activity.SmallpicActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup; each listener captures the final target rather
        // than view, so reassigning view later does not affect listeners already attached.
        View view;
        // findRequiredView fails with an error containing the quoted description if the id is
        // absent, and castView likewise if the view has the wrong type, so the layout must hold
        // every id bound here with a matching widget type.
        view = finder.findRequiredView(source, R.id.back_main, "field 'back_main'");
        target.back_main = finder.castView(view, R.id.back_main, "field 'back_main'");
        view = finder.findRequiredView(source, R.id.fl_parent, "field 'mParent'");
        target.mParent = finder.castView(view, R.id.fl_parent, "field 'mParent'");
        view = finder.findRequiredView(source, R.id.download, "field 'download_video'");
        target.download_video = finder.castView(view, R.id.download, "field 'download_video'");
        view = finder.findRequiredView(source, R.id.delete_pic, "field 'delete_pic'");
        target.delete_pic = finder.castView(view, R.id.delete_pic, "field 'delete_pic'");
        view = finder.findRequiredView(source, R.id.select_all, "field 'selectAll'");
        target.selectAll = finder.castView(view, R.id.select_all, "field 'selectAll'");
        view = finder.findRequiredView(source, R.id.rl_media, "field 'rlMedia'");
        target.rlMedia = finder.castView(view, R.id.rl_media, "field 'rlMedia'");
        view = finder.findRequiredView(source, R.id.rl_photo_video, "field 'llPhotoVideo'");
        target.llPhotoVideo = finder.castView(view, R.id.rl_photo_video, "field 'llPhotoVideo'");
        // For the three clickable ids the description names both the field and its handler method,
        // and the listener goes on the same view that was just stored.
        view = finder.findRequiredView(source, R.id.tv_photo, "field 'tvPhoto' and method 'switch2Photos'");
        target.tvPhoto = finder.castView(view, R.id.tv_photo, "field 'tvPhoto'");
        // DebouncingOnClickListener drops clicks that arrive too soon after one it has just
        // handled, so a fast double tap on tv_photo runs switch2Photos once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.switch2Photos();
            }
        });
        view = finder.findRequiredView(source, R.id.tv_video, "field 'tvVideo' and method 'switch2Video'");
        target.tvVideo = finder.castView(view, R.id.tv_video, "field 'tvVideo'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.switch2Video();
            }
        });
        view = finder.findRequiredView(source, R.id.select_view, "field 'selectPhotoView'");
        // selectPhotoView is declared as a plain View, so it is stored without a cast.
        target.selectPhotoView = view;
        view = finder.findRequiredView(source, R.id.tv_gallery_select, "field 'tvGallerySelect' and method 'setTvGallerySelect'");
        target.tvGallerySelect = finder.castView(view, R.id.tv_gallery_select, "field 'tvGallerySelect'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.setTvGallerySelect();
            }
        });
        view = finder.findRequiredView(source, R.id.select_cancel, "field 'selectCancel'");
        target.selectCancel = finder.castView(view, R.id.select_cancel, "field 'selectCancel'");
        view = finder.findRequiredView(source, R.id.select_num, "field 'selectNum'");
        target.selectNum = finder.castView(view, R.id.select_num, "field 'selectNum'");
        view = finder.findRequiredView(source, R.id.rl_cancel, "field 'rlCancel'");
        target.rlCancel = finder.castView(view, R.id.rl_cancel, "field 'rlCancel'");
        view = finder.findRequiredView(source, R.id.rl_delete, "field 'rlDelete'");
        target.rlDelete = finder.castView(view, R.id.rl_delete, "field 'rlDelete'");
        view = finder.findRequiredView(source, R.id.rl_delete_cancel, "field 'reDeleteCancel'");
        target.reDeleteCancel = finder.castView(view, R.id.rl_delete_cancel, "field 'reDeleteCancel'");
        view = finder.findRequiredView(source, R.id.tv_delete_media, "field 'tvDeleteMedia'");
        target.tvDeleteMedia = finder.castView(view, R.id.tv_delete_media, "field 'tvDeleteMedia'");
    }

    /**
     * Only the field references are cleared; the listeners attached in bind stay on the views and
     * still hold target.
     */
    @Override
    public void unbind(T target) {
        target.back_main = null;
        target.mParent = null;
        target.download_video = null;
        target.delete_pic = null;
        target.selectAll = null;
        target.rlMedia = null;
        target.llPhotoVideo = null;
        target.tvPhoto = null;
        target.tvVideo = null;
        target.selectPhotoView = null;
        target.tvGallerySelect = null;
        target.selectCancel = null;
        target.selectNum = null;
        target.rlCancel = null;
        target.rlDelete = null;
        target.reDeleteCancel = null;
        target.tvDeleteMedia = null;
    }
}
