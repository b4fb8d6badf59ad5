/*
 * Sets up process-wide state, but only in the process named after the package: the static
 * instance, context and lock, a system broadcast receiver, the command and video managers, device
 * model and SDK flags, the shared HTTP client, screen and device info, and the photo, video and
 * files directories. Other code reads this state through static fields and getInstance or
 * getContext, which stay null in any other process because onCreate returns early there. MultiDex
 * is installed in attachBaseContext, before onCreate runs.
 */
package com.selnoza.tello.common.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.selnoza.tello.common.config.global.DeviceInfo;
import com.selnoza.tello.common.config.global.ScreenConfig;
import com.selnoza.tello.common.manager.DebugLog;
import com.selnoza.tello.common.receiver.SystemInfoReceiver;
import com.selnoza.tello.common.utils.AppUtils;
import com.selnoza.tello.common.utils.LocaleUtils;
import com.selnoza.tello.common.utils.LogUtils;
import com.selnoza.tello.common.utils.ScreenUtils;
import com.selnoza.tello.common.utils.SpUtils;
import com.selnoza.tello.gcs.core.cmd.CommandChain;
import com.selnoza.tello.gcs.core.cmd.ZOCmdSendManager;
import com.selnoza.tello.gcs.engine.video.VideoManager;
import com.selnoza.tello.common.utils.FileUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import me.lxw.dtl.a.a;
import me.lxw.dtl.b.b;

import okhttp3.OkHttpClient;

public class MyApplication extends Application {

    public static volatile boolean isInitialized = false;
    public static volatile boolean isCrashReportOn = false;
    public static volatile boolean isNetworkEnabled = true;
    public static boolean isExiting = false;
    public static boolean isRestarting = false;

    private static Context appContext;
    /**
     * Reset to zero in initManagers; stays null in any process where onCreate returns early.
     */
    public static AtomicInteger counter;
    /**
     * Shared monitor object created in onCreate, null before then and outside the main process.
     */
    public static Object lock;
    private static MyApplication instance;
    public ZOCmdSendManager cmdSendManager;
    public VideoManager videoEngine;
    /**
     * False below API 21; on 21 and above it ends up true after initManagers.
     */
    public static boolean isSupportedSdk;
    public static boolean isPro5;
    /**
     * Set in initManagers when Build.MODEL matches the substring rules there; never cleared
     * afterwards.
     */
    public static boolean isRestrictedModel;
    // Video packets keep their 2-byte header and go straight to the decoder's queue.
    public static boolean skipPacketHeader = false;
    public static boolean useVideoManager = false;
    /**
     * Replaced with a new empty list on each initAppInfo call.
     */
    private static List<Activity> activityList;

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Hands back the same object as getContext after LocaleUtils.applyLocale has run on it.
     */
    public static Context getInitializedContext() {
        Context context = MyApplication.getContext();
        LocaleUtils.applyLocale(context);
        return context;
    }

    public static Context getContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getProcessName returns null if the process list is empty or lacks this pid; equals(null)
        // is false, so setup is skipped then as well.
        String process = getProcessName(this, android.os.Process.myPid());
        // Application.onCreate runs in every process of the app; only the one named after the
        // package goes on, so receivers, ports and managers are set up once.
        if (!getPackageName().equals(process)) {
            return;
        }

        // Set first because initManagers hands appContext to ZOCmdSendManager.
        instance = this;
        appContext = this.getApplicationContext();
        lock = new Object();

        registerSystemReceiver();
        b.a(this);
        DebugLog.initLogger(this);

        a.a(this.getApplicationContext());

        initManagers();

