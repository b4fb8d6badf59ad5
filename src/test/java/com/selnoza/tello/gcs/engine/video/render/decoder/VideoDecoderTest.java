/*
 * Checks that a decoder which was stopped mid-stream comes back on its own. A fake codec is
 * registered first so that configure and decode run without hardware, and the callback records the
 * byte length of each picture it receives. Two frames decode, then stop makes the next decode
 * return -1 with no picture. The two decodes after that rebuild the codec and deliver full
 * pictures again.
 */
package com.selnoza.tello.gcs.engine.video.render.decoder;

import com.selnoza.tello.gcs.engine.video.VideoTestBase;
import com.selnoza.tello.gcs.engine.video.render.FrameCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class VideoDecoderTest {

    @Test
    public void decodingGoesOnAfterAStopWithTheCodecBuiltAgain() {
        VideoTestBase.FakeDecoder.register(new VideoTestBase.FakeDecoder());
        List<Integer> pictures = new ArrayList<>();
        FrameCallback callback = (flags, blank, picture) -> pictures.add(picture.length);
        byte[] frame = {0, 0, 0, 1, 0x65, 1, 2, 3};
        VideoDecoder decoder = new VideoDecoder(null);
        decoder.configure(null, 960, 720, ByteBuffer.wrap(new byte[]{0, 0, 0, 1, 0x67}),
                ByteBuffer.wrap(new byte[]{0, 0, 0, 1, 0x68}));
        // Both decodes use the same frame: a 4-byte start code followed by its bytes.
        decoder.decode(frame, callback);
        decoder.decode(frame, callback);
        assertEquals(2, pictures.size());

        decoder.stop(1);
        // The call that finds the codec stopped delivers nothing, so the count only reaches 4
        // through the two decodes after it.
        assertEquals(-1, decoder.decode(frame, callback));
        decoder.decode(frame, callback);
        decoder.decode(frame, callback);

        assertEquals(4, pictures.size());
        // 960 * 720 * 3 / 2 = 1,036,800 bytes, the size of a 4:2:0 picture at the configured
        // dimensions.
        assertEquals(960 * 720 * 3 / 2, (int) pictures.get(3));
    }
}
