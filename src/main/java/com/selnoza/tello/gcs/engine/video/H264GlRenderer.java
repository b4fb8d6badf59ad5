/*
 * Renders planar YUV video frames into a GLSurfaceView through YuvTextureRenderer. setSize sizes
 * the Y, U and V buffers and works out viewports from the video size and the surface's long and
 * short sides. onFrame copies a frame into those buffers under the object lock and requests a
 * render. onDrawFrame, on the GL thread, uploads the buffers and draws one centred viewport, or
 * two side-by-side viewports while vrMode is on. setVideoSize must run with a positive size before
 * onFrame, because onFrame writes into the buffers it allocates.
 */
package com.selnoza.tello.gcs.engine.video;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import com.selnoza.tello.common.utils.LogUtils;
import com.selnoza.tello.gcs.engine.video.render.FrameRenderer;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 使用OpenGL渲染视频画面
 * */
public class H264GlRenderer implements FrameRenderer {
    private GLSurfaceView glView;
    private int videoWidth;
    private int videoHeight;
    private int ySize = videoWidth * videoHeight;
    private int uvSize = ySize / 4;
    private ByteBuffer yBuffer;
    private ByteBuffer uBuffer;
    private ByteBuffer vBuffer;
    private YuvTextureRenderer yuvRenderer = new YuvTextureRenderer(0);
    private boolean hasFrame;
    private byte[] frameData;
    /**
     * Long and short sides of the surface, written from the constructor and onSurfaceChanged and
     * read while drawing, hence volatile.
     */
    private volatile int longSide;
    private volatile int shortSide;
    /**
     * Width and left edge of the normal viewport, derived in setVideoSize.
     */
    private int h264Width;
    private int h264X;

    /**
     * Height, origin and width of each eye's viewport in vrMode.
     */
    private int tempHeight;
    private int tempX, tempY, tempWidth;

    private volatile boolean vrMode;

    /**
     * While true, onDrawFrame clears the colour buffer after drawing, leaving a black frame.
     */
    private volatile boolean redrawRequested;


    private final Handler handler;

