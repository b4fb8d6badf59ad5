/*
 * Runs the full-screen settings panel. It syncs the speed radio buttons with AppState, posts
 * EventBus codes for speed, VR and exit, and opens the take-off, Wi-Fi and Bluetooth sub-popups or
 * the more-settings activity. Each sub-popup is created on first use, gets this object as its
 * callback, and is shown before the panel is hidden. When a sub-popup fires its callback,
 * onSuccess shows the panel again; for Bluetooth this happens on every dismissal. onFailure closes
 * the panel.
 */
package com.selnoza.tello.common.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.selnoza.tello.R;
import com.selnoza.tello.common.aircraft.AppState;
import com.selnoza.tello.common.base.MyApplication;
import com.selnoza.tello.common.utils.LogUtils;
import com.selnoza.tello.community.contract.ActionCallback;
import com.selnoza.tello.community.bean.EventCenter;
import com.selnoza.tello.gcs.ui.activity.MoreSettingActivity;

import org.greenrobot.eventbus.EventBus;

public class SettingPopup implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        ActionCallback {

    private Context context;
    private PopupWindow popupWindow;
    private View contentView;
    private LinearLayout container;
    private RadioGroup speedGroup;
    private RadioButton slowButton;
    private RadioButton quickButton;
    private RadioGroup osdGroup;
    private RelativeLayout takeOffItem;
    private RelativeLayout wifiItem;
    private RelativeLayout moreItem;
    private RelativeLayout bluetoothItem;
    private ImageView exitButton;
    private Activity activity;
    private TakeOffModePopup takeOffPopup;
    private BluetoothPopup bluetoothPopup;
    private WifiSettingPopup wifiPopup;
    private View anchorView;
    private FrameLayout emptyView;
    private RelativeLayout vrItem;
    private final String tag = "SettingView";

    /**
     * view is the anchor kept for the sub-popups; activity is used only for the transition when
     * opening more settings.
     */
    public SettingPopup(Context context, View view, Activity activity) {
        this.context = context;
        anchorView = view;
        this.activity = activity;
        initViews();
    }

    /**
     * 初始化视图组件
     */
    private void initViews() {
        contentView = View.inflate(context, R.layout.main_setting_layout, null);
        container = contentView.findViewById(R.id.ll_container);
        speedGroup = contentView.findViewById(R.id.rg_flight_speed);
        slowButton = contentView.findViewById(R.id.rbt_slow);
        quickButton = contentView.findViewById(R.id.rbt_quick);
        osdGroup = contentView.findViewById(R.id.rg_camera_osd);

        speedGroup.setOnCheckedChangeListener(this);
        osdGroup.setOnCheckedChangeListener(this);

        takeOffItem = contentView.findViewById(R.id.rl_take_off_setting);
        wifiItem = contentView.findViewById(R.id.rl_wifi_setting);
        moreItem = contentView.findViewById(R.id.rl_more_setting);
        bluetoothItem = contentView.findViewById(R.id.rl_bluetooth_handle_setting);
        exitButton = contentView.findViewById(R.id.img_exit);
        takeOffItem.setOnClickListener(this);
        wifiItem.setOnClickListener(this);
        moreItem.setOnClickListener(this);
        bluetoothItem.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        vrItem = contentView.findViewById(R.id.rl_vr);
        vrItem.setOnClickListener(this);

        emptyView = (FrameLayout) contentView.findViewById(R.id.view_empty);
        emptyView.setOnClickListener(this);


        // Fills the screen and, unlike the dialogs, sets no background or focus. Closing is left
        // to the exit button, the empty area and the sub-popup paths below.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.AnimationFade);
    }

    /**
     * 显示界面
     */
    public void showPopup(View view) {
        if (popupWindow != null) {
            popupWindow.showAtLocation(view, Gravity.RIGHT, 0, 0);
            LogUtils.d("TAG", "777");
            // The sync runs after showing. If it changes which button is checked, onCheckedChanged
            // fires and posts 256 or 257 again.
            updateSpeedSelection();
        }
    }

    /**
     *  更新速度的选择
     */
    private void updateSpeedSelection()
    {
        // Any speedMode other than 0 checks the quick button.
        if (AppState.speedMode == 0) {
            slowButton.setChecked(true);
        } else {
            quickButton.setChecked(true);
        }
    }

