/*
 * Shows a five-page image guide inside a MoreSettingActivity, with a row of dot indicators and a
 * back image that asks the host to hide the guide. onCreateView inflates the layout and binds the
 * views, then calls setupGuide. setupGuide picks locale-specific images, builds one page view and
 * one dot for each, sets the pager adapter and installs a touch handler that turns swipes and taps
 * into page changes. The fragment is also the pager's page-change listener and redraws the dots on
 * each selection. The views bound in onCreateView must exist before setupGuide runs.
 */
package com.selnoza.tello.community.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selnoza.tello.R;
import com.selnoza.tello.common.utils.AppUtils;
import com.selnoza.tello.common.utils.DensityUtils;
import com.selnoza.tello.gcs.ui.activity.MoreSettingActivity;

import java.util.ArrayList;
import java.util.List;

public class New_Guide_Fragment extends Fragment implements ViewPager.OnPageChangeListener{


    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private List<ImageView> pageImages;
    private int[] guideImages;
    private ImageView backImage;
    /**
     * Holds the x positions of the last finger-down and finger-up on the pager; the touch handler
     * compares them to tell a swipe's direction from a tap.
     */
    private float downX, upX;
    /**
     * Holds the display width in pixels; its integer half splits taps into a back half and a
     * forward half.
     */
    private int screenWidth;
    private boolean isLastPage = false;
    private boolean isDragging = false,
            swipeEnabled = true;

    public New_Guide_Fragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_guide_layout, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.vp_guide);
        backImage = (ImageView)view.findViewById(R.id.img_back);
        viewPager.setOnPageChangeListener(this);

        // The host must be a MoreSettingActivity, or this cast throws ClassCastException when the
        // back image is tapped.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MoreSettingActivity) getActivity()).hideNewGuide();
            }
        });
        indicatorLayout = (LinearLayout) view.findViewById(R.id.ll_indicator);
        // setupGuide adds dots to indicatorLayout and the adapter to viewPager, so both must
        // already be found.
        setupGuide();
        // Only the touch handler reads screenWidth, so setting it here, before any touch can
        // arrive, is enough.
        screenWidth = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();

        return view;
    }

    private void setupGuide() {
        // Both branches give five images, so there are always five pages and five dots.
        if (AppUtils.isChineseLocale()) {
            guideImages = new int[]{R.mipmap.zh_new_guide1, R.mipmap.zh_new_guide2, R.mipmap.zh_new_guide3, R.mipmap.zh_new_guide4, R.mipmap.zh_new_guide5};
        } else {
            guideImages = new int[]{R.mipmap.new_guide1, R.mipmap.new_guide2, R.mipmap.new_guide3, R.mipmap.new_guide4, R.mipmap.new_guide5};
        }
        pageImages = new ArrayList<>();
        // Each pass adds one page view and one dot, so pageImages and the dot row stay the same
        // length as guideImages.
        for (int i = 0; i < guideImages.length; i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setBackgroundResource(guideImages[i]);
            pageImages.add(imageView);

            ImageView pointView = new ImageView(getActivity());
            pointView.setImageResource(R.drawable.shape_round_rect_white);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dpToPx(getActivity(), 8), DensityUtils.dpToPx(getActivity(), 8));
            // Dot 0 starts as the selected one: red, 10dp, with no left margin. Later dots are
            // white, 8dp, with a 10dp left margin. onPageSelected redraws the row for the other
            // pages.
            if (i > 0) {
                params.leftMargin = DensityUtils.dpToPx(getActivity(), 10);
            } else {
                params = new LinearLayout.LayoutParams(DensityUtils.dpToPx(getActivity(), 10), DensityUtils.dpToPx(getActivity(), 10));
                pointView.setImageResource(R.drawable.shape_round_rect_red);
            }
            indicatorLayout.addView(pointView, params);
        }
        GuidePagerAdapter adapter = new GuidePagerAdapter(pageImages);
        viewPager.setAdapter(adapter);

        // Swipes or taps on the left/right half of the screen move to the previous/next page
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        upX = event.getX();
                        // On a middle page, a leftward swipe (upX < downX) goes forward and a
                        // rightward swipe goes back. A tap with no movement uses the half of the
                        // screen it hit: with screenWidth 1080 the split is 540, so a tap at x 600
                        // goes forward and one at x 300 goes back.
                        if (viewPager.getCurrentItem() > 0 && viewPager.getCurrentItem() < guideImages.length - 1) {
                            if (upX - downX < 0) {
                                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                            } else if (upX - downX > 0) {
                                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                            } else {
                                if (downX >= (screenWidth / 2)) {
                                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                                } else {
                                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                                }
                            }
                        } else if (viewPager.getCurrentItem() == 0) {
                            // On the first page only forward moves are acted on: a leftward swipe,
                            // or a tap on the right half. Anything else is ignored.
                            if (upX - downX < 0) {
                                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                            } else if (upX == downX && downX >= (screenWidth / 2)) {
                                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                            }
                        } else if (viewPager.getCurrentItem() == guideImages.length - 1) {
                            // On the last page only backward moves are acted on, mirroring the
                            // first-page case.
                            if (upX - downX > 0) {
                                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                            } else if (upX == downX && downX < (screenWidth / 2)) {
                                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the ViewPager still does its own
                // drag handling alongside these setCurrentItem calls.
                return false;
            }
        });

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The dots are rebuilt from scratch on each selection rather than updated in place.
        indicatorLayout.removeAllViews();
        for (int i = 0; i < guideImages.length; i++) {
            ImageView pointView = new ImageView(getActivity());
            pointView.setImageResource(R.drawable.shape_round_rect_white);
            LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(getActivity(), 8), DensityUtils.dpToPx(getActivity(), 8));
            if (i > 0) {
                parentParams.leftMargin = DensityUtils.dpToPx(getActivity(), 10);
            }

            LinearLayout.LayoutParams params;
            // Only the dot at position is red and 10dp, and every dot here, dot 0 included, gets a
            // 10dp left margin. For position 2 of five, dots 0, 1, 3 and 4 are white at 8dp and
            // dot 2 is red at 10dp.
            if (i == position) {
                pointView.setImageResource(R.drawable.shape_round_rect_red);
                params = new LinearLayout.LayoutParams(DensityUtils.dpToPx(getActivity(), 10), DensityUtils.dpToPx(getActivity(), 10));
                params.leftMargin = DensityUtils.dpToPx(getActivity(), 10);
            } else {
                params = new LinearLayout.LayoutParams(DensityUtils.dpToPx(getActivity(), 8), DensityUtils.dpToPx(getActivity(), 8));
                params.leftMargin = DensityUtils.dpToPx(getActivity(), 10);
            }
            indicatorLayout.addView(pointView, params);
        }
        this.isLastPage = position == guideImages.length - 1;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // State 1 is ViewPager.SCROLL_STATE_DRAGGING; idle and settling both clear the flag.
        if (state == 1) {
            isDragging = true;
        } else {
            isDragging = false;
        }
    }

    /**
     * Serves the prebuilt ImageViews in pageImages instead of creating pages on demand, so a page
     * swiped away and back is the same view object.
     */
    class GuidePagerAdapter extends PagerAdapter {

        private List<ImageView> pages;

        public GuidePagerAdapter(List<ImageView> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity check
            // matches key to view.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // destroyItem must have detached the cached view before it is added again, since a
            // view can only have one parent.
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }
    }
}
