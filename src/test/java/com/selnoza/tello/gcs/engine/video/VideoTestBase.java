package com.selnoza.tello.gcs.engine.video;

import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.opengl.GLES20;
import android.os.Looper;
import android.view.Surface;

import com.selnoza.tello.DroneTestBase;
import com.selnoza.tello.common.base.MyApplication;
import com.selnoza.tello.community.bean.EventCenter;
import com.selnoza.tello.gcs.core.queue.BytePacketQueue;
import com.selnoza.tello.gcs.engine.video.render.FrameRenderer;
import com.selnoza.tello.gcs.ui.activity.TelloCameraActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowMediaCodec;

import java.lang.reflect.Field;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.VideoStreamer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the video tests. The phone's H.264 decoder is a shadow codec that keeps each frame it is
 * given and gives back an I420 picture of the configured size (Y 7, U 8, V 9); GLES20 records the
 * planes uploaded, the viewports and the draws made on the test thread, so what the renderer would
 * show can be checked; the events posted are kept.
 */
@Config(qualifiers = "w640dp-h360dp-land", shadows = VideoTestBase.GlRecorder.class)
public abstract class VideoTestBase extends DroneTestBase {

    public static class FakeDecoder implements ShadowMediaCodec.CodecConfig.Codec {
        public volatile String size;
        public final List<byte[]> frames = new CopyOnWriteArrayList<>();
        private byte[] picture = new byte[0];

        @Override
        public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            int width = format.getInteger(MediaFormat.KEY_WIDTH), height = format.getInteger(MediaFormat.KEY_HEIGHT);
            size = width + "x" + height;
            picture = new byte[width * height * 3 / 2];
            Arrays.fill(picture, 0, width * height, (byte) 7);
            Arrays.fill(picture, width * height, width * height * 5 / 4, (byte) 8);
            Arrays.fill(picture, width * height * 5 / 4, picture.length, (byte) 9);
        }

        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            byte[] frame = new byte[in.remaining()];
            in.get(frame);
            frames.add(frame);
            out.put(picture);
        }

        public static void register(FakeDecoder decoder) {
            ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                    new ShadowMediaCodec.CodecConfig(256 * 1024, 1280 * 720 * 3 / 2, decoder));
        }
    }

    @Implements(GLES20.class)
    public static class GlRecorder extends ShadowGLES20 {
        static final List<String> calls = new ArrayList<>();

        private static void record(String call) {
            if (Looper.getMainLooper().isCurrentThread()) {
                calls.add(call);
            }
        }

        @Implementation
        protected static void glViewport(int x, int y, int width, int height) {
            record("viewport " + x + "," + y + "," + width + "," + height);
        }

        @Implementation
        protected static void glDrawArrays(int mode, int first, int count) {
            record("draw");
        }

        @Implementation
        protected static void glTexImage2D(int target, int level, int internalformat, int width, int height,
                                           int border, int format, int type, Buffer pixels) {
            record("plane " + width + "x" + height + " " + ((ByteBuffer) pixels).get(0));
        }
    }

    protected final FakeDecoder decoder = new FakeDecoder();
    protected final Map<Integer, Object> events = new ConcurrentHashMap<>();

    @Before
    public void setUpVideo() {
        FakeDecoder.register(decoder);
        MyApplication.isNetworkEnabled = true;
        BytePacketQueue.getInstance().clear();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDownVideo() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(EventCenter event) {
        events.put(event.getEventCode(), event.getData() == null ? "" : event.getData());
    }

    /** What the renderer draws now: the planes uploaded, the viewports and the draws. */
    public static List<String> draw(FrameRenderer renderer) {
        GlRecorder.calls.clear();
        renderer.onDrawFrame(null);
        return new ArrayList<>(GlRecorder.calls);
    }

    protected static List<String> draw(TelloCameraActivity screen) throws Exception {
        return draw((FrameRenderer) field(screen, "videoRenderer"));
    }

    protected static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Clicks as the user does. Idling after it lets ButterKnife's debouncer enable clicks again:
     * left disabled, it would drop every click of the next test.
     */
    protected static void click(TelloCameraActivity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the camera screen with the drone streaming, once its first frame is drawn. */
    protected TelloCameraActivity openWithVideo() throws Exception {
        drone.streamVideo(new VideoStreamer());
        TelloCameraActivity screen = openCameraScreen();
        waitFor("live video", 30000, () -> draw(screen).contains("draw"));
        return screen;
    }
}
