/*
 * Wraps a Bluetooth pad with a display name and a signal strength so it can be listed to the app
 * and passed between components in an Intent. The two-argument device constructor takes the name
 * from the device itself. The parcel form writes the name, the device and the rssi in that order,
 * and CREATOR reads them back in the same order.
 */
package com.xj.gamesir.sdk;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A pad found by a scan or among the bonded devices. An rssi of 0 marks one already connected.
 * Parcelable so it can travel in the SPP_DEVICE extra.
 */
public class FoundDevice implements Parcelable {
    private String deviceName;
    private BluetoothDevice bluetoothDevice;
    private int deviceRssi;

    public FoundDevice(String deviceName, BluetoothDevice bluetoothDevice) {
        this.deviceName = deviceName;
        this.bluetoothDevice = bluetoothDevice;
    }

    /**
     * The name is read once, here, so a later rename of the pad is not picked up;
     * BluetoothDevice.getName gives null while the system does not yet know the name.
     */
    public FoundDevice(BluetoothDevice bluetoothDevice, int deviceRssi) {
        this(bluetoothDevice.getName(), bluetoothDevice);
        this.deviceRssi = deviceRssi;
    }

    public String getDeviceMac() {
        return bluetoothDevice.getAddress();
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getDeviceRssi() {
        return deviceRssi;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceName);
        dest.writeParcelable(bluetoothDevice, flags);
        dest.writeInt(deviceRssi);
    }

    public static final Creator<FoundDevice> CREATOR = new Creator<FoundDevice>() {
        @Override
        public FoundDevice createFromParcel(Parcel in) {
            // Reads must follow writeToParcel's order: string, then device, then int; rssi is
            // assigned directly because the name-first constructor leaves it at 0.
            FoundDevice device = new FoundDevice(in.readString(),
                    (BluetoothDevice) in.readParcelable(BluetoothDevice.class.getClassLoader()));
            device.deviceRssi = in.readInt();
            return device;
        }

        @Override
        public FoundDevice[] newArray(int size) {
            return new FoundDevice[size];
        }
    };
}
