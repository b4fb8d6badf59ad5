/*
 * Shows six flight modes in a RecyclerView, built from four parallel arrays (names, pictures,
 * introductions, command codes) that are read together by index. The constructor runs loadModes,
 * which builds one FlightModeInfo per index and attaches a time read from SpUtils under the mode
 * name (0 if none is stored), then sorts the list with FlightModeComparator. Binding fills each
 * row's text and picture. A click passes the position, command code and name to the registered
 * listener and then stores the current time under that name, which the next loadModes reads back
 * as that mode's time before sorting. Without a listener, clicks do nothing.
 */
package com.selnoza.tello.gcs.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnoza.tello.R;
import com.selnoza.tello.common.utils.SpUtils;
import com.selnoza.tello.common.utils.UiUtils;
import com.selnoza.tello.common.utils.FlightModeComparator;
import com.selnoza.tello.common.widgets.videocontrollerview.ResizeSurfaceView;
import com.selnoza.tello.gcs.ui.bean.FlightModeInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FlightModeAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * 飞行模式存储的集合
     */
    private List<FlightModeInfo> flightModes = new ArrayList<FlightModeInfo>(6) {
    };

    /**
     * Scratch reference used only inside loadModes; each pass of the loop points it at a fresh
     * object, so entries in the list are never shared.
     */
    private FlightModeInfo flightModeInfo;

    /**
     * @Field: modeNames 模式名称
     */
    String[] modeNames = {UiUtils.getStringRes(R.string.Main_FlyModel_ThrowModel), UiUtils.getStringRes(R
            .string.Main_FlyModel_RollModel), UiUtils.getStringRes(R.string.Main_FlyModel_FlyFarModel),
            UiUtils.getStringRes(R.string.Main_FlyModel_360Model), UiUtils.getStringRes(R.string
            .Main_FlyModel_OneKeySurrondModel),
            UiUtils.getStringRes(R.string.Main_FlyModel_BounceModel)};


    /**
     * @Field: modePictures 模式图片
     */
    int[] modePictures = {R.mipmap.pic_guide_mode_throw_go_s, R.mipmap.pic_guide_mode_roll_s,
            R.mipmap.pic_guide_mode_up_out_s,
            R.mipmap.pic_guide_mode_360_s, R.mipmap.pic_guide_mode_circle_s, R.mipmap.pic_guide_mode_bounce_s};

    /**
     *
     * @Field: modeIntroduces 模式介绍 String[]
     */
    String[] modeIntroduces = {UiUtils.getStringRes(R.string.Main_FlyModel_ThrowModelIntroduce),
            UiUtils.getStringRes(R.string
                    .Main_FlyModel_RollModelIntroduce),
            UiUtils.getStringRes(R.string.Main_FlyModel_FlyFarModelIntroduce),
            UiUtils.getStringRes(R.string
                    .Main_FlyModel_360ModelIntroduce), UiUtils.getStringRes(R.string
            .Main_FlyModel_OneKeySurrondModelIntroduce), UiUtils.getStringRes(R.string
            .Main_FlyModel_BounceModelIntroduce)};

    /**
     * @Field: modeCmdCodes 各模式发送给飞机的命令码
     */
    int[] modeCmdCodes = {262, 261, 266, 265, 264, 263};
    private OnModeClickListener modeClickListener;
    /**
     * Time of the latest click, written to SpUtils under the clicked mode's name.
     */
    long clickTime;
    /**
     * Time last read from SpUtils in loadModes; its value ends up in each FlightModeInfo.
     */
    long modeTime;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        return inflateViewHolder(group, viewType);
    }

    public FlightModeAdapter(Context context) {
        this.context = context;
        loadModes(flightModes);
    }


    /**
     * 将飞行模式存入内存
     *
     * @param flightModes 飞行模式信息集合
     */
    public void loadModes(List<FlightModeInfo> flightModes) {

        // The loop bound comes from modeNames, so each of the other three arrays must have at
        // least as many entries.
        for (int i = 0; i < modeNames.length; i++) {
            flightModeInfo = new FlightModeInfo();
            flightModeInfo.setFlightModeName(modeNames[i]);
            flightModeInfo.setFlightModePicture(modePictures[i]);
            flightModeInfo.setFlightModeIntroduce(modeIntroduces[i]);
            flightModeInfo.setCmdAbbreviation(modeCmdCodes[i]);
            // The default Long 0 gives a never-clicked mode a time of 0. The cast expects SpUtils
            // to return a Long for this key.
            modeTime = (Long) SpUtils.get(context, modeNames[i], Long.valueOf(0L));
            flightModeInfo.setTime(modeTime);
            // Inserting at index i appends here, because the constructor passes the field's list
            // while it is still empty.
            flightModes.add(i, flightModeInfo);
        }

        Collections.sort(flightModes, new FlightModeComparator());

        for (int i = 0; i < flightModes.size(); i++) {
        }


        // When called from the constructor, this assigns the same list back to the field.
        this.flightModes = flightModes;


    }

    public List<FlightModeInfo> getFlightModes() {
        return flightModes;
    }

    public ViewHolder inflateViewHolder(ViewGroup group, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.flightmode_item, group, false);

        return new ViewHolder(view);
    }

    /**
     * 为各模式的layout设置点击监听接口
     */
    public interface OnModeClickListener {
        public void onModeClick(View view, int position, int cmdCode, String modeName);
    }

    public void setModeClickListener(OnModeClickListener listener) {
        modeClickListener = listener;
    }

    public void bindViewHolder(final ViewHolder holder, final int position) {
        holder.modeName.setText(getFlightModes().get(position).getFlightModeName());

        holder.modePicture.setBackgroundResource(getFlightModes().get(position).getFlightModePicture());
        holder.modeIntroduce.setText(getFlightModes().get(position).getFlightModeIntroduce());
        holder.flightModeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (modeClickListener != null) {
                    // The position is the one captured at bind time, and it indexes the sorted
                    // list, so the command code and name match what the row shows.
                    modeClickListener.onModeClick(holder.flightModeLayout, position, flightModes.get(position)
                            .getCmdAbbreviation(), flightModes.get(position).getFlightModeName());
                    clickTime = System.currentTimeMillis();
                    // Written under the same key loadModes reads, so the new time applies the next
                    // time an adapter is constructed. The list already in memory is not re-sorted.
                    SpUtils.put(context, flightModes.get(position).getFlightModeName(), clickTime);

                }

            }
        });

    }

    @Override
    public int getItemCount() {

        // A fixed count of six, equal to the length of each mode array and the size of flightModes
        // after construction.
        return 6;
    }

    /**
     * Looks up the row's views by id once per inflated layout; binding then fills them for
     * whichever position the holder is reused at.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout flightModeLayout;
        private ImageView modePicture;
        private TextView modeName;
        private ResizeSurfaceView videoSurface;
        private TextView modeIntroduce;

        public ViewHolder(View itemView) {
            super(itemView);
            flightModeLayout = (RelativeLayout) itemView.findViewById(R.id.rl_flight_mode);
            modePicture = (ImageView) itemView.findViewById(R.id.ib_mode);
            modeName = (TextView) itemView.findViewById(R.id.tv_flight_name);
            videoSurface = (ResizeSurfaceView) itemView.findViewById(R.id.flight_videoSurface);
            modeIntroduce = (TextView) itemView.findViewById(R.id.tv_flight_introduce);

        }

    }
}
