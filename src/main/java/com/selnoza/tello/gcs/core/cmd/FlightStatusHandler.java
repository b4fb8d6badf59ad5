/*
 * Decodes flight-status and device-information packets in the command-handler chain: handle picks
 * a method by cmdId, and any code it does not list goes to getNext(). Reply handlers act only
 * while retrySender still has the packet's seqNum pending, then remove it, so a repeated reply is
 * logged and otherwise ignored. Parsed values go to SettingsPrefs, AppState or EventBus events.
 * Light strength and wifi values from their own packets are held in fields and merged into every
 * later flight-data packet before it is posted.
 */
package com.selnoza.tello.gcs.core.cmd;

import android.util.Log;

import com.selnoza.tello.common.aircraft.AppState;
import com.selnoza.tello.common.utils.ByteUtils;
import com.selnoza.tello.common.utils.LogUtils;
import com.selnoza.tello.common.utils.SettingsPrefs;
import com.selnoza.tello.community.bean.EventCenter;
import com.selnoza.tello.gcs.ui.bean.ActivityDateBean;
import com.selnoza.tello.gcs.ui.bean.FlyControllerEntity;
import com.selnoza.tello.gcs.ui.bean.SocketPacketEntity;

import org.greenrobot.eventbus.EventBus;

class FlightStatusHandler extends CommandHandler {

    /**
     * One entity instance is reused for every flight-data packet, so each posted event carries the
     * same object, which the next packet overwrites.
     */
    private FlyControllerEntity flyController = new FlyControllerEntity();

    private int lightStrength = 0;//灯光强度
    /**
     * These start values stand until the first cmdId 26 packet arrives, and handleFlyData copies
     * whatever is current into each flight-data packet.
     */
    private int wifiState = 100;//wifi信号
    private int wifiMode = 0; // wifi模式


    @Override
    public void handle(SocketPacketEntity packetEntity) {
        // Codes 86, 26 and 53 are processed whenever they arrive; the other codes here are replies
        // and are only processed while their seqNum is pending in retrySender.
        if (packetEntity.cmdId == 86) {
            handleFlyData(packetEntity);
        } else if (packetEntity.cmdId == 69) {
            handleFirmwareVersion(packetEntity);
        } else if (packetEntity.cmdId == 73) {
            handleLoaderVersion(packetEntity);
        } else if (packetEntity.cmdId == 40) {
            handleBitrateParam(packetEntity);
        } else if (packetEntity.cmdId == 4182) {
            handleHeightLimit(packetEntity);
        } else if (packetEntity.cmdId == 4183) {
            handleLowBatteryLimit(packetEntity);
        } else if (packetEntity.cmdId == 4185) {
            handleAngle(packetEntity);
        } else if (packetEntity.cmdId == 71) {
            handleActivationDate(packetEntity);
        } else if (packetEntity.cmdId == 26) {
            handleWifiState(packetEntity);
        } else if (packetEntity.cmdId == 53) {
            handleLightStrength(packetEntity);
        } else {
            getNext().handle(packetEntity);
        }
    }

    /**
     * True only when data exists and holds at least length bytes. The reply parsers check this
     * before indexing, so a null or short payload skips parsing but still clears the pending
     * seqNum.
     */
    private static boolean hasLength(SocketPacketEntity packetEntity, int length) {
        return packetEntity.data != null && packetEntity.data.length >= length;
    }

    private void handleAngle(SocketPacketEntity packetEntity) {
        Log.e("应答-获取姿态角-入口 ", ByteUtils.bytesToHex(packetEntity.data) + " order " + packetEntity.seqNum);
        if (retrySender.isPending(packetEntity.seqNum)) {
            // Status byte 0 marks success, and the 5-byte check covers that byte plus the slice
            // from offset 1 that is decoded as a float.
            if (hasLength(packetEntity, 5) && packetEntity.data[0] == 0x00) {
                byte[] bytesAngle = ByteUtils
                        .copyOfRange(packetEntity.data, 1, 4);
                float angle = ByteUtils.bytesToFloat(bytesAngle);
                SettingsPrefs.setAttitudeAngleRange(angle);
                Log.e("应答-获取姿态角-处理 ", " angle " + angle);

            }
            // This runs whether or not parsing succeeded, so a failed or short reply also ends the
            // pending request.
            retrySender.remove(packetEntity.seqNum);
        }
    }

