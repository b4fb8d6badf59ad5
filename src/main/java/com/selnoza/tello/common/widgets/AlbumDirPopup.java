/*
 * Shows a list of albums inside a popup and reports the one the user taps. The BasePopupWindow
 * constructor drives setup by calling initViews, then initListeners, then loadData, so the adapter
 * and the row-click handler exist as soon as the object is built. The selection listener can be
 * attached afterwards, because the click handler reads itemListener only at tap time.
 */
package com.selnoza.tello.common.widgets;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.selnoza.tello.R;
import com.selnoza.tello.common.widgets.glideview.NetworkImageView;
import com.selnoza.tello.community.adapter.BaseListAdapter;
import com.selnoza.tello.community.adapter.holder.ViewHolder;
import com.selnoza.tello.community.bean.AlbumModel;

import java.util.List;

public class AlbumDirPopup extends BasePopupWindow<AlbumModel>{

    private ListView listView;

    private OnAlbumSelectedListener itemListener;


    /**
     * The album list is passed to the base constructor as items. The four-argument form passes no
     * extra arguments, so bindArgs never runs, and a null list leaves items null.
     */
    public AlbumDirPopup(int width, int height, List<AlbumModel> albumList, View anchor) {
        super(anchor, width, height, true, albumList);


    }

    @Override
    public void initViews() {
        listView = (ListView) findViewById(R.id.id_list_dir);
        listView.setAdapter(new BaseListAdapter<AlbumModel>(context, items, R.layout.list_dir_item) {
            @Override
            public void bindItem(ViewHolder holder, AlbumModel item, int pos) {

                // An album whose id is 2080 gets no name written, so that row keeps whatever text
                // its name view already holds.
                if (item.getAlbum_id() != 2080)
                    holder.setText2(R.id.id_dir_item_name, item.getAlbum_name());

                String filePath = null;
                // The first entry's path is used as the cover image; an empty album leaves
                // filePath null, which is passed to setImageUrl as is after the default image is
                // set.
                if (item.getData().size() > 0) {
                    filePath = item.getData().get(0).getPath();
                }

                NetworkImageView imageView = (NetworkImageView) holder.findView(R.id.id_dir_item_image);
                imageView.setDefaultImage(R.mipmap.grid_default, ImageView.ScaleType.CENTER_CROP);
                imageView.setImageUrl(filePath);

            }
        });
    }

    @Override
    protected void bindArgs(Object... args) {

    }

    @Override
    public void loadData() {

    }

    public void setOnAlbumSelectedListener(OnAlbumSelectedListener listener) {
        this.itemListener = listener;
    }

    @Override
    public void initListeners() {


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (itemListener != null) {
                    // position indexes items directly, which lines up because the adapter was
                    // built over that same list.
                    itemListener.onAlbumSelected(items.get(position));
                }
            }
        });
    }


    public interface OnAlbumSelectedListener {
        void onAlbumSelected(AlbumModel folder);
    }
}
