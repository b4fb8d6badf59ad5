package com.selnoza.tello.gcs.engine.video;

import android.opengl.GLSurfaceView;
import android.view.View;

import com.selnoza.tello.R;
import com.selnoza.tello.common.base.MyApplication;
import com.selnoza.tello.gcs.core.queue.BytePacketQueue;
import com.selnoza.tello.gcs.ui.activity.TelloCameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

import standin.DroneStandIn;
import standin.VideoStreamer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class H264DecoderTest extends VideoTestBase {

    /**
     * The Y plane is full size and the U and V planes half size each way, each known by the byte
     * the fake decoder fills it with.
     */
    private static final String PHOTO_PLANES = "plane 960x720 7, plane 480x360 8, plane 480x360 9";
    // 4:3 video centred on the 640x360 screen, 16:9 video over all of it
    private static final String PHOTO = "[" + PHOTO_PLANES + ", viewport 80,0,480,360, draw]";
    /**
     * 1280x720 is 16:9 and scales exactly to 640x360, so the viewport starts at the origin;
     * 960x720 scaled to 360 high is 480 wide, centred at (640 - 480) / 2 = 80.
     */
    private static final String VIDEO = "[plane 1280x720 7, plane 640x360 8, plane 640x360 9, viewport 0,0,640,360, draw]";
    // 960x720, as the stand-in drone's encoder writes them
    private static final byte[] SPS = {0, 0, 0, 1, 0x67, 0x42, 0, 0x28, (byte) 0xad, 1, (byte) 0xe0, 0x2d, (byte) 0x88};
    /**
     * The SPS then this PPS are fed first in the segment test, so the codec can be configured
     * before any frame.
     */
    private static final byte[] PPS = {0, 0, 0, 1, 0x68, (byte) 0xce, 0x38, (byte) 0x80};

    @Test
    public void liveVideoIsJoinedSizedDecodedAndDrawnWithItsFigures() throws Exception {
        TelloCameraActivity screen = openWithVideo();

        assertEquals(View.VISIBLE, screen.findViewById(R.id.glSurfaceView).getVisibility());
        assertEquals("960x720", decoder.size);
        assertEquals(PHOTO, draw(screen).toString());
        boolean joined = false;
        for (byte[] frame : decoder.frames) {
            // Every frame must start with the 4-byte start code.
            assertEquals("0 0 0 1", frame[0] + " " + frame[1] + " " + frame[2] + " " + frame[3]);
            // One segment holds at most 1460 bytes, so a longer frame proves segments were joined.
            joined |= frame.length > 1460;
        }
        assertTrue("a frame of several segments reached the decoder whole", joined);
        waitFor("fps, bit rate and loss", 20000, () -> events.containsKey(601) && events.containsKey(602)
                && events.containsKey(603));
        // The checks fix the types of the stats: fps as Integer, bit rate as Long and loss as
        // Double.
        assertTrue((Integer) events.get(601) > 0 && (Long) events.get(602) > 0 && events.get(603) instanceof Double);

        // Counted first, so only requests caused by the stray packet pass the wait below.
        int requests = drone.received(0x25).size();
        // Read by the header layout feed uses, it claims sequence 0x9e and segment 5 with no
        // last-segment bit, out of step with the live stream.
        byte[] stray = {(byte) 0x9e, 5, 0, 0, 0, 1, 0x41};
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(stray, stray.length, InetAddress.getLoopbackAddress(), drone.getVideoPort()));
        }
        waitFor("an I-frame asked for", 10000, () -> drone.received(0x25).size() > requests);
    }

    /**
     * Time of the last mode press, so switchMode can keep presses more than a second apart.
     */
    private long lastSwitch;

    /** Presses the mode button and waits for new frames drawn as given, in the UI of that mode. */
    private void switchMode(TelloCameraActivity screen, String drawn) throws Exception {
        // the button takes one press a second
        waitFor("a second after the last press", 5000, () -> System.currentTimeMillis() - lastSwitch > 1000);
        // Removed first, so the check after the switch needs a fresh event 247.
        events.remove(247);
        click(screen, R.id.changeCameraMode);
        lastSwitch = System.currentTimeMillis();
        waitForVideo("the other mode", screen, drawn);
        assertTrue(events.containsKey(247));
    }

    private void waitForVideo(String what, TelloCameraActivity screen, String drawn) throws Exception {
        int frames = decoder.frames.size();
        // The recording indicator shows only in the video layout.
        int record = drawn.equals(VIDEO) ? View.VISIBLE : View.GONE;
        // More than five new frames must arrive, so frames decoded before the switch cannot pass
        // the wait.
        waitFor(what, 30000, () -> decoder.frames.size() > frames + 5 && draw(screen).toString().equals(drawn)
                && screen.findViewById(R.id.video_recording).getVisibility() == record);
    }

    @Test
    public void videoResumesAfterModeSwitchesAndAfterTheLinkDropsAndReturns() throws Exception {
        TelloCameraActivity screen = openWithVideo();

        // The screen opens in photo mode, so these presses go to video, back to photo and to video
        // again.
        switchMode(screen, VIDEO);
        switchMode(screen, PHOTO);
        switchMode(screen, VIDEO);

        // the drone goes out of reach and comes back, still in video mode
        drone.stop();
        // The recording indicator going away is the sign that the app noticed the link was lost.
        waitFor("link lost", 20000, () -> screen.findViewById(R.id.video_recording).getVisibility() == View.GONE);
        VideoStreamer video = new VideoStreamer();
        video.setVideoMode(true);
        drone = DroneStandIn.start(0, temp.newFile("firmware-2.bin"));
        drone.streamVideo(video);
        System.setProperty("tello.drone.port", String.valueOf(drone.getPort()));
        waitForVideo("video back", screen, PHOTO);
        // Although the streamer was set to video mode, the app asks for photo mode on reconnect,
        // which is why the draw expected above is PHOTO.
        assertEquals("the app asked for photo mode", 0, drone.received(0x31).get(0).payload[0]);
    }

    @Test
    public void vrSplitViewDrawsTwiceSideBySideUntilItsButtonIsPressed() throws Exception {
        TelloCameraActivity screen = openWithVideo();

        click(screen, R.id.main_settings);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.rl_vr).performClick();
        shadowOf(screen.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.img_vr_ing).getVisibility());
        // Split view uploads the planes once, then draws twice through two viewports of the same
        // size, one per half of the screen.
        assertEquals("[" + PHOTO_PLANES + ", viewport -25,34,360,270, draw, viewport 320,34,360,270, draw]",
                draw(screen).toString());

        click(screen, R.id.img_vr_ing);
        assertEquals(PHOTO, draw(screen).toString());
    }

    /**
     * Decode thread of the last startDecoder call, so a test can check its state and join it.
     */
    private Thread loop;

    /** A decoder as VideoManager starts it, with its decode loop on a thread of its own. */
    private H264Decoder startDecoder(H264GlRenderer renderer) {
        H264Decoder h264 = new H264Decoder();
        h264.setRenderer(renderer);
        h264.startDecoding(new RtpParser(null));
        h264.setPreview(true, null);
        MyApplication.counter.set(1);
        loop = new Thread(h264);
        loop.start();
        return h264;
    }

    /** Sends a frame as the drone does, in segments of 1460 bytes, leaving out the segment lost. */
    private static void feed(int seq, byte[] frame, int... lost) {
        // A 3000-byte frame gives segments 0, 1 and 2 of 1460, 1460 and 80 bytes; the last one's
        // second byte is 2 | 0x80 = 0x82.
        for (int segment = 0; segment * 1460 < frame.length; segment++) {
            int length = Math.min(1460, frame.length - segment * 1460);
            byte[] packet = new byte[length + 2];
            packet[0] = (byte) seq;
            packet[1] = (byte) (segment | (segment * 1460 + length == frame.length ? 0x80 : 0));
            System.arraycopy(frame, segment * 1460, packet, 2, length);
            // Only the first lost index is used; without one, every segment is queued.
            if (lost.length == 0 || lost[0] != segment) {
                BytePacketQueue.getInstance().enqueue(packet);
            }
        }
    }

    private static byte[] frame(int nalType, int length) {
        byte[] frame = new byte[length];
        Arrays.fill(frame, (byte) nalType);
        frame[0] = frame[1] = frame[2] = 0;
        frame[3] = 1;
        // The header byte is 0x60 | type, e.g. 0x65 for an IDR and 0x61 for a P frame; the rest is
        // filled with the type so frames can be compared whole.
        frame[4] = (byte) (0x60 | nalType);
        return frame;
    }

    @Test
    public void segmentsJoinIntoFramesAndALostSegmentStopsDecodingUntilTheNextIdr() throws Exception {
        // requestRender does nothing, so the renderer is drawn only when a test calls draw.
        H264GlRenderer renderer = new H264GlRenderer(new GLSurfaceView(RuntimeEnvironment.getApplication()) {
            @Override
            public void requestRender() {
            }
        }, 640, 360);
        H264Decoder h264 = startDecoder(renderer);
        feed(0, SPS);
        feed(1, PPS);
        // Read by reflection, since the test waits on the decoder's own flag.
        waitFor("the codec configured", 10000, () -> (Boolean) field(h264, "decoderReady"));
        byte[] idr = frame(5, 3000), p = frame(1, 2000);

        feed(2, idr); // the first packet follows nothing, so this frame is lost
        feed(3, idr);
        // Trace: IDR 3 and P 4 decode; P 5 loses segment 1 and is dropped; P 6 is dropped while
        // waiting for an IDR; IDR 7 and P 8 decode, four frames in all.
        feed(4, p);
        feed(5, p, 1);
        feed(6, p);
        feed(7, idr);
        feed(8, p);
        waitFor("frames decoded", 10000, () -> decoder.frames.size() == 4);
        assertArrayEquals(new byte[][]{idr, p, idr, p}, decoder.frames.toArray(new byte[0][]));
        assertEquals("960x720", decoder.size);
        assertEquals(PHOTO, draw(renderer).toString());
        // Exactly two I-frame requests are expected from these gaps.
        waitFor("I-frame requests", 10000, () -> drone.received(0x25).size() == 2);
        // Closed first, then stopped, in the same order the loop test uses to end its thread.
        h264.close();
        h264.stopDecoding();
    }

    @Test
    public void aDecoderWithoutSpsRefusesToRecordAndItsLoopEndsOnClose() throws Exception {
        H264Decoder h264 = startDecoder(null);
        File file = new File(temp.getRoot(), "early.mp4");

        // Without an SPS the decoder refuses to record and creates no file.
        assertFalse(h264.startRecording(file.getPath()));
        assertFalse(file.exists());

        // WAITING means the loop is blocked for packets; closing must release it, which the join
        // checks within 5 s.
        waitFor("the loop waiting for packets", 10000, () -> loop.getState() == Thread.State.WAITING);
        h264.close();
        h264.stopDecoding();
        loop.join(5000);
        assertFalse(loop.isAlive());
    }
}
