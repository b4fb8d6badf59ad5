/*
 * Holds process-wide static state: storage paths fixed when the class loads, plus many public
 * flags, counters and screen sizes that other code reads and writes as plain static fields, of
 * which only isLoading and isAppActive are volatile. The static initialiser dereferences the
 * context returned by UiUtils.getAppContext(), so any member can be touched only after that
 * context exists. Screen sizes start at zero until MyApplication.initDeviceInfo fills them.
 */
package com.selnoza.tello.common.config.global;

import android.os.Environment;

import com.selnoza.tello.common.utils.UiUtils;

import java.io.File;

public class ScreenConfig {
    private static final File externalStorageDir = Environment.getExternalStorageDirectory();
    private static final File externalPicturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    /**
     * getExternalFilesDir(null) returns null when shared storage is unavailable, which is when
     * filesRoot falls back to the internal files directory.
     */
    private static final File externalFilesDir = UiUtils.getAppContext().getExternalFilesDir(null);
    private static final File internalFilesDir = UiUtils.getAppContext().getFilesDir();
    /**
     * Ends with a slash, e.g. internal "/x/files" gives "/x/files/", so folder names can be
     * appended directly.
     */
    public static final String filesRoot = (externalFilesDir != null ? externalFilesDir :
            internalFilesDir).getAbsolutePath() + "/";
    public static final String dreamDroneDir = filesRoot + "dreamdrone/";
    public static final String mediaDir = dreamDroneDir + "/media/";
    /**
     * Unlike the directory strings above, imageDir has no trailing slash, so a separator is needed
     * before a file name.
     */
    public static final String imageDir = mediaDir + "image";
    public static String getPhotoFolderName() {
        return "TelloPhoto";
    }

    public static String getVideoFolderName() {
        return "TelloVideo";
    }

    /**
     * Built on each call from directories captured at class load; photos go under the public
     * Pictures directory, or under internal files when that is null.
     */
    public static String getPhotoStoragePath() {
        return (externalPicturesDir != null ? externalPicturesDir :
                internalFilesDir).getAbsolutePath() + "/" + getPhotoFolderName();
    }

    /**
     * Videos go straight under the external storage root, not Pictures, with the same internal
     * fallback.
     */
    public static String getVideoStoragePath() {
        return (externalStorageDir != null ? externalStorageDir :
                internalFilesDir).getAbsolutePath() + "/" + getVideoFolderName();
    }
    public static String deleteVideoUrl = "http://192.168.1.1/uav.cgi?op=delete&type=video&name=";
    public static int serverPort = 6038;
    public static volatile boolean isLoading = false;
    public static int screenWidth = 0;
    public static int screenWidthPx = 0;
    public static int screenHeightPx = 0;
    public static int realScreenWidth = 0;
    public static int frameWidth = 0;
    public static int frameHeight = 0;
    public static boolean isRecording = false;
    public static boolean isConnected = false;
    public static boolean isStreaming = false;
    public static boolean isPaused = false;
    public static boolean isMuted = false;
    public static boolean isBusy = false;
    public static int recordState = 0;
    public static int displayMode = 1;
    public static int maxRetryCount = 3;
    public static int retryCount = 0;
    public static boolean isReady = false;
    public static boolean isSynced = false;
    public static boolean isDialogShowing = false;
    public static boolean needRefresh = false;
    public static boolean isLocked = false;
    public static long lastTimestamp = 0L;
    public static boolean isVersionChecked = false;
    public static String versionCodeKey = "appCurrentVersionCode";
    public static volatile boolean isAppActive = true;
    public static boolean isDirty = false;
    public static boolean isPending = false;
    public static boolean isResumed = true;
    public static boolean isTipsEnabled = true;
    public static boolean isSoundEnabled = true;
    public static int sessionCount = 0;
    public static String defaultName = "noneNameDefault";
    public static String noneValue = "none";
    /**
     * currentName and lastName copy noneValue at class load, so both start as "none" and do not
     * follow later assignments to noneValue or to each other.
     */
    public static String currentName = noneValue;
    public static String lastName = currentName;
    public static String noneLabel = "none";
    public static boolean isEditing = false;
    public static int sortMode = 0;
    public static int invalidIndex = -1;
    public static int selectedIndex = 0;
    public static int maxAlpha = 255;
    public static int flightStatus = 0;
    public static boolean isFlying = false;
    public static boolean isCapturing = false;
    public static boolean isSmartFlying = false;
    public static boolean isHovering = false;
    public static boolean isLandCountdown = false;
    public static boolean isDeviceSelected = false;
    public static boolean isDeviceBusy = false;
    public static boolean isRunning = false;
    public static boolean isForeground = false;
    public static boolean isVideoUi = false;
    public static boolean isVideoModeOn = false;
    public static boolean isThreeDTouchOff = false;
    public static boolean isGalleryBrowsing = true;
    public static boolean isFlagE = false;
    public static boolean isFlagF = false;
    public static boolean isFlagX = false;
    public static boolean isFlagZ = false;
    public static boolean allowMobileData = false;
}
