/*
 * Presents a full-screen list of scanned gamepads, connects to the tapped one and shows progress
 * in a connecting dialog. Showing the window registers this object on the default EventBus and
 * starts a scan. Dismissing it unregisters the object and fires the inherited callback, so events
 * are handled only while the popup is up. Event 235 carries a connection result and triggers a
 * fresh scan, event 279 closes the popup, and the two buttons post events 281 and 282. The devices
 * list is shared by the scan callback, the adapter and the row-click handler.
 */
package com.selnoza.tello.common.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnoza.tello.R;
import com.selnoza.tello.common.utils.LogUtils;
import com.selnoza.tello.community.bean.EventCenter;
import com.xj.gamesir.sdk.FoundDevice;
import com.xj.gamesir.sdk.IScanDeviceListener;
import com.xj.gamesir.sdk.bluetooth.BluetoothInstance;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BluetoothPopup extends PopupController implements View.OnClickListener, AdapterView.OnItemClickListener {



    private Context context;
    private PopupWindow popupWindow;
    private ListView deviceList;
    private TextView connectButton;
    private TextView diagramButton;
    private ImageView backButton;
    private FrameLayout emptyView;
    private DeviceAdapter deviceAdapter;
    /**
     * Shared backing list: the scan callback replaces its contents, the adapter reads it for every
     * row, and onItemClick indexes it by position.
     */
    private ArrayList<FoundDevice> devices = new ArrayList<>();

    private View anchorView;
    private View contentView;
    /**
     * Created once in initViews and reused for every connection attempt.
     */
    private GameSirConnectingDialog connectingDialog;

    /**
     * 构造方法
     */
    public BluetoothPopup(Context context, View anchorView) {
        this.context = context;
        this.anchorView = anchorView;
        initViews();
    }


    /**
     * 处理事件分发
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventCenter centerData) {
        if (centerData == null) {
            return;
        }
        int eventCode = centerData.getEventCode();
        switch (eventCode) {
            case 235:
                 // Status 1 shows success, 2 and 3 both show failure, and any other value leaves
                 // the dialog unchanged. Whatever the status, a new scan follows so the list
                 // reflects the new state.
                 int status  = (int)centerData.getData();
                 if (status == 1)
                 {
                     connectingDialog.showSuccess();
                 }
                 else if (status == 2)
                 {
                     connectingDialog.showFailure();
                 }
                 else  if (status == 3)
                 {
                     connectingDialog.showFailure();
                 }
                startScan();
                break;
            case 279:
                // Dismissing goes through ConnectPopupWindow.dismiss, which also unregisters from
                // EventBus and notifies the callback.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
        }
    }

    /**
     * 搜索游戏手柄
     */
    private void startScan()
    {
        LogUtils.i("搜索小鸡蓝牙设备", "initData");
        // The list is emptied and the adapter refreshed before scanning, so old rows vanish while
        // the scan runs.
        devices.clear();
        deviceAdapter.notifyDataSetChanged();
        BluetoothInstance.getInstance().scanGamePad(context, new IScanDeviceListener() {
            @Override
            public void scanCallback(ArrayList<FoundDevice> devices) {
                // Each callback replaces the whole list with the devices it reports instead of
                // merging them, so a device missing from one report disappears from the list.
                BluetoothPopup.this.devices.clear();
                for (FoundDevice device : devices) {

                    BluetoothPopup.this.devices.add(device);
                    LogUtils.i("搜索小鸡蓝牙设备", device.getDeviceMac() + "||" +
                            device.getDeviceRssi() + "||" +
                            device.getDeviceName());

                }

                deviceAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * 初始化
     */
    private void initViews()
    {
        contentView = View.inflate(context, R.layout.pop_bluetooth_handle_layout, null);
        deviceList = (ListView)contentView.findViewById(R.id.lv_bluetooth);
        connectButton  =  (TextView)contentView.findViewById(R.id.tv_connect_game_controller);
        diagramButton = (TextView) contentView.findViewById(R.id.tv_game_controller_diagram);
        connectButton.setOnClickListener(this);
        diagramButton.setOnClickListener(this);
        backButton = (ImageView)contentView.findViewById(R.id.img_back);
        backButton.setOnClickListener(this);
        emptyView = (FrameLayout)contentView.findViewById(R.id.view_empty_bt);
        emptyView.setOnClickListener(this);
        // This subclass makes show and dismiss also manage EventBus registration, scanning and the
        // callback. The window fills the screen and is not focusable.
        popupWindow = new ConnectPopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.AnimationFade);

        //blueadapter
        deviceAdapter = new DeviceAdapter(context);
        deviceList.setAdapter(deviceAdapter);
        deviceList.setOnItemClickListener(this);
        connectingDialog = new GameSirConnectingDialog( context);

    }

    /**
     * 显示
     */
    public void show()
    {
        if (popupWindow != null)
        {
            // Goes through ConnectPopupWindow.showAtLocation, so each show registers for events
            // and starts a new scan.
            popupWindow.showAtLocation(anchorView, Gravity.RIGHT, 0, 0);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back button and the empty area close the popup in the same way.
            case R.id.img_back:
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;

            case R.id.view_empty_bt:
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;

            case R.id.tv_connect_game_controller:
                // The connect and diagram buttons only post events 281 and 282; they leave the
                // popup open.
                EventBus.getDefault().post(new EventCenter<>(281));
                break;

            case R.id.tv_game_controller_diagram:
                EventBus.getDefault().post(new EventCenter<>(282));
                break;



        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Rows with an RSSI of 0, which the adapter labels with R.string.connnect, ignore taps.
        // Any other device starts a connection and shows the connecting dialog, and the outcome
        // returns as event 235.
        if (devices.get(position).getDeviceRssi() == 0) return;

        FoundDevice device  = devices.get(position);
        BluetoothInstance.getInstance().connectToBle(context, device);
        connectingDialog.showConnecting();
    }

    public boolean isPopupShowing()
    {
        if (popupWindow == null) return false;

        return popupWindow.isShowing();
    }
    class ConnectPopupWindow extends PopupWindow {

        public ConnectPopupWindow(View contentView, int width, int height) {
            super(contentView, width, height, false);
        }

        @Override
        public void dismiss() {
            super.dismiss();
            // Unregistering here pairs with the registration in showAtLocation. notifyCallback
            // lets the owner react; SettingPopup uses it to reopen its own panel.
            EventBus.getDefault().unregister(BluetoothPopup.this);
            BluetoothPopup.this.notifyCallback();

        }

        @Override
        public void showAtLocation(View parent, int gravity, int x, int y) {
            super.showAtLocation(parent, gravity, x, y);
            // Registration follows the super call and comes before the scan, so each show starts
            // with an emptied device list.
            EventBus.getDefault().register(BluetoothPopup.this);
            BluetoothPopup.this.startScan();
        }
    }

    static class DeviceViewHolder {
        public TextView nameView;
        public TextView stateView;
    }

    class DeviceAdapter extends BaseAdapter {

        private Context context;
        public DeviceAdapter(Context context)
        {
            this.context = context;
        }
        @Override
        public int getCount() {
            return devices == null ? 0 : devices.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            DeviceViewHolder holder;
            if (convertView == null) {
                holder = new DeviceViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_bluetooth_layout, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_bluetooth_name);
                holder.stateView = (TextView) convertView.findViewById(R.id.tv_bluetooth_state);
                convertView.setTag(holder);
            } else {
                holder = (DeviceViewHolder) convertView.getTag();
            }

            holder.nameView.setText(devices.get(position).getDeviceName());

            // An RSSI of 0 selects the blue R.string.connnect label. Any other value shows the
            // grey not-connected label, and only those rows accept taps.
            if (devices.get(position).getDeviceRssi() == 0 )
            {
                holder.stateView.setTextColor(Color.parseColor("#00AFFF"));
                holder.stateView.setText(BluetoothPopup.this.context.getResources().getString(R.string.connnect));
            }
            else
            {
                holder.stateView.setTextColor(Color.parseColor("#828282"));
                holder.stateView.setText(BluetoothPopup.this.context.getResources().getString(R.string.Setting_BlueTooth_NotConnected));
            }

            return convertView;
        }
    }
}
