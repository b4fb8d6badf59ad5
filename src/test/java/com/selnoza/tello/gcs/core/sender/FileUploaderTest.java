package com.selnoza.tello.gcs.core.sender;

import com.selnoza.tello.DroneTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import standin.DroneStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileUploaderTest extends DroneTestBase {

    private static boolean uploading() {
        return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .anyMatch(frame -> frame.getMethodName().equals("uploadFile"));
    }

    @Test
    public void resendsFromTheAskedBlockAndWaitsAtTheEndUntilStopped() throws Exception {
        openCameraScreen();
        // 2500 bytes give three blocks of 1024, 1024 and 452 bytes.
        byte[] bytes = new byte[2500];
        new Random(9).nextBytes(bytes);
        File file = temp.newFile("firmware.bin");
        Files.write(file.toPath(), bytes);
        FileUploader uploader = new FileUploader();

        uploader.upload(file.getParent(), file.getName());
        waitFor("three blocks", 10000, () -> drone.received(0x63).size() == 3);
        uploader.setFailSeqNum(1);
        // Asking again from block 1 resends blocks 1 and 2, so the count goes from 3 to 5.
        waitFor("blocks 1 and 2 again", 10000, () -> drone.received(0x63).size() == 5);
        // The loop is still alive after the last block until it is stopped.
        assertTrue(uploading());
        uploader.stopUpload();
        waitFor("the upload to end", 10000, () -> !uploading());

        int[] order = {0, 1, 2, 1, 2};
        for (int i = 0; i < order.length; i++) {
            DroneStandIn.Packet packet = drone.received(0x63).get(i);
            int at = order[i] * 1024;
            // Each packet carries its block index as a little-endian int at offset 2 and its data
            // from offset 8; block 2 starts at 2048 and is cut at the file's end, 2500.
            assertEquals(order[i], ByteBuffer.wrap(packet.payload).order(ByteOrder.LITTLE_ENDIAN).getInt(2));
            assertArrayEquals(Arrays.copyOfRange(bytes, at, Math.min(bytes.length, at + 1024)),
                    Arrays.copyOfRange(packet.payload, 8, packet.payload.length));
        }
    }
}
