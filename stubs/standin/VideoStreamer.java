/*
 * Stand-in for the drone's live video (the drone can't be had here). Once the app has named its
 * video port in conn_req, it draws frames (a light square moving over a dark ground, tinted blue in
 * video mode and red in photo mode), encodes them to H.264 with jcodec, and sends them over UDP in
 * the app's segment format: byte 0 the frame sequence (0..255), byte 1 the segment index (low 7
 * bits, wrapping) with 0x80 on the last segment, then up to 1460 bytes of Annex-B H.264. The SPS,
 * the PPS and each picture go as frames of their own; an IDR comes every 25 frames and on request.
 * 960x720 in photo mode, 1280x720 in video mode.
 * Use: start(appAddress, port) (again on each conn_req: it only re-aims), setVideoMode(boolean),
 * requestIFrame(), stop().
 */
package standin;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class VideoStreamer implements Runnable {

    private static final int SEGMENT_SIZE = 1460;
    private static final long FRAME_NANOS = 1000000000L / 30;

    private volatile InetSocketAddress target;
    private volatile boolean videoMode;
    private volatile boolean keyFrameRequested;
    private volatile boolean running;
    private Thread thread;
    private int sequence;

    /** Starts streaming to the app, or only aims the running stream at this address and port. */
    public synchronized void start(InetAddress appAddress, int port) {
        target = new InetSocketAddress(appAddress, port);
        if (thread == null) {
            running = true;
            thread = new Thread(this, "VideoStreamer");
            thread.setDaemon(true);
            thread.start();
        }
    }

    public synchronized void stop() {
        running = false;
        if (thread != null) {
            try {
                thread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
    }

    /** true: 1280x720 (video mode), false: 960x720 (photo mode). The new size starts with an IDR. */
    public void setVideoMode(boolean videoMode) {
        this.videoMode = videoMode;
    }

    /** The next frame is sent as SPS, PPS and an IDR picture. */
    public void requestIFrame() {
        keyFrameRequested = true;
    }

    @Override
    public void run() {
        try (DatagramSocket socket = new DatagramSocket()) {
            H264Encoder encoder = null;
            Picture picture = null;
            ByteBuffer buffer = null;
            for (int frame = 0; running; frame++) {
                long begin = System.nanoTime();
                int width = videoMode ? 1280 : 960;
                // A new encoder starts with SPS, PPS and an IDR picture.
                if (keyFrameRequested || picture == null || picture.getWidth() != width) {
                    keyFrameRequested = false;
                    encoder = H264Encoder.createH264Encoder();
                    encoder.setMotionSearchRange(0);
                    picture = Picture.create(width, 720, ColorSpace.YUV420J);
                    buffer = ByteBuffer.allocate(encoder.estimateBufferSize(picture));
                }
                draw(picture, frame);
                buffer.clear();
                sendNalUnits(socket, encoder.encodeFrame(picture, buffer).getData());
                long rest = FRAME_NANOS - (System.nanoTime() - begin);
                if (rest > 0) {
                    Thread.sleep(rest / 1000000, (int) (rest % 1000000));
                }
            }
        } catch (IOException | InterruptedException e) {
            running = false;
        }
    }

    private void draw(Picture picture, int frame) {
        int width = picture.getWidth();
        // jcodec keeps samples less 128: -88 is luma 40, 72 is luma 200.
        byte[] luma = picture.getPlaneData(0);
        Arrays.fill(luma, (byte) -88);
        int left = frame * 8 % (width - 160);
        for (int row = 280; row < 440; row++) {
            Arrays.fill(luma, row * width + left, row * width + left + 160, (byte) 72);
        }
        Arrays.fill(picture.getPlaneData(1), (byte) (videoMode ? 40 : -20));
        Arrays.fill(picture.getPlaneData(2), (byte) (videoMode ? -20 : 40));
    }

    /** Each NAL unit, start code included, goes as one frame. */
    private void sendNalUnits(DatagramSocket socket, ByteBuffer data) throws IOException {
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        int start = 0;
        for (int i = 4; i <= bytes.length; i++) {
            if (i == bytes.length || (i + 3 < bytes.length && bytes[i] == 0 && bytes[i + 1] == 0
                    && bytes[i + 2] == 0 && bytes[i + 3] == 1)) {
                sendFrame(socket, bytes, start, i);
                start = i;
            }
        }
    }

    private void sendFrame(DatagramSocket socket, byte[] bytes, int from, int to) throws IOException {
        int segment = 0;
        for (int offset = from; offset < to; offset += SEGMENT_SIZE, segment++) {
            int length = Math.min(SEGMENT_SIZE, to - offset);
            byte[] packet = new byte[length + 2];
            packet[0] = (byte) sequence;
            packet[1] = (byte) ((segment & 0x7f) | (offset + length == to ? 0x80 : 0));
            System.arraycopy(bytes, offset, packet, 2, length);
            socket.send(new DatagramPacket(packet, packet.length, target));
        }
        sequence = (sequence + 1) & 0xff;
    }
}
