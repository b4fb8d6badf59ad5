/*
 * Lets the user pick a flight mode from a horizontal list and checks the choice against the latest
 * aircraft state before accepting it. onCreate binds the views, builds the list and posts event
 * 276. onDestroy posts event 277. While the screen is open, each event 35 refreshes the cached
 * battery, sky mode, height and wind values. A tapped mode is checked against these values. If it
 * passes, the screen closes and the item's cmd is posted as an event. If it fails, a toast gives
 * the reason.
 */
package com.selnoza.tello.gcs.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selnoza.tello.R;
import com.selnoza.tello.common.aircraft.AppState;
import com.selnoza.tello.common.base.BaseActivity;
import com.selnoza.tello.common.utils.SettingsPrefs;
import com.selnoza.tello.common.utils.UiUtils;
import com.selnoza.tello.community.bean.EventCenter;
import com.selnoza.tello.gcs.ui.adapter.FlightModeAdapter;
import com.selnoza.tello.gcs.ui.bean.FlyControllerEntity;

import org.greenrobot.eventbus.EventBus;

public class FlightModeActivity extends BaseActivity {
    @Bind(R.id.flightmode_back)
    ImageView flghtmodeBack;
    @Bind(R.id.flight_recyclerview)
    RecyclerView flightRecyclerView;

    private FlightModeAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * These four fields hold zero until the first event 35 arrives. In that state eMSkyMode reads
     * as 0, and a battery check against any positive warning level fails.
     */
    public int eMSkyMode;
    public int windState;
    public int batteryPercentage;
    public float height;

