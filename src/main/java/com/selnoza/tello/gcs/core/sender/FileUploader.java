/*
 * Streams a file to the drone in 1024-byte chunks on a cached pool thread. Each chunk goes through
 * the send manager with an increasing sequence number, and bytes sent are reported to an optional
 * listener. Two flags set from other threads steer the loop: setFailSeqNum makes it reopen the
 * file and resume from that chunk, and stopUpload lets it finish once the end of the file is
 * reached. Until stopUpload is called the loop keeps polling at end of file, so a late failure
 * report can still rewind it. The stream and counters are reset when the loop ends.
 */
package com.selnoza.tello.gcs.core.sender;

import com.selnoza.tello.common.base.MyApplication;
import com.selnoza.tello.common.utils.ByteUtils2;
import com.selnoza.tello.common.utils.LogUtils;
import com.selnoza.tello.gcs.core.task.ThreadPoolManager;
import com.selnoza.tello.gcs.core.cmd.ByteWriter;

import java.io.File;
import java.io.FileInputStream;

/**
 * 上传文件
 */

public class FileUploader {

    private FileInputStream stream = null;
    private int seqNum = 0;

    private File file;
    private String path;
    private String name;

    private ProgressListener listener;
    /**
     * -1 means no resend is requested; volatile because another thread writes it while the upload
     * loop reads it.
     */
    private volatile int failSeqNum = -1;

    public void upload(String path, String name) {
        this.path = path;
        this.name = name;
        ThreadPoolManager.getInstance().executeCached(new Runnable() {
            @Override
            public void run() {
                uploadFile();
            }
        });
    }

    private long bytesSent = 0;
    /**
     * Volatile for the same reason; in the code here only stopUpload clears it.
     */
    private volatile boolean needUpload = true;

    private void uploadFile() {
        seqNum = 0;
        file = new File(path + "/" + name);
        LogUtils.d("ZOHandleFile", "mPath:" + path + "||mName:" + name + "||mFile.exists():" + file.exists());
        if (file.exists()) {
            long fileSize = file.length();
            byte[] buf = new byte[1024];
            try {
                if (stream == null) {
                    stream = new FileInputStream(file);
                }
                while (true) {
                    int bytesRead = stream.read(buf);
                    // The loop is left only at end of file after stopUpload; before that, a read
                    // of -1 just skips the send below.
                    if (bytesRead == -1 && !needUpload) {
                        break;
                    }
                    if (failSeqNum != -1) {
                        stream.close();
                        stream = new FileInputStream(file);
                        // Chunks are 1024 bytes, so failed chunk 5 starts at byte 5120, and
                        // numbering and the progress count restart there. The chunk just read is
                        // dropped, since the rewind reads it again.
                        long skipSize = failSeqNum * 1024;
                        stream.skip(skipSize);
                        LogUtils.e("ZOHandleFile", "FAIL-RETRY skip to ======== " + failSeqNum + "||"  + skipSize);
                        bytesSent = skipSize;
                        seqNum = failSeqNum;
                        failSeqNum = -1;
                        continue;
                    }

                    if (bytesRead != -1) {
                        ByteWriter writer = new ByteWriter(bytesRead);
                        writer.putBytes(buf);
                        // 发协议
                        LogUtils.d("ZOHandleFile", "||mSeqNum:" + seqNum + "||bytesRead:" + bytesRead);
                        // Worked case: a 2500-byte file goes out as chunks 0 and 1 of 1024 bytes
                        // and chunk 2 of 452 bytes. The short last chunk is copied so that bytes
                        // left in buf from the previous read are not sent.
                        if (bytesRead < 1024) {
                            MyApplication.getInstance().cmdSendManager.sendFileBlock(ByteUtils2.copyOfRange(buf, 0, bytesRead), seqNum++, 2);
                        } else {
                            MyApplication.getInstance().cmdSendManager.sendFileBlock(buf, seqNum++, 2);
                        }
                        bytesSent += bytesRead;
                        if (listener != null) {
                            listener.onProgress(fileSize, bytesSent);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e("ZOHandleFile fileUpload ", e.toString());
            } finally {
                closeStream();
            }
        }
    }


    public void setFailSeqNum(int error) {
        failSeqNum = error;
        LogUtils.e("ZOHandleFile", "setFailSeqNum mFailSeqNum ======== " + failSeqNum);
    }

    /**
     * Called when the device reports the whole file received: the loop then ends at end of file.
     */
    public void stopUpload() {
        needUpload = false;
    }

    private void closeStream() {
        try {
            stream.close();
            stream = null;
            seqNum = 0;
            failSeqNum = -1;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("ZOHandleFile release ", e.toString());
        }
    }

    public interface ProgressListener {
        void onProgress(long max, long progress);
    }

    public void setProgressListener(ProgressListener listener) {
        this.listener = listener;
    }
}
