/*
 * Logs every broadcast it receives; a matching shutdown action leads to no further work.
 */
package com.selnoza.tello.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selnoza.tello.common.utils.LogUtils;

/**
 * 关机监听广播
 */
public class PowerOffReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.log("PowerOffReceiver-onReceive");
        String intentAction = intent.getAction();
        if (Intent.ACTION_SHUTDOWN.equals(intentAction)) {
        }
    }
}
