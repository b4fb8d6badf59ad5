/*
 * Decodes flight telemetry byte arrays into public int fields that the rest of the app reads.
 * setFlyData always decodes the first eleven bytes, then reads further bytes only when the array
 * is long enough. Fields are never cleared, so a shorter packet leaves later fields at their
 * previous values. When byte 19 is present it also posts event 248 carrying that byte. The other
 * setters update light, Wi-Fi and smart-video fields from other sources.
 */
package com.selnoza.tello.gcs.ui.bean;

import com.selnoza.tello.common.utils.ByteUtils2;
import com.selnoza.tello.common.utils.ByteUtils;
import com.selnoza.tello.community.bean.EventCenter;

import org.greenrobot.eventbus.EventBus;

public class FlyControllerEntity {
    public int height;
    public int northSpeed;
    public int eastSpeed;
    public int flySpeed;
    public int groundSpeed;
    public int flyTime;
    public int droneFlyTimeLeft;
    public int droneBatteryLeft;
    public int droneHover;
    public int eMSky;
    public int eMgroud;
    public int eMOpen;
    public int outageRecording;
    public int batteryLow;
    public int batteryLower;
    public int factoryMode;
    public int flyMode;
    public int throwFlyTimer;
    public int cameraState;
    public int electricalMachineryState;
    public int frontIn;
    public int frontOut;
    public int frontLSC;
    public int lightStrength;
    public int temperatureHeight;
    /**
     * Starts at 100 until setWifiState supplies a real value.
     */
    public int wifiStrength = 100;
    public int wifiDisturb;
    public int smartVideoExitMode;
    public int downVisualState;
    public int imuState;
    public int pressureState;
    public int powerState;
    public int batteryState;
    public int gravityState;
    public int windState;
    public int imuCalibrationState;
    public int batteryPercentage;

    public void setFlyData(byte[] mData) {
        // Arrays shorter than eleven bytes are ignored, and every field keeps its old value.
        if (mData == null || mData.length < 11) {
            return;
        }
        // 高度
        height = ByteUtils2.bytesToShort(ByteUtils2.copyOfRange(mData, 0, 2));
        // 北方向速度
        northSpeed = ByteUtils2.bytesToShort(ByteUtils2.copyOfRange(mData, 2, 2));
        // 东方向速度
        eastSpeed = ByteUtils2.bytesToShort(ByteUtils2.copyOfRange(mData, 4, 2));
        // 总速度
        flySpeed = (int) Math.sqrt(Math.pow(northSpeed, 2) + Math.pow(eastSpeed, 2));
        // 地面速度
        groundSpeed = ByteUtils.unsignedShort(mData[6], mData[7]);
        // 飞机飞行时间
        flyTime = ByteUtils.unsignedShort(mData[8], mData[9]);
        // 第10个字节的各位为传感器状态
        imuState = (mData[10] >> 0) & 0x01;
        pressureState = (mData[10] >> 1) & 0x01;
        downVisualState = (mData[10] >> 2) & 0x01;
        powerState = (mData[10] >> 3) & 0x01;
        batteryState = (mData[10] >> 4) & 0x01;
        gravityState = (mData[10] >> 5) & 0x01;
        // Bit 6 of byte 10 is not read. Sign extension from >> does not matter because & 0x01
        // keeps only the low bit; a byte of 0x81 gives imuState 1 and windState 1, all others 0.
        windState = (mData[10] >> 7) & 0x01;
        //判断长度
        if (mData.length >= 19) {
            // These two are raw signed bytes, so they range from -128 to 127; 0xC8 reads as -56.
            imuCalibrationState = mData[11];
            batteryPercentage = mData[12];
            // Two-byte fields at offsets 13 and 15, decoded the same way as the height and speeds.
            droneFlyTimeLeft = ByteUtils2.bytesToShort(ByteUtils2.copyOfRange(mData, 13, 2));
            droneBatteryLeft = ByteUtils2.bytesToShort(ByteUtils2.copyOfRange(mData, 15, 2));
            // Byte 17 packs eight one-bit flags, bit 0 to bit 7 in the order of these lines.
            eMSky = (mData[17] >> 0) & 0x01;
            eMgroud = (mData[17] >> 1) & 0x01;
            eMOpen = (mData[17] >> 2) & 0x01;
            droneHover = (mData[17] >> 3) & 0x01;
            outageRecording = (mData[17] >> 4) & 0x01;
            batteryLow = (mData[17] >> 5) & 0x01;
            batteryLower = (mData[17] >> 6) & 0x01;
            factoryMode = (mData[17] >> 7) & 0x01;
            flyMode = mData[18];
            // Each extra byte is read only if it exists; a 21-byte array sets throwFlyTimer and
            // cameraState but leaves electricalMachineryState and later fields unchanged.
            if (mData.length >= 20) {
                throwFlyTimer = mData[19];
                // Posted for every packet of twenty or more bytes, even when the timer value has
                // not changed.
                EventBus.getDefault().post(new EventCenter<>(248, throwFlyTimer));
            }
            if (mData.length >= 21) {
                cameraState = mData[20];
            }
            if (mData.length >= 22) {
                // Masking with 0xFF gives 0 to 255, unlike the signed reads of the other single
                // bytes.
                electricalMachineryState = mData[21] & 0xFF;
            }
            if (mData.length >= 23) {
                frontIn = (mData[22] >> 0) & 0x01;
                frontOut = (mData[22] >> 1) & 0x01;
                frontLSC = (mData[22] >> 2) & 0x01;
            }

            if (mData.length >= 24) {
                // Only bit 0 of byte 23 is used.
                temperatureHeight = (mData[23] >> 0) & 0x01;
            }
        }
    }

    public void setLightStrength(int lightStrength) {
        this.lightStrength = lightStrength;
    }

    /**
     * Stores both Wi-Fi flags together, replacing the initial strength of 100.
     */
    public void setWifiState(int strengthFlag, int disturbFlag) {
        this.wifiStrength = strengthFlag;
        this.wifiDisturb = disturbFlag;
    }

    public void setSmartVideoExitMode(int mode) {
        smartVideoExitMode = mode;
    }
}
