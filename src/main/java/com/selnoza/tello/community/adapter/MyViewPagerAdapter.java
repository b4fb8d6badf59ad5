/*
 * Pager adapter whose pages are plain View objects. instantiateItem adds the view for a position
 * to the container and returns that same view as the page key, isViewFromObject matches by
 * identity, and destroyItem removes the view again. The page count is the size of pageViews, which
 * starts empty.
 */
package com.selnoza.tello.community.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MyViewPagerAdapter extends PagerAdapter {

    private List<View> pageViews = new ArrayList<View>();

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView(pageViews.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inserted at child index 0, because the pager identifies pages by the returned object,
        // not by child order.
        container.addView(pageViews.get(position), 0);
        return pageViews.get(position);
    }
    @Override
    public int getCount() {
        return  pageViews.size();
    }
}
