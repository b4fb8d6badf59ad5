package com.selnoza.tello.common.aircraft;

/**
 * 飞机和应用的运行状态: static values shared by the link, the screens and the settings.
 */
public class AppState {
    // link
    public static volatile boolean isConnected = false;
    public static volatile long lastHeartbeatTime = 0L;
    public static String firmwareVersion = "";
    public static boolean debugTestMode = false;
    public static boolean isCommandLogEnabled = false;
    public static String uploadPath = "";
    public static String uploadName = "";

    // flight and camera
    public static int speedMode = 0;
    public static int videoMode = 0;
    public static int photoQuality = 0;
    public static int bitRate = 0;
    public static int evValue = 0;
    public static int outageRecording = 0;
    public static int smartVideoExitMode = 0;
    public static boolean smartModeActive = false;
    public static boolean photoBusy = false;
    public static boolean photoPending = false;
    public static String videoFileName = "";
    public static int goTaskType = 0;
    public static int pendingAction = 0;

    // start-up queries of the camera screen
    public static int retryCount = 0;
    public static int transitionTime = 0;
    public static int wifiChannel = 0;
    public static int frequencyLock = 0;
    public static int wifiBand = 0;

    // gamepad
    public static boolean isGamesirConnected = false;
    public static boolean isGcmReady = false;
    public static boolean isYEnabled = false;

    // screens shown once per run, and debug views
    public static boolean showAgreement = true;
    public static boolean showGuide = true;
    public static boolean isDjiEnabled = false;
    public static boolean enabled = false;
}
