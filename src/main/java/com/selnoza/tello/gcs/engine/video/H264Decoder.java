/*
 * Decodes the drone's packetised H.264 stream. Packets reach a Handler on a private HandlerThread,
 * which adds them to the shared BytePacketQueue that decodeLoop drains on this thread. Until the
 * codec is configured, packets are only scanned for SPS and PPS. A pooled polling task then
 * configures the RtpParser once the size is accepted, preview is on and the shared counter is 1.
 * After that, each packet's two-byte header (sequence byte, 7-bit fragment index, end bit) is
 * checked, and payloads are joined into one NAL unit. Each finished unit goes to the parser, whose
 * callback feeds the renderer and, while recording, the encoder. Gaps or overflow drop the partial
 * unit and call sendStartHeartbeat. Bitrate, frame rate and loss rate are posted on EventBus.
 */
package com.selnoza.tello.gcs.engine.video;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.view.SurfaceHolder;

import com.selnoza.tello.common.aircraft.AppState;
import com.selnoza.tello.common.base.MyApplication;
import com.selnoza.tello.common.utils.LogUtils;
import com.selnoza.tello.community.bean.EventCenter;
import com.selnoza.tello.gcs.core.LoopThread;
import com.selnoza.tello.gcs.core.queue.BytePacketQueue;
import com.selnoza.tello.gcs.core.task.ThreadPoolManager;
import com.selnoza.tello.gcs.engine.media.MediaScanHelper;
import com.selnoza.tello.gcs.engine.video.render.FrameCallback;
import com.selnoza.tello.gcs.engine.video.render.FrameRenderer;
import com.selnoza.tello.gcs.engine.video.render.SurfaceRenderer;
import com.selnoza.tello.gcs.engine.videoEdit.muxer.MuxerWriter;
import com.selnoza.tello.gcs.engine.videoEdit.muxer.VideoEncoder;
import com.sdk.DreamDroneParser;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class H264Decoder extends LoopThread {

    private RtpParser rtpParser;
    private FrameRenderer renderer;
    /**
     * Shared FrameQueue singleton; it is only cleared here, in close.
     */
    private FrameQueue session;
    /**
     * Shared singleton: the handler thread enqueues into it and decodeLoop dequeues from it.
     */
    private BytePacketQueue frameQueue;

    /**
     * Placeholder size until DreamDroneParser reads the real one from an SPS.
     */
    private int width = 320;
    private int height = 240;

    private int yuvSize = 0;
    /**
     * Holds one 4:2:0 frame of width*height*3/2 bytes, e.g. 1,036,800 for 960x720; it is only
     * written on the restricted-model path.
     */
    private byte[] yuvBuffer;
    private boolean previewEnabled = false;

    private volatile boolean running;
    /**
     * Set by the polling task once the codec is configured and cleared by resetDecoder; decodeLoop
     * chooses between SPS discovery and decoding on it.
     */
    private boolean decoderReady;

    /**
     * Set by initSpsPps when a resolution is accepted, and cleared by the polling task after
     * configuring, so each accepted size configures the codec once.
     */
    private boolean sizeReady;
    private VideoEncoder recordEncoder;
    private Looper looper;

    // H264 SPS and PPS frames
    private byte[] spsData;
    private byte[] ppsData;

    /**
     * Frames reach the record encoder only after this is set, so a recording begins at an IDR
     * unit.
     */
    private boolean keyFrameSeen;
    /**
     * Never cleared, so after the first SPS any PPS packet makes checkSpsPps return true.
     */
    private boolean spsSeen;
    private boolean iFrameFound;
    /**
     * Counts packets for both phases; every 40th one sends a heartbeat.
     */
    int idleFrames = 0;
    /**
     * While waitingIFrame, counts assembled units; at 8 a heartbeat is resent and the count
     * restarts.
     */
    private int iFrameTimeout;
    private boolean waitingIFrame;

    private int segmentLength = 0;

    /**
     * Fixed capacity for one NAL unit; a unit that would grow past it is dropped.
     */
    private byte[] segmentBuffer = new byte[2764800];

    /**
     * -1 matches no sequence byte, so the very first packet always counts as out of sequence.
     */
    private int lastSeq = -1;
    private int lastSegIndex = -1;
    private boolean segmentEnd = false;

    private String recordPath = null;
    private volatile boolean recording = false;
    private MuxerWriter recordWriter;
    public Handler handler;
    /**
     * NAL type of the latest index-0 packet that begins with a four-byte start code.
     */
    private int lastNalType = 0;
    boolean sizeChanged;

    /**
     * Starting at 0 makes the first rate check post at once.
     */
    private long frameRateStart = 0;
    private double lostFrames;//丢失帧数
    private double totalFrames;//总帧数
    private double lostRate;//丢失率
    private long lostRateStart = 0;
    private long bytesReceived;//接收到的字节数
    private long bitrateStart = 0;
    /**
     * Set whenever a unit is dropped; units are assembled but not decoded until an IDR unit clears
     * it.
     */
    private boolean needsResync;

    public void setRenderer(FrameRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
        decodeLoop();
    }

    /**
     * The handler must exist before VideoManager.sendFrame is called, and the polling task needs
     * the queues and parser assigned first.
     */
    public void startDecoding(RtpParser decoder) {
        session = FrameQueue.getInstance();
        frameQueue = BytePacketQueue.getInstance();
        rtpParser = decoder;
        decoderReady = false;
        HandlerThread handlerThread = new HandlerThread("H264Decoder");
        handlerThread.start();
        looper = handlerThread.getLooper();
        // VideoManager.sendFrame hands packets in here, and they join the queue decodeLoop reads.
        handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                frameQueue.enqueue((byte[]) msg.obj);
            }
        };

        running = true;
        ThreadPoolManager.getInstance().executeCached(new Runnable() {
            @Override
            public void run() {


                while (running) {
                    // Configuration needs an accepted size, preview enabled and both parameter
                    // sets.
                    if (sizeReady && previewEnabled && (ppsData != null) && (spsData != null)) {

                        // resetDecoder zeroes this shared counter and VideoManager.startStream
                        // raises it, so configuration waits until it is exactly 1.
                        if (MyApplication.counter.get() == 1) {
                            yuvSize = (width * height * 3 / 2);
                            yuvBuffer = new byte[yuvSize];

                            boolean configured = true;
                            // A SurfaceRenderer with no surface yet leaves sizeReady set, so the
                            // next poll, 200 ms later, tries again.
                            if (renderer instanceof SurfaceRenderer) {
                                if (((SurfaceRenderer) renderer).getSurface() != null) {
                                    decoder.initCodec(((SurfaceRenderer) renderer).getSurface(), spsData, ppsData, width, height);
                                } else {
                                    configured = false;
                                }
                            } else {
                                decoder.initCodec(null, spsData, ppsData, width, height);
                            }
                            if (configured) {
                                renderer.setSize(width, height);
                                decoderReady = true;
                                sizeReady = false;
                            }
                        }

                    }
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void stopDecoding() {
        // Stops only the configuration polling task; decodeLoop ends on close.
        running = false;
    }

    public void incrementStreamCount() {
        MyApplication.counter.getAndIncrement();
    }


    /**
     * Only the flag is kept; the holder is not used.
     */
    public void setPreview(boolean previewEnabled, SurfaceHolder previewHolder) {
        this.previewEnabled = previewEnabled;
    }

    /**
     * Clearing decoderReady and both parameter sets sends decodeLoop back to SPS discovery, and
     * the zeroed counter holds off configuration until startStream runs again.
     */
    public void resetDecoder() {
        LogUtils.info("H264Decoder ", "testIng《《--resetTag--》");
        MyApplication.counter.set(0);
        decoderReady = false;
        spsData = null;
        ppsData = null;
        rtpParser.reset();
    }

    private void decodeLoop() {

        while (!stopped && !Thread.interrupted()) {

            byte[] data = frameQueue.dequeue();

            if (data == null || data.length == 0 || stopped) {
                LogUtils.debug("H264Decoder ", "useWhile useWhile data= NULL");
                continue;
            } else {
                LogUtils.debug("H264Decoder ", "useWhile 获取到视频流 data.length= " + (data == null ? "00" : data.length));
            }


            MyApplication.isNetworkEnabled = false;

            // Before configuration, packets only feed SPS and PPS discovery and are neither
            // assembled nor decoded.
            if (!decoderReady) {
                initSpsPps(data);
            } else {
                // Until the first IDR packet after configuration, every 40th packet sends a
                // heartbeat; the packet itself is still assembled below.
                if (!iFrameFound) {
                    idleFrames++;
                    if (idleFrames >= 40) {
                        LogUtils.info("H264Decoder ", "useWhile 获取I帧");
                        idleFrames = 0;
                        MyApplication.getInstance().cmdSendManager.sendStartHeartbeat();
                    }
                    iFrameFound = isIdrFrame(data);
                }

                processFrame(data);
            }
        }
    }

    /**
     * 处理 视频流数据
     * UDP通道
     * @param data
     */
    private void processFrame(byte[] data) {
        // Packets without the two-byte header are ignored.
        if (data != null && data.length >= 2) {
            updateBitrate(data);
            //第一步解析当前帧获取SPS、PPS
            extractSpsPps(data);
            //第二步：累加本次数据的长度
            assembleSegment(data);
        }

    }

    /***** SPS pps *********/
    private void initSpsPps(byte[] data) {
        if (data == null) {
            LogUtils.info("H264Decoder ", "getSpsInithd data= NULL");
        } else {
            if (data != null && data.length > 4) {
                // Only packets longer than 4 bytes count; after 40 of them with no SPS stored, a
                // heartbeat is sent and the count restarts.
                idleFrames++;
                if (spsData == null && idleFrames >= 40) {
                    LogUtils.info("H264Decoder ", "getSpsInithd 获取I帧");
                    idleFrames = 0;
                    MyApplication.getInstance().cmdSendManager.sendStartHeartbeat();
                }
                // True only when this packet is a PPS and an SPS has been stored before.
                if (checkSpsPps(data)) {
                    if (!decoderReady && spsData != null) {
                        DreamDroneParser.decodeVideoWH(spsData, spsData.length);
                        width = DreamDroneParser.getWidth();
                        height = DreamDroneParser.getHeight();
                        //指定模式下解析
                        if (width == 960 || AppState.videoMode != 0) {
                            if (width == 1280 || AppState.videoMode != 1) {
                                LogUtils.debug("H264Decoder ", "dji spspps = " + data.length
                                        + " width = " + width
                                        + " height = " + height);
                                // Lets the polling task configure the codec on its next pass.
                                sizeReady = true;
                                EventBus.getDefault().post(new EventCenter<>(78));
                            } else {
                                //指定模式下 流分辨率不匹配时重新设置模式
                                MyApplication.getInstance().cmdSendManager.switchPhotoVideo((byte) 1);
                            }
                        } else {
                            // Likewise in photo mode, e.g. the drone kept video mode over a lost link.
                            MyApplication.getInstance().cmdSendManager.switchPhotoVideo((byte) 0);
                        }
                    }
                }
            }

        }
    }

    /**
     * 组装当前帧数据
     */
    private void assembleSegment(byte[] data) {

        // checkSegmentSeq also restarts the buffer on index 0 and updates segmentEnd, so it must
        // run before the copy.
        if (!checkSegmentSeq(data)) {//判断是否存在丢包
            LogUtils.info("H264Decoder onDamand_i 丢____包", "jiaoyan last frame:" + lastSeq + ",last seg: " + lastSegIndex + ",end:" + segmentEnd);
            segmentLength = 0;
            requestIFrame(0);
            lostFrames++;//丢帧数
            needsResync = true;
        } else if (segmentLength + (data.length - 2) > segmentBuffer.length) {
            segmentLength = 0;
            requestIFrame(0);
            lostFrames++;
            needsResync = true;
        } else {
            //合并帧数据
            System.arraycopy(data, 2, segmentBuffer, segmentLength, data.length - 2);
            segmentLength = segmentLength + (data.length - 2);
            //走到这里说明数据连续没有丢包
            if (segmentEnd) {
                // The unit is copied out at its exact length because segmentBuffer is reused for
                // the next one.
                byte[] segment = new byte[segmentLength];
                System.arraycopy(segmentBuffer, 0, segment, 0, segmentLength);
                // Only slice units (types 1 and 5) count toward the frame rate; for types 7 and 8
                // this call also refreshes the stored SPS or PPS.
                final int frameType = getNalType(segment);
                if (frameType == 1 || frameType == 5) {
                    //每秒帧数计算
                    updateFrameRate();
                }
                //处理不同类型帧
                handleNalType(segment);
                // handleNalType runs first, so an IDR unit clears needsResync and is decoded
                // itself.
                if (!needsResync) {
                    LogUtils.info("H264Decoder onDamand_i 送_解", "jiaoyan last frame:" + lastSeq + ",last seg: " + lastSegIndex + ", frameType:" + frameType);

                    //解码帧
                    RtpParser parser = rtpParser;
                    if (parser != null) {
                        parser.parseAndSend(segment, frameCallback);
                    }
                    //存储帧
                    startRecordingIfReady(segment);
                }

            }

        }
    }

    //解码后帧回调
    FrameCallback frameCallback = new FrameCallback() {

        @Override
        public void onFrameDecoded(int flags, boolean post, byte[] data) {
            // Empty decoder output drops the partial unit and starts waiting for an IDR, the same
            // as a packet gap.
            if (data == null) {
                LogUtils.debug("H264Decoder ", "onDraw data= NULL");
                segmentLength = 0;
                requestIFrame(3);
            } else {
                LogUtils.debug("H264Decoder ", "onDraw data.length= " + data.length);
                FrameRenderer frameRenderer = renderer;
                VideoEncoder encoder = recordEncoder;
                // On restricted models the output is converted with yuv420spToyuv420p into
                // yuvBuffer, and that copy goes to both the renderer and the encoder.
                if (MyApplication.isRestrictedModel) {
                    DreamDroneParser.yuv420spToyuv420p(data, yuvBuffer, width, height);
                    if (frameRenderer != null) {
                        frameRenderer.onFrame(yuvBuffer);
                    }
                    if (keyFrameSeen && encoder != null) {
                        encoder.encodeFrame(yuvBuffer);
                    }
                } else {
                    if (frameRenderer != null) {
                        frameRenderer.onFrame(data);
                    }
                    if (keyFrameSeen && encoder != null) {
                        LogUtils.info("H264Decoder ", "onDraw flag = " + flags);
                        encoder.encodeFrame(data);
                    }
                }
            }
        }
    };

    /**
     * 处理不同类型帧 用于解码
     *
     * @param seg
     */
    private void handleNalType(byte[] seg) {
        final int frameType = getNalType(seg);
        // Each unit counts while waiting; SPS and PPS units decrement again below, so only other
        // units move toward 8.
        if (waitingIFrame) {
            iFrameTimeout++;
            if (iFrameTimeout == 8) {
                MyApplication.getInstance().cmdSendManager.sendStartHeartbeat();
                iFrameTimeout = 0;
            }
        }
        switch (frameType) {
            //收到I帧 重置
            case 5:
                // An IDR unit ends both the wait and the resync.
                waitingIFrame = false;
                iFrameTimeout = 0;
                needsResync = false;
                break;
            //SPS 检查分辨率是否切换
            case 7: {
                // spsData now holds this whole SPS unit, because getNalType stored it just before.
                DreamDroneParser.decodeVideoWH(spsData, spsData.length);
                int newWidth = DreamDroneParser.getWidth();
                int newHeight = DreamDroneParser.getHeight();
                LogUtils.info("H264Decoder testdrame", "w = " + newWidth + " h = " + newHeight);
                RtpParser parser = rtpParser;
                FrameRenderer frameRenderer = renderer;
                // Reconfigures only for a positive width that differs from the current size, and
                // only when both parser and renderer exist. It posts one event for 960x720 and
                // another for any other size.
                if (newWidth > 0 && (newWidth != width || newHeight != height) && parser != null && frameRenderer != null) {
                    sizeChanged = true;
                    width = newWidth;
                    height = newHeight;
                    parser.reset();
                    yuvSize = width * height * 3 / 2;
                    yuvBuffer = new byte[yuvSize];
                    parser.initCodec(frameRenderer instanceof SurfaceRenderer ? ((SurfaceRenderer) frameRenderer).getSurface() : null, spsData, ppsData, width, height);
                    frameRenderer.setSize(width, height);
                    if (newWidth == 960 && newHeight == 720) {
                        EventBus.getDefault().post(new EventCenter<>(236));
                    } else {
                        EventBus.getDefault().post(new EventCenter<>(237));
                    }
                }
                if (waitingIFrame && iFrameTimeout > 0) {
                    iFrameTimeout--;
                }
                break;
            }
            case 8:
                if (waitingIFrame && iFrameTimeout > 0) {
                    iFrameTimeout--;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 存储视频
     * @param segment
     */
    private void startRecordingIfReady(byte[] segment) {
        // While recording, keyFrameSeen is set once the last start-code packet was IDR; the decode
        // callback starts feeding the encoder from then on.
        if (recording) {
            LogUtils.info("H264Decoder recodeVideo", "checkIdr=  return " + lastNalType);

            //只有出现I帧后才能进行视频存储
            if (lastNalType == 5) {
                keyFrameSeen = true;
            }

        }
    }

    private void requestIFrame(int frameType) {
        // Only the first drop starts the wait and sends a heartbeat; later drops keep the running
        // count.
        if (!waitingIFrame) {
            waitingIFrame = true;
            iFrameTimeout = 0;
            MyApplication.getInstance().cmdSendManager.sendStartHeartbeat();
        }
    }


    /**
     * 解析SPS、PPS
     *
     * @param data
     */
    private void extractSpsPps(final byte[] data) {

        // Only index-0 packets are checked, and only a four-byte start code right after the header
        // is recognised.
        if ((data[1] & 0x7f) == 0) {
            if (data.length > (2 + 4) && data[2] == 0 && data[3] == 0 && data[4] == 0 && data[5] == 1) {
                if ((data[6] & 0x1f) == 5) {
                    Log.d("H264Decoder testdrame", "1帧类型 = " + (data[6] & 0x1f));
                    System.out.println("1帧类型 = " + (data[6] & 0x1f));
                }
            }


            if (data.length > (2 + 4) && data[2] == 0 && data[3] == 0 && data[4] == 0 && data[5] == 1) {

                lastNalType = (data[6] & 0x1f);

                if ((data[6] & 0x1f) == 7) {
                    //SPS
                    spsData = new byte[data.length - 2];
                    System.arraycopy(data, 2, spsData, 0, spsData.length);
                } else if ((data[6] & 0x1f) == 8) {
                    //PPS
                    ppsData = new byte[data.length - 2];
                    System.arraycopy(data, 2, ppsData, 0, ppsData.length);
                }
            }
        }
    }

    /**
     * 判断i 帧
     *
     * @param data
     * @return
     */
    private boolean isIdrFrame(final byte[] data) {
        boolean rtn = false;
        // Accepts a three- or four-byte start code after the header, so the NAL header is at
        // offset 5 or 6; e.g. payload 00 00 01 65 gives 0x65 & 0x1f = 5, an IDR.
        if (data.length > 1 && (data[1] & 0x7f) == 0) {
            if (data.length > 6 && data[2] == 0 && data[3] == 0 && (
                    (data[4] == 0 && data[5] == 1) || (data[4] == 1))) {
                final int nalIndex = data[4] == 1 ? 5 : 6;
                LogUtils.info("H264Decoder ", "2帧类型 = " + (data[nalIndex] & 0x1f));
                if ((data[nalIndex] & 0x1f) == 5) {
                    rtn = true;
                }
            }
        }
        return rtn;
    }

    private boolean checkSpsPps(final byte[] data) {
        boolean rtn = false;
        // An SPS packet stores SPS and returns false; a following PPS returns true; a PPS with no
        // SPS stored before returns false.
        if ((data[1] & 0x7f) == 0) {
            if (data.length > (2 + 4) && data[2] == 0 && data[3] == 0 && data[4] == 0 && data[5] == 1) {
                LogUtils.info("H264Decoder ", "帧类型s = " + (data[6] & 0x1f));
                if ((data[6] & 0x1f) == 7) {
                    //SPS
                    spsData = new byte[data.length - 2];
                    System.arraycopy(data, 2, spsData, 0, spsData.length);
                    spsSeen = true;
                } else if ((data[6] & 0x1f) == 8) {
                    //PPS
                    ppsData = new byte[data.length - 2];
                    System.arraycopy(data, 2, ppsData, 0, ppsData.length);
                    rtn = spsSeen;
                }
            }
        }
        return rtn;
    }

    //返回当前帧的类型
    private int getNalType(final byte[] data) {
        // Returns 7, 8, 5 or 1 from the NAL header at offset 4 (offset 3 after a three-byte start
        // code), otherwise 0.
        int rtn = 0;
        if (data.length > (4 + 2) && 0x00 == data[0] && 0x00 == data[1] && (
                (0x00 == data[2] && 0x01 == data[3])
                        || 0x01 == data[2])) {
            final int nalType = (0x01 == data[2] ? data[3] : data[4]) & 0x1f;
            if (nalType == 7) {
                //SPS
                spsData = new byte[data.length];
                System.arraycopy(data, 0, spsData, 0, spsData.length);
                rtn = 7;
            } else if (nalType == 8) {
                //PPS
                ppsData = new byte[data.length];
                System.arraycopy(data, 0, ppsData, 0, ppsData.length);
                rtn = 8;
            } else if (nalType == 5) {
                rtn = 5;
            } else if (nalType == 1) {
                rtn = 1;
            }
        }
        return rtn;
    }

    /**
     * 校验 包序号
     * @param data
     * @return
     */
    private boolean checkSegmentSeq(final byte[] data) {
        final int seq;

        // Turns the signed byte into 0..255, e.g. -2 becomes 254.
        if (data[0] < 0) {
            seq = 256 + data[0];
        } else {
            seq = data[0];
        }

        final int index = data[1] & 0b01111111;
        // True exactly when bit 7 of the second header byte is set.
        final boolean end = (data[1] & -128) == -128;

        if (index == 0) {
            this.segmentLength = 0;
        }

        //是否连续序号
        boolean inSequence = ((lastSegIndex + 1) & 0x7F) == index;

        lastSegIndex = index;
        //判断 当前帧是否连续，帧序号不同，说明丢包了
        if (lastSeq != seq) {
            inSequence = false;
            lastSeq = seq;//跳帧重新计数
            lastSegIndex = 0;
        } else {

            segmentEnd = end;

            // For example, packets seq 7 with indexes 0, 1 and 2 (end) all pass; then seq 8 and
            // index 0 are expected. Seq 255 wraps to 0.
            if (end) {
                lastSeq = (seq + 1) & 0xFF;
                lastSegIndex = -1;
            }

            if (index == 0) {
                segmentLength = 0;
            }

        }

        return inSequence;
    }


    public boolean startRecording(String path) {
        // Without a stored SPS nothing starts and the current recording flag is returned.
        if (spsData != null) {
            recordPath = path;
            recordEncoder = new VideoEncoder();
            recordWriter = new MuxerWriter(path, 1000000l);
            if (recordEncoder != null) {
                recordEncoder.setup(recordWriter, width, height, spsData, ppsData);
            }

            recordEncoder.start();

            recording = true;
            // Frames are only encoded after the next IDR packet sets keyFrameSeen.
            MyApplication.getInstance().cmdSendManager.sendStartHeartbeat();
        }
        return recording;
    }

    public void stopRecording() {
        LogUtils.info("H264Decoder ", "写入 结束 ");
        recording = false;
        // Clearing these makes a later recording wait for a new IDR.
        keyFrameSeen = false;
        lastNalType = 0;
        resetRecording();
    }

    /**
     * The encoder is stopped and joined, so its last output reaches the writer, and then detached.
     * The writer is then stopped and the media scan is run on the finished file.
     */
    private void resetRecording() {
        if (recordEncoder != null) {
            recordEncoder.stopEncoding();
            try {
                // The field is cleared before the join because the decode callback reads it into a
                // local and stops feeding a null encoder.
                Thread t = recordEncoder;
                recordEncoder = null;
                if (t != null) {
                    t.interrupt();
                    t.join();
                    ((VideoEncoder) t).setup(null, 0, 0, null, null);
                }
            } catch (final InterruptedException e) {

                e.printStackTrace();
            }
        }
        if (recordWriter != null) {
            recordWriter.stop();
            recordWriter = null;
        }
        // The path is kept after stopping, so the scan targets the last recording started.
        if (recordPath != null) {
            File file = new File(recordPath);
            MediaScanHelper.scanFile(MyApplication.getContext(), file);
        }
    }

    /**
     * 设置视频流
     * @param setRendering
     */
    protected void setRendering(final boolean setRendering) {
        if (renderer != null) {
            renderer.setPlaying(setRendering);
        }
    }

    protected void resetParser() {
        rtpParser.reset();
    }

    /**
     * 视频流关闭
     */
    @Override
    public void close() {
        // Ends decodeLoop: the empty packet wakes it, and every decoder skips empty packets.
        // resetDecoder uses rtpParser, so it runs before that field is cleared.
        stopped = true;
        frameQueue.enqueue(new byte[0]);
        resetDecoder();
        if (looper != null) {
            looper.quit();
        }
        rtpParser = null;
        renderer = null;
        looper = null;
        handler = null;
        // Also empties the shared frame queue singleton.
        if (session != null) {
            session.clear();
        }
    }

    /**
     * 计算帧每秒解析帧率
     * 更新帧率
     */
    private void updateFrameRate() {
        frameCount++;
        totalFrames++;
        // Counts slice units in windows of at least one second.
        if (System.currentTimeMillis() - frameRateStart >= 1000) {
            EventBus.getDefault().post(new EventCenter<>(601, Integer.valueOf(frameCount)));
            LogUtils.info("H264Decoder 每秒接受帧", "mFrameRate " + frameCount);
            frameCount = 0;
            frameRateStart = System.currentTimeMillis();
        }
        if (System.currentTimeMillis() - lostRateStart >= 10000) {
            // Percentage over windows of at least 10 seconds, e.g. 3 drops against 297 counted
            // units gives about 1.01.
            lostRate = lostFrames / totalFrames * 100;
            EventBus.getDefault().post(new EventCenter<>(603, Double.valueOf(lostRate)));
            LogUtils.info("H264Decoder 丢帧率", "mLostFrameRate " + lostRate);
            lostRateStart = System.currentTimeMillis();
            lostFrames = 0;
            totalFrames = 0;
        }
    }


    private int frameCount = 0;

    /**
     * 计算码流
     *
     * @param data
     */
    private void updateBitrate(byte[] data) {
        // Header bytes are excluded; the total is posted in bits, e.g. 125,000 bytes in a window
        // gives 1,000,000.
        bytesReceived += data.length - 2;
        if (System.currentTimeMillis() - bitrateStart >= 1000) {
            LogUtils.info("H264Decoder 码流", "mFrameRate " + bytesReceived);
            EventBus.getDefault().post(new EventCenter<>(602, Long.valueOf(bytesReceived * 8)));
            bytesReceived = 0;
            bitrateStart = System.currentTimeMillis();
        }
    }
}
