/*
 * Handles file transfer in both directions within the packet chain. Incoming, it receives a file
 * sent as numbered 1024-byte packets grouped into pieces of eight; outgoing, it drives an upload
 * of a locally chosen file through FileUploader. An announcement (cmdId 98, pacType 0) allocates a
 * ZOFileTransferNew with a buffer and per-packet and per-piece state. Each data packet (cmdId 99)
 * then fills the buffer and acknowledges completed pieces; once every byte is in, it writes a
 * .jpg, requests a media scan and clears the state. For uploads, setUploadFile must be called
 * before the start reply arrives, because the success and failure replies act on that file and on
 * the uploader created at start.
 */
package com.selnoza.tello.gcs.core.cmd;

import com.selnoza.tello.common.config.global.ScreenConfig;
import com.selnoza.tello.common.base.MyApplication;
import com.selnoza.tello.common.utils.ByteUtils2;
import com.selnoza.tello.common.utils.LogUtils;
import com.selnoza.tello.community.bean.EventCenter;
import com.selnoza.tello.community.bean.ZOFileTransfer;
import com.selnoza.tello.community.bean.ZOFileTransferNew;
import com.selnoza.tello.gcs.core.sender.FileUploader;
import com.selnoza.tello.gcs.engine.media.MediaScanHelper;
import com.selnoza.tello.gcs.ui.bean.SocketPacketEntity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 分发文件传输相关
 */
public class FileTransferHandler extends CommandHandler {

    /**
     * Opened only when a received file is complete, and closed either in finishReceive or after an
     * exception while receiving.
     */
    private FileOutputStream outputStream;
    /**
     * The file currently being received. Each announcement replaces it, and it is set to null once
     * written, after which data packets are ignored.
     */
    private ZOFileTransferNew receiveFile;
    private int retryCount = 0;
    private boolean resending = false;
    /**
     * Highest progressSize reported so far. Resetting it to -1 at each upload start means the
     * first progress value, even 0, is posted.
     */
    private long lastProgress = -1;
    /**
     * Largest piece index seen in the current receive; it is reset on each announcement and only
     * logged.
     */
    private int maxPieceNum = 0;
    /**
     * Created anew at each upload start; the fail and success replies call into whichever uploader
     * was created last.
     */
    FileUploader uploader;
    /**
     * startUpload reads this file and stores its length in size, which onUploadSuccess later
     * compares with the device's reported size.
     */
    private static ZOFileTransfer uploadFile;

    /**
     * Runs on the main thread for EventCenter posts on the default bus, because the constructor
     * registers this instance; only code 246 is acted on, by logging.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventCenter eventCenter) {
        if (eventCenter != null) {
            int eventCode = eventCenter.getEventCode();
            eventCenter.getData();
            switch (eventCode) {
                case 246:
                    LogUtils.log("ZOHandleFileNew", " 下载超时 流程中断/删除不完整图片 ");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Private, so InstanceHolder's field, created on the first getInstance call, is the only
     * instance; it subscribes to the bus from that moment.
     */
    private FileTransferHandler() {
        EventBus.getDefault().register(this);
    }

    private static class InstanceHolder {
        private static FileTransferHandler instance = new FileTransferHandler();
    }

    public static FileTransferHandler getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Dispatch is by cmdId, then by pacType. For 98, pacType 0 goes to onReceiveStart and any
     * other value to startUpload. For 101, pacType 0 goes to onUploadFail and any other value to
     * onResendResponse. A cmdId 100 packet with nonzero pacType is consumed without action, and
     * only ids outside 97 to 101 reach the next handler.
     */
    @Override
    public void handle(SocketPacketEntity entity) {
        if (entity.cmdId == 97) {
            onUnusedCommand();
        } else if (entity.cmdId == 98) {
            if (entity.pacType == 0) {
                onReceiveStart(entity.data);
            } else {
                startUpload(entity.data);
            }
        } else if (entity.cmdId == 99) {
            onReceivePiece(entity);
        } else if (entity.cmdId == 100) {
            if (entity.pacType == 0) {
                onUploadSuccess(entity.data);
            }
        } else if (entity.cmdId == 101) {
            if (entity.pacType == 0) {
                onUploadFail(entity.data);
            } else {
                onResendResponse(entity.data);
            }
        } else {
            getNext().handle(entity);
        }
    }

