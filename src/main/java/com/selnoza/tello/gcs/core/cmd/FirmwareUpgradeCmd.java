/*
 * Drives a firmware upgrade as a sequence of drone replies. A successful 0x0070 entry reply starts
 * a 1 Hz StatusPollTask that keeps requesting the upgrade status. The first 0x0071 reply that
 * reports a ready state stops the poll and sends the file size and MD5 digest. A successful 0x0072
 * start reply then registers the file with FileTransferHandler and requests the block transfer,
 * and 0x0074 reports the final result through events 252 or 251. All steps share one singleton's
 * firmwareInfo, pollTask and upgradeStarted, and setFirmwareInfo must be called before the 0x0071
 * and 0x0072 replies arrive, because both read firmwareInfo.name.
 */
package com.selnoza.tello.gcs.core.cmd;

import android.os.Process;
import android.support.annotation.Nullable;

import com.selnoza.tello.common.base.MyApplication;
import com.selnoza.tello.common.net.ApiClient;
import com.selnoza.tello.common.utils.ByteUtils;
import com.selnoza.tello.common.utils.LogUtils;
import com.selnoza.tello.common.utils.Md5Utils;
import com.selnoza.tello.community.bean.EventCenter;
import com.selnoza.tello.community.bean.ZOFileTransfer;
import com.selnoza.tello.gcs.core.LoopThread;
import com.selnoza.tello.gcs.core.task.ThreadPoolManager;
import com.selnoza.tello.gcs.ui.bean.FirmwareInfo;
import com.selnoza.tello.gcs.ui.bean.SocketPacketEntity;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

/**
 * A single instance comes from SingletonHolder on first use of getInstance, so the chain and the
 * callers of setFirmwareInfo share the same upgrade state.
 */
public class FirmwareUpgradeCmd extends CommandHandler {

    private FirmwareInfo firmwareInfo;
    /**
     * Set on the first ready status so the start command goes out once per polling round;
     * startStatusPolling clears it for the next round.
     */
    private boolean upgradeStarted = false;

    /**
     * The running poll thread, or null when none is running; replaced or closed so that at most
     * one poll runs from here.
     */
    private LoopThread pollTask;

    /**
     * Loops until close sets stopped. It sleeps before each request, so the first status request
     * goes out about one second after the task starts.
     */
    private class StatusPollTask extends LoopThread {

        @Override
        public void close() {
            stopped = true;
        }

        @Override
        public void run() {
            // Runs the loop at Android's audio thread priority, which is above the default
            // priority.
            Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
            while (!stopped) {
                try {
                    Thread.sleep(1000);
                    LogUtils.info("FirmwareUpgradeLOG ZOHFU ", " 查询设备状态timer 1HZ SEND");
                    MyApplication.getInstance().cmdSendManager.requestUpgradeStatus();
                } catch (InterruptedException e) {
                    // An interrupt only logs; the loop goes on until close sets stopped.
                    e.printStackTrace();
                }
            }
        }
    }

    private static class SingletonHolder {
        private static FirmwareUpgradeCmd instance = new FirmwareUpgradeCmd();
    }

    private FirmwareUpgradeCmd() {
        super();
    }

    public static FirmwareUpgradeCmd getInstance() {
        return SingletonHolder.instance;
    }

    @Override
    public void handle(SocketPacketEntity packet) {
        if (packet.cmdId == 0x0070) {
            handleUpgradeEntry(packet);
        } else if (packet.cmdId == 0x0071) {
            handleQueryStatus(packet);
        } else if (packet.cmdId == 0x0072) {
            handleStartResponse(packet);
        } else if (packet.cmdId == 0x0074) {
            handleUpgradeEnd(packet);
        } else if (packet.cmdId == 0x0075) {
            handleReboot(packet);
        } else {
            getNext().handle(packet);
        }
    }

    private void handleUpgradeEntry(SocketPacketEntity packet) {
        LogUtils.info("FirmwareUpgradeLOG ZOHFU ", " 进入升级 入口 " + ByteUtils.bytesToHex(packet.data) + " order " + packet.seqNum);
        if (retrySender.isPending(packet.seqNum)) {
            LogUtils.info("FirmwareUpgradeLOG ZOHFU ", " 进入升级 处理 " + ByteUtils.bytesToHex(packet.data));
            // Status zero starts polling for readiness; any other value posts 249 and no polling
            // starts.
            if (packet.data[0] == 0) {
                startStatusPolling();
            } else {
                //进入升级模式出错
                EventBus.getDefault().post(new EventCenter<>(249));
            }
            retrySender.remove(packet.seqNum);
        }
    }

