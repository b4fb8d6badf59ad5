/*
 * Callback that hands over one frame's bytes, its size and related values.
 */
package com.selnoza.tello.gcs.engine.video;

/**
 * 视频流数据回调监听
 */

public interface FrameDataRecv {
    void onFrameDataRecv(byte[] frameData, int width, int height, boolean isArrived, int frameNum, int y);
}
