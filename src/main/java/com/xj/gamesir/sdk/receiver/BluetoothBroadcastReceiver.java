/*
 * Turns Android Bluetooth and USB broadcasts into calls on the BluetoothEventListener given to the
 * constructor. onReceive reads the action, adapter state and device extra once, then dispatches
 * through a single if/else chain, so only the first matching action is handled. Discovery, bond,
 * ACL and SPP events go to the listener. USB attach and detach rerun gamepad detection and update
 * the floating window. Any exception during handling is caught and printed inside onReceive.
 */
package com.xj.gamesir.sdk.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;

import com.xj.gamesir.sdk.InputInterceptor;
import com.xj.gamesir.sdk.bluetooth.BluetoothEventListener;
import com.xj.gamesir.sdk.bluetooth.BluetoothLogger;
import com.xj.gamesir.sdk.bluetooth.DeviceDetector;
import com.xj.gamesir.sdk.bluetooth.SdkEnvironment;
import com.xj.gamesir.sdk.floatwindow.FloatWindowManager;

/**
 * 蓝牙及USB设备状态变化时的广播接收器
 *
 */
public class BluetoothBroadcastReceiver extends BroadcastReceiver {

	public BluetoothEventListener listener;

	public BluetoothBroadcastReceiver(BluetoothEventListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		BluetoothDevice device = null;
		// Get the BluetoothDevice object from the Intent
		try {

			String action = intent.getAction();
			// Read for every action, with -1 as the fallback; only adapter state-change broadcasts
			// carry this extra.
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
			// Null for broadcasts without a device, such as discovery start and finish; each
			// device-specific branch checks it before use.
			device = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// 蓝牙开关状态变化
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				if (state == BluetoothAdapter.STATE_ON) {

				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED
					.equals(action)) {
				// 搜索开始广播
				if (listener != null) {
					listener.onSearchStart();
				}
			} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// 搜索到设备
				if (device == null) {
					return;
				}
				if (listener != null) {
					listener.onDeviceFound(device);
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				// 搜索结束广播
				if (listener != null) {
					listener.onSearchOver();
				}
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED
					.equals(action)) {
				// Both bond states default to BOND_NONE when absent. A missing previous state
				// therefore looks like NONE and matches none of the transitions below.
				int bondState = intent.getIntExtra(
						BluetoothDevice.EXTRA_BOND_STATE,
						BluetoothDevice.BOND_NONE);
				int oldBondState = intent.getIntExtra(
						BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE,
						BluetoothDevice.BOND_NONE);
				BluetoothLogger.log(SdkEnvironment.logTag, "BluetoothReceiver Receiver ACTION_BOND " + oldBondState + " --> " + bondState);
				if (device == null) {
					return;
				}
				String tempName = device.getName();
				// Devices that report no name are dropped before any bond callback fires.
				if (tempName == null) {
					return;
				}

				// Only three transitions are forwarded: BONDING to BONDED as success, BONDING to
				// NONE as failure, and BONDED to NONE as unbonding. NONE to BONDING is logged
				// above but not forwarded.
				if (bondState == BluetoothDevice.BOND_BONDED
						&& oldBondState == BluetoothDevice.BOND_BONDING) { // 配对成功
					listener.onBondedSuccess(device);
				} else if (bondState == BluetoothDevice.BOND_NONE
						&& oldBondState == BluetoothDevice.BOND_BONDING) { // 配对失败
					listener.onBondedFaild(device);
				} else if (bondState == BluetoothDevice.BOND_NONE
						&& oldBondState == BluetoothDevice.BOND_BONDED) { // 解除配对
					listener.onUnBonded(device);
				}
			} else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {

				// A link-up is forwarded only while InputInterceptor.isAutoConnect is set, whereas
				// a link-down is forwarded regardless.
				if (InputInterceptor.isAutoConnect) {

					if (device != null)
						listener.onHidConnected(device);

				}

			} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED
					.equals(action)) {

				if (device != null)
					listener.onHidDisConnected(device);

			} else if ("ACTION_SPP_CONNECTED".equals(action)) {

				// These action names are matched as plain strings, not platform constants.
				BluetoothLogger.log(SdkEnvironment.logTag, "BluetoothReceiver Receiver ACTION_SPP_CONNECTED");

				if (device != null)
					listener.onSPPConnected(device);

			} else if ("ACTION_SPP_DISCONNECTED".equals(action)) {
				BluetoothLogger.log(SdkEnvironment.logTag, "BluetoothReceiver Receiver ACTION_SPP_DISCONNECTED");

				if (device != null)
					listener.onSPPDisConnected(device);

			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {

				if (state == BluetoothAdapter.STATE_OFF) {

				}
			}else if(UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)){

				// The status text appends "connected" (已连接) or "disconnected" (断开连接) to
				// FloatWindowManager.deviceName, which is read after detection has run.
				DeviceDetector.detectGamepad(context);

				FloatWindowManager.setLine3(FloatWindowManager.deviceName + " 已连接");
				FloatWindowManager.refreshSmallWindow();

			}else if(UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)){

				DeviceDetector.detectGamepad(context);

				FloatWindowManager.setLine3(FloatWindowManager.deviceName + " 断开连接");
				FloatWindowManager.refreshSmallWindow();
			}


		} catch (Exception e) {
			e.printStackTrace();
		}

	}


}
