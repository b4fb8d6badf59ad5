/*
 * Static registry that creates, places and removes three overlay windows through one cached
 * WindowManager: a small draggable icon, a centered big panel and a full-screen key map view. Each
 * show method builds its view only while its static reference is null. Each hide method removes
 * the view and clears the reference, so repeated calls do nothing and a later show builds a fresh
 * view. Connection flags and deviceName are shared state written by other classes and read through
 * isAnyDeviceConnected. The methods touch views, so FloatWindowService posts its calls to them
 * onto its handler's thread.
 */
package com.xj.gamesir.sdk.floatwindow;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.xj.gamesir.sdk.bluetooth.BluetoothLogger;
import com.xj.gamesir.sdk.bluetooth.SdkEnvironment;

public class FloatWindowManager {

    /**
     * Cached by getWindowManager on first use; later contexts do not replace it.
     */
    private static WindowManager windowManager;

    /**
     * Created once by showSmallWindow and never reset, and the small view edits this same object
     * while dragging, so a re-shown icon keeps its last position.
     */
    private static WindowManager.LayoutParams smallWindowParams;
    private static WindowManager.LayoutParams bigWindowParams;
    private static WindowManager.LayoutParams keyMapWindowParams;

    /**
     * Each of these is null whenever its window is not attached; the show and hide methods use
     * that as their only attached flag.
     */
    private static FloatWindowSmallView smallWindow;
    private static FloatWindowBigView bigWindow;
    private static CustomKeyMapView keyMapWindow;


    /**
     * Set by FloatWindowSmallView from the name of a matching connected HID device.
     */
    public static String deviceName = "";
    /**
     * The four connection flags are written outside this class; isAnyDeviceConnected ORs them to
     * pick the small icon image.
     */
    public static boolean bleConnected = false;
    public static boolean sppConnected = false;
    public static boolean hidConnected = false;
    public static boolean autoShow = true;
    public static boolean usbConnected = false;

    /**
     * True if any one of the four transports is flagged connected; it logs all four on every call,
     * and FloatWindowSmallView.updateIcon calls it on each refresh.
     */
    public static boolean isAnyDeviceConnected() {
        BluetoothLogger.log(SdkEnvironment.logTag, "--isHandleConnected--ble = " + bleConnected + " hid = " + hidConnected + " spp = " + sppConnected + " usb = " + usbConnected);
        return bleConnected || hidConnected || sppConnected || usbConnected;
    }

    /**
     * Adds the icon overlay only if it is not already attached; the screen size is read each time
     * but used only when the params are first built, and an exception from addView propagates to
     * the caller.
     */
    public static void showSmallWindow(Context context) {
        BluetoothLogger.log(SdkEnvironment.logTag, "createSmallWindow");
        WindowManager windowManager = getWindowManager(context);
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        if (smallWindow == null) {
            // Constructing the view sets FloatWindowSmallView.iconWidth and iconHeight, which the
            // params below read, so this must come first.
            smallWindow = new FloatWindowSmallView(context);
            if (smallWindowParams == null) {
                smallWindowParams = new LayoutParams();
                // API 19 to 23 use TYPE_TOAST, API 26 and later use TYPE_APPLICATION_OVERLAY; every
                // other level uses TYPE_PHONE.
                if (Build.VERSION.SDK_INT > 18 && Build.VERSION.SDK_INT < 24) {
                    smallWindowParams.type = LayoutParams.TYPE_TOAST;
                } else {
                    smallWindowParams.type = Build.VERSION.SDK_INT >= 26 ? LayoutParams.TYPE_APPLICATION_OVERLAY : LayoutParams.TYPE_PHONE;
                }

                smallWindowParams.format = PixelFormat.RGBA_8888;
                smallWindowParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
                smallWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
                smallWindowParams.width = FloatWindowSmallView.iconWidth;
                smallWindowParams.height = FloatWindowSmallView.iconHeight;
                // Initial placement comes from FloatWindowConfig.retryLimit read as a position
                // index; with the default 5 on a 1080x1920 screen this gives x 1080, y 960.
                setSmallWindowPosition(FloatWindowConfig.retryLimit, screenWidth, screenHeight);
            }

            // The view keeps this reference and changes its x and y while it is dragged.
            smallWindow.setParams(smallWindowParams);
            windowManager.addView(smallWindow, smallWindowParams);
        }
    }

