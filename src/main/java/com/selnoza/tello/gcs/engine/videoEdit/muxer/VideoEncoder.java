package com.selnoza.tello.gcs.engine.videoEdit.muxer;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.selnoza.tello.common.utils.LogUtils;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Encodes the decoded I420 frames of a recording into H.264 with MediaCodec on its own thread, and
 * hands the output to MuxerWriter: the output format as the video track, then every sample.
 * stopEncoding ends the input; the frames already queued are still encoded and the output is
 * drained to the end of stream before the thread ends.
 */
public class VideoEncoder extends Thread {

    private static final String TAG = VideoEncoder.class.getSimpleName();

    // A few frames at most wait; later ones are dropped while the encoder is behind.
    private final LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<>(5);
    private volatile boolean encoding = true;
    private volatile MuxerWriter writer;
    private int width;
    private int height;

    /**
     * The stream's SPS and PPS are not needed: the encoder writes its own. Called with nulls to
     * let go of the writer.
     */
    public void setup(MuxerWriter writer, int width, int height, byte[] sps, byte[] pps) {
        this.writer = writer;
        this.width = width;
        this.height = height;
    }

    /**
     * Copies the frame, since the decoder reuses its array.
     */
    public void encodeFrame(byte[] i420) {
        if (encoding) {
            frames.offer(Arrays.copyOf(i420, width * height * 3 / 2));
        }
    }

    public void stopEncoding() {
        encoding = false;
    }

    @Override
    public void run() {
        MediaCodec codec = null;
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
            format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long startNs = System.nanoTime();
            boolean inputEnded = false;
            boolean outputEnded = false;
            // After stopEncoding about a second at most is left to encode the queued frames and
            // drain the output to the end of stream.
            int waits = 0;
            // A frame that found no free input buffer is kept for the next round.
            byte[] frame = null;
            while (!outputEnded && waits < 50) {
                try {
                    if (frame == null) {
                        frame = encoding ? frames.poll(20, TimeUnit.MILLISECONDS) : frames.poll();
                    }
                } catch (InterruptedException e) {
                    // interrupt() only wakes the thread; the queued frames are still encoded
                }
                if (!encoding) {
                    // An interrupt that came during a codec call must not cut the drain short.
                    Thread.interrupted();
                    waits++;
                }
                if (frame != null || (!encoding && !inputEnded)) {
                    int index = codec.dequeueInputBuffer(10000);
                    if (index >= 0) {
                        long ptsUs = (System.nanoTime() - startNs) / 1000;
                        if (frame != null) {
                            ByteBuffer input = codec.getInputBuffers()[index];
                            input.clear();
                            input.put(frame);
                            codec.queueInputBuffer(index, 0, frame.length, ptsUs, 0);
                            frame = null;
                        } else {
                            codec.queueInputBuffer(index, 0, 0, ptsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputEnded = true;
                        }
                    }
                }
                outputEnded = drain(codec, info, inputEnded ? 10000 : 0);
            }
        } catch (Exception e) {
            LogUtils.debug(TAG, "encoding failed " + e);
        } finally {
            if (codec != null) {
                try {
                    codec.stop();
                } catch (IllegalStateException e) {
                    LogUtils.debug(TAG, "stop failed " + e);
                }
                codec.release();
            }
        }
    }

    /**
     * Hands every output buffer that is ready to the writer. Returns true once the end of stream
     * came out.
     */
    private boolean drain(MediaCodec codec, MediaCodec.BufferInfo info, long timeoutUs) {
        int index;
        while ((index = codec.dequeueOutputBuffer(info, timeoutUs)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
            MuxerWriter muxer = writer;
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED && muxer != null) {
                muxer.addTrack(codec.getOutputFormat(), true);
            } else if (index >= 0) {
                if (muxer != null) {
                    muxer.writeSampleData(codec.getOutputBuffers()[index], info, true);
                }
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
