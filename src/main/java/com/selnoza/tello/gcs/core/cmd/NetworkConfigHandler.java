/*
 * Handles replies to network-settings requests in the command chain: cmdIds 16 to 22 each map to
 * one method, and anything else goes to getNext(). Each method acts only while retrySender has the
 * reply's seqNum pending and removes it after handling; the country-code reply skips the removal
 * when it has fewer than 3 bytes. Get replies post the decoded string or null, and set replies
 * post 0 for success or 1 for failure. The country-code reply can also trigger a write back
 * through cmdSendManager.
 */
package com.selnoza.tello.gcs.core.cmd;

import android.text.TextUtils;

import com.selnoza.tello.common.base.MyApplication;
import com.selnoza.tello.common.utils.ByteUtils;
import com.selnoza.tello.common.utils.LogUtils;
import com.selnoza.tello.common.utils.SettingsPrefs;
import com.selnoza.tello.community.bean.EventCenter;
import com.selnoza.tello.gcs.ui.bean.SocketPacketEntity;

import org.greenrobot.eventbus.EventBus;

class NetworkConfigHandler extends CommandHandler {


    @Override
    public void handle(SocketPacketEntity packetEntity) {
        if (packetEntity.cmdId == 16) {

            handleEmptyAck(packetEntity);

        } else if (packetEntity.cmdId == 17) {

            handleGetSsid(packetEntity);

        } else if (packetEntity.cmdId == 18) {

            handleSetSsid(packetEntity);

        } else if (packetEntity.cmdId == 19) {

            handleGetWifiPassword(packetEntity);

        } else if (packetEntity.cmdId == 20) {

            handleSetWifiPassword(packetEntity);

        } else if (packetEntity.cmdId == 21) {

            handleGetCountryCode(packetEntity);

        } else if (packetEntity.cmdId == 22) {

            handleSetCountryCode(packetEntity);

        } else {
            getNext().handle(packetEntity);
        }


    }

    private static boolean hasLength(SocketPacketEntity packetEntity, int length) {
        return packetEntity.data != null && packetEntity.data.length >= length;
    }

    private void handleSetCountryCode(SocketPacketEntity packetEntity) {
        LogUtils.log("应答-设置国家码-入口 ", ByteUtils.bytesToHex(packetEntity.data));
        if (retrySender.isPending(packetEntity.seqNum)) {

            // Success is only logged, and any status clears the pending seqNum.
            if (hasLength(packetEntity, 1) && packetEntity.data[0] == 0x00) {
                LogUtils.log("应答-设置国家码 success ", "");
            }
            retrySender.remove(packetEntity.seqNum);
        }
    }

    private void handleGetCountryCode(SocketPacketEntity packetEntity) {
        LogUtils.log("应答-获取国家码-入口 ", ByteUtils.bytesToHex(packetEntity.data));
        if (retrySender.isPending(packetEntity.seqNum)) {
            if (hasLength(packetEntity, 1) && packetEntity.data[0] == 0x00) {
                // The reply needs the status byte plus two ASCII characters. A shorter reply
                // returns before remove, so its seqNum stays pending.
                if (packetEntity.data.length < 3) {
                    return;
                }
                //国家码的实现
                byte[] bytes = ByteUtils.copyOfRange(packetEntity.data, 1, 2);
                String value = ByteUtils.bytesToString(bytes, "US-ASCII");

                // 服务端获取国家码、校验
                String countryCode = SettingsPrefs.getCountryCode().toUpperCase();
                LogUtils.log("应答-获取国家码-处理 ", "飞机 " + value + "||服务端 " + countryCode);

                // A write is sent only when the stored code, uppercased, has exactly two
                // characters and differs from the aircraft's. For example, stored "jp" against
                // aircraft "US" sends "JP", while an empty stored code sends nothing.
                if (!TextUtils.isEmpty(countryCode) && countryCode.length() == 2 && !value.equals(countryCode)) {
                    LogUtils.log("应答-发送写国家码指令 写入", countryCode);
                    MyApplication.getInstance().cmdSendManager.setWifiKey(countryCode);
                }



                // The aircraft's value is posted as event 268 whether or not a write was sent.
                EventBus.getDefault().post(new EventCenter<>(268,
                        value));
            }
            retrySender.remove(packetEntity.seqNum);
        }

    }

