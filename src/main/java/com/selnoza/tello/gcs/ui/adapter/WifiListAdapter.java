/*
 * Shows Wi-Fi scan results as a list of SSIDs and reports a tapped row's position to an
 * OnWifiClickListener. The inflater is taken from the first parent it sees and reused for later
 * rows. With the no-argument constructor, results stay null and the count is 0.
 */
package com.selnoza.tello.gcs.ui.adapter;

import android.net.wifi.ScanResult;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnoza.tello.R;
import com.selnoza.tello.common.utils.LogUtils;

import java.util.List;

/**
 * 用来显示Wifi列表的适配器
 */
public class WifiListAdapter extends RecyclerView.Adapter {

    private List<ScanResult> results;
    private LayoutInflater inflater;

    public ScanResult getScanResult(int i) {
        return results.get(i);
    }

    public interface OnWifiClickListener {
        void onWifiClick(int position);
    }

    private OnWifiClickListener clickListener;

    public WifiListAdapter() {
    }

    public WifiListAdapter(List<ScanResult> results, OnWifiClickListener clickListener) {
        this.results = results;
        this.clickListener = clickListener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Cached after the first call, so every later row is inflated with the first parent's
        // context.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        return new WifiViewHolder(inflater.inflate(R.layout.item_wifi_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        WifiViewHolder wifiViewHolder = (WifiViewHolder) holder;
        wifiViewHolder.ssidText.setText(getScanResult(position).SSID);
        wifiViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time, and the listener is expected to read the
                // matching ScanResult through getScanResult.
                clickListener.onWifiClick(position);
            }
        });
        LogUtils.i("", "onBindViewHolder = " + position + " " + getScanResult(position).SSID);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty instead of failing.
        return results == null ? 0 : results.size();
    }

    static class WifiViewHolder extends RecyclerView.ViewHolder {
        public TextView ssidText;
        public ImageView iconView;
        public RelativeLayout itemLayout;

        public WifiViewHolder(View itemView) {
            super(itemView);
            ssidText = (TextView) itemView.findViewById(R.id.tv_wifi_list_ssid);
            iconView = (ImageView) itemView.findViewById(R.id.im_wifi_list_icon);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.wifilist_item_layout);
        }
    }
}
