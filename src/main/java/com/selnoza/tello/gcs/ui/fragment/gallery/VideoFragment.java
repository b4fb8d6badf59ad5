/*
 * Shows the videos in the local video folder as a four-column grid and keeps that folder tidy.
 * refreshFiles clears the shared path, date and size lists and runs scanRunnable on a pooled
 * thread. The scan deletes stray files, then refills the lists and posts 200, or 300 when the
 * folder is empty, to the main-thread handler, which builds or updates the adapter.
 * reloadVideoList decides when a scan starts: on the first resume, and after that only when
 * isRefreshPending is set by event 255 or a swipe. The isRefreshing flag blocks a second scan
 * until updateAdapter or message 300 clears it, and isDestroyed stops a scan once the view is
 * gone.
 */
package com.selnoza.tello.gcs.ui.fragment.gallery;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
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

import com.google.gson.Gson;
import com.selnoza.tello.R;
import com.selnoza.tello.common.aircraft.AppState;
import com.selnoza.tello.common.config.global.ScreenConfig;
import com.selnoza.tello.common.manager.DebugLog;
import com.selnoza.tello.common.utils.BitmapUtils;
import com.selnoza.tello.common.utils.DensityUtils;
import com.selnoza.tello.common.utils.FileDateComparator;
import com.selnoza.tello.common.utils.FileUtils;
import com.selnoza.tello.common.utils.LogUtils;
import com.selnoza.tello.common.utils.PathListHolder;
import com.selnoza.tello.common.utils.SpUtils;
import com.selnoza.tello.common.utils.TimeUtils;
import com.selnoza.tello.common.utils.UiUtils;
import com.selnoza.tello.community.bean.EventCenter;
import com.selnoza.tello.gcs.core.task.ThreadPoolManager;
import com.selnoza.tello.gcs.ui.activity.HandleVidActivity;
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

/**
 * 视频一级页面
 */
public class VideoFragment extends android.app.Fragment {

    /**
     * These views are injected by ButterKnife.bind in onCreateView and set back to null by
     * ButterKnife.unbind in onDestroyView, which is why later code null-checks them.
     */
    @Bind(R.id.swipe_container)
    SwipeRefreshLayout mSwipeLayout;
    @Bind(R.id.ll_empty)
    LinearLayout llVideoEmpty;       //没有视频时候，提示图
    @Bind(R.id.tv_empty)
    TextView tvEmpty;

    private android.view.View rootView;
    private RecyclerView recyclerView;
    private android.support.v7.widget.GridLayoutManager layoutManager;
    private SmallpicActivity activity;
    private ImageListAdapter adapter;

    /**
     * These are static, so the top item written by GridScrollListener outlives this fragment
     * instance and is shared by every instance. Only lastPosition is used to restore the scroll;
     * lastOffset is only logged.
     */
    private static int lastPosition = 0, lastOffset = 0;
    public boolean hasLoadedFiles = false;
    private int savedPosition = 0;

    int pendingCount = 0, pendingIndex = 0;
    String selectedDirectory = "", selectedName = "";
    /**
     * Handed to the adapter together with the lists. The shown code never fills it.
     */
    public Map<String, Integer> dateCounts = new HashMap<>();
    private ArrayList<String> thumbPaths = new ArrayList<>();
    private ArrayList<String> videoPaths = new ArrayList<>();
    private ArrayList<String> dateList = new ArrayList<>();
    private ArrayList<String> sizeList = new ArrayList<>();
    private Map<String, String> thumbMap = new HashMap<>();
    private Map<String, String> sizeMap = new HashMap<>();
    private Map<String, String> pathMap = new HashMap<>();
    private Map<String, String> nameMap = new HashMap<>();

    private boolean isDeviceBusy = false;
    private boolean isFirstLoad = true;

