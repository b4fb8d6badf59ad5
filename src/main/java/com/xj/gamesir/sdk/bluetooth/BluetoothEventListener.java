/*
 * Callback contract for Bluetooth events: device discovery, bond success, failure and removal,
 * search start and end, and SPP and HID connects and disconnects, each carrying the affected
 * device except the two search events.
 */
package com.xj.gamesir.sdk.bluetooth;

import android.bluetooth.BluetoothDevice;

public interface BluetoothEventListener {

	void onDeviceFound(BluetoothDevice device);
	
	public void onBondedSuccess(BluetoothDevice device);
	
	public void onBondedFaild(BluetoothDevice device);
	
	public void onUnBonded(BluetoothDevice device);
	
	public void onSearchStart();
	
	public void onSearchOver();

	public void onSPPConnected(BluetoothDevice device);

    public void onHidConnected(BluetoothDevice device);

    public void onHidDisConnected(BluetoothDevice device);
    public void onSPPDisConnected(BluetoothDevice device);

}