    private void handleSetWifiPassword(SocketPacketEntity packetEntity) {
        LogUtils.log("应答-wifi密码设置 ", ByteUtils.bytesToHex(packetEntity.data));
        if (retrySender.isPending(packetEntity.seqNum)) {

            // Event 504 carries 0 on status 0, and 1 on any other status or an empty payload.
            if (hasLength(packetEntity, 1) && packetEntity.data[0] == 0x00) {
                EventBus.getDefault().post(new EventCenter<>(504,
                        0));

            } else {
                EventBus.getDefault().post(new EventCenter<>(504,
                        1));
            }
            retrySender.remove(packetEntity.seqNum);
        }
    }

    private void handleGetWifiPassword(SocketPacketEntity packetEntity) {
        LogUtils.log("应答-wifi密码获取 ", ByteUtils.bytesToHex(packetEntity.data));
        if (retrySender.isPending(packetEntity.seqNum)) {

            // Everything after the status byte is read as US-ASCII and posted as event 501.
            // Failure or an empty payload posts null.
            if (hasLength(packetEntity, 1) && packetEntity.data[0] == 0x00) {
                byte[] bytes = ByteUtils
                        .copyOfRange(packetEntity.data, 1, packetEntity.data.length-1);
                String value = ByteUtils.bytesToString(bytes, "US-ASCII");
                EventBus.getDefault().post(new EventCenter<>(501,
                        value));
            } else {
                EventBus.getDefault().post(new EventCenter<>(501,
                        null));
            }
            retrySender.remove(packetEntity.seqNum);
        }

    }

    private void handleSetSsid(SocketPacketEntity packetEntity) {
        LogUtils.log("应答-ssid设置 ", ByteUtils.bytesToHex(packetEntity.data));
        if (retrySender.isPending(packetEntity.seqNum)) {

            // Event 503 uses the same 0/1 convention as the password reply.
            if (hasLength(packetEntity, 1) && packetEntity.data[0] == 0x00) {
                EventBus.getDefault().post(new EventCenter<>(503,
                        0));

            } else {
                EventBus.getDefault().post(new EventCenter<>(503,
                        1));
            }
            retrySender.remove(packetEntity.seqNum);
        }
    }

    private void handleGetSsid(SocketPacketEntity packetEntity) {
        LogUtils.log("应答-ssid获取 ", ByteUtils.bytesToHex(packetEntity.data));
        if (retrySender.isPending(packetEntity.seqNum)) {

            // As with the password, the bytes after the status byte become the string for event
            // 500, or null on failure.
            if (hasLength(packetEntity, 1) && packetEntity.data[0] == 0x00) {
                byte[] bytes = ByteUtils
                        .copyOfRange(packetEntity.data, 1, packetEntity.data.length-1);
                String value = ByteUtils.bytesToString(bytes, "US-ASCII");
                EventBus.getDefault().post(new EventCenter<>(500,
                        value));
            } else {
                EventBus.getDefault().post(new EventCenter<>(500,
                        null));
            }
            retrySender.remove(packetEntity.seqNum);
        }

    }

    /**
     * Code 16 only clears the pending seqNum.
     */
    private void handleEmptyAck(SocketPacketEntity packetEntity) {
        if (retrySender.isPending(packetEntity.seqNum)) {

            if (hasLength(packetEntity, 1) && packetEntity.data[0] == 0x00) {

            }
            retrySender.remove(packetEntity.seqNum);
        }

    }

}
