/*
 * Grid adapter for the media items of one album that keeps a single selected cell and announces
 * each selection on the default EventBus as a MediaEvent. The event carries the album type, item
 * path and position. bindItem makes each cell square, loads the thumbnail, and shows the selection
 * mark only on the selected position; for video albums it also shows the play overlay and
 * duration. Tapping the image or play overlay of an unselected cell moves the selection, posts the
 * event and calls notifyDataSetChanged, so every visible cell rebinds with the new mark.
 */
package com.selnoza.tello.community.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selnoza.tello.R;
import com.selnoza.tello.common.widgets.glideview.NetworkImageView;
import com.selnoza.tello.community.adapter.holder.ViewHolder;
import com.selnoza.tello.community.bean.AlbumModel;
import com.selnoza.tello.community.bean.MediaEvent;
import com.selnoza.tello.community.bean.MediaModel;

import me.lxw.dtl.util.ViewHelper;

import org.greenrobot.eventbus.EventBus;

public class MediaGridAdapter extends BaseListAdapter<MediaModel> {

    /**
     * Starts at 0, so the first item is selected before any tap.
     */
    private int selectedPosition;
    /**
     * Makes the initial selection announce itself only the first time the selected position is
     * bound, not on every rebind.
     */
    private boolean firstBind = true;
    private AlbumModel album;

    public MediaGridAdapter(Context context, AlbumModel album, int layoutRes) {
        // The adapter reads the album's current list object directly, so a later setData on the
        // album swaps in a list this adapter does not see.
        super(context, album.getData(), layoutRes);
        this.album = album;
    }

    @Override
    public void bindItem(ViewHolder holder, final MediaModel item, final int position) {

        // 动态设置 视图的宽和高
        FrameLayout frameLayout = (FrameLayout) holder.findView(R.id.fl_item_parent);
        ViewGroup.LayoutParams params = frameLayout.getLayoutParams();
        // Height copies the width, so each cell stays square whatever value scale returns.
        params.width = ViewHelper.scale(269);
        params.height= params.width;
        frameLayout.setLayoutParams(params);

        NetworkImageView imageView = (NetworkImageView) holder.findView(R.id.image_grid_item);
        imageView.setPlaceholder(R.mipmap.grid_default);

        // Example: with selectedPosition 0, the first bind of position 0 posts the event and
        // clears firstBind, and later rebinds of position 0 only show the mark.
        if(selectedPosition == position){
            if (firstBind){
                firstBind = false;
                EventBus.getDefault().post(new MediaEvent(album.getType(), item.getPath(), position));
            }
            holder.findView(R.id.image_select).setVisibility(View.VISIBLE);
        } else {
            holder.findView(R.id.image_select).setVisibility(View.GONE);
        }

        imageView.loadImage(item.getPath());

        if (album.isVideo()) {
            holder.findView(R.id.ll_item_play).setVisibility(View.VISIBLE);
            holder.findView(R.id.video_time).setVisibility(View.VISIBLE);
            ((TextView) holder.findView(R.id.video_time)).setText(item.getTime());
        } else {
            holder.findView(R.id.ll_item_play).setVisibility(View.GONE);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the cell that is already selected does nothing, so there is no
                // duplicate event and no redraw.
                if(selectedPosition != position){
                    selectedPosition = position;
                    EventBus.getDefault().post(new MediaEvent(album.getType(), item.getPath(), position));
                    notifyDataSetChanged();
                }
            }
        });

        View playView = holder.findView(R.id.ll_item_play);
        playView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(selectedPosition != position){
                    selectedPosition = position;
                    EventBus.getDefault().post(new MediaEvent(album.getType(), item.getPath(), position));
                    notifyDataSetChanged();
                }
            }
        });
    }
}
