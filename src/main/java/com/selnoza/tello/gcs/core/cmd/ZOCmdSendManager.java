/*
 * Front end for sending commands to the drone: most public methods forward straight to a
 * DroneCommandSender, while a background loop keeps a steady stream of stick frames and heartbeats
 * going. UI code only stores the latest stick values through the setters, and the loop reads them
 * on every pass. The drone therefore keeps receiving the last position even when the user stops
 * moving. The loop waits on MyApplication.lock until the application is initialized, then runs
 * about every 20 ms until activateApp sets ScreenConfig.isAppActive or shutdown stops it.
 */
package com.selnoza.tello.gcs.core.cmd;

import android.content.Context;
import android.os.Process;

import com.selnoza.tello.common.aircraft.AppState;
import com.selnoza.tello.common.config.global.ScreenConfig;
import com.selnoza.tello.common.base.MyApplication;
import com.selnoza.tello.common.utils.LogUtils;
import com.selnoza.tello.community.bean.EventCenter;
import com.selnoza.tello.gcs.core.LoopThread;
import com.selnoza.tello.gcs.core.task.ThreadPoolManager;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 发送命令
 */
public class ZOCmdSendManager {
    // 心跳发送计数
    private int mTickCounter = 0;

    // 发送杆量信息, 默认居中
    private volatile int leftRight = 1024;
    /**
     * Volatile because the setters run on caller threads while the loop thread reads these values;
     * 1024 is the centre for every axis.
     */
    private volatile int forwardBack = 1024;
    private volatile int upDown = 1024;
    private volatile int rotation = 1024;

    /**
     * Runs the periodic send loop; the constructor starts it and shutdown stops it.
     */
    private LoopThread loopThread;
    private DroneCommandSender commandSender;