    // position uses the WindowPosition indices; anything else falls back to center right
    public static void setSmallWindowPosition(int position, int screenWidth, int screenHeight) {
        // Writes x and y of smallWindowParams, so calling it before showSmallWindow has created
        // them throws NullPointerException; screen edges are used directly as coordinates, e.g.
        // case 8 on 1080x1920 gives x 1080, y 1920.
        switch (position) {
            case 1:
                smallWindowParams.x = 0;
                smallWindowParams.y = 0;
                break;
            case 2:
                smallWindowParams.x = screenWidth / 2;
                smallWindowParams.y = 0;
                break;
            case 3:
                smallWindowParams.x = screenWidth;
                smallWindowParams.y = 0;
                break;
            case 4:
                smallWindowParams.x = 0;
                smallWindowParams.y = screenHeight / 2;
                break;
            case 5:
                smallWindowParams.x = screenWidth;
                smallWindowParams.y = screenHeight / 2;
                break;
            case 6:
                smallWindowParams.x = 0;
                smallWindowParams.y = screenHeight;
                break;
            case 7:
                smallWindowParams.x = screenWidth / 2;
                smallWindowParams.y = screenHeight;
                break;
            case 8:
                smallWindowParams.x = screenWidth;
                smallWindowParams.y = screenHeight;
                break;

            default:
                smallWindowParams.x = screenWidth;
                smallWindowParams.y = screenHeight / 2;
                break;
        }

    }

    /**
     * Detaches the icon and clears the reference but keeps smallWindowParams, so the next
     * showSmallWindow reuses the old position.
     */
    public static void removeSmallWindow(Context context) {
        BluetoothLogger.log(SdkEnvironment.logTag, "removeSmallWindow");
        if (smallWindow != null) {
            WindowManager windowManager = getWindowManager(context);
            windowManager.removeView(smallWindow);
            smallWindow = null;
        }
    }