    private String currentFilter = "";
    private Gson gson = new Gson();
    /**
     * Set in onDestroyView. The scan thread polls it so it can stop early and skip its final
     * message to the handler.
     */
    private boolean isDestroyed = false;
    private boolean matchFound = false;
    public boolean isRefreshing = false;
    /**
     * Set by event 255 and by a swipe while idle. reloadVideoList reads it after the first resume
     * to decide whether to rescan, and then clears it.
     */
    public boolean isRefreshPending = false;

    /**
     * Lets the very first reloadVideoList call scan without a pending flag. It stays true until a
     * scan has actually been started.
     */
    public boolean isFirstResume = true;


    /**
     * Reacts to bus events on the main thread. Codes 2 and 8 set and clear isDeviceBusy, 3 and 4
     * hide the empty-state view, 70 shows it, and 255 marks a reload as pending. Any other code is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventCenter eventCenter) {
        if (null != eventCenter) {
            int eventCode = eventCenter.getEventCode();
            eventCenter.getData();
            switch (eventCode) {
                case 2:
                    isDeviceBusy = true;
                    break;
                case 3:
                    if (llVideoEmpty != null) {
                        llVideoEmpty.setVisibility(View.GONE);
                    }
                    break;
                case 4:
                    if (llVideoEmpty != null) {
                        llVideoEmpty.setVisibility(View.GONE);
                    }
                    break;
                case 8:
                    isDeviceBusy = false;
                    break;
                case 70:
                    if (llVideoEmpty != null) {
                        llVideoEmpty.setVisibility(View.VISIBLE);
                    }
                    break;
                case 255:
                    //下次调用 reloadVideoList() 时重新加载
                    isRefreshPending = true;
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /*重新进入页面后,显示刷新动画*/