    public ZOCmdSendManager(Context context) {
        commandSender = new DroneCommandSender();
        loopThread = new LoopThread() {
            @Override
            public void run() {
                // 提高该线程优先级，防止其它消息耗时影响控制指令发送
                Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
                while (!stopped) {
                    try {
                        // wait must be called while holding the lock's monitor; it blocks until
                        // another thread notifies MyApplication.lock.
                        synchronized (MyApplication.lock) {
                            if (!MyApplication.isInitialized) {
                                MyApplication.lock.wait();
                            }
                        }
                        // 20 ms between passes gives at most about 50 stick frames a second, less
                        // the time each send takes.
                        Thread.sleep(20);
                        if (!ScreenConfig.isAppActive) {
                            sendPeriodic();
                        }

                    } catch (Exception e) {
                        // Any exception, including an interrupt during wait or sleep, is printed
                        // and the loop goes round again; only stopped ends it.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void close() {
                stopped = true;
            }
        };
        // Registered before the loop starts; EventBus requires a registered object to have at
        // least one @Subscribe method, which onEventMainThread provides.
        EventBus.getDefault().register(this);
        ThreadPoolManager.getInstance().execute(loopThread);
    }

    @Subscribe
    public void onEventMainThread(EventCenter msg) {
    }

    /**
     * 定时发送的内容
     */
    public void sendPeriodic() {
        // Heartbeats depend on the network flag, but the stick frame goes out on every pass either
        // way.
        if (MyApplication.isNetworkEnabled) {
            maybeSendHeartbeat();
        }
        sendStickFrame();
    }

    private void maybeSendHeartbeat() {
        //每50次循环发送一次心跳，维护通信的畅通
        if (mTickCounter >= 50 || mTickCounter == 0) {
            // The counter starts at 0, so the first pass sends a heartbeat at once; after that it
            // runs 1 to 49, reaches 50 and sends again, about once a second at 20 ms a pass.
            mTickCounter = 0;
            sendHeartbeat();
        }
        // Counted only on passes where the network flag is set, so time without network does not
        // advance the heartbeat schedule.
        mTickCounter++;
    }

    /**
     * 发送杆量帧
     */
    private void sendStickFrame() {
        // Each axis is read separately from its volatile field, together with the current
        // AppState.speedMode, for this frame.
        sendStickData(leftRight, forwardBack, upDown, rotation, AppState.speedMode);
    }

    /**
     * 发送心跳协议包
     */
    private void sendHeartbeat() {
        commandSender.sendHeartbeat();
    }

    /**
     * 发送杆量控制，1024为居中
     *
     * @param leftRight     左右调节量
     * @param forwardBack   前后调节量
     * @param upDown        上下调节量
     * @param rotation      旋转调节量
     */
    public void sendStickData(int leftRight, int forwardBack, int upDown, int rotation, long movementSpeed) {
        // The last argument is passed through unchanged. sendStickFrame fills it with
        // AppState.speedMode.
        commandSender.sendStickData(leftRight, forwardBack, upDown, rotation, movementSpeed);
    }


    //============================杆量===================================

    public void setUpDownRotation(int upDownTmp, int rotationTmp) {
        LogUtils.e("yaogan", "shangXia " + upDownTmp + " xuanZhuan " + rotationTmp);
        // Only stores the values; the loop thread sends them in its next frame.
        this.upDown = upDownTmp;
        this.rotation = rotationTmp;
    }

    public void setLeftRightForwardBack(int leftRightTmp, int forwardBackTmp) {
        LogUtils.e("yaogan", "zuoYou " + leftRightTmp + " qianHou " + forwardBackTmp);
        this.leftRight = leftRightTmp;
        this.forwardBack = forwardBackTmp;
    }

    public void setForwardBackRotation(int forwardBackTmp, int rotationTmp) {
        this.forwardBack = forwardBackTmp;
        this.rotation = rotationTmp;
    }

    public void setUpDownLeftRight(int upDownTmp, int leftRightTmp) {
        this.upDown = upDownTmp;
        this.leftRight = leftRightTmp;
    }

    /**
     * 使用传入的数值进行杆量控制
     *
     * @param upDownTmp      上下调节量
     * @param leftRightTmp   左右调节量
     * @param forwardBackTmp 前后调节量
     * @param rotationTmp    旋转调节量
     */
    public void setAllStick(int upDownTmp, int leftRightTmp, int forwardBackTmp, int rotationTmp) {
        LogUtils.e("yaogan", "zuoYou " + leftRightTmp + " qianHou " + forwardBackTmp);
        LogUtils.e("yaogan", "shangXia " + upDownTmp + " xuanZhuan " + rotationTmp);
        this.upDown = upDownTmp;
        this.leftRight = leftRightTmp;
        this.forwardBack = forwardBackTmp;
        this.rotation = rotationTmp;
    }


    /**
     * 重置摇杆量到中间位
     */
    public void resetSticks() {
        // Puts all four axes back to the centred value the fields start with.
        setAllStick(1024, 1024, 1024, 1024);
    }

    /**
     * 飞机降落
     */
    public void land(byte val) {
        commandSender.land(val);
    }

    public void takeOff() {
        commandSender.takeOff();
    }

    public void takePhoto() {
        commandSender.takePhoto();
    }

    public void switchPhotoVideo(byte val) {
        commandSender.switchPhotoVideo(val);
    }

    public void startRecording(int val) {
        commandSender.startRecording(val);
    }

    public void setMode55(int time) {
        commandSender.setMode55(time);
    }

    public void sendDebugCmd(int val) {
        commandSender.sendDebugCmd(val);
    }

    public void sendFlagBits(int mask, int val) {
        commandSender.sendFlagBits(mask, val);
    }

    public void requestStatus() {
        commandSender.requestStatus();
    }

    public void setConfig(byte val) {
        commandSender.setConfig(val);
    }

    public void setEis(byte val) {
        commandSender.setEis(val);
    }

    public void setParamByte(byte val) {
        commandSender.setParamByte104(val);
    }

    public void getSsid() {
        commandSender.getSsid();
    }

    public void setSsid(String val) {
        commandSender.setSsid(val);
    }

    public void setWifiPassword(String val) {
        commandSender.setWifiPassword(val);
    }

    public void requestWifiPassword() {
        commandSender.requestWifiPassword();
    }

    public void setWifiKey(String val) {
        commandSender.setWifiKey(val);
    }

    public void requestWifiStatus() {
        commandSender.requestWifiStatus();
    }

    public void sendStartHeartbeat() {
        commandSender.sendStartHeartbeat();
    }

    public void sendFlip(byte val) {
        commandSender.setFlip(val);
    }

    public void sendFileHeader(String val) {
        commandSender.sendFileHeader(val);
    }

    public void requestFileSend() {
        commandSender.requestFileSend();
    }

    public void requestFileReceiveResponse() {
        commandSender.requestFileReceiveResponse();
    }


    public void sendFileChunk(int chunkIndex, int chunkData) {
        commandSender.sendFileChunk(chunkIndex, chunkData);
    }

    public void startFirmwareUpgrade() {
        commandSender.startFirmwareUpgrade();
    }

    public void requestUpgradeStatus() {
        commandSender.requestUpgradeStatus();
    }

    public void sendFirmwareChunk(int len, byte[] val) {
        commandSender.sendFirmwareChunk(len, val);
    }

    public void sendUpgradeAck(byte val) {
        commandSender.sendUpgradeAck(val);
    }

    public void requestUpgradeInfo() {
        commandSender.requestUpgradeInfo();
    }

    public void sendFileBlockRequest(int fileId, int currentPos) {
        commandSender.sendFileBlockRequest(fileId, currentPos);
    }

    /**
     * FileUploader calls this once per chunk read, passing the chunk bytes, its sequence number
     * and 2.
     */
    public void sendFileBlock(byte[] buf, int len, int pos) {
        commandSender.sendFileBlock(buf, len, pos);
    }

    public void sendFileAck(byte fileId, int bitmap, int lastPos) {
        commandSender.sendFileAck(fileId, bitmap, lastPos);
    }

    /**
     * Sends the same request as requestSettingsB.
     */
    public void sendQueryOne() {
        commandSender.requestSettingsB();
    }

    /**
     * Once set, sendPeriodic is skipped, so the loop sends neither stick frames nor heartbeats;
     * nothing here clears the flag again.
     */
    public void activateApp() {
        // 置位后循环线程不再发送定时内容
        ScreenConfig.isAppActive = true;
    }

    public void requestDeviceInfo() {
        commandSender.requestDeviceInfo();
    }

    public void requestVersion() {
        commandSender.requestVersion();
    }

    public void requestVersionInfo() {
        commandSender.requestVersionInfo();
    }

    public void requestFirmwareVersion() {
        commandSender.requestFirmwareVersion();
    }

    public void requestBattery() {
        commandSender.requestBattery();
    }

    public void sendQueryV() {
        commandSender.sendQueryV();
    }

    public void sendQueryW() {
        commandSender.sendQueryW();
    }

    public void requestActivationTime() {
        commandSender.requestActivationTime();
    }

    public void syncTime() {
        commandSender.sendDateTime();
    }

    public void requestSettingsA() {
        commandSender.requestSettingsA();
    }

    public void requestSettingsB() {
        commandSender.requestSettingsB();
    }

    public void requestSettingsB2() {
        commandSender.requestSettingsB2();
    }

    public void requestSettingsC() {
        commandSender.requestSettingsC();
    }

    public void setHeight(int val) {
        commandSender.setHeight(val);
    }

    public void setParamInt(int val) {
        commandSender.setParamInt(val);
    }

    public void setFloatParam(float val) {
        commandSender.setFloatParam(val);
    }

    public void sendQueryB() {
        commandSender.sendQueryB();
    }

    public void setDynamicBitrate(byte val) {
        commandSender.setDynamicBitrate(val);
    }


    public void setEncodeBitrate(byte val) {
        commandSender.setEncodeBitrate(val);
    }

    /**
     * DroneLogHandler calls this to answer a log header packet with the order value it read.
     */
    public void setShortParam(short val) {
        commandSender.setShortParam(val);
    }


    /**
     * DroneLogHandler calls this to answer a log config packet with its order value and codeNum.
     */
    public void setShortIntParam(short val1, int val2) {
        commandSender.setShortIntParam(val1, val2);
    }

    public void queryLightStrength() {
        commandSender.requestLightStrength();
    }

    // The settings below have no builder of their own: each goes out as a one-byte setting under
    // a command id whose ack handler takes no payload.
    public void setTransitionTime(byte val) {
        commandSender.setByteParam(0x59, val);
    }

    public void setWifiChannel(int val) {
        commandSender.setByteParam(0x10, val);
    }

    public void setFrequencyLock(byte val) {
        commandSender.setByteParam(0x23, val);
    }

    public void setWifiBand(byte val) {
        commandSender.setByteParam(0x22, val);
    }

    /**
     * 停止发送线程
     */
    public void shutdown() {
        // close only sets stopped, so the loop ends after its current pass; LoopThread declares
        // close as throwing IOException, hence the catch.
        try {
            loopThread.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
