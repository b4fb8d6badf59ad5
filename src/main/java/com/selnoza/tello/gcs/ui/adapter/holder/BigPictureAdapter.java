/*
 * Shows a list of picture strings as full-size items in a RecyclerView and marks one of them as
 * selected. onCreateViewHolder passes to createItemView, which inflates the item layout and wraps
 * it in the nested ViewHolder. onBindViewHolder passes to bindItem, which loads the picture,
 * stores its string as the view tag and installs a click handler. The selected index lives in
 * selectedPosition, which setSelectedPosition or a tap can change; both redraw every item so that
 * only one overlay stays visible.
 */
package com.selnoza.tello.gcs.ui.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.selnoza.tello.R;
import com.selnoza.tello.common.widgets.glideview.NetworkImageView;

import java.util.List;

public class BigPictureAdapter extends RecyclerView.Adapter {
    private OnItemClickListener itemClickListener;
    private Context context;
    private List<String> pictures;
    /**
     * Index whose overlay is shown; starts equal to the constructor's initialPosition.
     */
    private int selectedPosition;
    private int initialPosition;

    public BigPictureAdapter(List<String> pictures, Context context, int initialPosition) {
        this.pictures = pictures;
        this.context = context;
        this.initialPosition = initialPosition;
        this.selectedPosition = initialPosition;
    }

    public ViewHolder createItemView(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.scroll_picture_item, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * Callers use this to move the highlight from outside, for example when a pager scrolls to
     * another picture.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void bindItem(final ViewHolder holder, final int position) {
        holder.pictureView.loadImage(pictures.get(position));
        // The tag carries the picture string so the click handler can hand it to the listener
        // without reading the list again.
        holder.itemView.setTag(pictures.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's layout position at click time instead of the bound position,
                // so the index matches where the item sits when it is tapped.
                selectedPosition = holder.getLayoutPosition();
                // A full refresh is needed because the old selected item must hide its overlay and
                // the new one must show it.
                notifyDataSetChanged();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(
                        holder.itemView,
                        (String) holder.itemView.getTag(),
                        selectedPosition);
                }
            }
        });

        // With selectedPosition 2, only the item at index 2 shows rl_select; every other item uses
        // GONE, so the overlay takes no space.
        if (position == selectedPosition) {
            holder.selectView.setVisibility(View.VISIBLE);
        } else {
            holder.selectView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so an id does not follow a picture if the list is
        // reordered.
        return position;
    }

    @Override
    public int getItemCount() {
        // pictures must not be null; an empty list shows no items.
        return pictures.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        NetworkImageView pictureView;
        RelativeLayout selectView;

        public ViewHolder(View itemView) {
            super(itemView);
            pictureView = (NetworkImageView) itemView.findViewById(R.id.iv_scroll_picture);
            selectView = (RelativeLayout) itemView.findViewById(R.id.rl_select);
        }
    }

    /**
     * Receives the tapped view, its picture string and the new selected index.
     */
    public interface OnItemClickListener {
        public void onItemClick(View view, String data, int position);
    }
}
