/*
 * Feeds H.264 input to an Android MediaCodec decoder and either renders the output to a Surface or
 * hands raw planar YUV frames to a FrameCallback. configure builds the codec from a size and two
 * codec-specific-data buffers and saves all of them. decode reuses the saved values to rebuild the
 * codec when it is null or when a decode step throws. stop releases the codec and clears
 * configured, which lets configure build a new codec. decode and stop are synchronized on the
 * instance, so when decode calls configure, configure runs under that lock.
 */
package com.selnoza.tello.gcs.engine.video.render.decoder;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import com.selnoza.tello.common.utils.LogUtils;
import com.selnoza.tello.gcs.engine.video.render.FrameCallback;
import com.tencent.bugly.crashreport.CrashReport;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoDecoder {

    /**
     * Null until configure succeeds, and set back to null by stop.
     */
    private MediaCodec codec;
    /**
     * The surface last passed to configure. When it is null, decode copies each output frame to
     * the callback.
     */
    private Surface outputSurface;
    private Surface surface;

    /**
     * While true, configure does nothing. stop and setConfigured(false) clear it.
     */
    private boolean configured;

    /**
     * Set to false when a codec starts and to true once it has been released, so the codec is
     * stopped only once.
     */
    public AtomicBoolean stopped;

    private ByteBuffer csd0;
    private ByteBuffer csd1;
    private int width;
    private int height;
    /**
     * Reused for every frame and reallocated only when the output size changes. The callback
     * always receives this same array, so any frame it wants to keep must be copied.
     */
    byte[] frameBuffer;

    public VideoDecoder(Surface surface) {
        this.surface = surface;
        stopped = new AtomicBoolean();
    }

    /**
     * Setting false lets the next configure rebuild even while a codec exists. configure then
     * stops the old codec first.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setConfigured(boolean sConfigured) {
        synchronized (this) {
            configured = sConfigured;
        }
    }


    /**
     * Returns at once while configured is true. Otherwise it saves the arguments for later
     * rebuilds, releases any existing codec, and creates, configures and starts a new AVC decoder.
     * On failure it logs and returns with configured still false, so a later call tries again.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void configure(Surface surface, int width, int height, ByteBuffer csd0, ByteBuffer csd1) {
        LogUtils.debug("ZOMediaCodec configure", "mConfigured "+configured);
        if(!configured) {
            outputSurface = surface;

            // stop releases the old codec and resets configured before the new codec replaces it.
            if(codec != null){
                stop(2);
            }

            this.width = width;
            this.height = height;
            this.csd0 = csd0;
            this.csd1 = csd1;


            LogUtils.debug("ZOMediaCodec ", "configure");
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            format.setByteBuffer("csd-0", csd0);
            format.setByteBuffer("csd-1", csd1);
            // With no output surface, the decoder is asked for planar YUV 4:2:0 so that decode can
            // copy raw frames out.
            if (surface == null) {
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
            }

            String mime = format.getString(MediaFormat.KEY_MIME);

            try {
                codec = MediaCodec.createDecoderByType(mime);
                codec.configure(format, surface, null, 0);
                codec.start();
                // Clearing stopped lets stop release this new codec later.
                stopped.set(false);
                configured = true;
            } catch (Exception e) {
                LogUtils.debug("ZOMediaCodec configure", " Failed to create codec = " + e);
                return;
            }
        }
    }

    /**
     * Stops and releases the codec at most once. Later calls do nothing until configure creates a
     * new codec, which the next decode does. Exceptions are logged and swallowed.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public synchronized void stop(int msg) {
        if (codec != null) {
            try {
                if (!stopped.get()) {
                    LogUtils.info("ZOMediaCodec ", "__stop" + msg);
                    try {
                        codec.stop();
                    } finally {
                        // release runs even if codec.stop throws. The fields are reset so the next
                        // configure can build a fresh codec.
                        codec.release();
                        codec = null;
                        configured = false;
                        stopped.set(true);
                    }
                }
            } catch (Exception e) {
                LogUtils.info("ZOMediaCodec ", "__stop Exception" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Queues one input buffer, then drains every output buffer that is ready right now. When there
     * is no codec, it tries to rebuild one and returns -1 without decoding, so that input is lost.
     * Otherwise it returns 0, including after an exception.
     */
    public synchronized int decode(byte[] video, FrameCallback callback) {
        LogUtils.debug("ZOMediaCodec decodeH264", "ENTER->");

        if (codec == null) {
            LogUtils.debug("ZOMediaCodec decodeH264", "mediaCodec= NULL ");
            configure(outputSurface, width, height, csd0, csd1);
            return -1;
        }

        LogUtils.debug("ZOMediaCodec decodeH264", "decodeH264 START->");

        ByteBuffer[] decodeInputBuffers;
        ByteBuffer[] outputBuffers;
        ByteBuffer inputBuffer;

        try {
            decodeInputBuffers = codec.getInputBuffers();
            outputBuffers = codec.getOutputBuffers();

            // A timeout of -1 blocks until an input buffer frees up. The instance lock is held the
            // whole time, so stop also waits.
            int inputBufferIndex = codec.dequeueInputBuffer(-1);
            LogUtils.debug("ZOMediaCodec decodeH264", "inputBufferIndex " + inputBufferIndex);
            if (inputBufferIndex >= 0) {
                inputBuffer = decodeInputBuffers[inputBufferIndex];
                // clear() resets position and limit so the data is written from offset 0. Input
                // larger than the buffer is dropped and the empty buffer is queued back.
                inputBuffer.clear();
                if (video.length > inputBuffer.capacity()) {
                    codec.queueInputBuffer(inputBufferIndex, 0, 0, 0, 0);
                } else {
                    inputBuffer.put(video);
                    //把数据丢给解码器，时间戳以ns为单位
                    codec.queueInputBuffer(inputBufferIndex, 0, video.length, 0, 0);
                }
            }

            //从解码器里取出buffer
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // A timeout of 0 polls without waiting. Output that is not ready yet is collected by a
            // later decode call.
            int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
            LogUtils.debug("ZOMediaCodec decodeH264", "outputBufferIndex " + outputBufferIndex);
            // MediaCodec returns negative status codes such as try-again-later, and any of them
            // ends the loop.
            while (outputBufferIndex >= 0) {
                //没有输出Surface时把原始帧数据交给回调
                if (outputSurface == null) {
                    ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                    // For example, a 1280x720 planar frame with no padding is 1280*720*3/2 =
                    // 1382400 bytes. The buffer is reallocated only when this size changes.
                    if (frameBuffer == null || frameBuffer.length != bufferInfo.size) {
                        frameBuffer = new byte[bufferInfo.size];
                    }
                    outputBuffer.get(frameBuffer);
                    callback.onFrameDecoded(bufferInfo.flags, false, frameBuffer);
                }
                //释放buffer并渲染到Surface
                codec.releaseOutputBuffer(outputBufferIndex, true);
                outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
            }
        } catch (Exception e) {
            // Reports the caught exception to the Bugly crash service before the codec is rebuilt.
            CrashReport.postCatchedException(e);
            // Clears configured and calls configure again with the saved arguments, which
            // rebuilds the codec.
            configured = false;
            configure(outputSurface, width, height, csd0, csd1);
            e.printStackTrace();
        }

        return 0;
    }
}