    /**
     * 开始上传
     */
    private void startUpload(byte[] data) {
        LogUtils.log("FirmwareUpgradeLOG ZOHandleFileNew", "upload data " + ByteUtils2.bytesToHex(data));
        // Only a zero first byte starts an upload; any other value leaves the previous uploader
        // and progress untouched.
        if ((data[0] & 0xff) == 0) {
            lastProgress = -1;
            LogUtils.log("FirmwareUpgradeLOG ZOHandleFileNew", "upload 开始上传 mLastProgress = " + lastProgress);
            uploader = new FileUploader();
            uploader.setProgressListener(new FileUploader.ProgressListener() {
                @Override
                public void onProgress(long totalSize, long progressSize) {
                    LogUtils.log("FirmwareUpgradeLOG ", "upload progress " + progressSize + "/" + totalSize + "||mLastProgress " + lastProgress);
                    // Progress is posted only when it grows, so repeated or out-of-order callbacks
                    // never move the reported value backwards.
                    if (progressSize > lastProgress) {
                        lastProgress = progressSize;
                        float progress = (float) (((double) lastProgress) / totalSize);
                        // The fraction is halved, so this stage reports 0 to 0.5. For example,
                        // totalSize 2000 with progressSize 500 gives 0.25, and 0.125 is posted.
                        EventBus.getDefault().post(new EventCenter<Float>(253, progress / 2));
                    }
                }
            });
            // With no file set, or a path that does not exist, an uploader is created but nothing
            // is sent.
            if (uploadFile != null) {
                File file = new File(uploadFile.path + "/" + uploadFile.name);
                if (file.exists()) {
                    uploadFile.size = (int) file.length();
                    uploader.upload(uploadFile.path, uploadFile.name);
                }
            }
        }
    }

    public void setUploadFile(ZOFileTransfer fileTransfer) {
        uploadFile = fileTransfer;
    }

    /**
     * 固件传输失败
     */
    private void onUploadFail(byte[] data) {
        // Device info is requested first; the four bytes from offset 2 are then handed to the
        // uploader as the failing sequence number.
        MyApplication.getInstance().cmdSendManager.requestDeviceInfo();
        int id = ByteUtils2.bytesToUnsignedShort(ByteUtils2.copyOfRange(data, 0, 2));
        int seqNum = ByteUtils2.bytesToInt(ByteUtils2.copyOfRange(data, 2, 4));
        LogUtils.log("ZOHandleFileNew", "uploadFail id " + id + "||seqNum " + seqNum);
        uploader.setFailSeqNum(seqNum);
    }

    /**
     * 固件传输成功
     */
    private void onUploadSuccess(byte[] data) {
        LogUtils.log("FirmwareUpgradeLOG ZOHandleFileNew", "uploadSuccess data = " + ByteUtils2.bytesToHex(data));
        short id = ByteUtils2.bytesToShort(ByteUtils2.copyOfRange(data, 0, 2));
        int size = ByteUtils2.bytesToInt(ByteUtils2.copyOfRange(data, 2, 4));
        // Only a reported size equal to the locally recorded one completes the upload, by
        // requesting activation time and stopping the uploader; a mismatch is just logged.
        if (size == uploadFile.size) {
            MyApplication.getInstance().cmdSendManager.requestActivationTime();
            uploader.stopUpload();
        }
        LogUtils.log("FirmwareUpgradeLOG ZOHandleFileNew", "uploadSuccess id " + id + "||size " + size + "||mUploadFile.size " + uploadFile.size);
    }