    private void handleLoaderVersion(SocketPacketEntity packetEntity) {
            Log.e("应答-loader版本 ", ByteUtils.bytesToHex(packetEntity.data) + " order " + packetEntity.seqNum);
            if (retrySender.isPending(packetEntity.seqNum)) {
                // On status 0 the bytes from offset 1 are decoded as UTF-8 and posted as event
                // 267.
                if (hasLength(packetEntity, 1) && packetEntity.data[0] == 0x00) {
                    byte[] forSSID = ByteUtils
                            .copyOfRange(packetEntity.data, 1, 30);
                    if (forSSID != null && forSSID.length > 0) {
                        LogUtils.log("应答-loader版本 ", ByteUtils.bytesToHex(packetEntity.data));
                        String ssid = ByteUtils.bytesToString(forSSID, "UTF-8");

                        EventBus.getDefault().post(new EventCenter<>(267, ssid));

                    }
                }
                retrySender.remove(packetEntity.seqNum);
            }


    }

    private void handleBitrateParam(SocketPacketEntity packetEntity) {
        Log.e("应答-获取码率参数 ", ByteUtils.bytesToHex(packetEntity.data) + " order " + packetEntity.seqNum);
        if (retrySender.isPending(packetEntity.seqNum)) {
            if (hasLength(packetEntity, 2) && packetEntity.data[0] == 0x00) {
                byte vridx = packetEntity.data[1];

            }
            retrySender.remove(packetEntity.seqNum);
        }
    }

    private void handleHeightLimit(SocketPacketEntity packetEntity) {
        Log.e("应答-获取限高参数 ", ByteUtils.bytesToHex(packetEntity.data) + " order " + packetEntity.seqNum);
        if (retrySender.isPending(packetEntity.seqNum)) {
            // Needs the status byte plus two bytes. The slice from offset 1 is read as a short and
            // stored as text, so a value of 30 is saved as "30".
            if (hasLength(packetEntity, 3) && packetEntity.data[0] == 0x00) {
                byte[] bytesHeight = ByteUtils
                        .copyOfRange(packetEntity.data, 1, 2);
                int height = ByteUtils.bytesToShort(bytesHeight);
                SettingsPrefs.setFlyAltitude(""+height, "0");

            }
            retrySender.remove(packetEntity.seqNum);
        }
    }

    private void handleLowBatteryLimit(SocketPacketEntity packetEntity) {
        Log.e("应答-获取低电量参数-入口 ", ByteUtils.bytesToHex(packetEntity.data) + " order " + packetEntity.seqNum);
        if (retrySender.isPending(packetEntity.seqNum)) {
            // The same two-byte slice from offset 1 is read as a short and saved as the
            // low-battery warning level.
            if (hasLength(packetEntity, 3) && packetEntity.data[0] == 0x00) {
                byte[] bytesBatteryLimit = ByteUtils
                        .copyOfRange(packetEntity.data, 1, 2);
                short batteryLimit = ByteUtils.bytesToShort(bytesBatteryLimit);
                Log.e("应答-获取低电量参数-处理 ", " batteryLimit " + batteryLimit);
                SettingsPrefs.setLowBatteryWarning(batteryLimit);
            }
            retrySender.remove(packetEntity.seqNum);
        }
    }