    /**
     * Builds fresh params on each new view and centers the panel with integer division: on
     * 1080x1920 with a 600x400 panel, x is 540 - 300 = 240 and y is 960 - 200 = 760.
     */
    public static void showBigWindow(Context context) {
        BluetoothLogger.log(SdkEnvironment.logTag, "createBigWindow " + context);
        try {
            WindowManager windowManager = getWindowManager(context);
            int screenWidth = windowManager.getDefaultDisplay().getWidth();
            int screenHeight = windowManager.getDefaultDisplay().getHeight();
            if (bigWindow == null) {
                bigWindow = new FloatWindowBigView(context);
                bigWindowParams = new LayoutParams();
                bigWindowParams.x = screenWidth / 2 - FloatWindowBigView.windowWidth / 2;
                bigWindowParams.y = screenHeight / 2 - FloatWindowBigView.windowHeight / 2;
                if (Build.VERSION.SDK_INT > 18 && Build.VERSION.SDK_INT < 24) {
                    bigWindowParams.type = LayoutParams.TYPE_TOAST;
                } else {
                    bigWindowParams.type = Build.VERSION.SDK_INT >= 26 ? LayoutParams.TYPE_APPLICATION_OVERLAY : LayoutParams.TYPE_PHONE;
                }
                bigWindowParams.format = PixelFormat.RGBA_8888;
                bigWindowParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
                bigWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
                bigWindowParams.width = FloatWindowBigView.windowWidth;
                bigWindowParams.height = FloatWindowBigView.windowHeight;

                windowManager.addView(bigWindow, bigWindowParams);
            }
        } catch (Exception e) {
            // On failure the reference is cleared, so isWindowShowing reports false and a later
            // call tries again.
            BluetoothLogger.log(SdkEnvironment.logTag, "createBigWindow error  " + e.toString());
            bigWindow = null;
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the panel is not attached; otherwise it detaches the panel and clears the
     * reference.
     */
    public static void hideBigWindow(Context context) {
        BluetoothLogger.log(SdkEnvironment.logTag, "removeBigWindow");
        if (bigWindow != null) {
            WindowManager windowManager = getWindowManager(context);
            windowManager.removeView(bigWindow);
            bigWindow = null;
        }
    }

    /**
     * Sizes of -1 equal LayoutParams.MATCH_PARENT, so the key map covers the screen, and the
     * window asks for landscape orientation; isWindowShowing does not count this window.
     */
    public static void showKeyMapWindow(Context context) {
        BluetoothLogger.log(SdkEnvironment.logTag, "createKeyMapWindow " + context);
        try {
            WindowManager windowManager = getWindowManager(context);
            int screenWidth = windowManager.getDefaultDisplay().getWidth();
            int screenHeight = windowManager.getDefaultDisplay().getHeight();
            if (keyMapWindow == null) {
                keyMapWindow = new CustomKeyMapView(context);
                keyMapWindowParams = new LayoutParams();
                if (Build.VERSION.SDK_INT > 18 && Build.VERSION.SDK_INT < 24) {
                    keyMapWindowParams.type = LayoutParams.TYPE_TOAST;
                } else {
                    keyMapWindowParams.type = Build.VERSION.SDK_INT >= 26 ? LayoutParams.TYPE_APPLICATION_OVERLAY : LayoutParams.TYPE_PHONE;
                }
                keyMapWindowParams.format = PixelFormat.RGBA_8888;
                // FLAG_WATCH_OUTSIDE_TOUCH delivers ACTION_OUTSIDE for touches beyond the view,
                // and FLAG_LAYOUT_IN_SCREEN lays the window out against the whole screen.
                keyMapWindowParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
                keyMapWindowParams.gravity = Gravity.CENTER;
                keyMapWindowParams.width = -1;
                keyMapWindowParams.height = -1;
                keyMapWindowParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                windowManager.addView(keyMapWindow, keyMapWindowParams);
            }
        } catch (Exception e) {
            // As with the big window, a failed add clears the reference so the next call retries.
            BluetoothLogger.log(SdkEnvironment.logTag, "createKeyMapWindow error  " + e.toString());
            keyMapWindow = null;
            e.printStackTrace();
        }
    }

    public static void hideKeyMapWindow(Context context) {
        BluetoothLogger.log(SdkEnvironment.logTag, "removeKeyMapWindow");
        if (keyMapWindow != null) {
            WindowManager windowManager = getWindowManager(context);
            windowManager.removeView(keyMapWindow);
            keyMapWindow = null;
        }
    }

    public static void setLine3(String text) {
        if (bigWindow != null) {
            TextView line3 = (TextView) bigWindow.findViewById(10003);
            line3.setText(text);
        }
    }

    public static void setLine2(String text) {
        if (bigWindow != null) {
            TextView line2 = (TextView) bigWindow.findViewById(10002);
            line2.setText(text);
        }
    }

    public static void setLine1(String text) {
        if (bigWindow != null) {
            TextView line1 = (TextView) bigWindow.findViewById(10001);
            line1.setText(text);
        }
    }

    public static void setLine4(String text) {
        if (bigWindow != null) {
            TextView line4 = (TextView) bigWindow.findViewById(10004);
            line4.setText(text);
        }
    }

    /**
     * Re-picks the connected or disconnected icon, e.g. after a connection flag changes; it does
     * nothing without a small window.
     */
    public static void refreshSmallWindow() {
        if (smallWindow != null) {
            smallWindow.updateIcon();
        }
    }

    /**
     * Counts only the icon and the big panel; FloatWindowService uses this to decide whether to
     * add or remove windows, so a key map window shown alone reads as nothing showing.
     */
    public static boolean isWindowShowing() {
        return (smallWindow != null || bigWindow != null);
    }

    /**
     * Fetches the system WindowManager from the first context passed and returns that same
     * instance afterwards.
     */
    public static WindowManager getWindowManager(Context context) {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

}
