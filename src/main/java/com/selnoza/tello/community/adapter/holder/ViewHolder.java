/*
 * Row holder for list adapters that inflates a layout once, stores itself as the root view's tag
 * and caches child views by id. obtain either builds a new holder or recovers the one tagged on a
 * recycled convertView and updates its position, so findView lookups survive row recycling.
 */
package com.selnoza.tello.community.adapter.holder;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ViewHolder {

    private int position;

    private final SparseArray<View> views;

    private View itemView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.position = position;
        this.views = new SparseArray<>();
        this.itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // obtain reads this tag back to reuse the holder when the view is recycled.
        itemView.setTag(this);
    }

    public static ViewHolder obtain(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder(context, parent, layoutId, position);
        } else {
            // Assumes the recycled convertView was created here, since only those views carry a
            // ViewHolder tag.
            holder = (ViewHolder)convertView.getTag();
            holder.position = position;
        }
        return holder;
    }

    public View getItemView() {
        return itemView;
    }

    public <T extends View> T findView(int viewId) {
        // The first lookup for an id walks the hierarchy with findViewById, and later lookups hit
        // the SparseArray.
        View view = (View) this.views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            this.views.put(viewId, view);
        }
        // Unchecked cast: the caller's target type must match the real view class, or a
        // ClassCastException is thrown at the assignment.
        return (T) view;
    }

    /**
     * Returns this so calls can be chained.
     */
    public ViewHolder setText2(int viewId, String text) {
        TextView view = findView(viewId);
        view.setText(text);
        return this;
    }

}
