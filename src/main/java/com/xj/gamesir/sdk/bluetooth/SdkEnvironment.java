/*
 * Static checks on the host app's setup and on device names. isGamesirName filters names by
 * substring. checkPermissions uses hasPermission and hasService to log the first missing
 * permission or service declaration. logCallStack logs the caller's recent frames through
 * BluetoothLogger, and logTag tags all of these logs.
 */
package com.xj.gamesir.sdk.bluetooth;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import com.xj.gamesir.sdk.bluetooth.ble.BluetoothBLeService;

import java.util.List;

/**
 * 检测外围条件
 *
 */
public class SdkEnvironment {

	public static String	logTag	= "gamesir";

	/**
	 * SDK统一判断设备名称是否正确，保证设备名称正确性
	 *
	 * @param name
	 *            设备名称，类似GameSir-G2
	 * @return 设备名称是否正确
	 */
	public static boolean isGamesirName(String name) {

        // Null or empty names are rejected first, so toLowerCase never sees null.
        if (TextUtils.isEmpty(name)) {
            return false;
        }


        final String lowerName = name.toLowerCase();

        final boolean contains = lowerName.contains("gamesir");

        if(!contains){
            return false;
        }

        // Substrings anywhere in the lowercased name count, so "GameSir-G3s BLE" is rejected while
        // "GameSir-G2" passes.
        if(lowerName.contains("ble")||lowerName.contains("gcm")){
            return false;
        }

        return true;
	}

	/**
	 * 判断权限和服务添加是否正确
	 *
	 * @param context
	 *            application
	 */
	public static void checkPermissions(Context context) {
		// The checks form one else-if chain, so each call logs at most one missing item. The BLE
		// service alone is logged at debug level through BluetoothLogger, not as an error.
		if (!hasPermission(context, "android.permission.BLUETOOTH")) {
			Log.e(logTag, "has not get android.permission.BLUETOOTH");
		} else if (!hasPermission(context,
				"android.permission.BLUETOOTH_ADMIN")) {
			Log.e(logTag, "has not get android.permission.BLUETOOTH_ADMIN");
		} else if (!hasPermission(context,
				"android.permission.ACCESS_COARSE_LOCATION")) {
			Log.e(logTag,
					"has not get android.permission.ACCESS_COARSE_LOCATION");
		} else if (!hasPermission(context,
				"android.permission.ACCESS_FINE_LOCATION")) {
			Log.e(logTag, "has not get android.permission.ACCESS_FINE_LOCATION");
		} else if (!hasPermission(context,
				"android.permission.SYSTEM_ALERT_WINDOW")) {
			Log.e(logTag, "has not get android.permission.SYSTEM_ALERT_WINDOW");
		} else if (!hasPermission(context, "android.permission.INTERNET")) {
			Log.e(logTag, "has not get android.permission.INTERNET");
		} else if (!hasService(context, GamesirService.class)) {
			Log.e(logTag, "has not get com.xj.gamesir.sdk.bluetooth.GamesirService");
		} else if (!hasService(context,
                com.xj.gamesir.sdk.floatwindow.FloatWindowService.class)) {
			Log.e(logTag,
					"has not get com.xj.gamesir.sdk.floatwindow.FloatWindowService");
        } else if (!hasService(context, BluetoothBLeService.class)) {
            BluetoothLogger.d(logTag, "has not get com.xj.gamesir.sdk.bluetooth.ble.BluetoothBLeService");
        }


    }

	/**
	 * 判断是否有相应权限
	 *
	 * @param context
	 *            application
	 * @param permissionString
	 *            权限String
	 * @return 是否包含权限
	 */
	private static boolean hasPermission(Context context, String permissionString) {
		// checkCallingOrSelfPermission also grants when the calling process holds the permission,
		// not only this app.
		return context.checkCallingOrSelfPermission(permissionString) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * 判断服务是否存在
	 *
	 * @param context
	 *            application
	 * @param serverClass
	 *            服务对应类名
	 * @return 是否存在服务
	 */
	private static boolean hasService(Context context, Class serverClass) {
		Intent intent_serverService = new Intent(context, serverClass);
		// An explicit intent resolves only to a declared service, so an empty result means the
		// service is not declared or not resolvable.
		List<ResolveInfo> list = context.getPackageManager()
				.queryIntentServices(intent_serverService,
						PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	/**
	 * 查看SDK函数调用栈
	 *
	 */
	public static void logCallStack() {
		StackTraceElement[] stackTraceElemArray = new Throwable()
				.getStackTrace();
		if (stackTraceElemArray != null) {

			// Frame 0 is logCallStack itself and is skipped, so at most four frames, from the
			// caller upward, are logged; a shorter stack logs every frame after the first.
			final int STACK_LEVEL = 5;

			final int limit;
			if (STACK_LEVEL > stackTraceElemArray.length) {
				limit = stackTraceElemArray.length;
			} else {
				limit = STACK_LEVEL;
			}
			String strStackTrack = "callstack:\n";
			for (int i = 1; i < limit; i++) {
				// 忽略调用本函数的logCallStack的相关数据
				strStackTrack += stackTraceElemArray[i].getClassName() + "/"
						+ stackTraceElemArray[i].getFileName() + "/"
						+ stackTraceElemArray[i].getMethodName() + "\n";
			}
			BluetoothLogger.log(logTag, strStackTrack);
		}
	}
}
