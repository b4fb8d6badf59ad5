/*
 * Finds the first joystick among the system's input devices and turns its name into a display name
 * held in FloatWindowManager. detectGamepad uses isJoystick to pick the device and trimDeviceName
 * to shorten its name. It then reads the product and vendor ids, from InputDeviceScanner on older
 * SDKs or from the InputDevice itself. Finally it swaps the name for a keyName from a JSON list in
 * the gamesir_config preferences, matched first by driver name and then by id pair.
 * FloatWindowManager's usbConnected, deviceName and autoShow are static state shared through these
 * calls.
 */
package com.xj.gamesir.sdk.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.InputDevice;
import android.view.MotionEvent;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.xj.gamesir.sdk.floatwindow.FloatWindowManager;

import org.json.JSONArray;
import org.json.JSONException;

public class DeviceDetector {
    public static void detectGamepad(Context context) {
        int[] deviceIds = InputDevice.getDeviceIds();
        // Set when any listed device carries the name FloatWindowManager held before this scan; it
        // is read only after the loop, when no joystick was found.
        boolean gamesirConnected = false;
        for (int i = 0; i < deviceIds.length; i++) {
            InputDevice device = InputDevice.getDevice(deviceIds[i]);
            if (null == device) {
                // A device that disappeared after listing is skipped; the scan goes on.
                continue;
            }
            if (device.getName().equals(FloatWindowManager.deviceName)) {
                gamesirConnected = true;
            }
            if (isJoystick(device)) {
                FloatWindowManager.usbConnected = true;
                final String name = device.getName();
                FloatWindowManager.deviceName = trimDeviceName(name);

                int pid = 0;
                int vid = 0;

                // InputDevice.getProductId and getVendorId exist from API 19. Below that the ids
                // come from parsing /proc through InputDeviceScanner, matched by trimmed full
                // device name, and stay 0 when no entry matches.
                if (Build.VERSION.SDK_INT < 19) {
                    InputDeviceScanner scanner = new InputDeviceScanner();
                    List<InputDeviceInfo> list = scanner.getJoystickDevices();
                    for (InputDeviceInfo inList : list) {
                        if (device.getName().trim().equals(inList.getName().trim())) {
                            pid = inList.getProductId();
                            vid = inList.getVendorId();
                            break;
                        }
                    }
                } else {
                    pid = device.getProductId();
                    vid = device.getVendorId();
                }
                BluetoothLogger.log(SdkEnvironment.logTag, "get pid = " + Integer.toHexString(pid) + "  vid = " + Integer.toHexString(vid));

                SharedPreferences config = context.getSharedPreferences("gamesir_config", Build.VERSION.SDK_INT > 8 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
                // The stored preference wins; the built-in JSON default is used only when the key
                // is absent. Each entry maps a driveName, or a hex pid/vid pair, to a keyName.
                String gamesirlist = config.getString("gamesir_gamesirlist",
                        "[{\"driveName\":\"Usb Joystick Usb Joystick\",\"keyName\":\"\u5c0f\u9e21\u624b\u67c4-AK47\",\"vid\":\"2358\",\"pid\":\"00d3\"},{\"driveName\":\"Gamesir-G2s\",\"keyName\":\"\u5c0f\u9e21\u624b\u67c4G2\",\"vid\":\"ffff\",\"pid\":\"046d\"},{\"driveName\":\"Gamesir-G2\",\"keyName\":\"\u5c0f\u9e21\u624b\u67c4G2\",\"vid\":\"ffff\",\"pid\":\"046d\"},{\"driveName\":\"xiaoji Gamesir-G2\",\"keyName\":\"\u5c0f\u9e21\u624b\u67c4G2\",\"vid\":\"05ac\",\"pid\":\"033c\"},{\"driveName\":\"Gamesir-G2s\",\"keyName\":\"\u5c0f\u9e21\u624b\u67c4G2\",\"vid\":\"05ac\",\"pid\":\"022c\"},{\"driveName\":\"Gamesir-G2u\",\"keyName\":\"\u5c0f\u9e21\u624b\u67c4\u84dd\u7259\",\"vid\":\"ffff\",\"pid\":\"046e\"},{\"driveName\":\"Gamesir-G2u\",\"keyName\":\"\u5c0f\u9e21\u624b\u67c4(2.4G)\",\"vid\":\"05ac\",\"pid\":\"022d\"},{\"driveName\":\"Gamesir-G3f\",\"keyName\":\"\u5c0f\u9e21\u624b\u67c4G3\",\"vid\":\"05ac\",\"pid\":\"055a\"},{\"driveName\":\"Gamesir-G3w\",\"keyName\":\"\u5c0f\u9e21\u624b\u67c4G3\",\"vid\":\"05ac\",\"pid\":\"055b\"},{\"driveName\":\"GameSir-G3\",\"keyName\":\"\u5c0f\u9e21\u624b\u67c4G3\",\"vid\":\"05ac\",\"pid\":\"046f\"},{\"driveName\":\"GameSir-G3s\",\"keyName\":\"\u5c0f\u9e21\u624b\u67c4G3\",\"vid\":\"05ac\",\"pid\":\"046f\"},{\"driveName\":\"GameSir-G3s\",\"keyName\":\"\u5c0f\u9e21\u624b\u67c4G3\",\"vid\":\"05ac\",\"pid\":\"033d\"}]");

                try {
                    JSONArray array = new JSONArray(gamesirlist);
                    for (int j = 0; j < array.length(); j++) {
                        // Compared against the already trimmed name; a name hit returns at once,
                        // so the id match below runs only when no driveName fits.
                        if (FloatWindowManager.deviceName.equalsIgnoreCase(array.getJSONObject(j).getString("driveName"))) {
                            FloatWindowManager.deviceName = array.getJSONObject(j).getString("keyName");
                            return;
                        }
                    }

                    // Ids are matched exactly as four-digit hex, ignoring case. For example, pid
                    // 0x046d becomes "046d".
                    for (int j = 0; j < array.length(); j++) {
                        if (array.getJSONObject(j).getString("pid").equalsIgnoreCase(String.format("%04x", pid))
                                && array.getJSONObject(j).getString("vid").equalsIgnoreCase(String.format("%04x", vid))) {
                            FloatWindowManager.deviceName = array.getJSONObject(j).getString("keyName");
                            break;
                        }
                    }
                } catch (JSONException ignored) {
                    ignored.printStackTrace();
                }

                // Only the first joystick is used, and returning here also skips the reset of
                // usbConnected and autoShow below.
                return;
            }
        }
        // Reached only when no joystick was found: with a HID link recorded but no device bearing
        // the remembered name, automatic showing is turned off.
        if (FloatWindowManager.hidConnected && !gamesirConnected) {
            FloatWindowManager.autoShow = false;
        }
        FloatWindowManager.usbConnected = false;
    }

    /**
     * True only when every bit of flag is set in flags, not just some of them.
     */
    private static boolean hasFlag(int flags, int flag) {
        return (flags & flag) == flag;
    }

    /**
     * Names containing "gamesir" in any case are cut to one word; others return unchanged, and
     * name must not be null. With "xiaoji" present the first word after whitespace is kept, so
     * "xiaoji Gamesir-G2" gives "Gamesir-G2"; otherwise the first word followed by whitespace, so
     * "Gamesir-G2s Pro" gives "Gamesir-G2s". A single word such as "Gamesir-G2" finds no match and
     * comes back trimmed.
     */
    public static String trimDeviceName(String name) {
        if (name.toLowerCase().contains("gamesir")) {
            String temp = name.trim();
            Pattern pattern;
            Matcher matcher;
            if (temp.toLowerCase().contains("xiaoji")) {
                pattern = Pattern.compile("\\s+[^\\s]+");
                matcher = pattern.matcher(temp);
                if (matcher.find()) {
                    name = matcher.group(0).trim();
                } else {
                    name = temp.trim();
                }
            } else {
                pattern = Pattern.compile("[^\\s]+\\s+");
                matcher = pattern.matcher(temp);
                if (matcher.find()) {
                    name = matcher.group(0).trim();
                } else {
                    name = temp.trim();
                }
            }
        }

        return name;
    }

    public static boolean isJoystick(InputDevice device) {
        // A joystick needs API 12 or later, the SOURCE_JOYSTICK source bits, and an X axis range
        // for that source; its name must also differ from the one excluded below.
        if (Build.VERSION.SDK_INT < 12
                || !hasFlag(device.getSources(),
                InputDevice.SOURCE_JOYSTICK)
                || device.getMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK) == null) {
            return false;
        }

        final String name = device.getName();

        String blackList = "eventserver-Joystick";

        if (blackList.equals(name)) {
            return false;
        }

        return true;
    }
}
