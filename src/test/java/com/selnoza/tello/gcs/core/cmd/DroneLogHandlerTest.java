/*
 * Checks two logs. Flight-log parts the drone pushes are written to a file under droneLog/, and
 * each is answered. When the command log is on, every datagram the app sends is written as a hex
 * line to sendCommand/sendCmd.txt.
 */
package com.selnoza.tello.gcs.core.cmd;

import com.selnoza.tello.common.aircraft.AppState;
import com.selnoza.tello.common.config.global.ScreenConfig;
import com.selnoza.tello.common.utils.ByteUtils2;
import com.selnoza.tello.common.utils.DroneLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 5: the drone's flight log is written and answered, and the sent commands are logged when asked. */
@RunWith(RobolectricTestRunner.class)
public class DroneLogHandlerTest extends LinkTestBase {

    /**
     * A little-endian buffer of this size, matching the drone's byte order.
     */
    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    @Test
    public void flightLogIsWrittenToDroneLogAndEachPartAnswered() throws Exception {
        // The header part carries a 2-byte code, a byte 9 and the text, and only the text is
        // written to the log.
        drone.push(0x1050, le(6).putShort((short) 0x0102).put((byte) 9).put("HDR".getBytes()).array());
        drone.push(0x1051, le(5).put((byte) 9).put("DATA".getBytes()).array());
        // a code past 0x7fff comes back whole
        drone.push(0x1052, le(11).put((byte) 9).putShort((short) 0x0102).putInt(0x12348765).put((byte) 9)
                .put("CFG".getBytes()).array());

        waitFor("the config answered", 20000, () -> !drone.received(0x1052).isEmpty());
        // The header answer is a 0 followed by its code, little-endian: {0, 2, 1} for 0x0102.
        assertArrayEquals(new byte[]{0, 2, 1}, drone.received(0x1050).get(0).payload);
        // The config answer echoes its code and the 4-byte value 0x12348765. Its low half 0x8765
        // is above 0x7fff and must not be cut to a signed short.
        assertArrayEquals(le(7).put((byte) 0).putShort((short) 0x0102).putInt(0x12348765).array(),
                drone.received(0x1052).get(0).payload);
        assertTrue(DroneLogger.currentLogFile.startsWith(ScreenConfig.filesRoot + "droneLog/"));
        // The three texts land in arrival order with nothing between them.
        assertEquals("HDRDATACFG", new String(Files.readAllBytes(new File(DroneLogger.currentLogFile).toPath())));
    }

    @Test
    public void sentCommandsAreLoggedWhenTheLogIsOn() throws Exception {
        File log = new File(ScreenConfig.filesRoot + "sendCommand/sendCmd.txt");
        // Deleting the old log lets exists() in the wait mean this run wrote it.
        log.delete();
        AppState.isCommandLogEnabled = true;

        sender.setWifiPassword("secret12");
        String password = ByteUtils2.bytesToHex("secret12".getBytes());
        waitFor("the password packet in the log", 20000,
                () -> log.exists() && new String(Files.readAllBytes(log.toPath())).contains(password));
        // Turned off again so later tests do not keep appending to the log.
        AppState.isCommandLogEnabled = false;

        // one line per datagram: yyyyMMddHHmmss, then the 19 bytes of the 8-letter password packet
        String hex = "";
        for (String line : Files.readAllLines(log.toPath())) {
            // Every line is a 14-digit timestamp, a space, and lowercase hex.
            assertTrue(line, line.matches("\\d{14} [0-9a-f]+"));
            if (line.contains(password)) {
                // Skips the 14 digits and the space.
                hex = line.substring(15);
            }
        }
        // 19 bytes is 11 of framing plus the 8 letters. The length field is 19 << 3 = 152 = 0x98,
        // hence "cc9800". The hex at character 10 is bytes 5-6, command id 0x0014 little-endian.
        assertTrue(hex, hex.startsWith("cc9800") && hex.startsWith("1400", 10));
        // Two hex digits per byte.
        assertEquals(2 * 19, hex.length());
    }
}
