/*
 * Wraps one VideoDecoder built for the given surface and passes H264Decoder's reset, configure and
 * decode calls on to it.
 */
package com.selnoza.tello.gcs.engine.video;

import android.view.Surface;

import com.selnoza.tello.common.utils.LogUtils;
import com.selnoza.tello.gcs.engine.video.render.FrameCallback;
import com.selnoza.tello.gcs.engine.video.render.decoder.VideoDecoder;

import java.nio.ByteBuffer;

/**
 * RTP负载
 */
public class RtpParser {

    private VideoDecoder codec;

    public RtpParser(final Surface surface) {
        codec = new VideoDecoder(surface);
    }


    /**
     * 重置解码器
     */
    public void reset() {
        codec.stop(1);
    }

    /**
     * 解析帧数据
     * 解析h264NALU
     *
     * @param data 这里 单考虑 RTP 的 H264负载
     */
    public int parseAndSend(byte[] data, FrameCallback frameCallback) {
        // Returns -1 for null data, otherwise the decoder's result.
        int rtn = -1;
        if (data != null) {
            LogUtils.debug("RtpParser inputH264Data", " 解析并发送h264数据 h264Data");
            //发送码流
            rtn = codec.decode(data, frameCallback);
        } else {
            LogUtils.debug("RtpParser inputH264Data", " 解析并发送h264数据 NULL");
        }
        return rtn;
    }



    /**
     * 初始化 视频解析服务
     * @param surface
     * @param spsData
     * @param ppsData
     * @param width
     * @param height
     */
    public void initCodec(final Surface surface, final byte[] spsData, final byte[] ppsData, final int width, int height) {
        // Missing parameter sets or a non-positive size leave the codec unchanged without an
        // error.
        if ((null != spsData) && (null != ppsData) && width > 0 && height > 0) {
            //重置解码器
            codec.setConfigured(false);
            LogUtils.info("RtpParser", "width = " + width + " height = " + height + " sps = " + spsData.length);
            LogUtils.info("RtpParser", "pps = " + ppsData.length);
            //设置解码器参数
            codec.configure(surface, width, height, ByteBuffer.wrap(spsData), ByteBuffer.wrap(ppsData));
            LogUtils.debug("TAGEE", "initMediaCode()");
        }
    }
}
