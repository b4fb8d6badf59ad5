/*
 * Shows a grid of thumbnails built from parallel lists of thumbnail paths, full paths, tags and
 * titles, each turned into an ImageItem with tag "00" and no header flag. Selection lives outside
 * the adapter: maps from the hosting SmallpicActivity (the context is cast to it) map thumbnail
 * path to full path, and selectedCounts holds a count per tag. Tapping a cell, select-all and
 * deselect-all change these and post an EventCenter with code 239 and the current selection size.
 * In browsing mode, a tap instead hands index-aligned copies of the lists to the
 * OnItemActionListener. setData rebuilds the items, fetches the maps again and refreshes the grid.
 */
package com.selnoza.tello.gcs.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.selnoza.tello.R;
import com.selnoza.tello.common.config.global.ScreenConfig;
import com.selnoza.tello.common.utils.SpUtils;
import com.selnoza.tello.common.utils.StringUtils;
import com.selnoza.tello.common.utils.LogUtils;
import com.selnoza.tello.common.widgets.glideview.NetworkImageView;
import com.selnoza.tello.community.bean.EventCenter;
import com.selnoza.tello.gcs.ui.activity.SmallpicActivity;
import com.selnoza.tello.gcs.ui.adapter.holder.CountItemViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ImageListAdapter extends RecyclerView.Adapter {
    /**
     * @Fields context: 上下文环境
     */
    private Context context;

    /**
     * @Fields thumbPaths: 文件路径集合
     */
    public ArrayList<String> thumbPaths;
    public ArrayList<String> bigPaths;
    public ArrayList<String> tags;
    public ArrayList<String> titles;
    /**
     * 选中标志
     */
    public boolean selectMode;

    /**
     * 全选中标志
     */
    public boolean selectAll;
    /**
     * @ClassName: ImageItem
     * @Description: ImageAdapter中每个Item的实体
     */
    private static class ImageItem {
        private boolean header;// 是否为头标记
        private String tag; // 分组标记
        private String thumbPath;// 缩略图路径
        private String bigPath;// 大图路径
        private String localPath;// 大图本地路径
        public String title;// 大图标题
        private int sortKey; // 排序标记
        private int sortOrder;// 排序顺序

        private ImageItem(String tag, String thumbPath, String bigPath, boolean header, int sortKey, int sortOrder
                , boolean showTitle) {

            this.title = title;
            this.header = header;
            this.tag = tag;
            this.thumbPath = thumbPath;
            this.bigPath = bigPath;
            this.sortKey = sortKey;
            this.sortOrder = sortOrder;
            // localPath stays null when bigPath is empty, and updateTitle then treats the file as
            // missing.
            if (!TextUtils.isEmpty(bigPath)) {
                if (showTitle) {
                    localPath = ScreenConfig.getVideoStoragePath() + "/" + StringUtils.getLastPathSegment(bigPath);
                } else {
                    localPath = ScreenConfig.getPhotoStoragePath() + "/" + StringUtils.getFileName(bigPath);
                }
            }
        }

        /**
         * Identity is the thumbnail path alone, so two items with the same thumbnail but different
         * full paths are equal, and two items whose thumbnail paths are both null are also equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null || getClass() != obj.getClass())
                return false;
            ImageItem other = (ImageItem) obj;
            if (thumbPath != null)
                return thumbPath.equals(other.thumbPath);
            else
                return other.thumbPath == null;
        }

        @Override
        public int hashCode() {
            return 0;
        }
    }

    /**
     * @Fields showTitle: 是否为视频列表（显示播放图标与时长）
     */
    private boolean showTitle;

    /**
     * @Fields items: 子item实体集合
     */
    public List<ImageItem> items;


    /**
     * Per-tag selection counts. The constructor and setData replace this map with the caller's
     * map, so both sides read and change the same map.
     */
    private Map<String, List<String>> groupedPaths = new HashMap<String, List<String>>();
    public Map<String, Integer> selectedCounts = new HashMap<String, Integer>();

    /**
     * @Fields defaultWidth: 默认宽度
     */
    private int defaultWidth;

    /**
     * @Fields defaultHeight: 默认高度
     */
    private int defaultHeight;

    /**
     * Starting size of a tag's count is set through currentIndex instead.
     */
    private int pendingCount = 0;

    /**
     * Rebuilt on each browsing tap and handed to the listener. The same list objects are reused,
     * so the listener's lists are cleared by the next tap.
     */
    private List<String> bigPathCopy = new ArrayList<String>();
    private List<String> thumbPathCopy = new ArrayList<String>();
    private List<String> titleCopy = new ArrayList<String>();

    private boolean visibleFlag = true;

    private boolean checkable = false;

    /**
     * Scratch state for dispatchItemClick: the number of header rows at or before the tapped
     * position, and the view type of the row being counted.
     */
    private int headerOffset = 0;
    private int viewType = 0;

    /**
     * 最近一次点击是否为选中
     */
    private boolean selectedFlag = true;

    /**
     * Value used to seed the count of a tag that has no entry yet.
     */
    int currentIndex = 0;

    private OnItemActionListener itemListener;


    public interface OnSelectClickListener {
        public void onSelectClick(View view);
    }

    public OnSelectClickListener selectListener;

    private Handler handler;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((CountItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        return inflateViewHolder(group, viewType);
    }

    /**
     * 构造
     */
    public ImageListAdapter(Context context, boolean showTitle_Picture, ArrayList<String> fileNames,
                            ArrayList<String> storagePathsBig, ArrayList<String> fileTags, ArrayList<String>
                                    titles, Map<String, Integer> selectedCounts, Handler handler) {

        // The handler is passed on to every CountItemViewHolder created by inflateViewHolder.
        this.handler = handler;
        this.context = context;
        this.showTitle = showTitle_Picture;
        this.thumbPaths = fileNames;
        this.bigPaths = storagePathsBig;
        this.tags = fileTags;
        this.titles = titles;
        this.selectedCounts = selectedCounts;


        this.items = new ArrayList<ImageItem>();
        defaultWidth = ScreenConfig.frameWidth;
        defaultHeight = ScreenConfig.frameHeight;

        // When context is null the selection maps stay null. Taps then still switch the overlays
        // but change no map, and select-all or deselect-all cannot run.
        if (context != null) {
            selectedMap = ((SmallpicActivity) context).getSelected();
            allSelectedMap = ((SmallpicActivity) context).getmDownloads();
            selectedTags = ((SmallpicActivity) context).getFileNames();

        }

        // Walks fileNames by index, so storagePathsBig must have at least as many entries. Every
        // item gets tag "00" and header false.
        for (int i = 0; i < fileNames.size(); i++) {
            LogUtils.d("TAG", "第" + i + "个");
            String thumbPath = fileNames.get(i);
            String bigPath = storagePathsBig.get(i);
            LogUtils.d("TAG", "thumbPath=" + thumbPath);
            LogUtils.d("TAG", "bigPath=" + bigPath);
            items.add(new ImageItem("00", thumbPath, bigPath, false, -1, 0, showTitle));
        }

        // Falls back to 1920 when ScreenConfig has not reported a positive frame height.
        if (defaultHeight <= 0) {
            defaultHeight = 1920;
        }

    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public void enterSelectMode() {
        selectMode = true;
    }

    public void exitSelectMode() {
        selectMode = false;
        selectAll = false;
    }

    public void setVisibleFlag(boolean flag) {
        visibleFlag = flag;
    }


    @Override
    public int getItemViewType(int position) {
        // Every item built in this class has header false, so these items report type 0.
        if (items != null && items.size() > 0) {
            return items.get(position).header ? 1 : 0;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public CountItemViewHolder inflateViewHolder(ViewGroup group, int viewType) {

        // Type 1 inflates the header layout and attaches it to the group. Any other type inflates
        // the gallery cell with no parent.
        View v = viewType == 1 ? me.lxw.dtl.b.b.a(R.layout.small_pic_header_view, group, false)
                : me.lxw.dtl.b.b.a(R.layout.small_pic_gallery_item, null);

        return new CountItemViewHolder(v, handler);
    }

    public void bindViewHolder(final CountItemViewHolder countHolder, final int position) {


        // Guards the items.get call below when the list is empty.
        if (items == null || items.size() <= 0) {
            return;
        }

        final ImageItem item = items.get(position);
        final String selectTag = item.tag;
        View v = countHolder.itemView;


        final String thumbPath = item.thumbPath;
        final String bigPath = item.bigPath;

        bindThumb(countHolder, thumbPath, countHolder.galleryImage);


        // Fires on every bind, not only on a click, and passes this cell's select layout.
        notifySelectClick(countHolder);//通知外部哪个被点击了

        setItemListeners(countHolder, thumbPath, bigPath, selectTag);

        setSelectListener(countHolder, thumbPath, bigPath, selectTag);
        updateTitle(countHolder, item);


        // The select checkbox is shown on all cells in select mode, whatever their selection
        // state.
        if (selectMode) {
            countHolder.playbackSelect.setVisibility(View.VISIBLE);


        } else {
            countHolder.playbackSelect.setVisibility(View.GONE);
        }

        // A cell shows as selected while its thumbnail path is in the selection, which select-all
        // fills with every path.
        if (selectedMap != null && selectedMap.containsKey(thumbPath)) {
            countHolder.selectLayout.setVisibility(View.VISIBLE);
            countHolder.playbackSelector.setVisibility(View.VISIBLE);
        } else {
            countHolder.selectLayout.setVisibility(View.GONE);
            countHolder.playbackSelector.setVisibility(View.GONE);
        }


    }

    private void notifySelectClick(final CountItemViewHolder countHolder) {
        if (selectListener != null) {
            selectListener.onSelectClick(countHolder.selectLayout);
        }
    }

    private void setItemListeners(final CountItemViewHolder holder,
                                  final String thumbPath, final String bigPath,
                                  final String tag) {




        // Without an item listener the cell gets no click or long-click handler, although the
        // select layout below still toggles.
        if (itemListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Taps are ignored while the cell's load progress is showing.
                    if (holder.loadProgress.getVisibility() != View.VISIBLE) {

                        // In select mode a tap toggles selection. While browsing it opens the
                        // item.
                        if (!ScreenConfig.isGalleryBrowsing) {
                            toggleSelection(tag, thumbPath, holder, bigPath);
                        } else {
                            dispatchItemClick(holder, thumbPath, bigPath);
                        }
                    }
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Uses the layout position at the moment of the press instead of the position
                    // captured at bind time.
                    int position = holder.getLayoutPosition();
                    itemListener.onItemLongClick(holder, position);
                    // Returning false leaves the long press unconsumed by this handler.
                    return false;
                }
            });
        }
    }

    private void dispatchItemClick(CountItemViewHolder countHolder,
                                   String thumbPath, String bigPath) {
        // Example: with headers at rows 0 and 3 and a tap on row 5, the loop counts 2 and the
        // listener receives index 3 into the path lists.
        headerOffset = 0;
        int pos = countHolder.getLayoutPosition();
        // 统计当前位置之前(含)的头部数量，用于换算真实下标
        for (int i = 0; i <= pos; i++) {
            viewType = getItemViewType(i);
            if (viewType == 1) {
                headerOffset++;
            }
        }

        bigPathCopy.clear();
        thumbPathCopy.clear();
        titleCopy.clear();
        // If any of the three lists is null or empty, the copies stay cleared and the listener is
        // not called.
        if (titles == null || titles.size() <= 0) return;
        if (bigPaths == null || bigPaths.size() <= 0) return;
        if (thumbPaths == null || thumbPaths.size() <= 0) return;

        // Copies by index up to the size of thumbPaths, so bigPaths and titles must be at least
        // that long.
        for (int i = 0; i < thumbPaths.size(); i++) {
            bigPathCopy.add(bigPaths.get(i));
            thumbPathCopy.add(thumbPaths.get(i));
            titleCopy.add(titles.get(i));

        }
        itemListener.onItemClick(countHolder, pos - headerOffset, thumbPath, bigPath, titleCopy,
                thumbPathCopy, bigPathCopy);
    }

    private void setSelectListener(final CountItemViewHolder holder,
                                   final String thumbPath, final String bigPath,
                                   final String selectTag) {
        holder.selectLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleSelection(selectTag, thumbPath, holder, bigPath);
            }
        });
    }


    private LinkedHashMap<String, String> selectedMap;
    private LinkedHashMap<String, String> allSelectedMap;
    public ArrayList<String> selectedTags;
    private void toggleSelection(String selectTag, String thumbPath, CountItemViewHolder holder, String bigPath) {
        // The first toggle for a tag seeds its count with 0, so the increment or decrement below
        // always finds an entry.
        if (!selectedCounts.containsKey(selectTag)) {
            currentIndex = 0;

            selectedCounts.put(selectTag, currentIndex);

        }

        // The selection maps thumbnail path to full path, so the thumbnail path alone decides
        // whether the cell is selected.
        if (selectedMap != null && selectedMap.containsKey(thumbPath)) {
            selectedMap.remove(thumbPath);
            holder.playbackSelector.setVisibility(View.GONE);
            holder.selectLayout.setVisibility(View.GONE);
            holder.playbackSelect.setVisibility(View.VISIBLE);
            selectedFlag = false;
            //选中标签个数
            int count = selectedCounts.get(selectTag).intValue() - 1;
            selectedCounts.put(selectTag, count);
            LogUtils.d("TAG", "选择了l=" + selectedCounts.size());
        } else {
            // Without a selection map the count is left unchanged, but the overlay is still shown
            // as selected.
            if (selectedMap != null) {
                selectedMap.put(thumbPath, bigPath);
                selectedCounts.put(selectTag, selectedCounts.get(selectTag).intValue() + 1);
            }
            holder.playbackSelect.setVisibility(View.GONE);
            holder.selectLayout.setVisibility(View.VISIBLE);
            holder.playbackSelector.setVisibility(View.VISIBLE);
            selectedFlag = true;

        }
        // Code 239 carries the total number of selected paths across all tags, or 0 when there is
        // no map.
        int selectedSize = selectedMap != null ? selectedMap.size() : 0;
        LogUtils.d("TAG", "选择了===" + selectedSize);
        EventBus.getDefault().post(new EventCenter<Integer>(239, selectedSize));
    }

    //全选
    public void selectAllItems() {

        // Requires a selection map, which exists only when a context was given. Every index of
        // thumbPaths needs a matching entry in bigPaths.
        selectedMap.clear();

        for (int i = 0; i < thumbPaths.size(); i++) {
            selectedMap.put(thumbPaths.get(i), bigPaths.get(i));
        }
        LogUtils.d("TAG", "选择了===" + selectedMap.size());
        selectAll = true;
        EventBus.getDefault().post(new EventCenter<Integer>(239, selectedMap.size()));



        // Rebinding every cell makes bindViewHolder show the selected overlay from the refilled
        // map. selectedCounts is not changed here or in deselectAllItems.
        notifyDataSetChanged();
    }

    //全不选
    public void deselectAllItems() {
        selectedMap.clear();


        LogUtils.d("TAG", "选择了===" + selectedMap.size());
        selectAll = false;
        EventBus.getDefault().post(new EventCenter<Integer>(239, selectedMap.size()));

        notifyDataSetChanged();
    }

    String lastTitle = "";

    private void updateTitle(CountItemViewHolder countHolder, ImageItem item) {
        // A cell counts as downloaded only when its expected local file exists. Only then is the
        // progress view hidden; otherwise its visibility is left as it was.
        File file = item.localPath != null ? new File(item.localPath) : null;
        boolean exists = file != null && file.exists();

        if (exists) {
            countHolder.loadProgress.setVisibility(View.GONE);

            if (showTitle) {

                // A video's duration text comes from SpUtils, keyed by the local path (default
                // ""). It is cached on the item, so later binds skip the lookup once the text is
                // non-empty.
                if (TextUtils.isEmpty(item.title)) {
                    lastTitle = (String) SpUtils.get(context, item.localPath, "");
                    item.title = lastTitle;
                }
                countHolder.durationText.setVisibility(View.VISIBLE);
                countHolder.durationText.setText(item.title);
            } else {
                countHolder.durationText.setVisibility(View.GONE);
            }
        } else {
            countHolder.durationText.setVisibility(View.GONE);
        }

    }


    /**
     * @ClassName: OnItemActionListener
     * @Description: item的点击及长按监听
     */
    public interface OnItemActionListener {
        public void onItemClick(CountItemViewHolder holder, int position,
                                String thumbPath, String bigPath, List<String> titles, List<String> thumbPaths,
                                List bigPaths);

        public void onItemLongClick(CountItemViewHolder holder, int position);
    }

    public void setItemActionListener(OnItemActionListener itemClickListener) {
        itemListener = itemClickListener;
    }

    /**
     * 加载子Item的缩略图
     */
    public void bindThumb(CountItemViewHolder holder, String thumbPath, NetworkImageView countView) {
        // The play icon marks video lists. The thumbnail itself is loaded by NetworkImageView from
        // the path.
        holder.playImage.setVisibility(showTitle ? View.VISIBLE : View.GONE);

        countView.loadImage(thumbPath);
    }


    /**
     * Replaces the adapter's list references with the caller's lists, rebuilds items the same way
     * the constructor does, fetches the selection maps again from the activity and redraws.
     * Timings are logged around the rebuild.
     */
    public void setData(boolean showTitle_Picture, ArrayList<String> fileNames, ArrayList<String> storagePathsBig, ArrayList<String> fileTags, ArrayList<String> titles, Map<String, Integer> selectedCounts) {
        this.showTitle = showTitle_Picture;
        this.thumbPaths = fileNames;
        this.bigPaths = storagePathsBig;
        this.tags = fileTags;
        this.titles = titles;
        this.selectedCounts = selectedCounts;

        long start = System.currentTimeMillis();

        LogUtils.i("setDatatime", "start = " + start);

        if (items != null) {


            items.clear();
            int size = fileNames.size();
            for (int i = 0; i < size; i++) {
                LogUtils.d("TAG", "第" + i + "个");
                String thumbPath = fileNames.get(i);
                String bigPath = storagePathsBig.get(i);
                LogUtils.d("TAG", "thumbPath=" + thumbPath);
                LogUtils.d("TAG", "bigPath=" + bigPath);
                items.add(new ImageItem("00", thumbPath, bigPath, false, -1, 0, showTitle));
            }
        }
        long end = System.currentTimeMillis() - start;
        LogUtils.i("setDatatime", "end = " + end);


        if (context != null) {
            selectedMap = ((SmallpicActivity) context).getSelected();
            allSelectedMap = ((SmallpicActivity) context).getmDownloads();
            selectedTags = ((SmallpicActivity) context).getFileNames();

        }
        long test = System.currentTimeMillis() - start;
        LogUtils.i("setDatatime", "test = " + test);

        notifyDataSetChanged();

    }


}
