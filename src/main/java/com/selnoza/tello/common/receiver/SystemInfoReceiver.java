/*
 * Reacts to system broadcasts that take the user away from the screen, by clearing
 * ScreenConfig.isResumed. On a close-system-dialogs broadcast caused by the home key, it also
 * stops the video engine's preview when one exists and posts an EventCenter with code 96 on
 * EventBus. On a phone-state broadcast it clears the flag while a call is ringing or in progress.
 */
package com.selnoza.tello.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.selnoza.tello.common.config.global.ScreenConfig;
import com.selnoza.tello.common.base.MyApplication;
import com.selnoza.tello.community.bean.EventCenter;

import org.greenrobot.eventbus.EventBus;

/**
 * 系统信息广播
 */
public class SystemInfoReceiver extends BroadcastReceiver {

    /**
     * Extra name and the reason values compared against it in a close-system-dialogs broadcast.
     */
    String SYSTEM_REASON = "reason";
    String SYSTEM_HOME_KEY = "homekey";
    String SYSTEM_RECENT_APPS = "recentapps";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra(SYSTEM_REASON);
            if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                //表示按了home键,程序直接进入到后台
                if (MyApplication.getInstance().videoEngine != null)
                    MyApplication.getInstance().videoEngine.setPreview(false, null);
                // Cleared before the event is posted, so subscribers already see the not-resumed
                // state.
                ScreenConfig.isResumed = false;
                EventBus.getDefault().post(new EventCenter<>(96));
            } else if (TextUtils.equals(reason, SYSTEM_RECENT_APPS)) {
                //表示长按home键,显示最近使用过的程序列表
            }
        }

        if (action.equals("android.intent.action.PHONE_STATE")) {
            TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The state is read from TelephonyManager rather than from the intent. Returning to
            // idle does not set isResumed back to true here.
            int callState = telMgr.getCallState();
            switch (callState) {
                case TelephonyManager.CALL_STATE_RINGING:  //电话等待接听
                    ScreenConfig.isResumed = false;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK: //电话接听
                    ScreenConfig.isResumed = false;

                    break;
                case TelephonyManager.CALL_STATE_IDLE:   //电话挂机
                    break;
            }

        }
    }
}
