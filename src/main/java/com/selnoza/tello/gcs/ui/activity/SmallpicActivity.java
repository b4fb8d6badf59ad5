/*
 * Runs a gallery screen that hosts a photo list and a video list in one container, switching tabs
 * by hiding one fragment and showing or adding the other. The static
 * ScreenConfig.isGalleryBrowsing flag chooses between browsing and select mode; setSelectMode
 * flips it, swaps the toolbar controls and tells the active fragment to enable or disable refresh
 * and selection. The selection maps are shared with the fragments through getters and are emptied
 * on tab switches, select toggles and deletes. Deleting takes two taps: delete_pic opens a confirm
 * panel, and rl_delete hands the selection to the fragment, returns to browsing and reloads.
 */
package com.selnoza.tello.gcs.ui.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selnoza.tello.R;
import com.selnoza.tello.common.config.global.ScreenConfig;
import com.selnoza.tello.common.base.BaseActivity;
import com.selnoza.tello.common.utils.TimeUtils;
import com.selnoza.tello.common.utils.UiUtils;
import com.selnoza.tello.common.utils.ScreenUtils;
import com.selnoza.tello.common.utils.LocaleUtils;
import com.selnoza.tello.community.bean.EventCenter;
import com.selnoza.tello.gcs.ui.fragment.gallery.PictureFragment;
import com.selnoza.tello.gcs.ui.fragment.gallery.VideoFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class SmallpicActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tab indicator that slides between the photo and video labels; switch2Photos and switch2Video
     * animate it.
     */
    @Bind(R.id.select_view)
    View selectPhotoView;
    @Bind(R.id.fl_parent)
    RelativeLayout mParent;
    @Bind(R.id.rl_delete_cancel)
    RelativeLayout reDeleteCancel;
    @Bind(R.id.back_main)
    LinearLayout back_main;
    @Bind(R.id.select_all)
    ImageView selectAll;
    @Bind(R.id.download)
    ImageView download_video;
    @Bind(R.id.delete_pic)
    ImageView delete_pic;
    @Bind(R.id.rl_media)
    RelativeLayout rlMedia;
    @Bind(R.id.rl_photo_video)
    RelativeLayout llPhotoVideo;
    @Bind(R.id.tv_photo)
    TextView tvPhoto;
    @Bind(R.id.tv_video)
    TextView tvVideo;
    @Bind(R.id.tv_gallery_select)
    TextView tvGallerySelect;
    @Bind(R.id.select_cancel)
    TextView selectCancel;
    @Bind(R.id.select_num)
    TextView selectNum;

    @Bind(R.id.rl_cancel)
    RelativeLayout rlCancel;
    @Bind(R.id.rl_delete)
    RelativeLayout rlDelete;
    @Bind(R.id.tv_delete_media)
    TextView tvDeleteMedia;
    /**
     * The picture fragment is created in initFragment and the video fragment on the first switch
     * to the video tab. After that, each is only hidden and shown, so its contents survive tab
     * switches.
     */
    private PictureFragment pictureFragment;
    private VideoFragment videoFragment;
    /**
     * True while the video tab is active; both switch methods write it last, after the fragment
     * calls that read it.
     */
    private boolean isVideo;

    @Override
    protected boolean isEventBusEnabled() {
        return true;

    }

    /**
     * These maps and selectMap are handed to the fragments by reference and are cleared together
     * on tab switches, select toggles and deletes.
     */
    private LinkedHashMap<String, String> selected = new LinkedHashMap<>();
    private LinkedHashMap<String, String> mDownloads = new LinkedHashMap<>();
    private ArrayList<String> fileNames = new ArrayList<>();
    public Map<String, Integer> selectMap = new HashMap<>();
    private boolean isLoad = false;
    private boolean isCanPullToRefresh = false;
    private boolean receivedEvent36 = false;
    private boolean resumePlay = false;
    private boolean isCanSelect = true;
    /**
     * These two flags record which side the indicator sits on, so the slide animation runs only
     * when it actually moves; tapping the active tab again leaves it in place.
     */
    private boolean isSelectVideo = false;
    private boolean isSelectPhoto = true;

    @Override
    protected void handleEvent(EventCenter event) {
        // The event codes here only flip flags or refresh controls; code 239 carries the selection
        // count as its data.
        switch (event.getEventCode()) {
            case 2:
                isCanPullToRefresh = true;
                break;
            case 8:
                isCanPullToRefresh = false;
                break;
            case 239:
                // The data must be a boxed Integer: any other type throws ClassCastException, and
                // null throws NullPointerException on unboxing.
                int num = (int) event.getData();
                updateSelectNum(num);
                break;
            case 3:
                setViewCanClickable(true);
                break;
            case 4:
                setViewCanClickable(true);
                break;
            case 45:
                resumePlay = true;
                break;
            case 36:
                receivedEvent36 = true;

                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocaleUtils.applyLocale(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.small_pic_main);
        hideNavigationBar();
        // Binding must follow setContentView, which inflates the ids the binder looks up, and must
        // precede initClick, which uses the bound fields.
        ButterKnife.bind(this);
        initFragment();
        initClick();
        // These static values are rewritten on every creation and stay set after this activity is
        // gone.
        ScreenConfig.frameHeight = ScreenUtils.getScreenWidth(this);
        ScreenConfig.frameWidth = ScreenUtils.dpToPxTyped(this,1);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flags are reapplied each time focus returns, so the navigation bar is hidden again
        // after another window has been in front.
        if (hasFocus) {
           hideNavigationBar();
        }
    }

    private void hideNavigationBar() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A pending resumePlay flag is dropped on start unless pull-to-refresh is currently
        // allowed, meaning event 2 arrived after any event 8.
        if (resumePlay && !isCanPullToRefresh) {
            resumePlay = false;
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no child view consumed reach here; a down press on empty space hides
        // the cancel and delete buttons, while reDeleteCancel keeps its visibility.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                rlCancel.setVisibility(View.GONE);
                rlDelete.setVisibility(View.GONE);
                break;
        }
        return super.onTouchEvent(event);
    }

    //    /     initialize the event click
    private void initClick() {
        back_main.setOnClickListener(this);
        download_video.setOnClickListener(this);
        delete_pic.setOnClickListener(this);
        selectAll.setOnClickListener(this);
        selectCancel.setOnClickListener(this);
        rlDelete.setOnClickListener(this);
        rlCancel.setOnClickListener(this);
        reDeleteCancel.setOnClickListener(this);
    }

    /**
     * This only changes clickability; setSelectMode manages the visibility of the same buttons
     * separately.
     */
    private void setViewCanClickable(boolean on) {
        download_video.setClickable(on);
        delete_pic.setClickable(on);

    }

    private void initFragment() {
        FragmentManager mFragmentManager = getFragmentManager();

        FragmentTransaction mTransaction = mFragmentManager.beginTransaction();
        pictureFragment = new PictureFragment();
        mTransaction.replace(R.id.fl_parent, pictureFragment);

        // executePendingTransactions runs the replace at once, so pictureFragment is attached
        // before any later call reaches it.
        mTransaction.commit();
        mFragmentManager.executePendingTransactions();
    }

    // hide the fragment
    private void hideFragment(FragmentTransaction transaction) {
        // Hides whichever fragments exist; the caller then shows or adds the target in the same
        // transaction, so only that one is visible after commit.
        if (pictureFragment != null) {
            transaction.hide(pictureFragment);
        }
        if (videoFragment != null) {
            transaction.hide(videoFragment);
        }
    }

    @OnClick(R.id.tv_photo)
    public void switch2Photos() {
        // Forcing the flag to false makes setSelectMode below take its browsing branch, which sets
        // it back to true, so a tab switch always ends in browsing mode.
        if (ScreenConfig.isGalleryBrowsing) {
            ScreenConfig.isGalleryBrowsing = false;
        }
        // The indicator slides from 101 dp back to its layout position; setFillAfter keeps it
        // drawn at the end point, although its layout position itself never changes.
        float position = UiUtils.dpToPx(101);
        TranslateAnimation animation = new TranslateAnimation(position, 0, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(500);
        isSelectPhoto = true;
        // The animation runs only when coming from the video tab; on a repeat tap of the photo tab
        // isSelectVideo is already false.
        if (isSelectVideo) {
            selectPhotoView.startAnimation(animation);
            isSelectVideo = false;
        }

        tvPhoto.setTextColor(getResources().getColor(R.color.White));
        tvVideo.setTextColor(getResources().getColor(R.color.color_FF9B9B9B));
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        hideFragment(ft);
        if (pictureFragment == null) {
            pictureFragment = new PictureFragment();
            ft.add(R.id.fl_parent, pictureFragment);
        } else {

            ft.show(pictureFragment);
        }
        mDownloads.clear();
        selected.clear();
        selectMap.clear();

        // resetToWatchMode and setSelectMode still see the old isVideo, so going from video to
        // photos, cancelSelectionMode, enableRefresh and reloadItems all go to videoFragment, the
        // tab being left.
        resetToWatchMode();
        ft.commit();
        // Running the transaction now ensures a newly added pictureFragment is attached before
        // refreshLocalData; that refresh is skipped while one is already in progress.
        getFragmentManager().executePendingTransactions();
        if (pictureFragment != null && !pictureFragment.isRefreshing()) {
            pictureFragment.refreshLocalData();
        }

        setSelectMode();
        isVideo = false;

    }

    @OnClick(R.id.tv_video)
    public void switch2Video() {
        if (ScreenConfig.isGalleryBrowsing) {
            ScreenConfig.isGalleryBrowsing = false;
        }

        float position = UiUtils.dpToPx(101);
        // This mirrors switch2Photos: the indicator slides from 0 to 101 dp, and only if it was on
        // the photo side.
        TranslateAnimation animation = new TranslateAnimation(0, position, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(500);
        isSelectVideo = true;

        if (isSelectPhoto) {
            selectPhotoView.startAnimation(animation);
            isSelectPhoto = false;
        }
        tvVideo.setTextColor(getResources().getColor(R.color.White));
        tvPhoto.setTextColor(getResources().getColor(R.color.color_FF9B9B9B));
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        hideFragment(ft);
        if (videoFragment == null) {
            videoFragment = new VideoFragment();
            ft.add(R.id.fl_parent, videoFragment);
        } else {

            ft.show(videoFragment);
        }

        mDownloads.clear();
        selected.clear();
        selectMap.clear();
        resetToWatchMode();
        ft.commit();
        // As in switch2Photos, the fragment is attached synchronously before reloadVideoList, and
        // isVideo turns true only after setSelectMode has run against the photo fragment.
        getFragmentManager().executePendingTransactions();
        if (videoFragment != null && !videoFragment.isRefreshing()) {
            videoFragment.reloadVideoList();
        }

        setSelectMode();
        isVideo = true;

    }

    @OnClick(R.id.tv_gallery_select)
    public void setTvGallerySelect() {
        // A tap is ignored entirely while the active fragment is refreshing, before any selection
        // state is touched.
        if (isVideo) {
            if (videoFragment.isRefreshing()) {
                return;
            }
            getmDownloads().clear();
            getSelected().clear();
            selected.clear();
            mDownloads.clear();
            selectMap.clear();
            // setSelectMode toggles: from browsing (flag true) it enters select mode, from select
            // mode it returns to browsing; updateSelectNum(0) then hides the count label.
            setSelectMode();
            if (videoFragment != null) {
                videoFragment.exitEditMode();
                updateSelectNum(0);
            }
        } else {
            if (pictureFragment.isRefreshing()) {
                return;
            }
            getmDownloads().clear();
            getSelected().clear();
            selected.clear();
            mDownloads.clear();
            selectMap.clear();
            setSelectMode();
            if (pictureFragment != null) {
                pictureFragment.resetSelection();
                updateSelectNum(0);
            }
        }

    }

    /**
     * The flag and the toolbar flip together: a true flag enters select mode and a false one
     * returns to browsing.
     */
    private void setSelectMode() {
        if (ScreenConfig.isGalleryBrowsing) {
            ScreenConfig.isGalleryBrowsing = false;
            tvGallerySelect.setVisibility(View.GONE);
            back_main.setVisibility(View.GONE);
            llPhotoVideo.setVisibility(View.GONE);
            selectCancel.setVisibility(View.VISIBLE);
            selectAll.setVisibility(View.VISIBLE);
            delete_pic.setVisibility(View.VISIBLE);
            selectNum.setVisibility(View.VISIBLE);
            // Every entry into select mode resets isCanSelect, so the first select_all tap selects
            // everything.
            isCanSelect = true;
            if (isVideo) {
                videoFragment.loadMoreItems();
                videoFragment.disableRefresh();
            } else {
                pictureFragment.selectAllIfIdle();
                pictureFragment.disableSwipe();
            }

        } else {
            ScreenConfig.isGalleryBrowsing = true;
            selectCancel.setVisibility(View.GONE);
            selectAll.setVisibility(View.GONE);
            delete_pic.setVisibility(View.GONE);
            selectNum.setVisibility(View.GONE);
            selectAll.setVisibility(View.GONE);
            tvGallerySelect.setVisibility(View.VISIBLE);
            back_main.setVisibility(View.VISIBLE);
            llPhotoVideo.setVisibility(View.VISIBLE);
            // The download button is hidden on leaving select mode; entering select mode does not
            // show it.
            download_video.setVisibility(View.GONE);
            if (isVideo) {

                videoFragment.enableRefresh();
                videoFragment.reloadItems();
            } else {

                pictureFragment.deselectAllIfIdle();
                pictureFragment.enableSwipe();

            }


        }

    }


    public void updateSelectNum(int num) {
        // A count of 0 hides the label; otherwise, with 3 photos, it reads the Album_Selected
        // text, then 3, then the Album_SavePicture text, joined by single spaces.
        if (num == 0) {
            selectNum.setVisibility(View.GONE);
        } else {
            selectNum.setVisibility(View.VISIBLE);
            if (isVideo) {
                selectNum.setText(UiUtils.getStringRes(R.string.Album_Selected) + " " + num + " " + UiUtils.getStringRes(R.string.Album_SaveVideo));
            } else {
                selectNum.setText(UiUtils.getStringRes(R.string.Album_Selected) + " " + num + " " + UiUtils.getStringRes(R.string.Album_SavePicture));
            }
        }
    }

    /**
     * This returns the field itself, so a caller that modifies the map changes this activity's
     * selection directly.
     */
    public LinkedHashMap<String, String> getSelected() {
        return selected != null ? selected : null;
    }

    public ArrayList<String> getFileNames() {
        return fileNames != null ? fileNames : null;
    }

    public LinkedHashMap<String, String> getmDownloads() {
        return mDownloads != null ? mDownloads : null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // rl_delete_cancel and rl_cancel both just close the confirmation panel.
            case R.id.rl_delete_cancel:
                reDeleteCancel.setVisibility(View.GONE);
                rlCancel.setVisibility(View.GONE);
                rlDelete.setVisibility(View.GONE);
                break;
            case R.id.rl_cancel:
                reDeleteCancel.setVisibility(View.GONE);
                rlCancel.setVisibility(View.GONE);
                rlDelete.setVisibility(View.GONE);
                break;
            case R.id.rl_delete:
                // selected goes to the fragment before the clears below, which empty that same
                // map; if the fragment is missing, the method returns with nothing cleared.
                if (isVideo) {
                    if (videoFragment == null) return;
                    videoFragment.deleteVideos(selected);
                } else {
                    if (pictureFragment == null) return;
                    pictureFragment.deleteFiles(selected);
                }
                getmDownloads().clear();
                getSelected().clear();
                selected.clear();
                mDownloads.clear();
                selectMap.clear();
                updateSelectNum(0);
                reDeleteCancel.setVisibility(View.GONE);
                rlCancel.setVisibility(View.GONE);
                rlDelete.setVisibility(View.GONE);
                // Forcing false makes setSelectMode take its browsing branch, so a delete always
                // leaves select mode.
                ScreenConfig.isGalleryBrowsing = false;
                setSelectMode();
                EventBus.getDefault().post(new EventCenter(255));
                if (isVideo) {
                    if (videoFragment == null) return;
                    // The reload is skipped if a refresh is already running.
                    if (videoFragment.isRefreshing()) {
                        return;
                    }
                    videoFragment.reloadVideoList();
                } else {
                    if (pictureFragment == null) return;
                    if (pictureFragment.isRefreshing()) return;
                    pictureFragment.refreshLocalData();
                }
                break;
            case R.id.back_main:
                EventBus.getDefault().post(new EventCenter(41));
                finish();
                break;
            case R.id.select_cancel:
                reDeleteCancel.setVisibility(View.GONE);
                rlCancel.setVisibility(View.GONE);
                rlDelete.setVisibility(View.GONE);
                selectAll.setVisibility(View.GONE);
                getmDownloads().clear();
                getSelected().clear();
                // Select mode holds the flag at false, so setTvGallerySelect toggles back to
                // browsing here. If the fragment is refreshing, it instead returns without
                // changing mode.
                setTvGallerySelect();
                if (isVideo) {
                    if (videoFragment == null) return;
                    if (videoFragment.isRefreshing()) {
                        return;
                    }
                    videoFragment.reloadVideoList();
                } else {
                    if (pictureFragment == null) return;
                    if (pictureFragment.isRefreshing()) return;
                    pictureFragment.refreshLocalData();
                }
                break;

            case R.id.delete_pic:
                // The confirmation panel opens only when at least one item is selected;
                // bringToFront raises it in its parent's drawing order so it is not covered.
                if (selected.size() > 0) {
                    reDeleteCancel.setVisibility(View.VISIBLE);
                    rlCancel.setVisibility(View.VISIBLE);
                    rlDelete.setVisibility(View.VISIBLE);
                    reDeleteCancel.bringToFront();
                } else {
                    UiUtils.showToastRes(R.string.delete_info_empty);
                }
                break;
            // isCanSelect alternates per tap; each new select mode starts at select-all.
            case R.id.select_all:
                if (isCanSelect) {
                    if (isVideo) {
                        videoFragment.selectAllItems();
                    } else {
                        pictureFragment.selectAll();
                    }

                    isCanSelect = false;
                } else {
                    if (isVideo) {
                        videoFragment.clearSelectedItems();
                    } else {
                        pictureFragment.deselectAll();
                    }

                    isCanSelect = true;
                }
                break;
        }
    }

    /**
     * This picks the fragment by isVideo at call time; both tab switches call it before they
     * update isVideo.
     */
    private void resetToWatchMode() {
        if (isVideo) {
            videoFragment.cancelSelectionMode();
        } else {
            pictureFragment.clearSelectionState();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bound fields are nulled here, so nothing after this point may touch the bound views.
        ButterKnife.unbind(this);
        TimeUtils.instance = null;
        // Resetting the static flag to true makes the next instance start in browsing mode, where
        // a tap on tv_gallery_select enters select mode.
        ScreenConfig.isGalleryBrowsing = true;
        if (selected != null && selected.size() > 0) {
            for (int i = 0; i < selected.size(); i++) {
                Log.e("TAG", "TTTTTTT=" + selected.get(i));
            }
        }
        EventBus.getDefault().post(new EventCenter(97));
    }
}
