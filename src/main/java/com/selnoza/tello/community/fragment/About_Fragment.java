/*
 * Displays the app version name and the firmware version, and offers a firmware upgrade button and
 * an app upgrade button. onCreateView binds the views, subscribes to the default EventBus, fills
 * in the app version at once and requests the firmware version. The reply later arrives on the
 * main thread as an EventCenter and sets the firmware label. onHiddenChanged repeats the request
 * when the fragment is shown again, and onDestroyView unbinds the views and unsubscribes.
 */
package com.selnoza.tello.community.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selnoza.tello.R;
import com.selnoza.tello.common.base.MyApplication;
import com.selnoza.tello.common.utils.AppUtils;
import com.selnoza.tello.common.utils.UiUtils;
import com.selnoza.tello.community.bean.EventCenter;
import com.selnoza.tello.gcs.ui.activity.firmware.FirmwareUpgradeActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class About_Fragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_about_layout, container, false);
        ButterKnife.bind(this, view);
        // Registered here and unregistered in onDestroyView, so events reach only a bound view.
        EventBus.getDefault().register(this);
        String versionName = AppUtils.getVersionName(getActivity());
        tvVersion.setText(versionName);
        // Asks for the firmware version; the label is filled when the 505 event arrives.
        MyApplication.getInstance().cmdSendManager.requestFirmwareVersion();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);

    }


    /**
     * A hide/show transaction does not rebuild the view, so onCreateView does not run again.
     * The firmware version is re-requested each time the fragment becomes visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            MyApplication.getInstance().cmdSendManager.requestFirmwareVersion();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventCenter event) {
        // Events with any other code are ignored, so the fragment can share the bus with unrelated
        // events.
        if (event != null) {
            int eventCode = event.getEventCode();
            Object data = event.getData();
            switch (eventCode) {
                // firmware version reply
                case 505:
                    // String.valueOf turns a null payload into the text "null" rather than
                    // throwing.
                    tvFirwmareVersion.setText(String.valueOf(data));
                    break;

                default:
                    break;
            }
        }
    }


    /**
     * Set by the generated binder in ButterKnife.bind and cleared on unbind, so these fields are
     * only usable between onCreateView and onDestroyView.
     */
    @Bind(R.id.tv_firwmare_version)
    TextView tvFirwmareVersion;
    @Bind(R.id.tv_version)
    TextView tvVersion;

    @OnClick({R.id.bt_firmware_upgrade, R.id.bt_app_upgrade})
    public void onClick(View view) {
        // Both buttons share this handler, so the view id chooses the action, and unlisted ids do
        // nothing.
        switch (view.getId()) {
            case R.id.bt_firmware_upgrade:
                startActivity(new Intent(getActivity(), FirmwareUpgradeActivity.class));
                break;
            case R.id.bt_app_upgrade:
                // The app upgrade button only shows a toast; nothing is downloaded here.
                UiUtils.showToast("upgrade");
                break;
            default:
                break;
        }
    }

}