    private void onReceiveStart(byte[] data) {
        if (data != null && data.length > 0) {
            LogUtils.log("ZOHandleFileNew", "receive data = " + ByteUtils2.bytesToHex(data));
            //data[0]代表type；data[1],data[2],data[3],data[4]代表size.
            int fileSize = ByteUtils2.bytesToInt(ByteUtils2.copyOfRange(data, 1, 4));
            // A negative size is rejected before any state is replaced, so an earlier receive in
            // progress continues untouched.
            if (fileSize < 0) {
                LogUtils.log("ZOHandleFileNew", "receive invalid size " + fileSize);
                return;
            }
            receiveFile = new ZOFileTransferNew();

            receiveFile.type = ByteUtils2.unsignedByte(data[0]);
            receiveFile.size = fileSize;

            /*-----序号-------*/
            //序号长度
            int seqNum = (int) Math.ceil(receiveFile.size / 1024.0);
            //序号状态列表初始化
            receiveFile.seqNumState = new ArrayList<>(seqNum);
            //全部缺失
            for (int i = 0; i < seqNum; i++) {
                receiveFile.seqNumState.add(0);
            }

            //块长度，序号长度为8的整数倍时多留一块
            int pieceLen;
            // Packet count is ceil(size/1024) and each piece holds eight packets. A 10000-byte
            // file gives 10 packets and ceil(10/8.0) = 2 pieces; an 8192-byte file gives 8 packets
            // and 8/8 + 1 = 2 pieces.
            if (seqNum % 8 == 0) {
                pieceLen = seqNum / 8 + 1;
            } else {
                pieceLen = (int) Math.ceil(seqNum / 8.0);
            }

            //根据块的数量创建一个pieceState数组。
            receiveFile.pieceState = new ArrayList<>(pieceLen);
            for (int i = 0; i < pieceLen; i++) {
                receiveFile.pieceState.add(0);
            }

            //根据文件的里创建出一个缓冲区
            receiveFile.buffer = new byte[receiveFile.size];

            // The id is the two bytes at offset 5; it is echoed in every piece ack and in the
            // final sendFileChunk.
            receiveFile.id = ByteUtils2.bytesToShort(ByteUtils2.copyOfRange(data, 5, 2));
            receiveFile.path = ScreenConfig.getPhotoStoragePath();
            receiveFile.name = System.currentTimeMillis() + ".jpg";//创建文件名
            LogUtils.log("ZOHandleFileNew", " receive mReceiveFile " + receiveFile.toString());
            // The receive response goes out only after the buffer and state lists exist, so data
            // packets handled from here on find them in place.
            MyApplication.getInstance().cmdSendManager.requestFileReceiveResponse();
            maxPieceNum = 0;
        }
    }

