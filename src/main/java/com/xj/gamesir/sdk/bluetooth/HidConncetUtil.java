package com.xj.gamesir.sdk.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.ArrayList;

/**
 * Pairs pads and connects them over the HID host profile. Its connect and disconnect are hidden
 * API, so they are called by reflection on the profile proxy.
 */
public class HidConncetUtil {
    /** BluetoothProfile.HID_HOST (INPUT_DEVICE), hidden from the SDK. */
    private static final int INPUT_DEVICE = 4;

    private Context context;

    public interface DeviceListCallback {
        void onConnectedDevices(ArrayList<BluetoothDevice> devices);
    }

    public HidConncetUtil(Context context) {
        this.context = context;
    }

    public void pair(BluetoothDevice device) {
        device.createBond();
    }

    public void connect(BluetoothDevice device) {
        withProxy(device, "connect", null);
    }

    public void disconnect(BluetoothDevice device) {
        withProxy(device, "disconnect", null);
    }

    /** Hands the HID devices connected now to callback, once the profile proxy is ready. */
    public void getConnectedDevices(DeviceListCallback callback) {
        withProxy(null, null, callback);
    }

    private void withProxy(final BluetoothDevice device, final String method, final DeviceListCallback callback) {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        adapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                if (callback != null) {
                    callback.onConnectedDevices(new ArrayList<>(proxy.getConnectedDevices()));
                } else {
                    try {
                        proxy.getClass().getMethod(method, BluetoothDevice.class).invoke(proxy, device);
                    } catch (Exception e) {
                        BluetoothLogger.warn(SdkEnvironment.logTag, "HID " + method + " failed: " + e);
                    }
                }
                adapter.closeProfileProxy(INPUT_DEVICE, proxy);
            }

            @Override
            public void onServiceDisconnected(int profile) {
            }
        }, INPUT_DEVICE);
    }
}