    /**
     * 退出界面
     */
    public void dismissPopup() {
        // The isShowing guard makes a call on an already hidden panel do nothing.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_exit:
                // The exit button and the empty area both post 277 before closing.
                EventBus.getDefault().post(new EventCenter<>(277));
                dismissPopup();
                break;
            case R.id.view_empty:
                EventBus.getDefault().post(new EventCenter<>(277));
                dismissPopup();
                break;

            case R.id.rl_take_off_setting:
                // Created once and reused. This panel is registered as its callback, so a success
                // reported by the take-off popup reopens the panel through onSuccess.
                if (takeOffPopup == null) {
                    takeOffPopup = new TakeOffModePopup(context, anchorView);
                    takeOffPopup.setCallback(this);
                }
                takeOffPopup.show();
                dismissPopup();

                break;


            case R.id.rl_vr:

                // VR only posts 244; the panel stays open.
                EventBus.getDefault().post(new EventCenter<>(244));

                break;

            case R.id.rl_bluetooth_handle_setting:

                if (bluetoothPopup == null) {
                    // BluetoothPopup calls notifyCallback on every dismissal, so closing it by any
                    // route brings this panel back through onSuccess.
                    bluetoothPopup = new BluetoothPopup(context, anchorView);
                    bluetoothPopup.setCallback(this);

                }
                bluetoothPopup.show();
                dismissPopup();
                break;

            case R.id.rl_wifi_setting:

                if (wifiPopup == null) {
                    wifiPopup = new WifiSettingPopup(context, anchorView);
                    wifiPopup.setCallback(this);

                }

                // context is set in the constructor, so the show is skipped only if null was
                // passed in.
                if (context != null)
                {
                    wifiPopup.show();
                }


                dismissPopup();


                break;

            case R.id.rl_more_setting:


                Intent intent = new Intent(context, MoreSettingActivity.class);
                context.startActivity(intent);
                // overridePendingTransition must follow startActivity for the enter animation to
                // apply. This panel is not dismissed and stays open behind the activity.
                activity.overridePendingTransition(R.anim.enter_anim, R.anim.none_anim);

                break;

        }
    }

    /**
     *  控件选中的监听
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (group.getId()) {
            case R.id.rg_flight_speed:
                // Writes the new mode into AppState and posts 256 for slow or 257 for quick; a
                // checked id matching neither button changes nothing.
                if (group.getCheckedRadioButtonId() == R.id.rbt_slow) {
                    AppState.speedMode = 0;
                    EventBus.getDefault().post(new EventCenter<>(256));

                } else if (group.getCheckedRadioButtonId() == R.id.rbt_quick) {
                    AppState.speedMode = 1;
                    EventBus.getDefault().post(new EventCenter<>(257));
                }
                LogUtils.d(tag, "groupid: " + group.getId() + " checkId: " + checkedId);

                break;

            case R.id.rg_camera_osd:
                int count = group.getChildCount();
                for (int i = 0; i < count; i++) {
                    RadioButton radioButton = (RadioButton) group.getChildAt(i);
                    if (radioButton.isChecked()) {
                        break;
                    }
                }
                LogUtils.d(tag, "groupid: " + group.getId() + " checkId: " + checkedId);

                break;
        }
    }


    @Override
    public void onSuccess() {
        // Runs when a sub-popup fires its callback; reopening through showPopup also resyncs the
        // speed buttons with AppState.
        showPopup(anchorView);
    }

    @Override
    public void onFailure() {
        dismissPopup();
    }

    /**
     * Called by the Wi-Fi popup once the user confirms: channel 0 lets the aircraft choose the
     * channel itself, as on every connect.
     */
    @Override
    public void refreshChannel() {
        AppState.wifiChannel = 0;
        MyApplication.getInstance().cmdSendManager.setWifiChannel(AppState.wifiChannel);
    }

    /**
     * 是否展示了。
     */
    public  boolean isShowing()
    {
        // popupWindow is created in the constructor, so it is not null here.
        return popupWindow.isShowing();
    }


    public boolean isWifiShowing()
    {
        // No Wi-Fi popup exists until that item is first tapped, so the answer is false before
        // then.
        if(wifiPopup == null)
        {
            return false;
        }
        else
        {
            return wifiPopup.isShowing();
        }
    }

    public  boolean isBluetoothShowing()
    {
        // Likewise, false until the Bluetooth item has been tapped once.
        if (bluetoothPopup == null)
        {
            return false;
        }
        else
        {
            return bluetoothPopup.isPopupShowing();        }
    }
}