    @Override
    public void onResume() {
        // Each resume goes through the reload gate, so only the first resume or a pending refresh
        // starts a scan.
        super.onResume();
        LogUtils.logDebug("TAG", "Video-onResume()");
        reloadVideoList();
        DebugLog.logInfo(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugLog.logError(getClass().getSimpleName());
    }

    //主线程Handler
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages come from the scan thread, and possibly from the adapter, which receives
            // this handler. 200 rebuilds the grid, 300 rebuilds it and shows the empty view, and
            // 400 hides the empty view.
            switch (msg.what) {
                case 200:
                    //更新Adapter
                    updateAdapter();
                    break;

                case 300://没有视频，显示提示图片
                    updateAdapter();
                    if (llVideoEmpty != null) {
                        llVideoEmpty.setVisibility(View.VISIBLE);
                        isRefreshing = false;
                        isRefreshing();
                    }
                    break;
                case 400://隐藏提示图片
                    if (llVideoEmpty != null) {
                        llVideoEmpty.setVisibility(View.GONE);
                    }
                    break;
                // noOp has an empty body, so message 802 has no visible effect.
                case 802:
                    noOp("(<15M)");
                    break;
            }
        }
    };
    String durationCache = "";
    String cachedDuration = "";
    /*过滤不是 jpg mp4视频 */
    private Runnable scanRunnable = new Runnable() {
        // Runs on a pool thread in two passes over the same folder. The first pass deletes invalid
        // videos, files that are neither mp4 nor jpg, and thumbnails with no matching video. The
        // second pass lists the folder again and fills the shared lists from what is left.
        public void run() {
            List<File> localVideoFiles = new ArrayList<>();
            File dir = new File(ScreenConfig.getVideoStoragePath());
            File[] files = dir.listFiles();
            List<String> stumbThumbList = new ArrayList<>();
            List<String> stumbVideoList = new ArrayList<>();
            // When listFiles returns null or an empty array, the cleanup pass is skipped and
            // hasLoadedFiles stays false.
            if (null != files && files.length > 0) {
                for (int i = 0, len = files.length; i < len; i++) {
                    if (isDestroyed) return;
                    String nameStr = files[i].getName();
                    if (nameStr.trim().toLowerCase().endsWith(".mp4")) {
                        String fileNameNoSuffix = nameStr.substring(0, nameStr.lastIndexOf("."));
                        stumbVideoList.add(fileNameNoSuffix);
                        //从已持久化缓存中获取当前视频文件的播放时长
                        cachedDuration = (String) SpUtils.get(activity, files[i].getAbsolutePath(), "");
                        // The duration is cached in SpUtils under the file's absolute path, so
                        // each video is probed with TimeUtils.getVideoDuration only once.
                        if ("".equals(cachedDuration)) {
                            cachedDuration = TimeUtils.getVideoDuration(files[i].getAbsolutePath());
                            SpUtils.put(activity, files[i].getAbsolutePath(), cachedDuration);
                        }

                        // The size is in megabytes, rounded to one decimal. For 1,200,000 bytes, k
                        // is 1171.875 and m is about 1.144; m*10 rounds to 11, giving 1.1.
                        float k = files[i].length() / 1024f;
                        float m = k / 1024f;
                        float displaySize = (float) (Math.round(m * 10)) / 10; //视频文件size


                        // A video is removed, along with its cached duration, when its duration
                        // reads "00:00" or " ", or its size rounds to 0.0. The size rounds to 0.0
                        // for anything under about 52,429 bytes.
                        if ("00:00".equals(cachedDuration) || " ".equals(cachedDuration) || null == cachedDuration || 0.0 == displaySize) {
                            FileUtils.deleteFile(files[i].getAbsolutePath());
                            SpUtils.remove(activity, files[i].getAbsolutePath());
                        }

                    } else if (nameStr.trim().toLowerCase().endsWith(".jpg")) {
                        // This rebuilds the base name the thumbnail was made from by dropping the
                        // last underscore part. For "clip_a_thumb.jpg" the parts are clip, a and
                        // thumb.jpg, which gives "clip_a". "clip_thumb.jpg" gives "clip", and a
                        // name with no underscore is kept whole, extension included.
                        String str[] = nameStr.split("_");
                        LogUtils.logDebug("TAG", "str = " + str);
                        String str1 = "";
                        if (str.length > 2) {
                            for (int j = 0, col = str.length - 1; j < col; j++) {
                                str1 += str[j];
                                if (j == str.length - 2) {
                                    break;
                                }
                                str1 += "_";
                            }
                        } else {
                            str1 = str[0];
                        }
                        LogUtils.logDebug("77777777777777", "str1 = " + str1);
                        stumbThumbList.add(str1);
                    } else {
                        // Any file that is neither mp4 nor jpg is deleted outright.
                        FileUtils.deleteFile(files[i].getAbsolutePath());
                    }
                }
                /*过滤 jpg mp4*/
                for (int j = 0, length = stumbThumbList.size(), videoListSize = stumbVideoList.size(); j < length; j++) {
                    //缩略图没有对应的视频时 删除缩略图
                    matchFound = false;
                    for (int a = 0; a < videoListSize; a++) {
                        if (stumbThumbList.get(j).equals(stumbVideoList.get(a))) {
                            matchFound = true;
                            break;
                        }
                    }
                    // No video has this base name, so both candidate files are deleted: base plus
                    // "_thumb.jpg", and the base itself. The second covers a jpg with no
                    // underscore, whose base is its full name.
                    if (!matchFound) {
                        FileUtils.deleteFile(ScreenConfig.getVideoStoragePath() + "/" + stumbThumbList.get(j) + "_thumb.jpg");
                        FileUtils.deleteFile(ScreenConfig.getVideoStoragePath() + "/" + stumbThumbList.get(j));
                    }
                }
                // This is set only after a non-empty listing. The flag is reset to false in
                // refreshFiles before each scan.
                hasLoadedFiles = true;
            }
            // 如果没有文件 则清空文件夹
            if (!hasLoadedFiles) {
                // This runs when the first listing was null or empty, and removes the video folder
                // itself.
                FileUtils.deleteRecursively(new File(ScreenConfig.getVideoStoragePath()));
            }
            /*重新读取文件夹，生成列表数据*/
            File[] filesSort = dir.listFiles();
            // The folder is listed again because the first pass may have deleted files. An empty
            // result sends 300, and no lists are built.
            if (null == filesSort || filesSort.length == 0) {
                handler.sendEmptyMessage(300);
            } else {
                if (filesSort.length > 0) {
                    handler.sendEmptyMessage(400);
                }
                // Only regular files go into the sorted list; directories are skipped.
                for (File file : filesSort) {
                    if (file.isFile()) {
                        // Skips the file named by AppState.videoFileName while
                        // ScreenConfig.isPaused is set.
                        if (!(ScreenConfig.isPaused && file.getName().equals(AppState.videoFileName))) {
                            localVideoFiles.add(file);
                        }
                    }
                }
                // FileDateComparator sets the grid order, and the four parallel lists follow that
                // order.
                Collections.sort(localVideoFiles, new FileDateComparator());
                int fileSize = localVideoFiles.size();
                for (int i = 0; i < fileSize; i++) {
                    // This check runs once per file, because generating a thumbnail can be slow.
                    if (isDestroyed) return;
                    String name = localVideoFiles.get(i).getName();
                    if (name.trim().toLowerCase().endsWith(".mp4")) {//视频文件

                        String time = TimeUtils.formatDate(localVideoFiles.get(i).lastModified());//时间
                        String absolutePath = localVideoFiles.get(i).getAbsolutePath();//绝对路径
                        float k = localVideoFiles.get(i).length() / 1024f;
                        float m = k / 1024f;
                        float displaySize = (float) (Math.round(m * 10)) / 10; //视频文件size

                        //设置缩略图路径
                        File thumbFile = new File(ScreenConfig.getVideoStoragePath() + "/" + name.replace(".mp4", "_thumb.jpg"));
                        //如果本地有缩略图文件
                        if (thumbFile.exists()) {
                            // An existing thumbnail is reused. Otherwise one is generated from the
                            // video and saved under the same name, and it is added only if the
                            // save succeeds.
                            LogUtils.logMessage("缩略图已经存在");
                            thumbPaths.add(thumbFile.getAbsolutePath());
                        } else {
                            //如果本地没有缩略图文件 则生成
                            Bitmap thumbBitmap = ThumbnailUtils.createVideoThumbnail(absolutePath, MediaStore.Images.Thumbnails.MINI_KIND);
                            if (thumbBitmap != null) {
                                File thumbFile2 = BitmapUtils.saveBitmap(thumbBitmap, ScreenConfig.getVideoStoragePath(), name.replace(".mp4", "_thumb.jpg"));
                                BitmapUtils.recycle(thumbBitmap);
                                if (thumbFile2 != null) {
                                    thumbPaths.add(thumbFile2.getAbsolutePath());
                                }
                            }
                        }
                        // A video with no thumbnail is left out, so the lists stay in step.
                        if (thumbPaths.size() == videoPaths.size()) continue;
                        // Index i of videoPaths, dateList, sizeList and thumbPaths all describe
                        // the same video. The adapter and openVideoActivity rely on those
                        // positions matching.
                        videoPaths.add(absolutePath);
                        dateList.add(time);
                        sizeList.add(displaySize + "M");
                    }
                }
                //向主线程发消息
                if (!isDestroyed) handler.sendEmptyMessage(200);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Bind must run before setupSwipeRefresh, because that method does nothing while
        // mSwipeLayout is still null.
        rootView = inflater.inflate(R.layout.small_pic_gallery, null);
        //绑定
        ButterKnife.bind(this, rootView);
        // 设置下拉刷新listener
        setupSwipeRefresh();
        //初始化 控件
        initViews(rootView);
        //需要调用activity的方法
        activity = (SmallpicActivity) getActivity();
        // The flags are reset here because the fragment instance can get a new view after
        // onDestroyView set isDestroyed.
        isDestroyed = false;
        isRefreshing = false;
        // Registered here and unregistered in onDestroyView, so events are only handled while the
        // view exists.
        EventBus.getDefault().register(this);
        return rootView;
    }

    private void initViews(android.view.View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_fragment_photo_gallery);

        // 使用GridLayoutManager
        layoutManager = new android.support.v7.widget.GridLayoutManager(getActivity(), 4,
                GridLayoutManager.VERTICAL, false);
        // The spacing is 9 dp converted to pixels, used between the 4 columns and rows. The false
        // argument is passed to GridSpacingItemDecoration as given.
        final int spacingInPixels = DensityUtils.dpToPx(getActivity(), 9.0F);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(4,
                spacingInPixels, false));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);//列表布局始终不变，这样能加快刷新速度

        // The listener records the top visible item, which restoreScrollPosition uses after the
        // grid is rebuilt.
        recyclerView.addOnScrollListener(new GridScrollListener(layoutManager));
    }

    /**
     * Static nested class, so it holds no reference to the fragment. It writes only to the static
     * scroll fields.
     */
    private static class GridScrollListener extends RecyclerView.OnScrollListener {
        private android.support.v7.widget.GridLayoutManager layoutManager;

        public GridScrollListener(android.support.v7.widget.GridLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Child 0 is the first attached view, and getPosition maps it to its adapter position.
            android.view.View topView = layoutManager.getChildAt(0);
            if (topView != null) {
                lastOffset = topView.getTop();
                lastPosition = layoutManager.getPosition(topView);
            }
        }
    }


    /**
     * 通过线程池获取所有视频文件
     */

    public synchronized void refreshFiles() {
        //清除集合
        clearLists();
        // The lists are cleared before the task is queued, so the scan appends to empty lists.
        // synchronized stops two callers from clearing and queueing at the same time.
        hasLoadedFiles = false;
        //在线程池中执行
        ThreadPoolManager.getInstance().executeCached(scanRunnable);
    }

    /**
     * 更新Adapter
     */

    public void updateAdapter() {
        // The adapter is created once and keeps references to these list objects plus the handler.
        // Later calls pass the refilled lists through setData.
        if (adapter == null) {
            adapter = new ImageListAdapter(getActivity(), true,
                    thumbPaths,
                    videoPaths,
                    dateList,
                    sizeList, dateCounts, handler);
        } else {
            updateAdapterData();
        }
        // The adapter is attached only while the views are still bound. Once onDestroyView has
        // run, this block is skipped and isRefreshing is not cleared here.
        if (recyclerView != null && mSwipeLayout != null && recyclerView != null) {
            recyclerView.setAdapter(adapter);
            //恢复recyclerview滚动位置
            restoreScrollPosition();
            if (mSwipeLayout != null) {
                mSwipeLayout.setRefreshing(false);
            }
            isRefreshing = false;
            isRefreshing();
            // The listener is set again on every update, replacing the previous one.
            adapter.setItemActionListener(new ImageListAdapter.OnItemActionListener() {

                @Override
                public void onItemClick(CountItemViewHolder holder, int pos, String thumb,
                                        String path, List<String> sizeList,
                                        List<String> thumbList, List path_mList) {
                    // Clicks are ignored while a scan is running or when the size list is empty.
                    // This stops the player from opening with lists that are half filled.
                    if (sizeList == null || sizeList.size() == 0 || isRefreshing()) return;
                    openVideoActivity(pos, path, sizeList, thumbList, path_mList);
                }

                @Override
                public void onItemLongClick(CountItemViewHolder holder, int position) {


                }
            });
        }

    }

    private void updateAdapterData() {
        // The same list objects are passed again, now holding the new scan's data.
        adapter.setData(true, thumbPaths, videoPaths, dateList, sizeList, dateCounts);
    }

    /**
     * 恢复recyclerview滚动位置
     */
    private void restoreScrollPosition() {
        // A stored position of 0 or more is restored by scrolling to that item.
        if (layoutManager != null) {
            if (lastPosition >= 0) {
                // savedPosition is only ever set to 0 in this class, so when position 1 was the
                // top item the grid scrolls to 0.
                if (lastPosition == 1) {
                    recyclerView.scrollToPosition(savedPosition);
                } else {
                    recyclerView.scrollToPosition(lastPosition);
                }
                savedPosition = 0;
                LogUtils.logMessage("onScrolled   lastPosition= " + lastPosition + " " +
                        "lastOffset=" + lastOffset);
            }
        }
    }

    /**
     * 拼接视频路径，启动HandleVidActivity
     */

    private void openVideoActivity(int pos, String thumb, List<String> sizeList, List<String> thumbList, List path_mList) {
        // The three lists are wrapped in PathListHolder objects so they can go into the Bundle as
        // Serializable extras. The clicked path goes under "path" and the index under "page".
        PathListHolder mPathListHolder = new PathListHolder();
        PathListHolder mThumbListHolder = new PathListHolder();
        PathListHolder mSizeListHolder = new PathListHolder();
        mPathListHolder.setList(path_mList);
        mThumbListHolder.setList(thumbList);
        mSizeListHolder.setList(sizeList);
        Bundle bundle = new Bundle();
        // The argument named thumb carries the path the adapter passed as path.
        bundle.putString("path", thumb);
        bundle.putInt("page", pos);
        bundle.putSerializable("pathList", mPathListHolder);
        bundle.putSerializable("thumbpathList", mThumbListHolder);
        bundle.putSerializable("mySizeList", mSizeListHolder);
        //跳转到二级界面
        Intent intent = new Intent(activity, HandleVidActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    //初始化 下拉刷新组件
    private void setupSwipeRefresh() {
        // This needs mSwipeLayout to be bound already. When it is null, no refresh listener is
        // attached at all.
        if (mSwipeLayout != null) {
            mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
            mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A swipe while idle forces a rescan through the pending flag. A swipe during
                    // a scan just hides the extra spinner.
                    if (!isRefreshing) {
                        isRefreshPending = true;
                        reloadVideoList();
                    } else {
                        mSwipeLayout.setRefreshing(false);
                    }

                }
            });
        }
    }


    /**
     * Empties every list and map the scan or adapter reads. refreshFiles calls this before each
     * scan.
     */
    public void clearLists() {
        thumbPaths.clear();
        videoPaths.clear();
        dateList.clear();
        sizeList.clear();
        pathMap.clear();
        thumbMap.clear();
        sizeMap.clear();
        nameMap.clear();
    }

    /**
     * Resets the adapter to non-checkable, visible, with no selections, then redraws.
     * cancelSelectionMode does the same steps in a different order.
     */
    public void exitEditMode() {
        if (adapter != null) {
            adapter.setCheckable(false);
            adapter.setVisibleFlag(true);
            adapter.selectedCounts.clear();
            adapter.notifyDataSetChanged();
        }
    }

    public void selectAllItems() {
        if (adapter != null) {
            adapter.selectAllItems();
        }
    }

    public void clearSelectedItems() {
        if (adapter != null) {
            adapter.deselectAllItems();
        }
    }

    /**
     * Does nothing before the adapter exists. An empty selection shows a toast instead of
     * deleting.
     */
    public void deleteVideos(LinkedHashMap<String, String> selectedFilesPaths) {
        if (adapter == null) {
            return;
        }

        if (selectedFilesPaths.size() > 0) {
            deleteFiles(selectedFilesPaths);
        } else {
            UiUtils.showToast(UiUtils.getStringRes(R.string.delete_info_empty_video));
        }


    }

    private void deleteFiles(LinkedHashMap<String, String> selectedFiles) {
        ArrayList<String> thu = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<>();
        // Keys go to the first list and values to the second, in the map's insertion order, so
        // both lists stay paired by index.
        for (String key : selectedFiles.keySet()) {
            String path = selectedFiles.get(key);
            thu.add(key);
            paths.add(path);
        }
        // The caller's map is cleared after deletion. reloadVideoList then rescans only if this is
        // the first resume or a refresh is already pending.
        FileUtils.deleteListedFiles(thu, paths, false);
        selectedFiles.clear();
        //重新加载数据
        reloadVideoList();
    }

    /**
     * There are two gated blocks that do the same work. The first runs only before any scan has
     * started, and the second runs when a refresh is pending and no scan is running. A call that
     * runs the first block sets isRefreshing, so the second block is skipped in that same call.
     */
    public void reloadVideoList() {
        // 首次调用时刷新，之后只在 isRefreshPending 为 true 时刷新
        if (isFirstResume) {
            // Returning here leaves isFirstResume true, so the next call tries again, for example
            // once the view is bound.
            if (mSwipeLayout == null || isRefreshing) return;
            isRefreshing = true;
            isRefreshing();
            /*清空集合*/
            thumbPaths.clear();
            videoPaths.clear();
            dateList.clear();
            pathMap.clear();
            thumbMap.clear();
            sizeMap.clear();
            sizeList.clear();
            nameMap.clear();
            //重新获取视频列表
            refreshFiles();

            // The spinner is shown after the scan is queued; updateAdapter or message 300 hides it
            // again.
            if (null != mSwipeLayout) {
                mSwipeLayout.setEnabled(true);
                mSwipeLayout.measure(0, 0);
                mSwipeLayout.setRefreshing(true);
            }

            // In select mode, the selections held by the activity and the adapter are
            // cleared. Event 239 is posted only when the adapter had a selection set.
            if (!ScreenConfig.isGalleryBrowsing) {
                activity.getmDownloads().clear();
                activity.getSelected().clear();

                if (adapter != null && adapter.selectedCounts != null) {
                    adapter.selectedCounts.clear();
                    EventBus.getDefault().post(new EventCenter(239, 0));
                }
            }
            // This is cleared only after a scan has been queued.
            isFirstResume = false;
        }

        // Cleared only when a scan actually starts. A pending request made during a running scan
        // stays set until a later call.
        if (isRefreshPending && (mSwipeLayout != null) && !(isRefreshing)) {

            isRefreshing = true;
            isRefreshing();
            thumbPaths.clear();
            videoPaths.clear();
            dateList.clear();
            pathMap.clear();
            thumbMap.clear();
            sizeMap.clear();
            sizeList.clear();
            nameMap.clear();
            refreshFiles();

            if (null != mSwipeLayout) {
                mSwipeLayout.setEnabled(true);
                mSwipeLayout.measure(0, 0);
                mSwipeLayout.setRefreshing(true);
            }

            if (!ScreenConfig.isGalleryBrowsing) {
                activity.getmDownloads().clear();
                activity.getSelected().clear();

                if (adapter != null && adapter.selectedCounts != null) {
                    adapter.selectedCounts.clear();
                    EventBus.getDefault().post(new EventCenter(239, 0));
                }
            }
            isRefreshPending = false;
        }
    }

    /**
     * Other classes use this to avoid acting on lists that a scan is refilling.
     */
    public boolean isRefreshing() {

        return isRefreshing;
    }

    /**
     * Accepts any arguments and does nothing.
     */
    private void noOp(Object... args) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Set first so the scan thread stops and no longer sends message 200.
        isDestroyed = true;
        // Drops queued messages so none reach updateAdapter after the views are unbound.
        handler.removeCallbacksAndMessages(null);
        //解绑
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
        // Cancels OkHttp requests tagged with this fragment.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    /**
     * Does nothing before the adapter exists. Otherwise it shows items, turns off checking, clears
     * selections and redraws.
     */
    public void cancelSelectionMode() {
        if (adapter != null) {
            adapter.setVisibleFlag(true);
            adapter.setCheckable(false);
            adapter.selectedCounts.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Select mode is entered only when no scan is running. The adapter must already exist.
     */
    public void loadMoreItems() {
        if (!isRefreshing()) {
            adapter.enterSelectMode();
        }
    }

    public void reloadItems() {
        if (!isRefreshing()) {
            adapter.exitSelectMode();
        }

    }

    /**
     * Turns the swipe gesture on or off. These two methods need mSwipeLayout to be bound.
     */
    public void disableRefresh() {
        mSwipeLayout.setEnabled(false);
    }

    public void enableRefresh() {
        mSwipeLayout.setEnabled(true);
    }
}
