/*
 * Android service that drives the SPP connector held by BluetoothInstance: each start command
 * carrying a pad begins a connect, and destroying the service cancels whatever connector is
 * current, closing a pending or open channel.
 */
package com.xj.gamesir.sdk.bluetooth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.xj.gamesir.sdk.FoundDevice;

/**
 * Holds the SPP link: starting it with a pad in the SPP_DEVICE extra connects, stopping it closes.
 */
public class GamesirService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FoundDevice device = intent == null ? null : (FoundDevice) intent.getParcelableExtra("SPP_DEVICE");
        if (device != null) {
            BluetoothInstance.getInstance().connectToSpp(this, device);
        }
        // Not sticky, so a killed service is not recreated without a pending start and does not
        // retry a connect on its own.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        GamesirBTConnector connector = BluetoothInstance.getInstance().getBTConnector();
        if (connector != null) {
            connector.cancel();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
