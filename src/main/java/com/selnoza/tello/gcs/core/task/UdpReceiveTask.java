/*
 * Loop that receives datagrams on the given socket and passes each one on as a new byte array
 * sized to that datagram. Two MyApplication flags are read for every packet. skipPacketHeader
 * drops the first 2 bytes. useVideoManager sends the bytes to VideoManager.sendFrame instead of
 * enqueuing them on the shared BytePacketQueue. The loop ends when stopped is set by close(), or
 * when it finds the socket null.
 */
package com.selnoza.tello.gcs.core.task;

import com.selnoza.tello.common.base.MyApplication;
import com.selnoza.tello.common.utils.LogUtils;
import com.selnoza.tello.gcs.core.LoopThread;
import com.selnoza.tello.gcs.core.queue.BytePacketQueue;
import com.selnoza.tello.gcs.engine.video.FrameQueue;
import com.selnoza.tello.gcs.engine.video.VideoManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class UdpReceiveTask extends LoopThread {
    private long lastReceiveTime = 0;
    private float unusedFloat = 0;
    private int unusedCounterA = 0;
    private int unusedCounterB = 0;


    private int bufferSize = 40980;
    /**
     * This 40980-byte buffer is reused for every receive. A longer datagram is cut to this size by
     * DatagramSocket.receive.
     */
    private byte[] receiveBuffer = new byte[bufferSize];
    private byte[] header = new byte[2];
    private VideoManager videoStreamHandler;
    private DatagramSocket socket = null;



    private FrameQueue videoDecoder;
    private BytePacketQueue dataHandler;

    public UdpReceiveTask(VideoManager videoStreamHandler, DatagramSocket socket) {
        this.videoStreamHandler = videoStreamHandler;
        this.socket = socket;
        videoDecoder = FrameQueue.getInstance();
        dataHandler = BytePacketQueue.getInstance();
    }


    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);/*使线程变成优先级标准*/
        DatagramPacket packet = new DatagramPacket(receiveBuffer, receiveBuffer.length);
        byte[] buffer;
        while (!stopped && socket!=null) {
            try {
                socket.receive(packet);

                if (MyApplication.skipPacketHeader) {
                    // A copy is needed because the next receive overwrites receiveBuffer. Example:
                    // a 1460-byte datagram becomes a 1458-byte array. A datagram shorter than 2
                    // bytes gives a negative array size; that exception is caught below and the
                    // packet is dropped.
                    buffer = new byte[packet.getLength() - 2];
                    System.arraycopy(packet.getData(), 2, buffer, 0, buffer.length);
                } else {
                    buffer = new byte[packet.getLength()];
                    System.arraycopy(packet.getData(), 0, buffer, 0, buffer.length);
                }
                if(MyApplication.useVideoManager){
                    videoStreamHandler.sendFrame(buffer);
                }else{
                    dataHandler.enqueue(buffer);
                }

            } catch (Exception e) {
                // Errors are printed only when LogUtils.isDebug is set, and the loop keeps
                // receiving either way.
                if (LogUtils.isDebug) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public void close() {
        stopped = true;
    }
}
