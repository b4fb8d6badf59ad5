/*
 * Settings page that shows the aircraft's IMU state, firmware and loader versions, app version and
 * activation date, and opens the calibration, firmware upgrade, support and document screens.
 * onCreateView inflates the layout, registers with EventBus, attaches this fragment as the click
 * listener of each clickable view, and sends firmware-version and battery requests through
 * MyApplication's cmdSendManager. The values shown arrive as EventBus events. onEventMainThread
 * picks them out by event code and writes them into the views bound in onCreateView. Because of
 * that, it must only run between that registration and the unregister in onDestroyView. Which
 * calibration and upgrade buttons are usable is decided by updateFlightControls each time a
 * controller-info event arrives.
 */
package com.selnoza.tello.community.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnoza.tello.R;
import com.selnoza.tello.common.base.MyApplication;
import com.selnoza.tello.common.utils.UiUtils;
import com.selnoza.tello.common.utils.AppUtils;
import com.selnoza.tello.common.utils.FileUtils;
import com.selnoza.tello.common.widgets.DatePopup;
import com.selnoza.tello.community.activity.WebViewActivity;
import com.selnoza.tello.community.bean.EventCenter;
import com.selnoza.tello.gcs.ui.activity.IMUCalibrationActivity;
import com.selnoza.tello.gcs.ui.activity.firmware.FirmwareUpgradeActivity;
import com.selnoza.tello.gcs.ui.bean.ActivityDateBean;
import com.selnoza.tello.gcs.ui.bean.FlyControllerEntity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Tello APP设置-其他模块
 */
public class Other_Fragment extends Fragment implements View.OnClickListener {
    private TextView imuStateText;
    private Button imuCalibrationButton;
    private Button centerGravityButton;
    private TextView supportText;
    TextView versionText;
    TextView firmwareVersionText;
    private Button firmwareUpgradeButton;
    private RelativeLayout appVersionLayout;
    private RelativeLayout activateTimeLayout;
    private Button activateTimeButton;
    private TextView loaderVersionText;
    private TextView disclaimerText;
    private TextView privacyPolicyText;
    private TextView termsOfUseText;
    private WebViewActivity webViewActivity;

    /**
     * EventBus delivers on the main thread because of ThreadMode.MAIN, so the views can be written
     * directly even when the event was posted from a background thread. A null event is ignored,
     * and so are codes other than the four handled here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventCenter event) {
        if (event != null) {
            switch (event.getEventCode()) {
                case 35:
                    // The payload is cast without a type check, so event 35 is expected to carry a
                    // FlyControllerEntity.
                    FlyControllerEntity controllerInfo = (FlyControllerEntity) event.getData();
                    updateFlightControls(controllerInfo);
                    break;
                case 505:
                    // String.valueOf turns any payload type into text, and a null payload is shown
                    // as the text "null".
                    firmwareVersionText.setText(String.valueOf(event.getData()));
                    break;
                case 267:
                    loaderVersionText.setText(String.valueOf(event.getData()));
                    break;
                // Activation date, the reply to bt_activate_time. A null bean or one without a date
                // means the aircraft has not been activated.
                case 260:
                    ActivityDateBean dateBean = (ActivityDateBean) event.getData();
                    activateTimeButton.setText(dateBean == null || dateBean.droneDate == null
                            ? getResources().getString(R.string.Setting_More_NotActivated) : dateBean.droneDate);
                    break;
                default:
                    break;
            }

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_other_layout, container, false);
        // Paired with the unregister in onDestroyView. Registering the same subscriber twice makes
        // EventBus throw.
        EventBus.getDefault().register(this);
        // Each view is looked up once here, and the event handler and updateFlightControls reuse
        // these fields instead of searching the layout again.
        imuStateText = (TextView) view.findViewById(R.id.tv_imu_state);
        imuCalibrationButton = (Button) view.findViewById(R.id.btn_imu_calibration);
        centerGravityButton = (Button) view.findViewById(R.id.btn_centergravity_calibration);
        supportText = (TextView) view.findViewById(R.id.tv_getsupport);
        versionText = (TextView) view.findViewById(R.id.tv_version);
        firmwareVersionText = (TextView) view.findViewById(R.id.tv_firwmare_version);
        firmwareUpgradeButton = (Button) view.findViewById(R.id.bt_firmware_upgrade);
        appVersionLayout = (RelativeLayout) view.findViewById(R.id.rl_app_version);
        activateTimeLayout = (RelativeLayout) view.findViewById(R.id.rl_activate_time);
        activateTimeButton = (Button) view.findViewById(R.id.bt_activate_time);
        loaderVersionText = (TextView) view.findViewById(R.id.tv_loader_version);
        disclaimerText = (TextView) view.findViewById(R.id.disclaimer);
        privacyPolicyText = (TextView) view.findViewById(R.id.privacy_policy);
        termsOfUseText = (TextView) view.findViewById(R.id.terms_of_use);
        firmwareUpgradeButton.setOnClickListener(this);
        imuCalibrationButton.setOnClickListener(this);
        centerGravityButton.setOnClickListener(this);
        firmwareVersionText.setOnClickListener(this);
        supportText.setOnClickListener(this);
        activateTimeButton.setOnClickListener(this);
        appVersionLayout.setOnClickListener(this);
        disclaimerText.setOnClickListener(this);
        privacyPolicyText.setOnClickListener(this);
        termsOfUseText.setOnClickListener(this);
        // The center-of-gravity button starts disabled and grey. Only a controller event whose
        // eMSky is 1 enables it, in updateFlightControls.
        centerGravityButton.setEnabled(false);
        centerGravityButton.setBackground(getResources().getDrawable(R.drawable.shape_button_back_gray));
        //设置APP版本号
        String appVersion = AppUtils.getVersionName(getActivity());
        versionText.setText(appVersion);
        // These requests go out each time the view is created. onHiddenChanged repeats only the
        // firmware-version request.
        MyApplication.getInstance().cmdSendManager.requestFirmwareVersion();
        MyApplication.getInstance().cmdSendManager.requestBattery();
        return view;
    }

    /**
     * Maps one controller snapshot onto the UI. imuState 0 shows the normal string in white, and
     * any other value shows the abnormal string in red. eMSky 1 enables center-of-gravity
     * calibration and disables IMU calibration and firmware upgrade, and any other eMSky value
     * does the reverse. Each enabled flag is changed together with its background, so the grey
     * drawable always marks a disabled button. Example: imuState 2 with eMSky 0 gives red abnormal
     * text, IMU and upgrade buttons enabled, and the gravity button disabled.
     */
    private void updateFlightControls(FlyControllerEntity controllerInfo) {
        //控制器信息
        if (controllerInfo.imuState == 0) {
            imuStateText.setText(getResources().getString(R.string.normal));
            imuStateText.setTextColor(Color.parseColor("#ffffff"));
        } else {
            imuStateText.setText(getResources().getString(R.string.Setting_More_IMUAbnormal));
            imuStateText.setTextColor(Color.parseColor("#B00E00"));
        }
        if(controllerInfo.eMSky == 1) {

            imuCalibrationButton.setEnabled(false);
            imuCalibrationButton.setBackground(getResources().getDrawable(R.drawable.shape_button_back_gray));
            firmwareUpgradeButton.setEnabled(false);
            firmwareUpgradeButton.setBackground(getResources().getDrawable(R.drawable.shape_button_back_gray));
            centerGravityButton.setEnabled(true);
            centerGravityButton.setBackground(getResources().getDrawable(R.drawable.shape_button_back));
        } else {
            imuCalibrationButton.setEnabled(true);
            imuCalibrationButton.setBackground(getResources().getDrawable(R.drawable.shape_button_back));
            firmwareUpgradeButton.setEnabled(true);
            firmwareUpgradeButton.setBackground(getResources().getDrawable(R.drawable.shape_button_back));
            centerGravityButton.setEnabled(false);
            centerGravityButton.setBackground(getResources().getDrawable(R.drawable.shape_button_back_gray));
        }

    }