    private void handleLightStrength(SocketPacketEntity packetEntity) {
        // This is not gated on a pending seqNum, so any cmdId 53 packet with at least one byte
        // updates the field, and an empty one keeps the last value.
        if (!hasLength(packetEntity, 1)) {
            return;
        }
        // The byte is sign-extended into the int, so 0x90 is stored as -112.
        this.lightStrength = packetEntity.data[0];
    }

    private void handleWifiState(SocketPacketEntity packetEntity) {
        // Both bytes are required, and a shorter packet keeps the previous state and posts
        // nothing.
        if (!hasLength(packetEntity, 2)) {
            return;
        }
        this.wifiState = packetEntity.data[0];
        this.wifiMode = packetEntity.data[1];

        // Only the signal value is posted, as event 258. The mode is kept for handleFlyData.
        EventBus.getDefault().post(new EventCenter<>(258,
                wifiState));
    }

    /**
     * Runs for every cmdId 86 packet without any pending check.
     */
    private void handleFlyData(SocketPacketEntity packetEntity) {
        // The raw payload is set first, then the cached light and wifi values are applied, so they
        // reflect the latest cmdId 53 and 26 packets.
        flyController.setFlyData(packetEntity.data);
        flyController.setLightStrength(this.lightStrength);
        flyController.setWifiState(this.wifiState,this.wifiMode);

        flyController.setSmartVideoExitMode(AppState.smartVideoExitMode);
        // After this post, outageRecording is copied to AppState from this same entity instance.
        EventBus.getDefault().post(new EventCenter<>(35, flyController));

        //录像
        AppState.outageRecording = flyController.outageRecording;

        // Each flight-data packet refreshes this timestamp, so the arrival time of the latest such
        // packet is what AppState holds.
        AppState.lastHeartbeatTime = System.currentTimeMillis();
    }

    private void handleFirmwareVersion(SocketPacketEntity packetEntity) {

            Log.e("应答-看版本号 ", ByteUtils.bytesToHex(packetEntity.data) + " order " + packetEntity.seqNum);
            if (retrySender.isPending(packetEntity.seqNum)) {
                if (hasLength(packetEntity, 1) && packetEntity.data[0] == 0x00) {
                    byte[] forSSID = ByteUtils
                            .copyOfRange(packetEntity.data, 1, 30);
                    if (forSSID != null && forSSID.length > 0) {
                        LogUtils.log("应答-看版本号 ", ByteUtils.bytesToHex(packetEntity.data));
                        String ssid = ByteUtils.bytesToString(forSSID, "UTF-8");

                        //这是机器版本号
                        EventBus.getDefault().post(new EventCenter<>(505, ssid));

                        if (ssid != null) {
                            // Event 505 carries the whole string, while AppState keeps at most its
                            // first 11 characters: a 13-character value ABCDEFGHIJKLM becomes
                            // ABCDEFGHIJK.
                            AppState.firmwareVersion = ssid.length() > 11 ? ssid.substring(0, 11) : ssid;
                        }

                    }
                }
                retrySender.remove(packetEntity.seqNum);
            }

    }