    /**
     * ZO飞机接收数据
     */
    private void onReceivePiece(SocketPacketEntity packet) {
        if (packet.data != null && packet.data.length > 0 && receiveFile != null) {
            try {
                //包头
                short id = ByteUtils2.bytesToShort(ByteUtils2.copyOfRange(packet.data, 0, 2));
                //pieceNum 2-6
                int pieceNum = ByteUtils2.bytesToInt(ByteUtils2.copyOfRange(packet.data, 2, 4));
                // Packet layout by offset: id at 0 (2 bytes), piece index at 2 (4), packet index
                // at 6 (4), payload length at 10 (2), and payload from 12.
                int seqNum = ByteUtils2.bytesToInt(ByteUtils2.copyOfRange(packet.data, 6, 4));
                short length = ByteUtils2.bytesToShort(ByteUtils2.copyOfRange(packet.data, 10, 2));
                // Every index is checked before the lists or buffer are touched. A failing packet
                // posts event 245 and is neither stored nor acknowledged.
                if (!isPieceInRange(packet.data, pieceNum, seqNum, length)) {
                    LogUtils.log("ZOHandleFileNew", "receiving invalid piece pieceNum " + pieceNum + "||seqNum " + seqNum + "||length " + length);
                    EventBus.getDefault().post(new EventCenter(245));
                    return;
                }
                if (pieceNum > maxPieceNum) {
                    maxPieceNum = pieceNum;
                }
                LogUtils.log("ZOHandleFileNew", "receiving fileID " + id + "||pieceNum " + pieceNum + "||seqNum " + seqNum + "||length " + length);
                // A repeated packet index is skipped entirely, so receiveSize never counts the
                // same packet twice.
                if (receiveFile.seqNumState.get(seqNum) != 1) {
                    // Packet n lands at offset n*1024. In a 10000-byte file, packet 9 carries 784
                    // bytes and fills offsets 9216 to 9999.
                    System.arraycopy(packet.data, 12, receiveFile.buffer, seqNum * 1024, length);
                    receiveFile.receiveSize += length;
                    receiveFile.seqNumState.set(seqNum, 1);

                    int count = 8;
                    //如果是最后一个piece，要折算一下count.
                    if (pieceNum == receiveFile.pieceState.size() - 1) {
                        // For the last piece index, the remainder is counted instead of eight.
                        // With 10 packets, 10 % 8 = 2, so piece 1 checks packets 8 and 9.
                        count = receiveFile.seqNumState.size() % 8;
                    }
                    LogUtils.log("ZOHandleFileNew", " 该块序号 pieceNum " + pieceNum + " 该块包数 perPieceCount " + count + "||总块数 " + receiveFile.pieceState.size());
                    //判断一个块是否收齐
                    int sum = 0;
                    for (int i = 0; i < count; i++) {
                        sum += receiveFile.seqNumState.get(pieceNum * 8 + i);
                    }
                    //如果收齐
                    if (sum == count) {
                        // Each received packet counts 1, so the sum equals count only when none of
                        // the piece's packets is missing; the piece is then marked and acked with
                        // type 0.
                        receiveFile.recPieceCount++;
                        LogUtils.log("ZOHandleFileNew", " 第 " + pieceNum + " 块 接受完毕 共收到 " + receiveFile.recPieceCount);
                        receiveFile.pieceState.set(pieceNum, 1);
                        //向飞机返回接收到了一个块
                        MyApplication.getInstance().cmdSendManager.sendFileAck((byte) 0, receiveFile.id, pieceNum);
                    }
                    LogUtils.log("ZOHandleFileNew", " 进度 " + receiveFile.receiveSize + "/" + receiveFile.size + " 剩余 " + (receiveFile.size - receiveFile.receiveSize));
                    //全部内容传输完成
                    if (receiveFile.receiveSize == receiveFile.size) {
                        // Completion is judged by byte count rather than piece state: with
                        // duplicates excluded, it fires once the stored lengths add up to the
                        // announced size.
                        LogUtils.log("ZOHandleFileNew", " 全部内容传输完成,开始写文件 maxPiece= " + maxPieceNum);
                        //回应飞机一个ack，通知其全部收完。
                        MyApplication.getInstance().cmdSendManager.sendFileAck((byte) 1, receiveFile.id, pieceNum);

                        //存好文件
                        if (outputStream == null) {
                            File photoFile = new File(receiveFile.path + "/" + receiveFile.name);
                            outputStream = new FileOutputStream(photoFile);
                        }
                        InputStream inputStream = new ByteArrayInputStream(receiveFile.buffer);
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = inputStream.read(buf)) > 0) {
                            outputStream.write(buf, 0, len);
                        }

                        MyApplication.getInstance().cmdSendManager.sendFileChunk(receiveFile.id, receiveFile.size);
                        //通知系统添加到相册
                        File mPhotoFile = new File(receiveFile.path + "/" + receiveFile.name);
                        MediaScanHelper.scanFile(MyApplication.getContext(), mPhotoFile);
                        // finishReceive comes last. It closes the stream, drops the buffer and
                        // file state so later packets are ignored, and posts event 243.
                        finishReceive();
                    }
                }
            } catch (Exception e) {
                // Any failure while storing or writing posts event 245 and closes the stream.
                // receiveFile is kept, so later packets for the same file are still accepted.
                e.printStackTrace();
                EventBus.getDefault().post(new EventCenter(245));
                LogUtils.log("ZOHandleFileNew", " receiving Exception : " + e);
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException ignored) {
                    }
                    outputStream = null;
                }
            }
        }
    }

    /**
     * Checking all bounds together stops a header from indexing past the state lists, reading past
     * the packet or writing past the buffer; the offset product is computed in long so it cannot
     * wrap.
     */
    private boolean isPieceInRange(byte[] data, int pieceNum, int seqNum, int length) {
        return pieceNum >= 0 && pieceNum < receiveFile.pieceState.size()
                && seqNum >= 0 && seqNum < receiveFile.seqNumState.size()
                && length >= 0 && length <= 1024
                && 12 + length <= data.length
                && (long) seqNum * 1024 + length <= receiveFile.buffer.length;
    }

    /**
     * A zero status byte clears resending; any other value leaves it as it was.
     */
    private void onResendResponse(byte[] data) {
        if ((data[0] & 0xff) == 0) {
            LogUtils.log("ZOHandleFileNew", " 下载-请求重发-应答 成功");
            resending = false;
        }
    }

    /**
     * 执行结束流程 关闭流、清理内存、通知信息
     */
    private void finishReceive() throws IOException {
        // Expects outputStream to be open, as it is on the completion path that calls this.
        outputStream.close();
        outputStream = null;
        receiveFile.buffer = null;
        receiveFile = null;
        EventBus.getDefault().post(new EventCenter(243));
    }

    /**
     * 该命令在协议中没有用
     */
    private void onUnusedCommand() {
        LogUtils.log("ZOHandleFileNew", "目前协议中没有用");
        // A cmdId 97 packet is answered with requestFileSend.
        MyApplication.getInstance().cmdSendManager.requestFileSend();
    }
}