    /**
     * Unregistering stops the bus from calling onEventMainThread with views that belong to a
     * destroyed layout. A later onCreateView registers again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Showing a hidden fragment does not run onCreateView again, so the firmware version is
     * requested again here each time the fragment becomes visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            MyApplication.getInstance().cmdSendManager.requestFirmwareVersion();
        }
    }

    long[] timestamps = new long[5];

    /**
     * One listener serves every clickable view, and the view id picks the action. Ids with no case
     * fall to default and do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_imu_calibration:
                startActivity(new Intent(getActivity(), IMUCalibrationActivity.class));
                break;
            case R.id.bt_firmware_upgrade:
                Intent intent = new Intent(getActivity().getApplicationContext(), FirmwareUpgradeActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_centergravity_calibration:
                // The popup is anchored to the calibration button, and its cancel slot is
                // relabelled as the start action. Pressing it sends setParamByte with 1 through
                // cmdSendManager and then closes the popup.
                final DatePopup datePopup = new DatePopup(getActivity(), centerGravityButton);
                datePopup.setTitle(UiUtils.getStringRes(R.string.gravity_calibration_tip))
                        .setTitleSize(15.0F)
                        .setCancelText(UiUtils.getStringRes(R.string.start_calibration))
                        .setCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MyApplication.getInstance().cmdSendManager.setParamByte((byte) 1);
                                datePopup.dismiss();
                            }
                        }).show();
                break;

            case R.id.bt_activate_time:
               // This only sends the request. The button text is set later, when event 260 reaches
               // onEventMainThread.
               MyApplication.getInstance().cmdSendManager.requestSettingsA();
                break;
            case R.id.tv_getsupport:
                AppUtils.openSupportChat(getActivity());
                break;
            case R.id.disclaimer:
                // The PDFs are opened from the app's assets directory. A Chinese locale picks the
                // ZH_ prefixed file, and every other locale gets the default file.
                if (AppUtils.isChineseLocale()) {
                    //中文
                    FileUtils.openPdf(getActivity(), "ZH_Tello_Disclaimer.pdf", "file:///android_asset");
                } else {
                    FileUtils.openPdf(getActivity(), "Tello_Disclaimer.pdf", "file:///android_asset");
                }
                break;
            case R.id.privacy_policy:
                if (AppUtils.isChineseLocale()) {
                    // The privacy policy and terms pages are local HTML assets, chosen by locale
                    // in the same way as the disclaimer.
                    WebViewActivity.start(getActivity(), "file:///android_asset/ZH_RYZE_Privacy_Policy.htm", false);
                } else {
                    WebViewActivity.start(getActivity(), "file:///android_asset/RYZE_Privacy_Policy.htm", false);
                }
                break;
            case R.id.terms_of_use:
                if (AppUtils.isChineseLocale()) {
                    WebViewActivity.start(getActivity(), "file:///android_asset/ZH_RYZE_Terms_of_Use.htm", false);
                } else {
                    WebViewActivity.start(getActivity(), "file:///android_asset/RYZE_Terms_of_Use.html", false);
                }
                break;

            default:
                break;
        }
    }
}