        CrashReport.initCrashReport(this.getApplicationContext());
        initAppInfo();
        // Creates the photo, video and files directories; ScreenConfig picks internal storage for
        // each when the external location is unavailable.
        FileUtils.ensureDir(ScreenConfig.getPhotoStoragePath());
        FileUtils.ensureDir(ScreenConfig.getVideoStoragePath());
        FileUtils.ensureDir(ScreenConfig.filesRoot);
    }

    private void initManagers() {
        counter = new AtomicInteger(0);

        CommandChain commandChain = new CommandChain();
        commandChain.init();

        videoEngine = new VideoManager();
        videoEngine.bindLocalPort();
        cmdSendManager = new ZOCmdSendManager(appContext);

        // Model checks are substring matches after case conversion; e.g. "ab-kiw-al10" becomes
        // "AB-KIW-AL10", contains KIW but not KIW-UL00, and is flagged, while a model containing
        // KIW-UL00 is not.
        String mobileMODEL = Build.MODEL;
        LogUtils.log("mobileMODEL", "model " + mobileMODEL);
        if (!TextUtils.isEmpty(mobileMODEL)) {
            // Lowercased first, so any capitalisation of "pro 5" sets isPro5.
            if (mobileMODEL.toLowerCase().contains("pro 5")) {
                isPro5 = true;
            }

            if (mobileMODEL.toUpperCase().contains("EVA")
                    || mobileMODEL.toUpperCase().contains("FRD")
                    || mobileMODEL.toUpperCase().contains("STF")
                    || (mobileMODEL.toUpperCase().contains("KIW")
                        && !mobileMODEL.toUpperCase().contains("KIW-UL00"))
                    || (mobileMODEL.toUpperCase().contains("VIVO")
                        && !mobileMODEL.toUpperCase().contains("X6D")
                        && !mobileMODEL.toUpperCase().contains("X7"))
                    || mobileMODEL.toUpperCase().contains("NXT")
                    || mobileMODEL.toUpperCase().contains("VTR")
                    || mobileMODEL.toUpperCase().contains("KNT")
                    || mobileMODEL.toUpperCase().contains("HUAWEI")
                    || mobileMODEL.toUpperCase().contains("MHA")
                    || mobileMODEL.toUpperCase().contains("VIE")
                    || (mobileMODEL.toUpperCase().contains("BLA")
                        && !mobileMODEL.toUpperCase().contains("BLA-AL00")
                        && !mobileMODEL.toUpperCase().contains("BLA-AL00B")
                        && !mobileMODEL.toUpperCase().contains("BLA-AL00C")
                        && !mobileMODEL.toUpperCase().contains("BLA-AL00D"))
                    || (mobileMODEL.toUpperCase().contains("ALP")
                        && !mobileMODEL.toUpperCase().contains("ALP-AL00"))
                    || (mobileMODEL.toUpperCase().contains("TAG")
                        && !mobileMODEL.toUpperCase().contains("TAG-CL00"))
            ) {
                isRestrictedModel = true;
            }
        }

        // Below API 21 the flag stays false and hasHardwareCodec is not called.
        isSupportedSdk = Build.VERSION.SDK_INT < 21 ? false : true;
        if (isSupportedSdk) {
            isSupportedSdk = videoEngine.hasHardwareCodec();
            // the probe result is overridden: every device on API 21+ counts as supported
            isSupportedSdk = true;
        }

        initHttpClient();
    }

    private void registerSystemReceiver() {
        // Listens for requests to close system dialogs, sent for example when the home key is
        // pressed, and for phone call state changes; registered on the application, so it lasts as
        // long as the process.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        SystemInfoReceiver systemInfoReceiver = new SystemInfoReceiver();
        registerReceiver(systemInfoReceiver, intentFilter);
    }

    public void initAppInfo() {
        activityList = new ArrayList<Activity>();
        initDeviceInfo();
        SpUtils.init(this);
    }

    private void initDeviceInfo() {
        int height = ScreenUtils.getScreenHeight(this);
        int width = ScreenUtils.getScreenWidth(this);
        ScreenConfig.screenWidthPx = width;
        ScreenConfig.screenHeightPx = height;
        ScreenConfig.realScreenWidth = ScreenUtils.getRealScreenWidth(this);
        DeviceInfo.screenResolution = height + "*" + width;
        DeviceInfo.phoneModel = Build.MODEL;
        DeviceInfo.osVersion = Build.VERSION.RELEASE;
        DeviceInfo.appVersion = AppUtils.getVersionName(appContext);
    }

    private void initHttpClient() {
        // Installs one client with 30-second connect and read timeouts into OkHttpUtils; other
        // settings keep the OkHttp builder defaults.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30000L, TimeUnit.MILLISECONDS)
                .readTimeout(30000L, TimeUnit.MILLISECONDS)
                .build();
        OkHttpUtils.initClient(okHttpClient);
    }

    /**
     * Linear scan of running processes for the pid; returns null when the list is null or empty or
     * no entry matches.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null || runningApps.isEmpty()) {
            return null;
        }

        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here because attachBaseContext runs before onCreate, so classes in secondary
        // dex files can load before any setup code needs them.
        MultiDex.install(this);
    }
}