    /**
     * The click handler matches tapped labels to these entries by text, not by list position.
     * Index 0 is the only mode that can be chosen while eMSkyMode is 0. Index 5 has its own
     * battery and height limits.
     */
    String[] flyModeNames = {
            UiUtils.getStringRes(R.string.Main_FlyModel_ThrowModel),
            UiUtils.getStringRes(R.string.Main_FlyModel_BounceModel),
            UiUtils.getStringRes(R.string.Main_FlyModel_OneKeySurrondModel),
            UiUtils.getStringRes(R.string.Main_FlyModel_360Model),
            UiUtils.getStringRes(R.string.Main_FlyModel_FlyFarModel),
            UiUtils.getStringRes(R.string.Main_FlyModel_RollModel)
    };

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected void handleEvent(final EventCenter event) {
        int eventCode = event.getEventCode();
        Object data = event.getData();
        switch (eventCode) {
            // Only code 35 is handled, and its data must be a FlyControllerEntity or the cast
            // throws. Any other code is ignored.
            case 35: {
                applyFlightState((FlyControllerEntity) data);
                break;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_mode);
        ButterKnife.bind(this);
        initRecyclerView();

        EventBus.getDefault().post(new EventCenter<>(276));
    }

    /**
     * 初始化列表
     */
    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(FlightModeActivity.this, LinearLayoutManager.HORIZONTAL, false);
        flightRecyclerView.setLayoutManager(layoutManager);
        adapter = new FlightModeAdapter(this);
        flightRecyclerView.setAdapter(adapter);
        // Tells RecyclerView that changes to the adapter's contents never change the list's own
        // size, so it can skip a full relayout when they change.
        flightRecyclerView.setHasFixedSize(true);
        //  设置点击效果
        adapter.setModeClickListener(new FlightModeAdapter.OnModeClickListener() {
            @Override
            public void onModeClick(final View view, final int position, final int cmd, final String satte) {

                // The index-0 mode needs eMSkyMode 0 and a battery at or above the user's warning
                // level. Every other mode needs eMSkyMode 1 and windState 0.
                if (satte.equals(flyModeNames[0])) {     // 手抛模式
                    if (eMSkyMode == 0) {     // 飞机地面时可选
                        if (batteryPercentage >= SettingsPrefs.getLowBatteryWarning()) {
                            // finish only schedules the close, so the cmd event below is still
                            // posted from this handler.
                            finish();
                            EventBus.getDefault().post(new EventCenter(cmd));
                        } else {
                            UiUtils.showToast(UiUtils.getStringRes(R.string.FlyModel_Lowbattery_Tips));
                        }
                    } else {
                        UiUtils.showToast(UiUtils.getStringRes(R.string.ThrowModel_Tips));
                    }
                } else {
                    if (eMSkyMode == 1) {   //飞机起飞后可选
                        if (windState == 0) {   //无大风时
                            if (satte.equals(flyModeNames[5])) {   //翻滚模式
                                // The limit here is a fixed 50 rather than the user's warning
                                // level. For example, a battery of 49 is refused even when the
                                // warning level is 20.
                                if (batteryPercentage >= 50) {
                                    // height is the raw value divided by ten. A raw 40 gives 4.0
                                    // and passes, while a raw 41 gives 4.1 and is refused.
                                    if (height <= 4) {
                                        finish();
                                        EventBus.getDefault().post(new EventCenter(cmd));
                                    } else {
                                        UiUtils.showToast(UiUtils.getStringRes(R.string.FlyModel_attitude_limit_Tips));
                                    }
                                } else {
                                    UiUtils.showToast(UiUtils.getStringRes(R.string.Main_ErrorTip_LowBattery));
                                }
                            } else {
                                if (batteryPercentage >= SettingsPrefs.getLowBatteryWarning()) {
                                    // Indices 2, 3 and 4 are also refused while AppState.photoBusy
                                    // is set. Index 1, and any label that matches no entry, only
                                    // needs the battery check.
                                    if (satte.equals(flyModeNames[2]) || satte.equals(flyModeNames[3]) || satte.equals(flyModeNames[4])) {
                                        if (!AppState.photoBusy) {
                                            finish();
                                            EventBus.getDefault().post(new EventCenter(cmd));
                                        } else {
                                            UiUtils.showToast(UiUtils.getStringRes(R.string.FlyModel_TakingPhotoTips));
                                        }
                                    } else {
                                        finish();
                                        EventBus.getDefault().post(new EventCenter(cmd));
                                    }
                                } else {
                                    UiUtils.showToast(UiUtils.getStringRes(R.string.FlyModel_Lowbattery_Tips));
                                }
                            }
                        } else {
                            // This message is a literal string, unlike the others, which come from
                            // resources.
                            UiUtils.showToast("大风状态，无法进入该模式");
                        }
                    } else {
                        UiUtils.showToast(UiUtils.getStringRes(R.string.Main_ErrorTip_Takeoff));
                    }
                }
            }
        });
    }

    /**
     * 更新飞行控制信息
     */
    private void applyFlightState(FlyControllerEntity fcMainParameter) {
        // outageRecording goes into the shared AppState rather than a field of this screen, and
        // nothing here reads it.
        AppState.outageRecording = fcMainParameter.outageRecording;
        batteryPercentage = fcMainParameter.batteryPercentage;
        eMSkyMode = fcMainParameter.eMSky;
        // The division is done in float, so a raw 35 becomes 3.5 rather than being truncated to 3.
        height = fcMainParameter.height / (float) 10.0;
        windState = fcMainParameter.windState;
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The bars are hidden again each time focus returns, because the system can clear these
        // flags while the window is unfocused.
        if (hasFocus) {
            hideSystemBars();
        }
    }

    /**
     * 隐藏导航栏
     */
    private void hideSystemBars() {
        View decorView = getWindow().getDecorView();
        // Hide the navigation bar in sticky immersive mode.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * 返回键
     */
    @OnClick(R.id.flightmode_back)
    public void flightmodeBack() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bound view fields are cleared after super.onDestroy has run.
        ButterKnife.unbind(this);
        // Event 277 pairs with the 276 posted in onCreate, marking the end of this screen's life.
        EventBus.getDefault().post(new EventCenter<>(277));
    }
}
