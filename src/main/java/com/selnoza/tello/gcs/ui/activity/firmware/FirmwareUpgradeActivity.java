/*
 * Runs a firmware upgrade screen that checks for new firmware, shows the release notes, downloads
 * the image and then flashes it, with the integer state deciding what the upgrade button does. The
 * presenter is stored only through onValue, and initState then asks it for the firmware list. The
 * presenter answers through the show methods, which swap the visible panels and move state
 * forward. Download progress drives the speed and size labels. Once flashing progress reaches one
 * half, progressHandler advances the percentage by one each second. onDestroy clears the views,
 * cancels pending ticks and releases the presenter.
 */
package com.selnoza.tello.gcs.ui.activity.firmware;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selnoza.tello.R;
import com.selnoza.tello.common.config.global.ScreenConfig;
import com.selnoza.tello.common.base.BaseActivity;
import com.selnoza.tello.common.utils.UiUtils;
import com.selnoza.tello.common.utils.AppUtils;
import com.selnoza.tello.common.utils.FirmwareUpgradeUtil;
import com.selnoza.tello.common.utils.LogUtils;
import com.selnoza.tello.common.utils.NetworkUtils;
import com.selnoza.tello.common.widgets.AlertPopup;
import com.selnoza.tello.community.bean.EventCenter;
import com.selnoza.tello.gcs.ui.bean.FirmwareInfo;

public class FirmwareUpgradeActivity extends BaseActivity implements FirmwareUpgradeContract.View2{

    private final String TAG = "FirmwareUpgradeLOG";

    @Bind(R.id.ll_update_tips)
    LinearLayout llUpdateTips;
    @Bind(R.id.iv_update_state)
    ImageView ivUpdateState;
    @Bind(R.id.tv_update_state)
    TextView tvUpdateState;
    @Bind(R.id.ll_update_state)
    LinearLayout llUpdateState;
    @Bind(R.id.pb_progress)
    ProgressBar pbProgress;
    @Bind(R.id.bt_upgrade)
    Button btUpgrade;
    @Bind(R.id.tv_downloading_process)
    TextView tvDownloadingProcess;
    @Bind(R.id.tv_downloading_size)
    TextView tvDownloadingSize;
    @Bind(R.id.ll_downloading)
    LinearLayout llDownloading;
    @Bind(R.id.tv_updateing)
    TextView tvUpdateing;
    @Bind(R.id.tv_tips_1)
    TextView tvTips1; //要更新内容
    @Bind(R.id.tv_tips_2)
    TextView tvTips2;
    @Bind(R.id.tv_tips_3)
    TextView tvTips3;

    private Animation loadingAnimation;
    private FirmwareUpgradeContract.Presenter presenter;
    /**
     * 固件升级状态
     * 0: 检查版本
     * 1: 显示更新内容，等待下载
     * 2: 等待重新下载
     * 3: 下载完成，等待升级
     * 4: 升级中
     * 5: 升级完成
     * 6: 升级错误
     */
    private int state = 0;
    /**
     * Wall-clock time in milliseconds of the last speed refresh; starting at 0 means the first
     * progress callback always refreshes the speed.
     */
    private long lastSpeedTime;
    /**
     * Download fraction, from 0 to 1, at the last speed refresh; showDownloadStart resets it so
     * each download measures from its own start.
     */
    private float lastProgress;

    @Override
    protected boolean isEventBusEnabled() {
        return false;
    }

