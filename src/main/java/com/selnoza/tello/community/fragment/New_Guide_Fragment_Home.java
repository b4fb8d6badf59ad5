/*
 * Shows a five-page image guide over a TelloCameraActivity, with dot indicators and a skip button
 * that gives way to a done button on the last page; both buttons close the guide through the
 * host's hideGuideFragment. onCreateView binds the views and calls setupGuide. setupGuide builds
 * the locale-specific pages and dots, sets the adapter, adds a listener that swaps skip and done,
 * and installs a touch handler that maps swipes and taps to page moves. The fragment's own page
 * listener redraws the dots and tracks whether the last page is selected and whether a drag is
 * under way. With those two flags it closes the guide when the user drags on the last page.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selnoza.tello.R;
import com.selnoza.tello.common.utils.AppUtils;
import com.selnoza.tello.common.utils.DensityUtils;
import com.selnoza.tello.gcs.ui.activity.TelloCameraActivity;

import java.util.ArrayList;
import java.util.List;

public class New_Guide_Fragment_Home extends Fragment implements ViewPager.OnPageChangeListener{

    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private Button skipButton,doneButton;
    private List<ImageView> pageImages;
    private int[] guideImages;
    /**
     * Holds the x positions of the last finger-down and finger-up on the pager; the touch handler
     * compares them to tell a swipe's direction from a tap.
     */
    private float downX, upX;
    private int screenWidth;
    private boolean isLastPage = false;
    /**
     * isDragging mirrors the pager's drag state. canFinish lets the drag check in onPageScrolled
     * call finishGuide at most once, because nothing sets it back to true.
     */
    private boolean isDragging = false,
            canFinish = true;

    public New_Guide_Fragment_Home() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_guide_home_layout, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.vp_guide);
        skipButton = (Button)view.findViewById(R.id.btn_skip);
        doneButton = (Button)view.findViewById(R.id.btn_done);

        // Skip and done both close the guide the same way. The host must be a TelloCameraActivity,
        // or the cast throws ClassCastException.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TelloCameraActivity)getActivity()).hideGuideFragment();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TelloCameraActivity)getActivity()).hideGuideFragment();
            }
        });

        // Both this fragment and the listener added in setupGuide receive page events. This one
        // handles the dots and the finish-on-drag check.
        viewPager.setOnPageChangeListener(this);
        indicatorLayout = (LinearLayout) view.findViewById(R.id.ll_indicator);

        // setupGuide needs viewPager, the buttons and indicatorLayout already bound.
        setupGuide();

        screenWidth = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();

        return view;
    }

    private void setupGuide() {
        // Both branches give five images, so there are always five pages and five dots.
        if (AppUtils.isChineseLocale()){
            guideImages = new int[]{R.mipmap.zh_new_guide1,R.mipmap.zh_new_guide2, R.mipmap.zh_new_guide3,R.mipmap.zh_new_guide4,R.mipmap.zh_new_guide5};
        } else {
            guideImages = new int[]{R.mipmap.new_guide1,R.mipmap.new_guide2, R.mipmap.new_guide3,R.mipmap.new_guide4,R.mipmap.new_guide5};
        }

        pageImages = new ArrayList<>();
        for (int i = 0; i < guideImages.length; i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setBackgroundResource(guideImages[i]);
            pageImages.add(imageView);

            ImageView pointView = new ImageView(getActivity());
            pointView.setImageResource(R.drawable.shape_round_rect_white);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dpToPx(getActivity(), 8), DensityUtils.dpToPx(getActivity(), 8));
            // Dot 0 starts selected: red, 10dp, with no left margin. Later dots are white, 8dp,
            // with a 10dp left margin.
            if (i > 0){
                params.leftMargin = DensityUtils.dpToPx(getActivity(), 10);
            } else {
                params = new LinearLayout.LayoutParams(DensityUtils.dpToPx(getActivity(), 10), DensityUtils.dpToPx(getActivity(),10));
                pointView.setImageResource(R.drawable.shape_round_rect_red);
            }
            indicatorLayout.addView(pointView, params);
        }
        GuidePagerAdapter adapter = new GuidePagerAdapter(pageImages);
        viewPager.setAdapter(adapter);

        // Show the done button on the last page, the skip button elsewhere
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the page at the pager's left edge, so done shows while the last page
                // fills the view. Once a drag back toward the fourth page begins, position drops
                // to that page and skip returns.
                if (position == guideImages.length - 1) {
                    skipButton.setVisibility(View.GONE);
                    doneButton.setVisibility(View.VISIBLE);
                } else {
                    doneButton.setVisibility(View.GONE);
                    skipButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Swipes or taps on the left/right half of the screen move to the previous/next page
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        upX = event.getX();
                        // On a middle page, a leftward swipe goes forward and a rightward swipe
                        // goes back. A tap with no movement uses the half it hit: with screenWidth
                        // 1080 the split is 540, so x 600 goes forward and x 300 goes back.
                        if (viewPager.getCurrentItem() > 0 && viewPager.getCurrentItem() < guideImages.length - 1){
                            if (upX - downX < 0){
                                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                            } else if (upX - downX > 0) {
                                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                            } else {
                                if (downX >= (screenWidth/2)){
                                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                                } else {
                                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                                }
                            }
                        } else if (viewPager.getCurrentItem() == 0) {
                            // On the first page only a leftward swipe or a right-half tap moves;
                            // other releases are ignored.
                            if (upX - downX < 0){
                                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                            } else if (upX == downX && downX >= (screenWidth/2)) {
                                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                            }
                        } else if (viewPager.getCurrentItem() == guideImages.length - 1) {
                            // On the last page, a rightward swipe or a left-half tap goes back. A
                            // right-half tap or a leftward swipe closes the guide: with
                            // screenWidth 1080, a tap at x 800 finishes.
                            if (upX - downX > 0) {
                                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                            } else if (upX == downX && downX < (screenWidth/2)) {
                                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                            } else if (upX == downX && downX >= (screenWidth/2)) {
                                finishGuide();
                            } else {
                                finishGuide();
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the ViewPager still runs its own
                // drag handling alongside these calls.
                return false;
            }
        });

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Dragging on the last page closes the guide once
        if (isLastPage && isDragging && positionOffsetPixels == 0 && canFinish){
            canFinish = false;
            finishGuide();
        }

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
            // Only the dot at position is red and 10dp, and every dot gets a 10dp left margin. For
            // position 4 of five, dots 0 to 3 are white at 8dp and dot 4 is red at 10dp.
            if (i == position){
                pointView.setImageResource(R.drawable.shape_round_rect_red);
                params = new LinearLayout.LayoutParams(DensityUtils.dpToPx(getActivity(),10), DensityUtils.dpToPx(getActivity(),10));
                params.leftMargin = DensityUtils.dpToPx(getActivity(), 10);
            } else {
                params = new LinearLayout.LayoutParams(DensityUtils.dpToPx(getActivity(), 8), DensityUtils.dpToPx(getActivity(), 8));
                params.leftMargin = DensityUtils.dpToPx(getActivity(), 10);
            }
            indicatorLayout.addView(pointView, params);
        }
        // onPageScrolled reads this flag to decide whether a drag may close the guide.
        this.isLastPage = position == guideImages.length - 1;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // State 1 is ViewPager.SCROLL_STATE_DRAGGING; idle and settling both clear the flag.
        if (state == 1){
            isDragging = true;
        }else{
            isDragging = false;
        }
    }

    /**
     * Serves the prebuilt ImageViews in pageImages, so a page swiped away and back is the same
     * view object.
     */
    class GuidePagerAdapter extends PagerAdapter{

        private List<ImageView> pages;

        public GuidePagerAdapter(List<ImageView> pages){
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

    /**
     * Shared by the touch handler's last-page cases and the drag check in onPageScrolled. It needs
     * the host to be a TelloCameraActivity.
     */
    private void finishGuide() {
        ((TelloCameraActivity)getActivity()).hideGuideFragment();
    }
}
