/*
 * Wraps an Android MediaMuxer that writes an MPEG-4 file to the given path with an optional audio
 * track and one video track. Audio must be added first: adding the video track starts the muxer,
 * and any later addTrack throws. writeSampleData ignores all samples until the muxer has started.
 * stop finishes and releases the muxer, then deletes the output if no video sample arrived or the
 * first one came 1.5 seconds or less before stop. Below API 18, or if creation failed, the muxer
 * is null and nothing is written.
 */
package com.selnoza.tello.gcs.engine.videoEdit.muxer;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;

import com.selnoza.tello.common.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class MuxerWriter {

    private static final String TAG = MuxerWriter.class.getSimpleName();
    private MediaMuxer muxer;
    /**
     * Stays -1 until the video track is added, so it also serves as the "muxer started" flag.
     */
    private int trackIndex = -1;
    /**
     * Stays -1 when no audio track was added, and audio samples are then dropped.
     */
    private int audioTrackIndex = -1;
    private final String outputPath;
    /**
     * Set together with firstSampleTime on the first video sample; stop uses both to decide
     * whether to keep the file.
     */
    private volatile boolean sampleWritten;
    private volatile long firstSampleTime;


    public MuxerWriter(String path, long startTime) {

        this.outputPath = path;

        try {
            // MediaMuxer is only available from API 18, so older devices get null.
            muxer = Build.VERSION.SDK_INT >= 18 ? new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
                    : null;
        } catch (IOException e) {
            e.printStackTrace();
            muxer = null;
        }
    }

    /**
     * 添加音频或视频通道(必须先添加音频,然后添加视频)
     *
     * @param format
     * @param isVideo true表示这是视频格式数据,而不是音频
     */
    public synchronized void addTrack(MediaFormat format, boolean isVideo) {
        // Once the video track is in, the muxer has started and cannot take more tracks.
        if (trackIndex != -1) {
            throw new RuntimeException("already add all tracks");
        }

        if (Build.VERSION.SDK_INT >= 18 && muxer != null) {
            int track = muxer.addTrack(format);
            LogUtils.debug(TAG, String.format("addTrack %s result %d", isVideo ? "video" : "audio", track));
            //都添加成功后开启MediaMuxer
            if (isVideo) {
                trackIndex = track;
                LogUtils.debug(TAG, "both audio and video added,and muxer is started");
                muxer.start();
            } else {
                audioTrackIndex = track;
            }
        }
    }

    /**
     * 发送出去进行混合
     *
     * @param buffer   编码后得到的ByteBuffer类型的数据
     */

    public synchronized void writeSampleData(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo, boolean isVideo) {
        // Samples that arrive before the video track starts the muxer are ignored.
        if (trackIndex != -1) {
            if (isVideo && !sampleWritten) {
                sampleWritten = true;
                // Records wall-clock time, not the sample's presentation time.
                firstSampleTime = System.currentTimeMillis();
            }

            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                // Codec config data is not written to the muxer.
            } else if (bufferInfo.size != 0) {
                //写入混合器
                if (trackIndex == -1) {
                    throw new RuntimeException("muxer hasn't started");
                }

                // adjust the ByteBuffer values to match BufferInfo
                buffer.position(bufferInfo.offset);
                // For example, offset 0 and size 4096 expose bytes 0 to 4095 to the muxer.
                buffer.limit(bufferInfo.offset + bufferInfo.size);
                int index = isVideo ? trackIndex : audioTrackIndex;
                if (Build.VERSION.SDK_INT >= 18 && index != -1) {
                    muxer.writeSampleData(index, buffer, bufferInfo);//往轨道写数据
                }

                LogUtils.verbose(TAG, String.format("sent %s [" + bufferInfo.size + "] with timestamp:[%d] to muxer", "video", bufferInfo.presentationTimeUs / 1000));

            }
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                LogUtils.debug(TAG, "BUFFER_FLAG_END_OF_STREAM received");
            }
        }
    }


    /**
     * 停止该混合器
     */
    public synchronized void stop() {
        if (Build.VERSION.SDK_INT >= 18) {
            if (muxer != null) {
                if (trackIndex != -1) {
                    LogUtils.debug(TAG, String.format("muxer is started. now it will be stoped."));
                    try {
                        // stop can throw IllegalStateException; release still runs in finally.
                        muxer.stop();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } finally {
                        muxer.release();
                    }
                    boolean hasVideoSample = sampleWritten;
                    sampleWritten = false;
                    LogUtils.debug(TAG, "release" + firstSampleTime);
                    long timeInterval = System.currentTimeMillis() - firstSampleTime;
                    // For example, a first sample at 10,000 ms and stop at 11,200 ms give 1200 ms,
                    // which is at most 1500, so the file is deleted.
                    if (!hasVideoSample || timeInterval <= 1500) {
                        // 时间过短时,将其视为无效文件.
                        new File(outputPath).delete();
                    }

                    // Resetting to -1 makes later writeSampleData calls do nothing.
                    trackIndex = -1;
                } else {
                    // Never started: nothing was written, so the empty file goes too.
                    LogUtils.debug(TAG, String.format("muxer is failed to be stoped."));
                    muxer.release();
                    new File(outputPath).delete();
                }
                // Clearing the muxer makes a second stop call do nothing.
                muxer = null;
            }

        }
    }
}
