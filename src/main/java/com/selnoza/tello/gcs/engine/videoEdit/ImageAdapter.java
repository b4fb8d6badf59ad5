package com.selnoza.tello.gcs.engine.videoEdit;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selnoza.tello.R;
import com.selnoza.tello.common.utils.ScreenUtils;

import java.util.List;

/**
 * Shows TimedEntry thumbnails in a strip; disabled entries show only the placeholder. The
 * constructor assigns items, context and inflater, none of which is null-checked.
 */
class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private List<TimedEntry> items;
    private Context context;
    private LayoutInflater inflater;

    ImageAdapter(Context context, List<TimedEntry> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Called when RecyclerView needs a new {@link ViewHolder} of the given type to represent
     * an item.
     * <p>
     * This new ViewHolder should be constructed with a new View that can represent the items
     * of the given type. You can either create a new View manually or inflate it from an XML
     * layout file.
     * <p>
     * The new ViewHolder will be used to display items of the adapter using
     * 显示item
     * {@link #onBindViewHolder(ViewHolder, int, List)}. Since it will be re-used to display
     * different items in the data set, it is a good idea to cache references to sub views of
     * the View to avoid unnecessary {@link View#findViewById(int)} calls.
     *
     * @param parent   The ViewGroup into which the new View will be added after it is bound to
     *                 an adapter position.
     * @param viewType The view type of the new View.
     * @return A new ViewHolder that holds a View of the given view type.
     * @see #getItemViewType(int)
     * @see #onBindViewHolder(ViewHolder, int)
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.rv_video_cutting_setview_item, parent, false);

        ViewHolder holder = new ViewHolder(itemView);
        holder.imageView = (ImageView) itemView.findViewById(R.id.iv_rv_fragment_item);
        // 一屏显示10个item,计算每个item的宽度

        float width = (ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPxTyped(context, 40) * 2) / 10F;
        // Adding 1 before truncating keeps (int)width above the exact share, so ten items always
        // cover the available width.
        width = width + 1;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                (int) (width), ViewGroup.LayoutParams.MATCH_PARENT);
        holder.imageView.setLayoutParams(layoutParams);
        return holder;
    }

    /**
     * Called by RecyclerView to display the data at the specified position. This method
     * 绑定显示数据
     * should update the contents of the {@link ViewHolder#itemView} to reflect the item at
     * the given position.
     * <p>
     * <p>
     * Note that unlike {@link ListView}, RecyclerView will not call this method
     * again if the position of the item changes in the data set unless the item itself is
     * invalidated or the new position cannot be determined. For this reason, you should only
     * use the <code>position</code> parameter while acquiring the related data item inside
     * this method and should not keep a copy of it.
     *
     * @param holder   The ViewHolder which should be updated to represent the contents of the
     *                 item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    @Override

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // getName() is passed to Glide as the load source. Disabled entries load the placeholder
        // explicitly, so a recycled view never keeps a previous thumbnail.
        if (items.get(position).isEnabled()) {
            Glide.with(context).load(items.get(position).getName())
                    .placeholder(R.mipmap.media_placeholder)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(((ViewHolder) holder).imageView);
        } else {
            Glide.with(context).load(R.mipmap.media_placeholder)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(((ViewHolder) holder).imageView);
        }
    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * @return The total number of items in this adapter.
     */
    @Override
    public int getItemCount() {
        // items must be non-null.
        return items.size();
    }
}
