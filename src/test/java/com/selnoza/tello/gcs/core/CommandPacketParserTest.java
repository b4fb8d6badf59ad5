/*
 * Checks CommandPacketParser against packets framed by hand. A good reply yields its command id,
 * sequence, type and payload. A bad start byte, a damaged header or trailer check, a damaged
 * payload, or a buffer shorter than the length field each yield null.
 */
package com.selnoza.tello.gcs.core;

import com.selnoza.tello.gcs.ui.bean.SocketPacketEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The framing every packet from the drone must pass. */
@RunWith(RobolectricTestRunner.class)
public class CommandPacketParserTest {

    private final CommandPacketParser parser = new CommandPacketParser();

    /** A drone reply: 0xCC, length << 3, header check, type 0x50, cmdId 0x1056, seq 0x0203, payload, trailer. */
    private static byte[] reply(byte... payload) {
        // 11 framing bytes: 9 before the payload and a 2-byte trailer. With a 3-byte payload n is
        // 14.
        int n = 11 + payload.length;
        byte[] b = new byte[n];
        b[0] = (byte) 0xcc;
        // The length is stored shifted left by 3, low byte first; for n = 14 that is 0x70 and
        // 0x00.
        b[1] = (byte) (n << 3);
        b[2] = (byte) (n << 3 >> 8);
        // Fills in the header check from the first bytes; flipping byte 3 later breaks it.
        Checksum.write(b, 4);
        b[4] = 0x50;
        // Command id and sequence are little-endian: 0x56,0x10 read as 0x1056 and 3,2 read as
        // 0x0203.
        b[5] = 0x56;
        b[6] = 0x10;
        b[7] = 3;
        b[8] = 2;
        System.arraycopy(payload, 0, b, 9, payload.length);
        // Adds the trailer check over the whole packet, so any changed payload byte fails it.
        PacketCodec.appendChecksum(b, n);
        return b;
    }

    private SocketPacketEntity parse(byte[] b, int len) {
        // Math.max zero-pads the copy when len is past the array, so a longer buffer can be passed
        // with trailing zeros.
        return parser.parse(Arrays.copyOf(b, Math.max(len, b.length)), len);
    }

    @Test
    public void wellFramedPacketIsReadAndBadOnesAreDropped() {
        byte[] good = reply((byte) 0, (byte) 30, (byte) 0);
        SocketPacketEntity packet = parse(good, good.length);
        assertEquals(0x1056, packet.cmdId);
        assertEquals(0x0203, packet.seqNum);
        // A type byte of 0x50 is reported as pacType 0x10.
        assertEquals(0x10, packet.pacType);
        assertArrayEquals(new byte[]{0, 30, 0}, packet.data);
        // bytes past the length field are ignored
        assertArrayEquals(new byte[]{0, 30, 0}, parse(good, good.length + 4).data);
        // An empty payload still parses, with null data rather than an empty array.
        assertEquals(0x1056, parse(reply(), 11).cmdId);
        assertNull(parse(reply(), 11).data);

        byte[] badHeader = good.clone();
        badHeader[3] ^= 1;
        assertNull(parse(badHeader, good.length));
        byte[] badTrailer = good.clone();
        badTrailer[good.length - 1] ^= 1;
        assertNull(parse(badTrailer, good.length));
        byte[] badPayload = good.clone();
        // Byte 10 is the payload's second byte, the 30; only the trailer check can catch it.
        badPayload[10] ^= 1;
        assertNull(parse(badPayload, good.length));
        byte[] badStart = good.clone();
        badStart[0] = 0x55;
        assertNull(parse(badStart, good.length));
        // shorter than its length field, and shorter than any packet
        assertNull(parse(good, good.length - 1));
        // 9 bytes is less than the 11 any packet needs.
        assertNull(parse(good, 9));
    }
}
