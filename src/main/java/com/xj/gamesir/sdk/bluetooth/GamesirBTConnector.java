package com.xj.gamesir.sdk.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.xj.gamesir.sdk.FoundDevice;

import java.io.IOException;
import java.util.UUID;

/**
 * Opens the RFCOMM (SPP) channel to a pad off the main thread and holds it until cancel().
 * Both ends of the link are broadcast as ACTION_SPP_CONNECTED / ACTION_SPP_DISCONNECTED with the
 * device in EXTRA_DEVICE, which BluetoothBroadcastReceiver turns into state events 9 and 10.
 */
public class GamesirBTConnector extends AsyncTask<Void, Void, Boolean> {
    private final FoundDevice device;
    private final String uuid;
    private final Context context;
    private volatile BluetoothSocket socket;

    public GamesirBTConnector(FoundDevice device, String uuid, Context context) {
        this.device = device;
        this.uuid = uuid;
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            socket = device.getBluetoothDevice().createRfcommSocketToServiceRecord(UUID.fromString(uuid));
            socket.connect();
            return true;
        } catch (IOException e) {
            BluetoothLogger.warn(SdkEnvironment.logTag, "SPP connect failed: " + e);
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException closeFailure) {
                }
            }
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean connected) {
        if (connected) {
            BluetoothInstance.getInstance().putDeviceToConnectedDevice(device.getDeviceMac());
            broadcast("ACTION_SPP_CONNECTED");
        }
    }

    /**
     * Stops a pending connect by closing its socket, or closes the open channel and reports the
     * disconnect.
     */
    public void cancel() {
        cancel(true);
        if (socket != null) {
            boolean connected = socket.isConnected();
            try {
                socket.close();
            } catch (IOException e) {
                BluetoothLogger.warn(SdkEnvironment.logTag, "SPP close failed: " + e);
            }
            if (connected) {
                BluetoothInstance.getInstance().removeDeviceFromConnectedDevice(device.getDeviceMac(), hashCode());
                broadcast("ACTION_SPP_DISCONNECTED");
            }
        }
    }

    private void broadcast(String action) {
        context.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device.getBluetoothDevice()));
    }
}