    private void handleQueryStatus(SocketPacketEntity packet) {
        LogUtils.info("FirmwareUpgradeLOG ZOHFU ", " 查询设备状态 " + ByteUtils.bytesToHex(packet.data));

        //状态翻译
        boolean canUpgrade = false;
        // Status values 0 and 1 both count as ready; any other value leaves polling running, so
        // the next reply is checked again a second later.
        if (packet.data[0] == 0) {
            canUpgrade = true;
        } else if (packet.data[0] == 1) {
            canUpgrade = true;
        }

        //状态处理
        if (canUpgrade) {
            // Poll replies already in flight can arrive after the first ready one, and this flag
            // keeps them from sending the start command again.
            if (!upgradeStarted) {
                upgradeStarted = true;
                LogUtils.info("FirmwareUpgradeLOG ZOHFU ", " 可以升级，进入下一步骤 ");

                try {
                    if (pollTask != null) {
                        pollTask.close();
                        pollTask = null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtils.info("FirmwareUpgradeLOG ZOHFU ", " handleFirmwareStatus " + e.toString());
                }

                //开始升级
                File file = getUpgradeFile();
                // On a missing file the flag stays set and polling is already stopped, so nothing
                // further happens until startStatusPolling runs again.
                if (file == null) {
                    LogUtils.info("FirmwareUpgradeLOG ZOHFU ", " (file == null) ");
                    return;
                }
                // The length is cast to int, so a file over Integer.MAX_VALUE bytes would give a
                // wrapped size.
                int fileSize = (int) file.length();
                byte[] fileMd5_16 = Md5Utils.digestOfFile(file);
                LogUtils.info("FirmwareUpgradeLOG ZOHFU ", " 开始升级CMD SEND ||File length "+fileSize+"||md5_16 "+ByteUtils.bytesToHex(fileMd5_16));
                MyApplication.getInstance().cmdSendManager.sendFirmwareChunk(fileSize, fileMd5_16);
            }
        } else {
            LogUtils.info("FirmwareUpgradeLOG ZOHFU ", " 不可升级状态，请继续查询 ");
        }
    }

    private void handleStartResponse(SocketPacketEntity packet) {
        LogUtils.info("FirmwareUpgradeLOG ZOHFU ", " 开始升级response 入口 " + ByteUtils.bytesToHex(packet.data));
        if (retrySender.isPending(packet.seqNum)) {
            LogUtils.info("FirmwareUpgradeLOG ZOHFU ", " 开始升级response 处理 " + ByteUtils.bytesToHex(packet.data));
            // On success the transfer descriptor is handed to FileTransferHandler before the block
            // request is sent; a failure posts 250 instead.
            if (packet.data[0] == 0) {
                File file = getUpgradeFile();
                if (file == null) {
                    return;
                }

                //文件接收
                LogUtils.info("FirmwareUpgradeLOG ZOHFU ", " 开始升级-请求文件接收CMD ");
                ZOFileTransfer transfer = new ZOFileTransfer();
                transfer.path = ApiClient.firmwareUrl;
                transfer.name = firmwareInfo.name;
                FileTransferHandler.getInstance().setUploadFile(transfer);

                MyApplication.getInstance().cmdSendManager.sendFileBlockRequest((int) file.length(), 2);
            } else {
                EventBus.getDefault().post(new EventCenter<>(250));
            }
            retrySender.remove(packet.seqNum);
        }
    }

    /**
     * Not gated on a pending sequence number. Upgrade info is requested on both outcomes; only
     * success also sends sendQueryOne and posts 252, while failure posts 251.
     */
    private void handleUpgradeEnd(SocketPacketEntity packet) {
        LogUtils.info("FirmwareUpgradeLOG ZOHFU ", " 升级结束 " + ByteUtils.bytesToHex(packet.data));
        MyApplication.getInstance().cmdSendManager.requestUpgradeInfo();
        if (packet.data[0] == 0) {
            MyApplication.getInstance().cmdSendManager.sendQueryOne();
            EventBus.getDefault().post(new EventCenter<>(252));
        } else {
            //升级不通过
            EventBus.getDefault().post(new EventCenter<>(251));
        }
    }

    private void handleReboot(SocketPacketEntity packet) {
        // Only clears the pending entry; the status byte has no effect.
        if (retrySender.isPending(packet.seqNum)) {
            LogUtils.info("FirmwareUpgradeLOG ZOHFU ", " 重启 " + ByteUtils.bytesToHex(packet.data));
            if (packet.data[0] == 0) {
            }
            retrySender.remove(packet.seqNum);
        }
    }

    private void startStatusPolling() {
        // Clearing the flag here lets a new round send the start command again, even after an
        // earlier round stopped on a missing file.
        upgradeStarted = false;
        if (pollTask != null) {
            try {
                pollTask.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            pollTask = null;
        }
        pollTask = new StatusPollTask();
        ThreadPoolManager.getInstance().executeCached(pollTask);
    }

    @Nullable
    private File getUpgradeFile() {
        // The path is plain string concatenation of firmwareUrl and the name, with no separator
        // added between them.
        File file = new File(ApiClient.firmwareUrl + firmwareInfo.name);
        if (!file.exists()) {
            return null;
        }
        return file;
    }

    public void setFirmwareInfo(FirmwareInfo firmwareInfo){
        this.firmwareInfo=firmwareInfo;
    }
}
