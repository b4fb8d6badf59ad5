/*
 * Checks photo transfer. The photo command makes the drone push a JPEG in pieces, and it must land
 * as one new file matching the drone's bytes. The app answers the announcement and reports the
 * file size when done. A piece past the announced size posts event 245.
 */
package com.selnoza.tello.gcs.core.cmd;

import com.selnoza.tello.common.config.global.ScreenConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Job 4: a photo the drone takes is pushed in pieces and saved whole. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTransferTest extends LinkTestBase {

    @Test
    public void photoCommandBringsTheDronesJpegIntoThePhotoFolder() throws Exception {
        File folder = new File(ScreenConfig.getPhotoStoragePath());
        // Listing the folder before lets the test find the one file the transfer adds.
        Set<String> before = new HashSet<>(Arrays.asList(folder.list()));

        sender.takePhoto();

        // Both events are awaited in order before the folder is read.
        awaitEvent(242);
        awaitEvent(243);
        List<String> added = new ArrayList<>(Arrays.asList(folder.list()));
        added.removeAll(before);
        assertEquals(1, added.size());
        byte[] photo = drone.getLastPhoto();
        assertArrayEquals(photo, Files.readAllBytes(new File(folder, added.get(0)).toPath()));
        // the app answered the announcement, and named the file it took when done
        assertEquals(0x50, drone.received(0x62).get(0).type);
        waitFor("the file received message", 20000, () -> !drone.received(0x64).isEmpty());
        // Bytes 2 to 5 of the file-received payload are the photo's length, little-endian.
        assertEquals(photo.length, ByteBuffer.wrap(drone.received(0x64).get(0).payload, 2, 4)
                .order(ByteOrder.LITTLE_ENDIAN).getInt());
    }

    @Test
    public void aPieceOutOfRangeGives245() throws Exception {
        // Announces file 7 of 2048 bytes; the 7 ties the piece below to this file.
        drone.push(98, ByteBuffer.allocate(7).order(ByteOrder.LITTLE_ENDIAN).put((byte) 1).putInt(2048)
                .putShort((short) 7).array());
        // a 2 KiB file has one piece; piece 5 is out of range
        drone.push(99, ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 7).putInt(5)
                .putInt(0).putShort((short) 4).put(new byte[]{1, 2, 3, 4}).array());

        // The out-of-range piece must post event 245 rather than be written.
        awaitEvent(245);
    }
}
