/*
 * Shows the locally stored .jpg photos as a four-column grid with pull-to-refresh, an empty-state
 * view and multi-select actions forwarded to ImageListAdapter. A reload clears the parallel lists.
 * A pooled worker then scans the photo storage directory, deletes non-.jpg entries, sorts the
 * files and fills the path, time and size lists. It posts codes 300, 400 and 500 to uiHandler,
 * which builds or updates the adapter on the main thread. The refreshing flag keeps one load in
 * flight, refreshPending queues a reload for the next refreshLocalData call, and destroyed stops
 * the worker once the view is torn down. Scroll position lives in static fields, so it survives
 * the fragment's view being rebuilt.
 */
package com.selnoza.tello.gcs.ui.fragment.gallery;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.selnoza.tello.R;
import com.selnoza.tello.common.config.global.ScreenConfig;
import com.selnoza.tello.common.stats.PageStats;
import com.selnoza.tello.common.utils.ActivityUtils;
import com.selnoza.tello.common.utils.DensityUtils;
import com.selnoza.tello.common.utils.FileDateComparator;
import com.selnoza.tello.common.utils.FileUtils;
import com.selnoza.tello.common.utils.LogUtils;
import com.selnoza.tello.common.utils.PathListHolder;
import com.selnoza.tello.common.utils.TimeUtils;
import com.selnoza.tello.common.utils.UiUtils;
import com.selnoza.tello.community.bean.EventCenter;
import com.selnoza.tello.gcs.core.task.ThreadPoolManager;
import com.selnoza.tello.gcs.ui.activity.HandlePicActivity;
import com.selnoza.tello.gcs.ui.activity.SmallpicActivity;
import com.selnoza.tello.gcs.ui.adapter.ImageListAdapter;
import com.selnoza.tello.gcs.ui.adapter.holder.CountItemViewHolder;
import com.selnoza.tello.gcs.ui.widgets.GridSpacingItemDecoration;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PictureFragment extends Fragment {
    /**
     * Bound by ButterKnife in onCreateView and nulled in onDestroyView, so code that can run after
     * the view is gone checks it for null.
     */
    @Bind(R.id.swipe_container)
    SwipeRefreshLayout mSwipeLayout;
    private ImageListAdapter imageAdapter;
    /**
     * Passed to the adapter on creation and on every setData call, so the adapter and the fragment
     * share this one selection map.
     */
    public Map<String, Integer> selectedIndexMap = new HashMap<String, Integer>();
    /**
     * The four lists below are parallel: entry i of each describes the same photo. The worker
     * thread fills them and they are then handed to the adapter.
     */
    private ArrayList<String> thumbnailPaths = new ArrayList<>();//本地缓存的图片路径
    private ArrayList<String> imagePaths = new ArrayList<>();//大图路径
    private ArrayList<String> modifiedTimes = new ArrayList<>();//获取时间
    private ArrayList<String> fileSizes = new ArrayList<>();//文件大小
    private Map<String, String> thumbnailCache = new HashMap<>();
    private Map<String, String> nameMap = new HashMap<>();
    private Map<String, String> timeMap = new HashMap<>();
    private Map<String, String> sizeMap = new HashMap<String, String>();
    private View rootView;
    private SmallpicActivity smallPicActivity;

    @Bind(R.id.ll_empty)
    LinearLayout llEmpty;
    @Bind(R.id.tv_empty)
    TextView tvEmpty;
    private GridLayoutManager gridLayoutManager;
    private RecyclerView recyclerView;
    /**
     * Static, so the position recorded by ScrollPositionTracker outlives this fragment instance
     * and is reused when the grid is rebuilt.
     */
    private static int lastScrollPosition = 0;
    private static int lastScrollOffset = 0;
    /**
     * Set to the tapped item's position on click and used by restoreScrollPosition when
     * lastScrollPosition equals 1; reset to 0 after each restore.
     */
    private int pendingScrollPosition = 0; // 将要滚动的位置

    /**
     * Checked by the worker thread between files, so a scan started before onDestroyView stops
     * instead of filling lists and posting results.
     */
    private boolean destroyed = false;  //判断界面是否销毁

    public boolean localFilesFound = false;
    public boolean refreshing = false;  //刷新状态
    /**
     * Set by pull-to-refresh or by event code 0x0000ff; read and cleared by the second block of
     * refreshLocalData.
     */
    public boolean refreshPending = false;  //等待刷新状态
    /**
     * Makes the first refreshLocalData call load even without a queued request; cleared at the end
     * of that call.
     */
    public boolean firstLoad = true;     //第一次加载


    /**
     * 接收本机的Message
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventCenter eventCenter) {
        // A null llEmpty means the view is unbound, so every event arriving then is ignored,
        // including the reload request.
        if (eventCenter == null || llEmpty == null) {
            return;
        }
        switch (eventCenter.getEventCode()) {
            case 0x000003:
                if (llEmpty != null) {
                    llEmpty.setVisibility(View.GONE);
                }
                break;
            case 0x000004:
                if (llEmpty != null) {
                    llEmpty.setVisibility(View.GONE);
                }
                break;
            case 0x000005:
                if (llEmpty != null) {
                    llEmpty.setVisibility(View.VISIBLE);
                }
                break;
            // Only queues a reload; nothing is rescanned until refreshLocalData next runs, for
            // instance from onResume.
            case 0x0000ff:
                refreshPending = true;
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.log("TAG", "Picture-onResume()");
        // Runs on every resume; after the first load it reloads only if refreshPending was set in
        // the meantime.
        refreshLocalData();
        PageStats.onPageStart(getClass().getSimpleName());
        ActivityUtils.onActivityResumed(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        PageStats.onPageEnd(getClass().getSimpleName());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.small_pic_gallery, null);
        ButterKnife.bind(this, rootView);
        destroyed = false;
        // Pairs with the unregister call in onDestroyView, so each created view registers exactly
        // once.
        EventBus.getDefault().register(this);
        initSwipeRefresh2();
        setupRecyclerView(rootView);
        // The cast requires the host to be SmallpicActivity; refreshLocalData and openHandlePic
        // use this reference.
        smallPicActivity = (SmallpicActivity) getActivity();
        return rootView;
    }

    private void setupRecyclerView(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_fragment_photo_gallery);
        // Four columns, vertical, not reversed; the spacing decoration below uses the same column
        // count so the gaps line up.
        gridLayoutManager = new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL,
                false);
        int spacingInPixels = DensityUtils.dpToPx(getActivity(), 9.0F);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(4, spacingInPixels, false));
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new PictureFragment.ScrollPositionTracker(gridLayoutManager));//监听RecyclerView的滑动位置
    }


    /**
     * 加载本地数据
     */
    public synchronized void loadLocalData() {
        // Clears the lists again and hands the scan to the cached thread pool, so it returns
        // before any file is read; results arrive later through uiHandler.
        LogUtils.log("TAG", "initLocalData()");
        clearOldData2();
        localFilesFound = false;
        ThreadPoolManager.getInstance().executeCached(loadLocalRunnable);
    }

    /**
     * Runs off the main thread and writes the shared lists directly; only the uiHandler messages
     * touch views. Code 400 means no usable files, 500 means files are present, 300 means the
     * lists are ready.
     */
    private Runnable loadLocalRunnable = new Runnable() {
        @Override
        public void run() {
            List<File> tempList = new ArrayList<>();
            String path = ScreenConfig.getPhotoStoragePath();
            File file = new File(path);
            File[] imageName = file.listFiles();

            // A missing directory makes listFiles return null, which is handled the same as an
            // empty one.
            if (imageName == null || imageName.length == 0) {//無数据
                uiHandler.sendEmptyMessage(400);
                return;
            }

            int length = imageName.length;
            List<String> tempArr = new ArrayList<String>();
            if (imageName != null && length > 0) {
                for (int j = 0; j < length; j++) {
                    String name = imageName[j].getName();//获取文件名Name
                    // Any entry not ending in .jpg, ignoring case and surrounding spaces, is
                    // deleted from storage rather than just skipped.
                    if (!name.trim().toLowerCase().endsWith(".jpg")) {
                        FileUtils.deleteFile(path + "/" + name);
                    } else {
                        tempArr.add(name);
                    }
                }
                localFilesFound = true;
            }

            if (!localFilesFound) {//清除缓存文件
                FileUtils.deleteRecursively(new File(ScreenConfig.getPhotoStoragePath()));
            }

            // Listing again after the deletions catches a directory that held only non-.jpg
            // entries and is now empty.
            File[] imageNames = file.listFiles();//再过滤一遍
            if (imageNames == null || imageNames.length == 0) {//無数据
                uiHandler.sendEmptyMessage(400);
                return;
            }

            if (imageName.length > 0) {//有数据
                uiHandler.sendEmptyMessage(500);
            }

            //放入临时集合
            for (File img : imageName) {
                // Stops without posting 300 if the view was destroyed while the scan was running.
                if (destroyed) {
                    return;
                }
                tempList.add(img);
            }

            //把File文件进行排序
            Collections.sort(tempList, new FileDateComparator());
            // Sorted with FileDateComparator before filling, so the list order, and therefore the
            // grid order, follows that comparator.
            int size = tempList.size();
            LogUtils.log("TAG", "size=" + size);

            for (int i = 0; i < size; i++) {
                if (destroyed) {
                    break;
                } else {
                    // The array being walked was listed before the deletions, so this test drops
                    // the non-.jpg entries removed above.
                    if (tempList.get(i).getName().trim().toLowerCase().endsWith(".jpg")) {
                        String p = tempList.get(i).getAbsolutePath();
                        String time = TimeUtils.formatTime(tempList.get(i).lastModified()); //获取文件最后修改时间

                        long size2 = tempList.get(i).length();
                        // The same absolute path goes into both the thumbnail list and the
                        // full-image list.
                        thumbnailPaths.add(p);
                        imagePaths.add(p);
                        modifiedTimes.add(time);
                        // Converts bytes to megabytes rounded to one decimal: 1,500,000 bytes is
                        // 1.43 MB, times 10 is 14.3, rounded to 14, giving "1.4M"; 2,621,440 bytes
                        // gives "2.5M".
                        float tempSize = Math.round(size2 / 1024f / 1024f * 10) / 10f;
                        fileSizes.add(tempSize + "M");
                    }
                }
            }
            // Skipped after destruction; onDestroyView also removes any messages already queued.
            if (!destroyed) {
                uiHandler.sendEmptyMessage(300);
            }
        }
    };

    @SuppressLint("HandlerLeak")
    Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // The lists are filled: attach or update the adapter, which also clears the
                // refreshing state.
                case 300:
                    initAdapter();
                    LogUtils.log("TAG", "initAdapter1()");
                    break;

                // No files: the adapter is still set up with the cleared lists, so the grid
                // empties, and the empty view is shown.
                case 400:
                    initAdapter();
                    LogUtils.log("TAG", "initAdapter2()");
                    if (llEmpty != null) {
                        llEmpty.setVisibility(View.VISIBLE);
                        refreshing = false;
                        isRefreshing();
                    }
                    break;

                // Sent before the lists are built, so the empty view hides while the scan
                // continues.
                case 500:
                    if (llEmpty != null) {
                        llEmpty.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };
    /**
     * 初始化适配器
     */
    private void initAdapter() {
        // The first call creates the adapter around this fragment's list objects; later calls pass
        // the same lists again through setData.
        if (imageAdapter == null) {
            imageAdapter = new ImageListAdapter(getActivity(), false, thumbnailPaths, imagePaths, modifiedTimes, fileSizes, selectedIndexMap, uiHandler);
            LogUtils.log("TAG", "个数2=" + thumbnailPaths.size());
            LogUtils.log("TAG", "new ImageListAdapter2()");
        } else {
            updateAdapter();
        }

        // Returns before attaching when the grid or the swipe layout is missing, for example after
        // the view is unbound.
        if (recyclerView == null || mSwipeLayout == null || recyclerView == null) {
            return;
        }

        // Setting the adapter on each load resets the grid, so the scroll position is restored
        // right after.
        recyclerView.setAdapter(imageAdapter);
        restoreScrollPosition();
        if (mSwipeLayout != null) {
            mSwipeLayout.setRefreshing(false);
        }
        // Clearing refreshing here lets the next pull-to-refresh or queued reload start.
        refreshing = false;
        isRefreshing();

        imageAdapter.setItemActionListener(new ImageListAdapter.OnItemActionListener() {
            @Override
            public void onItemLongClick(CountItemViewHolder holder, int position) {
            }

            @Override
            public void onItemClick(CountItemViewHolder holder, int position, String path,
                                    String url, List<String> thumbImagePath, List<String> sizeList, List currentThumbImageList) {//点击查看大图

                // Stored so restoreScrollPosition can return to the tapped item when
                // lastScrollPosition is 1.
                pendingScrollPosition = position;
                // Opens the viewer only when the adapter passed a non-empty thumbnail list.
                if (thumbImagePath.size() != 0) {
                    openHandlePic(position, url, thumbImagePath, sizeList, currentThumbImageList);
                }

            }
        });
    }
    private void updateAdapter() {
        imageAdapter.setData(false, thumbnailPaths, imagePaths, modifiedTimes, fileSizes, selectedIndexMap);
    }

    private void openHandlePic(int position, String path, List<String> thumbImagePath, List<String> sizeList, List currentThumbImageList) {
        PathListHolder holder1, holder2, holder3;
        holder1 = new PathListHolder();
        holder2 = new PathListHolder();
        holder3 = new PathListHolder();
        // Key mapping: "pathList" carries currentThumbImageList, "thumbpathList" carries sizeList
        // and "mySizeList" carries thumbImagePath, so HandlePicActivity must read each key with
        // that content.
        holder1.setList(currentThumbImageList);
        holder2.setList(sizeList);
        holder3.setList(thumbImagePath);
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        bundle.putInt("page", position);     //坐标
        bundle.putSerializable("pathList", holder1);
        bundle.putSerializable("thumbpathList", holder2);
        bundle.putSerializable("mySizeList", holder3);
        Intent inten = new Intent(smallPicActivity, HandlePicActivity.class);
        inten.putExtras(bundle);
        startActivity(inten);
    }

    /**
     * 初始化SwipeRefresh
     */
    private void initSwipeRefresh2() {
        // 设定下拉圆圈的颜色
        LogUtils.log("TAG", "initSwipeRefresh()");
        if (mSwipeLayout != null) {
            mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);

            // 设置手势滑动监听器
            mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Setting the flag first lets refreshLocalData's second block run even after
                    // the first load has finished.
                    refreshPending = true;
                    // If a load is already running, the gesture only stops the spinner, and
                    // refreshPending stays set, so the next refreshLocalData call reloads.
                    if (!refreshing) {
                        refreshLocalData();
                        LogUtils.log("TAG", "initLocaldata1()");
                        if (mSwipeLayout != null) {
                            // Hides the pull spinner right after refreshLocalData turned it on.
                            mSwipeLayout.setRefreshing(false);
                        }
                    } else {
                        mSwipeLayout.setRefreshing(false);
                    }
                }
            });
        }
    }


    /**
     * 禁用刷新
     */
    public void disableSwipe() {
        // Requires a bound view, because mSwipeLayout is null after onDestroyView.
        mSwipeLayout.setEnabled(false);
    }

    /**
     * 开启刷新
     */
    public void enableSwipe() {
        mSwipeLayout.setEnabled(true);
    }

    /**
     * 清除旧的数据
     */
    private void clearOldData2() {
        LogUtils.log("TAG", "clearOldData()");
        try {
            thumbnailPaths.clear();//本地缓存的图片路径
            imagePaths.clear();//大图路径
            modifiedTimes.clear();//获取时间
            fileSizes.clear();//文件大小
            timeMap.clear();
            thumbnailCache.clear();
            nameMap.clear();
            sizeMap.clear();
            LogUtils.log("TAG", "currentThumbImageList+" + thumbnailPaths.size());
        } catch (Exception e) {
        }
    }

    /**
     * Leaves select mode, clears the adapter's selection counts and redraws every item.
     */
    public void resetSelection() {
        if (imageAdapter != null) {
            imageAdapter.setCheckable(false);
            imageAdapter.setVisibleFlag(true);
            imageAdapter.selectedCounts.clear();
            imageAdapter.notifyDataSetChanged();
        }
    }

    public void selectAll() {
        if (imageAdapter != null) {
            imageAdapter.selectAllItems();
        }
    }

    public void deselectAll() {
        if (imageAdapter != null) {
            imageAdapter.deselectAllItems();
        }
    }

    /**
     * Does nothing while the adapter is absent; an empty map shows a toast instead of deleting
     * anything.
     */
    public void deleteFiles(LinkedHashMap<String, String> pendingItems) {
        if (imageAdapter != null) {
            if (pendingItems.size() > 0) {
                removeFiles(pendingItems);
            } else {
                UiUtils.showToastRes(R.string.delete_info_empty);
            }
        }

    }

    /**
     * 删除选中的文件
     */
    private void removeFiles(LinkedHashMap<String, String> pendingItems) {
        // The map's keys are the file paths passed to FileUtils.deleteListedFiles; the values are
        // not used here.
        ArrayList<String> list = new ArrayList<>();
        for (String key : pendingItems.keySet()) {
            list.add(key);
        }
        FileUtils.deleteListedFiles(list, null, true);
        // Empties the caller's map as well, so the same selection cannot be deleted a second time.
        pendingItems.clear();
        // After the first load, this rescans only if refreshPending is set; otherwise the grid is
        // not rebuilt here.
        refreshLocalData();
    }

    /**
     * 刷新本地数据
     */
    public void refreshLocalData() {
        // The first block runs once, for the initial load; the second runs whenever a reload is
        // queued. If both apply in one call, the second returns at its refreshing check and
        // refreshPending stays set.
        if (firstLoad) {
            // Returns without clearing firstLoad, so the initial load is tried again on the next
            // call.
            if (mSwipeLayout == null || refreshing) {
                return;
            }
            refreshing = true;
            isRefreshing();
            LogUtils.log("TAG", "refreshLocal()");

            thumbnailPaths.clear();//本地缓存的图片路径
            imagePaths.clear();//大图路径
            modifiedTimes.clear();//获取时间
            timeMap.clear();
            fileSizes.clear();//文件大小
            sizeMap.clear();
            thumbnailCache.clear();
            nameMap.clear();


            loadLocalData();
            if (mSwipeLayout != null) {
                mSwipeLayout.setEnabled(true);
                mSwipeLayout.measure(0, 0);
                mSwipeLayout.setRefreshing(true);
            }

            // Unless ScreenConfig.isGalleryBrowsing is set, a reload also empties the activity's
            // download and selection lists and the adapter's counts, and posts an EventCenter with
            // code 0x0000ef and 0.
            if (!ScreenConfig.isGalleryBrowsing) {
                smallPicActivity.getmDownloads().clear();
                smallPicActivity.getSelected().clear();
                if (imageAdapter!= null && imageAdapter.selectedCounts != null) {
                    imageAdapter.selectedCounts.clear();
                    EventBus.getDefault().post(new EventCenter(0x0000ef, 0));
                }
            }
            firstLoad = false;
        }
        // Needs the swipe layout, so a queued reload waits while the view is unbound.
        if (refreshPending && mSwipeLayout != null) {  //刷新数据
            if (refreshing) {
                return;
            }
            refreshing = true;
            isRefreshing();
            LogUtils.log("TAG", "refreshLocal()");
            thumbnailPaths.clear();//本地缓存的图片路径
            imagePaths.clear();//大图路径
            modifiedTimes.clear();//获取时间
            timeMap.clear();
            fileSizes.clear();//文件大小
            sizeMap.clear();
            thumbnailCache.clear();
            nameMap.clear();
            if (mSwipeLayout != null) {
                mSwipeLayout.setEnabled(true);
                mSwipeLayout.measure(0, 0);
                mSwipeLayout.setRefreshing(true);
            }

            loadLocalData();
            if (!ScreenConfig.isGalleryBrowsing) {
                smallPicActivity.getmDownloads().clear();
                smallPicActivity.getSelected().clear();
                if (imageAdapter!= null && imageAdapter.selectedCounts != null) {
                    imageAdapter.selectedCounts.clear();
                    EventBus.getDefault().post(new EventCenter(0x0000ef, 0));
                }
            }
            // Cleared only after a load has started, so a request made while another load runs is
            // kept for the next call.
            refreshPending = false;
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls mSwipeLayout, llEmpty and tvEmpty, which is what the null checks
        // elsewhere guard against.
        ButterKnife.unbind(this);
        // Stops a running scan. Removing queued messages then drops any 300, 400 or 500 already
        // posted.
        destroyed = true;
        uiHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        OkHttpUtils.getInstance().cancelTag(this);

    }


    public void clearSelectionState() {
        if (imageAdapter != null) {
            imageAdapter.setVisibleFlag(true);
            imageAdapter.setCheckable(false);
            imageAdapter.selectedCounts.clear();
            imageAdapter.notifyDataSetChanged();
        }
    }


    public void selectAllIfIdle() {
        // Enters the adapter's select mode only when no load is running; the adapter must already
        // exist.
        if (!isRefreshing()) {
            imageAdapter.enterSelectMode();
        }
    }

    public void deselectAllIfIdle() {
        // Leaves the adapter's select mode only when no load is running; the adapter must already
        // exist.
        if (!isRefreshing()) {
            imageAdapter.exitSelectMode();
        }
    }


    /**
     * 是否还原滚轮位置
     */
    private void restoreScrollPosition() {
        // lastScrollPosition starts at 0 and holds an adapter position, so the >= 0 test passes
        // whenever a layout manager exists. Example: a top item last recorded at 12 scrolls to 12,
        // while a recorded 1 scrolls to pendingScrollPosition instead, such as 7 after tapping
        // item 7.
        if (gridLayoutManager != null && lastScrollPosition >= 0) {
            if (lastScrollPosition == 1) {
                recyclerView.scrollToPosition(pendingScrollPosition);
            } else {
                recyclerView.scrollToPosition(lastScrollPosition);
            }
            // Reset so a later restore with lastScrollPosition 1 goes to the top unless another
            // item has been tapped.
            pendingScrollPosition = 0;
            LogUtils.print("onScrolled   lastPosition= " + lastScrollPosition + " lastOffset=" + lastScrollOffset);
        }
    }

    /**
     * Static nested class, so it holds only the layout manager and writes the fragment's static
     * fields directly.
     */
    private static class ScrollPositionTracker extends RecyclerView.OnScrollListener {

        private GridLayoutManager layoutManager;

        public ScrollPositionTracker(GridLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Child 0 is the first attached view. Its adapter position and top offset in pixels
            // are recorded at each scroll-state change, and an empty grid leaves the old values in
            // place.
            View topView = layoutManager.getChildAt(0);
            if (null != topView) {
                lastScrollOffset = topView.getTop();
                lastScrollPosition = layoutManager.getPosition(topView);
            }

        }
    }


}