    @Override
    protected void handleEvent(EventCenter eventCenter) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_upgrade);
        ButterKnife.bind(this);
        // initState calls the presenter, and the presenter field is only assigned in onValue,
        // so this construction must come before initState.
        new FirmwareUpgradePresenter(this, this);
        initState();
        tvTips1.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the bound views first, so a presenter callback arriving later returns early in
        // the show methods that begin with null checks.
        ButterKnife.unbind(this);
        if (progressHandler != null) {
            // Drops any pending percent tick so the handler stops rescheduling itself once the
            // screen is gone.
            progressHandler.removeMessages(0);
        }
        presenter.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive mode is reapplied every time the window regains focus, for example after a
        // popup closes.
        if (hasFocus)
            hideSystemUi();
    }

    private void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void onValue(FirmwareUpgradeContract.Presenter presenter) {
        // A null argument is ignored and the earlier presenter is kept.
        if (presenter != null) {
            this.presenter = presenter;
        }
    }

    @OnClick({R.id.img_exit, R.id.bt_upgrade})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_exit:
                finish();
                break;
            case R.id.bt_upgrade:
                handleUpgradeClick();
                break;
        }
    }

    private void handleUpgradeClick() {
        // Only states 1, 2, 3 and 6 react; while checking (0), flashing (4) or after success (5),
        // a click does nothing.
        switch (state) {
            case 1:
            case 2:
                // The first download and a retry after a failed download both go through the
                // network check.
                checkNetworkAndUpgrade();
                break;
            case 3:
                presenter.startFirmwareUpgrade();
                break;
            case 6:
                // States 3 and 6 both start flashing, so after an upgrade error the same button
                // retries the flash without downloading again.
                presenter.startFirmwareUpgrade();
                break;
        }
    }

    private void checkNetworkAndUpgrade() {
        int netStatus = NetworkUtils.getNetworkType(this);
        if (netStatus == -1) {//没有网络
            startUpgradeIfOnline();
        } else if (netStatus == 0) {//当前是手机网络，提示手机网络
            showMobileDataDialog();
        } else if (netStatus == 1 && ScreenConfig.allowMobileData) {
            startUpgradeIfOnline();
        } else {
            presenter.requestFirmwareList();
        }
    }

    private void startUpgradeIfOnline() {
        // A valid local file skips the download: showUpgradeStep sets state 3, so the next click
        // on the button starts flashing.
        if (FirmwareUpgradeUtil.isLocalFirmwareValid()) {
            showUpgradeStep(2);
        } else {
            //请联网后进行升级
            showMessage(UiUtils.getStringRes(R.string.Setting_More_PleaseLinkInternet));
            // Otherwise state becomes 2 with the button visible, so the user can retry after
            // connecting.
            showDownloadError();
        }
    }

    // 1 显示更新内容
    @Override
    public void showFirmwareInfo(FirmwareInfo firmwareInfo) {
        if (ivUpdateState == null || btUpgrade == null)
            return;
        state = 1;
        llUpdateTips.setVisibility(View.VISIBLE);
        llUpdateState.setVisibility(View.INVISIBLE);
        tvUpdateState.setText("");
        btUpgrade.setVisibility(View.VISIBLE);
        pbProgress.setProgress(0);
        pbProgress.setVisibility(View.INVISIBLE);
        llDownloading.setVisibility(View.GONE);
        tvUpdateing.setVisibility(View.GONE);
        ivUpdateState.setImageLevel(1);
        // Chooses the Chinese or English note by locale; a missing release_note, or an empty note
        // for the current language, falls back to the built-in upgrade_note1 text.
        if (firmwareInfo != null && firmwareInfo.release_note != null) {
            if (AppUtils.isChineseLocale()) {
                if (!TextUtils.isEmpty(firmwareInfo.release_note.zh_cn)) {
                    tvTips1.setText(firmwareInfo.release_note.zh_cn);
                } else {
                    tvTips1.setText(UiUtils.getStringRes(R.string.upgrade_note1));
                }
            } else {
                if (!TextUtils.isEmpty(firmwareInfo.release_note.en)) {
                    tvTips1.setText(firmwareInfo.release_note.en);
                } else {
                    tvTips1.setText(UiUtils.getStringRes(R.string.upgrade_note1));
                }
            }
        } else {
            tvTips1.setText(UiUtils.getStringRes(R.string.upgrade_note1));
        }
    }

    //0 检查版本
    public void showVerifyingState() {
        // Leaves state untouched; initState sets it to 0 before calling this.
        if (ivUpdateState == null || btUpgrade == null)
            return;
        llUpdateTips.setVisibility(View.INVISIBLE);
        llUpdateState.setVisibility(View.VISIBLE);
        ivUpdateState.setImageLevel(1);
        btUpgrade.setVisibility(View.GONE);
        tvUpdateState.setVisibility(View.VISIBLE);
        tvUpdateState.setText(UiUtils.getStringRes(R.string.Setting_More_FirmwareVersionVerify));
        pbProgress.setVisibility(View.INVISIBLE);
        llDownloading.setVisibility(View.INVISIBLE);
        tvUpdateing.setVisibility(View.GONE);
    }

    // 下载中
    @Override
    public void showDownloadStart() {
        if (ivUpdateState == null || btUpgrade == null)
            return;
        llUpdateTips.setVisibility(View.INVISIBLE);
        llUpdateState.setVisibility(View.VISIBLE);
        ivUpdateState.setImageLevel(1);
        btUpgrade.setVisibility(View.GONE);
        tvUpdateState.setVisibility(View.VISIBLE);
        tvUpdateState.setText(UiUtils.getStringRes(R.string.Setting_More_FirmwareDownloading));
        pbProgress.setVisibility(View.VISIBLE);
        llDownloading.setVisibility(View.VISIBLE);
        // Both labels and lastProgress are reset so the figures from an earlier attempt do not
        // carry into this download.
        tvDownloadingProcess.setText("0.0MB/s");
        lastProgress = 0;
        tvDownloadingSize.setText("0MB");
        tvUpdateing.setVisibility(View.GONE);
    }


    // 4 升级中
    @Override
    public void showUpgradeStart() {
        if (tvUpdateState == null || btUpgrade == null || pbProgress == null)
            return;
        llUpdateTips.setVisibility(View.INVISIBLE);
        llUpdateState.setVisibility(View.VISIBLE);
        // State 4 turns upgrade clicks into no-ops until success or error is reported.
        state = 4;
        showMessage(UiUtils.getStringRes(R.string.Setting_More_FirmwareUpdateing));
        btUpgrade.setVisibility(View.GONE);
        tvUpdateState.setText(UiUtils.getStringRes(R.string.Setting_More_FirmwareUpdateing));
        pbProgress.setProgress(0);
        ivUpdateState.setImageLevel(4);
        pbProgress.setVisibility(View.VISIBLE);
        llDownloading.setVisibility(View.GONE);
        tvUpdateing.setVisibility(View.VISIBLE);
        tvUpdateing.setText("0%");
        // Spins ivUpdateState until showUpgradeSuccess or showUpgradeError stops it.
        startLoadingAnimation();

    }

    // 5 软件升级成功
    @Override
    public void showUpgradeSuccess() {
        if (pbProgress == null || btUpgrade == null)
            return;
        llUpdateTips.setVisibility(View.INVISIBLE);
        llUpdateState.setVisibility(View.VISIBLE);
        // stopLoadingAnimation hides the icon, which is why it is made visible again below with
        // the success level.
        stopLoadingAnimation();
        // Stops the one-percent ticks that showProgress started.
        progressHandler.removeMessages(0);
        pbProgress.setProgress(100);
        pbProgress.setProgress(0);
        pbProgress.setVisibility(View.INVISIBLE);
        btUpgrade.setVisibility(View.GONE);
        llDownloading.setVisibility(View.GONE);
        tvUpdateing.setVisibility(View.GONE);
        ivUpdateState.setVisibility(View.VISIBLE);
        ivUpdateState.setImageLevel(2);
        tvUpdateState.setText(UiUtils.getStringRes(R.string.Setting_More_FirmwareUpdateSuccess));
        // State 5 makes further upgrade clicks do nothing.
        state = 5;
    }

    //6 升级错误
    @Override
    public void showUpgradeError() {
        if (btUpgrade == null || llDownloading == null || pbProgress == null)
            return;
        llUpdateTips.setVisibility(View.INVISIBLE);
        llUpdateState.setVisibility(View.VISIBLE);
        stopLoadingAnimation();
        progressHandler.removeMessages(0);
        btUpgrade.setVisibility(View.VISIBLE);
        llDownloading.setVisibility(View.GONE);
        tvUpdateing.setVisibility(View.GONE);
        pbProgress.setProgress(0);
        pbProgress.setVisibility(View.INVISIBLE);
        ivUpdateState.setVisibility(View.VISIBLE);
        ivUpdateState.setImageLevel(3);
        tvUpdateState.setText(UiUtils.getStringRes(R.string.Setting_More_FirmwareUpdateError));
        // State 6 with the button visible lets a click call startFirmwareUpgrade again.
        state = 6;
    }

    @Override
    public void showDownloadError() {
        if (llUpdateTips == null || llUpdateState == null || pbProgress == null)
            return;
        // State 2 sends the next click back through the network check to retry the download.
        state = 2;
        llUpdateTips.setVisibility(View.INVISIBLE);
        llUpdateState.setVisibility(View.VISIBLE);
        tvUpdateState.setText("");
        btUpgrade.setVisibility(View.VISIBLE);
        pbProgress.setProgress(0);
        pbProgress.setVisibility(View.INVISIBLE);
        llDownloading.setVisibility(View.GONE);
        tvUpdateing.setVisibility(View.GONE);
        ivUpdateState.setImageLevel(1);
    }

    //3 下载完成
    @Override
    public void showUpgradeStep(int step) {
        if (tvUpdateState == null || llDownloading == null || pbProgress == null)
            return;
        // Both branches set the same text, so step only tells the callers apart: 1 comes from a
        // finished download, 2 from a valid local file.
        if (step == 1) {
            tvUpdateState.setText(UiUtils.getStringRes(R.string.Setting_More_FirmwareDownloadSuccess));
        } else {
            tvUpdateState.setText(UiUtils.getStringRes(R.string.Setting_More_FirmwareDownloadSuccess));
        }
        state = 3;
        llDownloading.setVisibility(View.GONE);
        tvUpdateing.setVisibility(View.GONE);
        btUpgrade.setVisibility(View.VISIBLE);
        pbProgress.setProgress(0);
    }

    @Override
    public void showDownloadProgress(float progress, long speed) {
        if (tvDownloadingSize == null || tvDownloadingProcess == null || pbProgress == null)
            return;
        LogUtils.log(TAG, "下载进度 progress " + progress);
        // Speed is refreshed at most once per second, while the size label and the bar below
        // update on every call.
        if (System.currentTimeMillis() - lastSpeedTime >= 1000) {
            lastSpeedTime = System.currentTimeMillis();
            //刷新下载速度信息
            float cur = progress - lastProgress;
            // If progress has not moved since the last refresh, the old speed label and
            // lastProgress stay as they are.
            if (cur > 0) {
                // speed serves as the total size in bytes: with speed 20971520 and progress moving
                // from 0.30 to 0.35 since the last refresh, 20971520 × 0.05 / 1048576 gives 1.0
                // MB/s.
                float downloadSpeed = (float) (speed * (progress - lastProgress) / 1024.0 / 1024.0);
                tvDownloadingProcess.setText(UiUtils.formatOneDecimal(downloadSpeed) + "MB/s");
                lastProgress = progress;
            }
        }
        //刷新下载进度
        float size = (float) (speed / 1024.0 / 1024.0);
        tvDownloadingSize.setText(UiUtils.formatOneDecimal(size) + "MB");

        pbProgress.setProgress((int) (100 * progress));
        // Exact float comparison: only a call reporting exactly 1 switches to the
        // download-finished step, which sets state 3.
        if (progress == 1) {
            showUpgradeStep(1);
        }
    }

    @Override
    public void showProgress(float progress) {
        LogUtils.log(TAG, "升级进度 progress " + progress);
        // progress is a fraction from 0 to 1 shown as a whole percent, so 0.25 shows 25%.
        tvUpdateing.setText((int) (progress * 100) + "%");
        pbProgress.setProgress((int) (progress * 100));
        // At exactly 0.5 the count passes to progressHandler, which shows 51% one second later.
        if (progress == 0.5) {
            progressHandler.removeMessages(0);
            progressHandler.sendMessageDelayed(progressHandler.obtainMessage(0, 51, 0), 1000);
        }
    }

    // 每秒将升级进度加 1，直到 100
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Once unbind has cleared the views, the chain stops silently without
                    // rescheduling.
                    if (pbProgress != null && tvUpdateing != null) {
                        if (msg.arg1 < 100) {
                            pbProgress.setProgress(msg.arg1);
                            tvUpdateing.setText(msg.arg1 + "%");
                            progressHandler.sendMessageDelayed(progressHandler.obtainMessage(0, msg.arg1 + 1, 0), 1000);
                        } else {
                            progressHandler.removeMessages(0);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void showMessage(String message) {
        // The popup is anchored to btUpgrade and has only an OK button, which dismisses it; the
        // cancel button and slider are hidden.
        AlertPopup alert = new AlertPopup(this,btUpgrade);
        alert.setTitle("").setContent(message).setOkText(UiUtils.getStringRes(R.string.IKnown))
                .setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                    }
                })
                .hideCancelAndSlider().show();
    }

    private void showMobileDataDialog() {
        AlertPopup alert = new AlertPopup(this,btUpgrade);
        // Confirming goes on over mobile data by requesting the firmware list; cancelling only
        // closes the popup and leaves state unchanged.
        alert.setTitle("").setContent(UiUtils.getStringRes(R.string.Setting_More_4GInternet)).setOkText(UiUtils.getStringRes(R.string.Sure))
                .setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                        presenter.requestFirmwareList();
                    }
                })
                .setCancelText(UiUtils.getStringRes(R.string.Cancel))
                .setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                    }
                })
                .show();
    }

    //停止动画
    public void stopLoadingAnimation() {
        // Does nothing until an animation has been loaded, so before any flash ivUpdateState keeps
        // its visibility.
        if (loadingAnimation != null) {
            loadingAnimation.cancel();
            ivUpdateState.clearAnimation();
            ivUpdateState.setVisibility(View.GONE);
        }
    }

    private void startLoadingAnimation() {
        // Loaded once and reused for later flashes; the 10-second duration replaces the one in the
        // animation resource.
        if (loadingAnimation == null) {
            loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.ju_hua_loading);
            loadingAnimation.setDuration(10000);
        }
        ivUpdateState.setVisibility(View.VISIBLE);
        ivUpdateState.startAnimation(loadingAnimation);
    }

    private void initState() {
        // State stays 0 until the presenter answers with one of the show methods.
        state = 0;
        showVerifyingState();
        presenter.requestFirmwareList();
    }

    @Override
    public int getUpgradeMode() {
        // Gives the presenter the current state number so it can tell which step the screen is in.
        return state;
    }
}
