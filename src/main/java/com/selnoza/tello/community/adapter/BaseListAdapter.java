/*
 * Generic list adapter that serves items from a list the caller owns and leaves only the per-row
 * binding to subclasses. getView gets a ViewHolder, either new or recycled from convertView,
 * passes it with the item at that position to bindItem, then returns the holder's root view.
 */
package com.selnoza.tello.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnoza.tello.community.adapter.holder.ViewHolder;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    /**
     * Layout that ViewHolder.obtain inflates for each new row.
     */
    protected final int layoutRes;

    protected Context context;

    protected LayoutInflater inflater;

    /**
     * Kept by reference, not copied, so the row count and contents follow the list as it stands at
     * each call.
     */
    protected List<T> items;

    public BaseListAdapter(Context context, List<T> items, int layoutRes) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.items = items;
        this.layoutRes = layoutRes;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so they change when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = createHolder(position, convertView, parent);
        bindItem(holder, getItem(position), position);
        return holder.getItemView();
    }

    private ViewHolder createHolder(int position, View convertView, ViewGroup parent) {
        return ViewHolder.obtain(context, convertView, parent, layoutRes, position);
    }

    public abstract void bindItem(ViewHolder holder, T itemData, int position);
}
