/*
 * Holds the views of one gallery item, looked up once by id when the holder is built, so a binder
 * can set them without searching again. Any lookup returns null when the inflated layout lacks
 * that id. Only the image and the progress clock are checked for null before they are configured,
 * so callers must check the other fields themselves. The Handler comes from the creator and is
 * only stored here.
 */
package com.selnoza.tello.gcs.ui.adapter.holder;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnoza.tello.R;
import com.selnoza.tello.common.widgets.glideview.NetworkImageView;
import com.selnoza.tello.gcs.ui.widgets.ClockView;

public class CountItemViewHolder extends RecyclerView.ViewHolder {
    public NetworkImageView galleryImage;
    public ImageView playImage;
    public RelativeLayout selectLayout;
    public ClockView loadProgress;
    public ImageView playbackSelector;
    public ImageView playbackSelect;
    public TextView durationText;
    public TextView titleText;
    public TextView selectInfo;
    /**
     * Passed in by whoever creates the holder; nothing in this class posts to it.
     */
    public Handler handler;

    public CountItemViewHolder(View itemView, Handler handler) {
        super(itemView);
        this.handler = handler;
        this.galleryImage = (NetworkImageView) itemView.findViewById(R.id.gallery_image);
        // The null check lets layouts without a gallery_image view reuse this holder.
        if (this.galleryImage != null) {
            // FIT_XY stretches the image to fill the view, and the placeholder shows until a load
            // replaces it.
            this.galleryImage.setScaleType(ImageView.ScaleType.FIT_XY);
            this.galleryImage.setPlaceholder(R.mipmap.image_placholder);
        }

        this.playImage = (ImageView) itemView.findViewById(R.id.image_play);
        this.selectLayout = (RelativeLayout) itemView.findViewById(R.id.select_pic);
        this.playbackSelector = (ImageView) itemView.findViewById(R.id.iv_playback_selector);
        this.playbackSelect = (ImageView) itemView.findViewById(R.id.iv_playback_select);

        this.loadProgress = (ClockView) itemView.findViewById(R.id.gallery_load_progress);
        if (this.loadProgress != null) {
            // Background alpha of 0.8 keeps the thumbnail partly visible behind the progress
            // clock.
            this.loadProgress.setBackGroundAlpha(0.8f);
        }
        this.durationText = (TextView) itemView.findViewById(R.id.tv_mp4_duration);
        this.titleText = (TextView) itemView.findViewById(R.id.title);
        this.selectInfo = (TextView) itemView.findViewById(R.id.select_info);

    }
}
