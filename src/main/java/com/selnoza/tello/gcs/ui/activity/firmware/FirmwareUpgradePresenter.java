/*
 * Runs a firmware update as a chain of network calls, then a local check, then a hand-off to the
 * aircraft command layer. requestFirmwareList fetches the version list and requestConfigUrl gets a
 * config address. downloadFirmwareConfig saves that XML, loadFirmwareConfig parses it into
 * firmwareInfo, and checkFirmwareVersion then either shows the info or fetches and downloads the
 * firmware file, whose MD5 is checked before its info is stored locally. startFirmwareUpgrade
 * separately validates the stored file against the aircraft state and starts sending it, while
 * results come back as EventBus events. firmwareInfo and firmwareVersionBean are shared between
 * steps, so the chain must run in this order.
 */
package com.selnoza.tello.gcs.ui.activity.firmware;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.selnoza.tello.R;
import com.selnoza.tello.common.aircraft.AppState;
import com.selnoza.tello.common.base.MyApplication;
import com.selnoza.tello.common.net.ApiClient;
import com.selnoza.tello.common.parser.FirmwareParser;
import com.selnoza.tello.common.utils.AppUtils;
import com.selnoza.tello.common.utils.FirmwareUpgradeUtil;
import com.selnoza.tello.common.utils.HashUtils;
import com.selnoza.tello.common.utils.LogUtils;
import com.selnoza.tello.common.utils.Md5Utils;
import com.selnoza.tello.common.utils.UiUtils;
import com.selnoza.tello.community.bean.DJIFirmwareUrl;
import com.selnoza.tello.community.bean.EventCenter;
import com.selnoza.tello.gcs.core.cmd.FirmwareUpgradeCmd;
import com.selnoza.tello.gcs.ui.bean.FirmwareInfo;
import com.selnoza.tello.gcs.ui.bean.FirmwareVersionBean;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import me.lxw.dtl.thread.MainThread;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FirmwareUpgradePresenter implements FirmwareUpgradeContract.Presenter {

    /**
     * Used both as a log prefix and as the tag of every request and download started here, which
     * lets onDestroy cancel them with a single tag.
     */
    private final static String logTag = "FirmwareUpgradeLOG FUP ";
    private FirmwareUpgradeContract.View2 view;
    private Context context;
    private boolean destroyed = false;
    private boolean upgrading = false;

    public FirmwareUpgradePresenter(@NonNull FirmwareUpgradeContract.View2 onView
        , Context context) {

        this.view = onView;
        this.context = context;
        // Hands this presenter to the view before EventBus registration, so the view already holds
        // it when events can start arriving.
        this.view.onValue(this);
        EventBus.getDefault().register(this);
        init();
    }

    /**
     * Receives EventBus events on the main thread, so the view is updated directly. Codes 249, 250
     * and 251 all show an upgrade error, 252 shows success, 253 carries progress, and any other
     * code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventCenter event) {
        if (event != null) {
            int eventCode = event.getEventCode();
            Object data = event.getData();
            switch (eventCode) {
                case 249:
                    view.showUpgradeError();
                    break;
                case 250:
                    view.showUpgradeError();
                    break;
                case 251:
                    view.showUpgradeError();
                    break;
                case 252:
                    view.showUpgradeSuccess();
                    break;
                case 253:
                    // The payload of code 253 must be a Float: the cast unboxes it, so another
                    // type throws ClassCastException and null throws NullPointerException.
                    float progress = (float) data;
                    view.showProgress(progress);
                    break;
            }
        }
    }

    /**
     * Set by loadFirmwareConfig from the parsed XML; checkFirmwareVersion, hasLocalRightFile,
     * downloadFirmwareFile and downloadFirmware all read it, so they only work after a successful
     * parse.
     */
    private FirmwareInfo firmwareInfo = null;
    /**
     * Last entry of the version list; it supplies product_version to requestConfigUrl and a
     * release note that is copied into firmwareInfo when non-null.
     */
    private FirmwareVersionBean firmwareVersionBean = null;

    private void init() {

    }

    @Override
    public void release() {
        view = null;
    }

    @Override
    public void onDestroy() {
        // Unregistering stops further events from reaching onEventMainThread, and the cancel
        // passes the same tag that every request here was started with.
        EventBus.getDefault().unregister(this);
        destroyed = true;
        ApiClient.cancelRequests(logTag);
    }

    /**
     * 获取固件最新版本信息
     * 网络
     */

    @Override
    public void requestFirmwareList() {
        // The language parameter follows the device locale, zh_cn for a Chinese locale and en
        // otherwise; the token is sent empty.
        Map<String, String> params = new HashMap<>();
        params.put("product_id", "wm004");
        if (AppUtils.isChineseLocale()) {
            params.put("language", "zh_cn");
        } else {
            params.put("language", "en");
        }
        params.put("token", "");
        // The signature is the lowercase hash of a fixed prefix followed by the product id;
        // requestConfigUrl and downloadFirmwareFile extend the same scheme with more fields.
        String signature = HashUtils.hash("YOUR_SIGNATURE_KEY" + params.get("product_id")).toLowerCase();
        params.put("signature", signature);
        // A successful response leads on to requestConfigUrl, and every failure path ends in a
        // toast plus showDownloadError.
        ApiClient.postRequest(logTag, "/getfile/getallfile", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.log(logTag + "requestFirmwareInfo onFailure ", e.toString());
                // Posted through MainThread.run so the toast and the view update run on the main
                // thread.
                MainThread.run(new Runnable() {
                    @Override
                    public void run() {
                        UiUtils.showToast(UiUtils.getStringRes(R.string.Setting_More_FirmwareDownloadError));
                        view.showDownloadError();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    LogUtils.log(logTag, "requestFirmwareInfo Unexpected code " + response);
                    // The body is never read on this path, so it is closed before the error is
                    // reported.
                    response.close();
                    MainThread.run(new Runnable() {
                        @Override
                        public void run() {
                            UiUtils.showToast(UiUtils.getStringRes(R.string.Setting_More_FirmwareDownloadError));
                            view.showDownloadError();
                        }
                    });
                } else {
                    String responseStr = response.body().string();
                    LogUtils.log(logTag + "requestFirmwareInfo onSuccess responseStr ", responseStr);
                    JSONArray firmwareVersionBeans = JSON.parseArray(responseStr);
                    // A null or empty list goes into onFailure, so it gets the same toast and
                    // download error as a network failure.
                    if (firmwareVersionBeans == null || firmwareVersionBeans.isEmpty()) {
                        onFailure(call, new IOException("no firmware listed"));
                        return;
                    }
                    // Only the last entry is used; for a three-element array that is index 2.
                    firmwareVersionBean = firmwareVersionBeans.getObject(firmwareVersionBeans.size() - 1,
                        FirmwareVersionBean.class);
                    LogUtils.log(logTag + "requestFirmwareInfo onSuccess mFirmwareVersionBean ",
                        firmwareVersionBean.toString());
                    requestConfigUrl(firmwareVersionBean);
                }
            }
        });
    }

    /**
     * 获取固件配置文件地址
     */
    public void requestConfigUrl(final FirmwareVersionBean firmwareVersion) {
        Map<String, String> params = new HashMap<>();
        params.put("product_id", "wm004");
        params.put("product_version", firmwareVersion.product_version);
        params.put("token", "");
        // The hash input is the prefix, product id and product version joined in that order; a
        // different order gives a different signature.
        String signature = HashUtils.hash("YOUR_SIGNATURE_KEY" + params.get("product_id") + params.get("product_version")).toLowerCase();
        params.put("signature", signature);
        ApiClient.postRequest(logTag, "/getfile/configpath", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.log(logTag + "requestFWConfigUrl onFailure ", e.toString());
                MainThread.run(new Runnable() {
                    @Override
                    public void run() {
                        UiUtils.showToast(UiUtils.getStringRes(R.string.Setting_More_FirmwareDownloadError));
                        view.showDownloadError();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    LogUtils.log(logTag, "requestFWConfigUrl Unexpected code " + response);
                    response.close();
                    MainThread.run(new Runnable() {
                        @Override
                        public void run() {
                            UiUtils.showToast(UiUtils.getStringRes(R.string.Setting_More_FirmwareDownloadError));
                            view.showDownloadError();
                        }
                    });
                } else {
                    String responseStr = response.body().string();
                    LogUtils.log(logTag + "requestFWConfigUrl onSuccess responseStr ", responseStr);
                    DJIFirmwareUrl cUrl = JSON.parseObject(responseStr, DJIFirmwareUrl.class);
                    // A missing object or an empty url goes to onFailure instead of starting a
                    // download.
                    if (cUrl != null && !TextUtils.isEmpty(cUrl.url)) {
                        LogUtils.log(logTag + "requestFWConfigUrl onSuccess ", cUrl.url);
                        // The config is saved under ApiClient.fwConfigUrl with a versioned name;
                        // for example, product_version 1.2 gives wm004_1.2_firmware_config.xml.
                        downloadFirmwareConfig(cUrl.url, ApiClient.fwConfigUrl, "wm004_" + firmwareVersion.product_version + "_firmware_config.xml");
                    } else {
                        onFailure(call, new IOException("no config url"));
                    }
                }
            }
        });
    }

    /**
     * 下载配置文件 并解析
     */
    public void downloadFirmwareConfig(String url, final String dir, final String fileName) {
        // Progress is only logged here; parsing starts in onResponse, once the whole file is
        // saved.
        ApiClient.downloadFile(logTag, url, new FileCallBack(dir, fileName) {
            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
                LogUtils.log(logTag + "downLoadFirmwareConfig inProgress ", progress + " || " + total);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // e may be null, so the log falls back to a fixed string.
                LogUtils.log(logTag + "downLoadFirmwareConfig onError ", e == null ? "e" : e.toString());
                UiUtils.showToast(UiUtils.getStringRes(R.string.Setting_More_FirmwareDownloadError));
                view.showDownloadError();
            }

            @Override
            public void onResponse(File response, int id) {
                loadFirmwareConfig(dir, fileName);
            }
        });
    }

    private void loadFirmwareConfig(String dir, String fileName) {
        // The path is joined by plain string concatenation, so it only names the saved file when
        // dir ends with a separator.
        File file = new File(dir + fileName);
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            FirmwareParser parser = new FirmwareParser();
            firmwareInfo = parser.parse(inputStream);
            LogUtils.log("FirmwareUpgradeLOG FUP downLoadFirmwareConfig mFirmwareInfo ", firmwareInfo.toString());
            // Parsing errors and any exception thrown inside checkFirmwareVersion both land in the
            // catch below, which reports a download error.
            checkFirmwareVersion();
        } catch (Exception e) {
            LogUtils.log("FirmwareUpgradeLOG FUP downLoadFirmwareConfig Exception ", e.toString());
            UiUtils.showToast(UiUtils.getStringRes(R.string.Setting_More_FirmwareDownloadError));
            view.showDownloadError();
            e.printStackTrace();
        } finally {
            // The stream is closed whether parsing succeeded or failed, and a failure to close is
            // ignored.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 比较版本
     */
    public void checkFirmwareVersion() {
        // If a verified local file exists, the download is skipped: mode 0 shows the stored info,
        // and any other mode jumps to upgrade step 2. Without one, mode 0 shows the remote info,
        // and any other mode starts the download.
        if (hasLocalRightFile(FirmwareUpgradeUtil.getLocalFirmwareInfo())) {
            if (view.getUpgradeMode() == 0) {
                view.showFirmwareInfo(FirmwareUpgradeUtil.getLocalFirmwareInfo());
            } else {
                LogUtils.log(logTag, "checkFirmwareVersion 已下载 去升级");
                view.showUpgradeStep(2);
            }
        } else {
            if (view.getUpgradeMode() == 0) {
                // The release note is taken from the version-list entry when that entry has one.
                if (firmwareVersionBean != null && firmwareVersionBean.release_note != null) {
                    firmwareInfo.release_note = firmwareVersionBean.release_note;
                }
                view.showFirmwareInfo(firmwareInfo);
            } else {
                LogUtils.log(logTag, "checkFirmwareVersion 去下载");
                view.showDownloadStart();
                downloadFirmwareFile();
            }
        }
    }

    /**
     * 获取固件下载地址
     */
    public void downloadFirmwareFile() {
        // Every parameter except token and product_id comes from the parsed config, so
        // firmwareInfo must already be set.
        Map<String, String> params = new HashMap<>();
        params.put("filename", firmwareInfo.name);
        params.put("module_id", firmwareInfo.moduleID);
        params.put("module_version", firmwareInfo.moduleVersion);
        params.put("product_id", "wm004");
        params.put("product_version", firmwareInfo.productVersion);
        params.put("token", "");
        // The hash input order is prefix, product id, product version, module id, then module
        // version.
        String signature = HashUtils.hash("YOUR_SIGNATURE_KEY" + params.get
            ("product_id") + params.get
            ("product_version") + params.get("module_id") + params.get("module_version")).toLowerCase();
        params.put("signature", signature);
        ApiClient.postRequest(logTag, "/getfile/downpath", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.log(logTag + "downloadFirmwareFile onFailure ", e.toString());
                MainThread.run(new Runnable() {
                    @Override
                    public void run() {
                        UiUtils.showToast(UiUtils.getStringRes(R.string.Setting_More_FirmwareDownloadError));
                        view.showDownloadError();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    LogUtils.log(logTag, "downloadFirmwareFile Unexpected code " + response);
                    response.close();
                    MainThread.run(new Runnable() {
                        @Override
                        public void run() {
                            UiUtils.showToast(UiUtils.getStringRes(R.string.Setting_More_FirmwareDownloadError));
                            view.showDownloadError();
                        }
                    });
                } else {
                    String responseStr = response.body().string();
                    LogUtils.log(logTag + "requestFWConfigUrl onSuccess responseStr ", responseStr);
                    DJIFirmwareUrl cUrl = JSON.parseObject(responseStr, DJIFirmwareUrl.class);
                    if (cUrl != null && !TextUtils.isEmpty(cUrl.url)) {
                        LogUtils.log(logTag + "requestFWConfigUrl onSuccess ", cUrl.url);
                        // The firmware is saved under ApiClient.firmwareUrl with the config's file
                        // name, which is where hasLocalRightFile and upgradeCheck look for it
                        // later.
                        downloadFirmware(cUrl.url, ApiClient.firmwareUrl, firmwareInfo.name);
                    } else {
                        onFailure(call, new IOException("no firmware url"));
                    }
                }
            }
        });
    }

    /**
     * 下载固件
     */
    public void downloadFirmware(final String url, final String dir, final String fileName) {
        ApiClient.downloadFile(logTag, url, new FileCallBack(dir, fileName) {
            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
                LogUtils.log(logTag + "downLoadFirmware inProgress ", progress + " || " + total);
                // Completion is handled here when progress reaches exactly 1.0f. The saved file is
                // checked against the config MD5. A mismatch reports an error and returns before
                // the progress update; a match stores firmwareInfo as the local info that later
                // checks read.
                if (progress == 1.0f) {
                    File file = new File(dir + fileName);
                    LogUtils.log(logTag, "downLoadFirmware inProgress " + file.getAbsolutePath() + " || md5 = " + firmwareInfo.md5);
                    if (!Md5Utils.checkMd5(file, firmwareInfo.md5)) {
                        LogUtils.log(logTag, "downLoadFirmware inProgress Md5校验失败");
                        UiUtils.showToast(UiUtils.getStringRes(R.string.Setting_More_FirmwareDownloadError));
                        view.showDownloadError();
                        return;
                    }
                    if (firmwareVersionBean != null && firmwareVersionBean.release_note != null) {
                        firmwareInfo.release_note = firmwareVersionBean.release_note;
                    }
                    // Stored here only after the MD5 check above has passed.
                    FirmwareUpgradeUtil.setLocalFirmwareInfo(firmwareInfo);
                }
                Log.e("downLoadFirmware", "progress:" + progress);
                // The size shown comes from the config, not from the total the download reports.
                view.showDownloadProgress(progress, firmwareInfo.size);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.log(logTag + "downLoadFirmware onError ", e == null ? "e" : e.toString());
                UiUtils.showToast(UiUtils.getStringRes(R.string.Setting_More_FirmwareDownloadError));
                view.showDownloadError();
            }

            // Empty because verification and storage already happen in inProgress at 1.0f.
            @Override
            public void onResponse(File response, int id) {

            }
        });
    }

    /**
     * @return true 表示有本地文件 并校验正确
     */
    public boolean hasLocalRightFile(FirmwareInfo localFirmwareInfo) {
        // Returns true only when local info exists, compareVersions of local against remote is not
        // 1, the file named by the local info is a regular file, and that file matches the MD5 of
        // the remote config rather than the stored md5.
        if (localFirmwareInfo == null) {
            LogUtils.print(logTag, " hasLocalRightFile 本地信息校验失败");
        } else if (FirmwareUpgradeUtil.compareVersions(localFirmwareInfo.moduleVersion, firmwareInfo.moduleVersion) == 1) {
            LogUtils.print(logTag, " hasLocalRightFile 版本校验失败");
        } else {
            File file = new File(ApiClient.firmwareUrl, localFirmwareInfo.name);
            if (!file.exists() || !file.isFile()) {
                LogUtils.print(logTag, " hasLocalRightFile 文件校验失败");
            } else if (!Md5Utils.checkMd5(file, firmwareInfo.md5)) {
                LogUtils.print(logTag, " hasLocalRightFile MD5校验失败");
            } else {
                LogUtils.print(logTag, " hasLocalRightFile 本地固件信息校验通过");
                return true;
            }
        }
        return false;
    }

    /**
     * 开始升级固件
     */
    @Override
    public void startFirmwareUpgrade() {
        // The local info goes to FirmwareUpgradeCmd only after upgradeCheck passes, and it is set
        // before cmdSendManager starts, so the command has its firmware when sending begins.
        if (upgradeCheck(FirmwareUpgradeUtil.getLocalFirmwareInfo())) {
            LogUtils.log(logTag, "startFirmwareUpgrade 固件校验通过 进入升级");
            view.showUpgradeStart();
            FirmwareUpgradeCmd.getInstance().setFirmwareInfo(FirmwareUpgradeUtil.getLocalFirmwareInfo());
            MyApplication.getInstance().cmdSendManager.startFirmwareUpgrade();
        }
    }

    public boolean upgradeCheck(FirmwareInfo firmwareInfo) {
        // The parameter shadows the field. Checks run in order and stop at the first failure: no
        // local info, no aircraft connection, aircraft version not older, file missing, then MD5
        // mismatch. Each failing branch shows a message and returns false.
        if (firmwareInfo == null) {
            view.showMessage(UiUtils.getStringRes(R.string.Setting_More_PleaseLinkInternet));
            view.showDownloadError();
        } else if (!AppState.isConnected) {
            view.showMessage(UiUtils.getStringRes(R.string.Setting_More_PleaseLinkAircraft));
        } else {
            LogUtils.log(logTag, "upgradeCheck 飞机 " + AppState.firmwareVersion + "||本地 " + firmwareInfo.moduleVersion);
            // An empty aircraft version skips the comparison, so only the file checks decide.
            // Otherwise results 0, 2 and -1 count as already latest and stop here, while any other
            // result, such as 1, continues.
            if (!TextUtils.isEmpty(AppState.firmwareVersion)) {
                int compareResult = FirmwareUpgradeUtil.compareVersions(AppState.firmwareVersion, firmwareInfo.moduleVersion);
                if (compareResult == 0 || compareResult == 2 || compareResult == -1) {
                    LogUtils.log(logTag, "upgradeCheck 飞机已经是最新固件版本 compareResult=" + compareResult);
                    view.showMessage(UiUtils.getStringRes(R.string.Latest_Firmware));
                    return false;
                }
            } else {
                LogUtils.log(logTag, "upgradeCheck loader模式获取不到version,不需要检测");
            }
            // The same location downloadFirmware saves to; unlike hasLocalRightFile, the MD5 below
            // comes from the passed local info.
            File file = new File(ApiClient.firmwareUrl, firmwareInfo.name);
            if (!file.exists() || !file.isFile()) {
                view.showMessage(UiUtils.getStringRes(R.string.Setting_More_PleaseLinkInternet));
                view.showDownloadError();
            } else if (!Md5Utils.checkMd5(file, firmwareInfo.md5)) {
                view.showMessage(UiUtils.getStringRes(R.string.Setting_More_PleaseLinkInternet));
                view.showDownloadError();
            } else {
                return true;
            }
        }
        return false;
    }
}