    private void handleActivationDate(SocketPacketEntity packetEntity) {
        Log.e("应答-飞机激活时间-入口 ", ByteUtils.bytesToHex(packetEntity.data) + " order " + packetEntity.seqNum);
        if (retrySender.isPending(packetEntity.seqNum)) {
            Log.e("应答-飞机激活时间-处理 ", " order " + packetEntity.seqNum);
            // A fresh bean is made for each pending reply, and event 260 is always posted for it.
            // It is filled when the first block succeeds, left empty otherwise, and replaced by
            // null when both status bytes are 1.
            ActivityDateBean dateBean = new ActivityDateBean();
            // First block layout: status at offset 0, seven two-byte fields at offsets 1 to 13,
            // then a 14-byte string at offset 15, for 29 bytes in all.
            if (hasLength(packetEntity, 29) && packetEntity.data[0] == 0x00) {
                Log.e("应答-飞机激活时间 ", "data[0] == 0");
                byte[] movYea = ByteUtils.copyOfRange(packetEntity.data, 1, 2);
                byte[] movMon = ByteUtils.copyOfRange(packetEntity.data, 3, 2);
                byte[] movDay = ByteUtils.copyOfRange(packetEntity.data, 5, 2);
                byte[] movHour = ByteUtils.copyOfRange(packetEntity.data, 7, 2);
                byte[] movMin = ByteUtils.copyOfRange(packetEntity.data, 9, 2);
                byte[] movSec = ByteUtils.copyOfRange(packetEntity.data, 11, 2);
                byte[] movMs = ByteUtils.copyOfRange(packetEntity.data, 13, 2);
                byte[] dropMort = ByteUtils.copyOfRange(packetEntity.data, 15, 14);

                short DYear = ByteUtils.bytesToShort(movYea);
                short dMonty = ByteUtils.bytesToShort(movMon);
                short dDay = ByteUtils.bytesToShort(movDay);
                short dHou = ByteUtils.bytesToShort(movHour);
                short dMin = ByteUtils.bytesToShort(movMin);
                short dSec = ByteUtils.bytesToShort(movSec);
                short dmi = ByteUtils.bytesToShort(movMs);
                String dropid = ByteUtils.bytesToString(dropMort, "UTF-8");

                StringBuilder timeto = new StringBuilder("");
                // Only year, month and day go into the date, joined with slashes and no zero
                // padding, so a month of 5 is written as 5, not 05.
                timeto.append(DYear+"/").append(dMonty+"/").append(dDay);
                dateBean.droneSN = dropid;
                dateBean.droneDate = timeto.toString();
            }


            // The second block repeats the layout from offset 29: status at 29, fields at offsets
            // 30 to 42, and the string at 44, so it needs 58 bytes.
            if (hasLength(packetEntity, 58) && packetEntity.data[29] == 0x00) {
                byte[] ReAct = ByteUtils.copyOfRange(packetEntity.data, 30, 2);
                byte[] ReActMon = ByteUtils.copyOfRange(packetEntity.data, 32, 2);
                byte[] ReDay = ByteUtils.copyOfRange(packetEntity.data, 34, 2);
                byte[] ReHour = ByteUtils.copyOfRange(packetEntity.data, 36, 2);
                byte[] ReMin = ByteUtils.copyOfRange(packetEntity.data, 38, 2);
                byte[] ReSec = ByteUtils.copyOfRange(packetEntity.data, 40, 2);
                byte[] Remil = ByteUtils.copyOfRange(packetEntity.data, 42, 2);
                byte[] remort = ByteUtils.copyOfRange(packetEntity.data, 44, 14);

                short REASim = ByteUtils.bytesToShort(ReAct);
                short REAMonSim = ByteUtils.bytesToShort(ReActMon);
                short REdSim = ByteUtils.bytesToShort(ReDay);
                short RHouSim = ByteUtils.bytesToShort(ReHour);
                short RMinSim = ByteUtils.bytesToShort(ReMin);
                short REASec = ByteUtils.bytesToShort(ReSec);
                short REDmSEc = ByteUtils.bytesToShort(Remil);
                String RemortSIM = ByteUtils.bytesToString(remort, "UTF-8");

                StringBuilder timeSIMto = new StringBuilder("");
                timeSIMto.append(REASim+"/").append(REAMonSim+"/").append(REdSim);
            }


            // When both status bytes are 1, any parsed result is replaced by null. The check needs
            // at least 30 bytes so that index 29 exists.
            if (hasLength(packetEntity, 30) && packetEntity.data[0] == 0x01 && packetEntity.data[29] == 0x01) {
                dateBean = null;
            }



            Log.e("应答-飞机激活时间 ", "dateBean= " + dateBean);

            EventBus.getDefault().post(new EventCenter<>(260, dateBean));


            retrySender.remove(packetEntity.seqNum);
        }

    }

}
