/*
 * Builds the H264Decoder and the UDP receive task and runs both on the shared pool. Received
 * packets come back through sendFrame, which passes them to the decoder's handler thread.
 * bindLocalPort must run before init, because the receiver takes the socket field when it is
 * built. init must run before any method that calls into the decoder.
 */
package com.selnoza.tello.gcs.engine.video;

import android.os.Message;
import android.view.SurfaceHolder;

import com.selnoza.tello.common.config.global.ScreenConfig;
import com.selnoza.tello.common.base.MyApplication;
import com.selnoza.tello.common.utils.LogUtils;
import com.selnoza.tello.gcs.core.queue.BytePacketQueue;
import com.selnoza.tello.gcs.core.task.ThreadPoolManager;
import com.selnoza.tello.gcs.core.task.UdpReceiveTask;
import com.selnoza.tello.gcs.engine.video.render.FrameRenderer;

import java.io.File;
import java.io.FileInputStream;
import java.net.DatagramSocket;
import java.net.SocketException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class VideoManager {
    
    private DatagramSocket socket;
    private FrameRenderer renderer;
    private H264Decoder decoder;
    private UdpReceiveTask rtpReceiver;

    /**
     * Can be called before init; the stored renderer is handed to the decoder there.
     */
    public void setRenderer(final FrameRenderer renderer) {
        this.renderer = renderer;
        if (decoder != null) {
            decoder.setRenderer(renderer);
        }
    }

    /**
     * 视频服务初始化
     * 启动 解码 和 UDP连接
     */
    public void init() {
        LogUtils.info("test", "init");
        // Init the video decoder
        decoder = new H264Decoder();
        decoder.setRenderer(renderer);
        LogUtils.info("test", "RtpParser");
        // The parser starts without a surface; the polling task supplies the renderer's surface
        // when it configures the codec.
        RtpParser parser = new RtpParser(null);
        // Called before the receiver starts, so decoder.handler exists when the first packet
        // arrives.
        decoder.startDecoding(parser);
        // Initialize the RTP receiver
        rtpReceiver = new UdpReceiveTask(this, socket);
        //启动解码
        ThreadPoolManager.getInstance().execute(decoder);
        //启动socket
        ThreadPoolManager.getInstance().execute(rtpReceiver);
    }

    /**
     * 绑定本地端口
     */
    public void bindLocalPort() {
        LogUtils.debug("RTP_Flow 绑定本地端口 ", ""+ScreenConfig.serverPort);
        try {
            socket = new DatagramSocket(ScreenConfig.serverPort);
        } catch (SocketException e) {
            LogUtils.print("UdpSocketThreadBase" + e.getMessage());
        }
        // On failure it tries the next port up to 7088. For example, from 7086 with every bind
        // failing it tries 7087 and 7088 and then stops, with socket still null and serverPort at
        // 7088.
        if (socket == null && ScreenConfig.serverPort < 7088) {
            ScreenConfig.serverPort += 1;
            bindLocalPort();
        }
    }

    /**
     * 启动视频预览功能
     * @param enabled
     * @param previewHolder
     */
    public void setPreview(final boolean enabled, final SurfaceHolder previewHolder) {
        if (decoder != null) {
            decoder.setPreview(enabled, previewHolder);
        }
    }

    /**
     * 计算视频接口被访问次数
     */
    public synchronized void startStream() {

        // A counter at 0 becomes 1 here, which lets the decoder's polling task configure the
        // codec.
        if (MyApplication.counter.get() != 1) {
            decoder.incrementStreamCount();
        }
    }
    /**
     * 重置解码器
     */
    public void resetDecoder() {
        decoder.resetDecoder();
    }


    /**
     * 发送视频流到解码器
     *
     * @param dataPost
     */
    public void sendFrame(byte[] dataPost) {
        // The array is queued as it is, so the caller must not reuse it.
        Message msg = Message.obtain();
        msg.obj = dataPost;
        decoder.handler.sendMessage(msg);
    }

    /**
     * False while no SPS has been seen: recording does not start then.
     */
    public boolean startRecording(String path) {
        return decoder.startRecording(path);
    }

    public void stopRecording() {
        decoder.stopRecording();

    }

    public void setRendering(final boolean enabled) {
        decoder.setRendering(enabled);
    }

    /**
     * 停止视频回传
     */
    public void stop() {
        // Empties the shared queue and resets the codec; the decode and receive tasks keep
        // running.
        BytePacketQueue.getInstance().clear();
        decoder.resetParser();
    }

    /**
     * 硬解码
     * @return
     */
    public boolean hasHardwareCodec() {
        boolean hasHardwareCodec = false;
        String path = "/system/etc/media_codecs.xml";
        File file = new File(path);
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
        } catch (Exception e) {
            LogUtils.print(e.getMessage());
        }
        if (in != null) {
            try {
                XmlPullParserFactory pullParserFactory;
                pullParserFactory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = pullParserFactory.newPullParser();
                parser.setInput(in, "UTF-8");
                int event = parser.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {
                    String name = parser.getName();
                    switch (event) {
                        //xml开始解析
                        case XmlPullParser.START_TAG:
                            // Any MediaCodec element whose first attribute starts with "OMX." but
                            // not "OMX.google." makes the result true; an unreadable file or a
                            // parse error leaves what was found so far.
                            if ("MediaCodec".equals(name)) {
                                String codecName = parser.getAttributeValue(0);
                                //软解码的判断依据为是否包含“OMX.google.”
                                if (codecName.startsWith("OMX.") && !codecName.startsWith("OMX.google.")) {
                                    hasHardwareCodec = true;
                                }
                            }
                            break;
                        //结束解析
                        case XmlPullParser.END_TAG:
                            break;
                    }
                    //解析下一个元素
                    event = parser.next();
                }
            } catch (Exception e) {
                LogUtils.print(e.getMessage());
            } finally {
                try {
                    in.close();
                } catch (Exception e) {
                    LogUtils.print(e.getMessage());
                }
            }
        }
        return hasHardwareCodec;
    }

    /**
     * 断开资源
     */
    public void release( ) {
        // An exception from either close skips stopDecoding, but both tasks are still removed
        // afterwards.
        try {
            decoder.close();
            rtpReceiver.close();
            decoder.stopDecoding();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These run even after an exception, and clearing the fields means init must run again
        // before any further use.
        ThreadPoolManager.getInstance().removeTask(decoder);
        ThreadPoolManager.getInstance().removeTask(rtpReceiver);
        decoder = null;
        rtpReceiver = null;
    }

}