    public H264GlRenderer(final GLSurfaceView glView, final int width, final int height) {
        this.glView = glView;
        yuvRenderer.setMode(YuvTextureRenderer.DEFAULT_MODE);
        // Bound to the constructing thread's looper; clearRunnable is posted to it.
        handler = new Handler();
        //仅限竖屏的时候，宽高互换一下
        if (width < height) {
            longSide = height;
            shortSide = width;
        } else {
            longSide = width;
            shortSide = height;
        }
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        if (!yuvRenderer.isProgramBuilt()) {
            yuvRenderer.buildProgram();
        }
        // 界面为纯色
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        //仅限竖屏的时候，宽高互换一下
        if (width < height) {
            longSide = height;
            shortSide = width;
        } else {
            longSide = width;
            shortSide = height;
        }
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        //先清空一下GLES
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        synchronized (this) {
            // hasFrame stays false until onFrame fills the buffers, so until then the surface is
            // only cleared to black.
            if (hasFrame) {
                //更新一下bytebuffer中的数据
                yuvRenderer.updateBuffers(yBuffer, uBuffer, vBuffer, videoWidth, videoHeight);

                if (vrMode) {
                    //占左半边
                    GLES20.glViewport(tempX, tempY, tempWidth, tempHeight);
                    yuvRenderer.drawFrame();

                    //占右半边
                    GLES20.glViewport(longSide >> 1, tempY, tempWidth, tempHeight);
                    yuvRenderer.drawFrame();
                } else {
                    //占全屏
                    GLES20.glViewport(h264X, 0, h264Width, shortSide);
                    yuvRenderer.drawFrame();
                }
            }
        }
        if (redrawRequested) {
            //先清空一下GLES
            GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
    }

    public void setVideoSize(int width, int height) {
        //大小一变，先把之前的画面清空
        hasFrame = false;
        synchronized (this) {
            // Zero, negative or unchanged sizes leave the buffers and viewports as they are.
            if (width > 0 && height > 0 && (width != videoWidth || height != videoHeight)) {
                videoWidth = width;
                videoHeight = height;
                ySize = videoWidth * videoHeight;
                // Chroma is halved in both directions, so each chroma plane is a quarter of luma;
                // e.g. 960x720 gives ySize 691200 and uvSize 172800, 1036800 bytes in all.
                uvSize = ySize / 4;
                yBuffer = ByteBuffer.allocate(ySize);
                uBuffer = ByteBuffer.allocate(uvSize);
                vBuffer = ByteBuffer.allocate(uvSize);

                LogUtils.debug("update", "width = " + longSide + " height " + shortSide, true);
                LogUtils.debug("update", "mH264Width = " + h264Width + " mH264xPosition " + h264X, true);

                // Swaps so that longSide is the larger; tempWidth is only scratch here and is set
                // again below.
                if (longSide < shortSide) {
                    tempWidth = longSide;
                    longSide = shortSide;
                    shortSide = tempWidth;
                }

                if (width == 960 && height == 720) {
                    //全屏显示，4：3显示
                    h264Width = shortSide * 960 / 720;
                    // For a 1920x1080 surface, h264Width is 1080 * 960 / 720 = 1440 and h264X is
                    // (1920 - 1440) / 2 = 240, centring a 4:3 picture.
                    h264X = (longSide - h264Width) >> 1;

                    // For a short side of 1080, the eye height is 810, tempY starts at 135, the
                    // next line removes a quarter to give 102, and tempWidth is 810 * 960 / 720 =
                    // 1080.
                    tempHeight = (int) (shortSide * 3.0F / 4.0F);
                    tempY = (int) ((shortSide - tempHeight) / 2.0F);
                    tempY = tempY - (tempY >> 2);

                    tempWidth = (int) ((float) tempHeight * width / height);
                } else {
                    // 其他分辨率，铺满宽度
                    h264Width = longSide;
                    // Other sizes fill the long side; each VR eye takes two thirds of the short
                    // side, centred vertically.
                    h264X = 0;
                    tempHeight = (int) (shortSide * 2.0F / 3.0F);
                    tempY = (int) ((shortSide - tempHeight) / 2.0F);
                    tempWidth = (int) ((float) tempHeight * width / height);
                }
                tempX = -(longSide / 25);
                LogUtils.debug("VR", "mH264xPosition " + h264X + " mH264Width " + h264Width);
                LogUtils.debug("VR", "tempX " + tempX + " tempY " + tempY + " width " + longSide);
                LogUtils.debug("VR", "tempWidth " + tempWidth + " tempHeight " + tempHeight);
            }
        }
    }

    private void clearBuffers() {
        // Resets position and limit so the puts in onFrame write from the start of each buffer.
        yBuffer.clear();
        uBuffer.clear();
        vBuffer.clear();
    }

    @Override
    public void onFrame(byte[] frame) {
        synchronized (this) {
            // Kept so that setPlaying can redraw the last frame after the mode changes.
            frameData = frame;
            clearBuffers();
            //yuv中，y，u，v分别占位1,1/4,1/4
            yBuffer.put(frame, 0, ySize);
            uBuffer.put(frame, ySize, uvSize);
            vBuffer.put(frame, ySize + uvSize, uvSize);
            //重置读取位置到0
            yBuffer.position(0);
            uBuffer.position(0);
            vBuffer.position(0);

            LogUtils.debug("setFlyData", "setFlyData");
            hasFrame = true;
        }
        //请求刷新OpenGL
        glView.requestRender();
    }

    @Override
    public void setSize(int width, int height) {
        setVideoSize(width, height);
    }

    @Override
    public void onTimestamp(long timestamp) {
        // The delay passed to postDelayed is in milliseconds; until it elapses, every draw ends by
        // clearing the screen. The earliest queued runnable to run resets the flag.
        redrawRequested = true;
        glView.requestRender();
        handler.postDelayed(clearRunnable, timestamp);
    }

    private Runnable clearRunnable = new Runnable() {

        @Override
        public void run() {
            redrawRequested = false;
        }
    };

    @Override
    public void setPlaying(boolean isplaying) {
        // vrMode takes this flag's value.
        this.vrMode = isplaying;
        // Re-submits the stored frame when it is large enough for the current size, e.g. at least
        // 1036800 bytes for 960x720, so the new layout shows without waiting for the next frame.
        if (frameData != null && yBuffer != null
                && frameData.length >= ((videoWidth * videoHeight * 3 / 2))) {
            onFrame(frameData);
        }
    }
}
