/*
 * Stand-in for the drone, a device which can't be had here: a UDP peer on 127.0.0.1 that speaks the
 * framing the app builds and parses (0xCC, length << 3, the app's Checksum header check, type,
 * command id, seq, payload, the app's PacketCodec trailer). It answers each command with the reply
 * its handler expects (status byte first) and never answers the app's own replies (type 0x50),
 * stick frames, its 0x74 ack or its file packets. It pushes telemetry 0x56 ten times a second and
 * Wi-Fi 0x1a once a second from a simulated state that take-off, land, palm land, throw-and-go,
 * flip, bounce mode and the sticks change; on a photo command it draws a JPEG and pushes it (98,
 * then 1 KiB chunks 99, eight to a piece), resending the pieces the app has not acked; it takes a
 * firmware upload (0x70, 0x71, 0x72, 0x62, 0x63 blocks) into a file, asks again (101) for a missing
 * block, then pushes 100 and 0x74. Given a VideoStreamer (streamVideo), it streams live video to the
 * port each conn_req names, switches its size on the camera mode command 0x31 and sends an I-frame
 * on 0x25.
 * Run: java -cp target/classes standin.DroneStandIn [PORT [FIRMWARE_FILE]] (port 8889 by default, with video),
 * with the app started with -Dtello.drone.host=127.0.0.1 (and -Dtello.drone.port=PORT).
 * Tests: start(port, firmwareFile) (port 0 picks a free one, see getPort()), received(cmdId),
 * getSticks(), getLastPhoto(), push(cmdId, payload), streamVideo(new VideoStreamer()), stop(); the
 * system property standin.status.CMD (decimal command id) makes its replies to CMD carry that status.
 */
package standin;

import com.selnoza.tello.gcs.core.Checksum;
import com.selnoza.tello.gcs.core.PacketCodec;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;

public class DroneStandIn {

    /** One framed packet the app sent. */
    public static class Packet {
        public final int type, cmdId, seq;
        public final byte[] payload;

        Packet(int type, int cmdId, int seq, byte[] payload) {
            this.type = type;
            this.cmdId = cmdId;
            this.seq = seq;
            this.payload = payload;
        }
    }

    private static final int REPLY = 0x50, PUSH = 0x88, CHUNK = 1024, PIECE = 8;

    private final DatagramSocket socket;
    private final File firmwareFile;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "drone-standin-timer");
        t.setDaemon(true);
        return t;
    });
    private final List<Packet> received = Collections.synchronizedList(new ArrayList<Packet>());
    private final Map<Integer, Integer> lastSeq = new HashMap<>();
    private volatile boolean running = true;
    private volatile SocketAddress app;
    private volatile InetAddress connAddress;
    private volatile int videoPort = -1;
    private volatile VideoStreamer video;
    private volatile int[] sticks;
    private int pushSeq;
    private int ticks;

    // simulated drone
    private boolean motorsOn, inSky, landing;
    private int height, targetHeight, flyTicks, battery = 100, flyMode = 6, flipTicks, northSpeed, eastSpeed;
    private int heightLimit = 30, lowBattery = 30, bitrate, light, imuPolls = -1;
    private float attitudeAngle = 25f;
    private String ssid = "TELLO-STANDIN", password = "", country = "US";

    // photo transfer
    private int fileId;
    private volatile byte[] lastPhoto;
    private volatile boolean[] pieceAcked;
    private volatile boolean photoDone;

    // firmware upload
    private byte[] firmware, firmwareMd5;
    private boolean[] blocks;
    private int uploadId, firmwareSize;
    private long lastBlockTime;

    private DroneStandIn(int port, File firmwareFile) throws IOException {
        this.firmwareFile = firmwareFile;
        socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", port));
        Thread receiver = new Thread(this::receive, "drone-standin");
        receiver.setDaemon(true);
        receiver.start();
        timer.scheduleAtFixedRate(this::tick, 100, 100, TimeUnit.MILLISECONDS);
    }

    public static DroneStandIn start(int port, File firmwareFile) throws IOException {
        return new DroneStandIn(port, firmwareFile);
    }

    public static void main(String[] args) throws Exception {
        DroneStandIn drone = start(args.length > 0 ? Integer.parseInt(args[0]) : 8889,
                new File(args.length > 1 ? args[1] : "firmware-received.bin"));
        drone.streamVideo(new VideoStreamer());
        System.out.println("stand-in drone on 127.0.0.1:" + drone.getPort());
        Thread.currentThread().join();
    }

    public void stop() {
        running = false;
        if (video != null) {
            video.stop();
        }
        timer.shutdownNow();
        socket.close();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public InetAddress getAppAddress() {
        return connAddress;
    }

    public int getVideoPort() {
        return videoPort;
    }

    /** Streams live video to the port each conn_req names, from now on. */
    public void streamVideo(VideoStreamer video) {
        this.video = video;
    }

    /** The packets received with this command id, oldest first (stick frames are not kept). */
    public List<Packet> received(int cmdId) {
        List<Packet> list = new ArrayList<>();
        synchronized (received) {
            for (Packet p : received) {
                if (p.cmdId == cmdId) {
                    list.add(p);
                }
            }
        }
        return list;
    }

    /** The last stick frame: leftRight, forwardBack, upDown, rotation (1024 centre) and speed; null before one came. */
    public int[] getSticks() {
        return sticks;
    }

    /** The JPEG of the last photo pushed. */
    public byte[] getLastPhoto() {
        return lastPhoto;
    }

    /** Pushes a packet of the drone's own (type bit 0x10 clear) to the app. */
    public synchronized void push(int cmdId, byte[] payload) {
        send(PUSH, cmdId, pushSeq++, payload);
    }

    private void send(int type, int cmdId, int seq, byte[] payload) {
        int n = 11 + payload.length;
        byte[] b = new byte[n];
        b[0] = (byte) 0xcc;
        b[1] = (byte) (n << 3);
        b[2] = (byte) (n << 3 >> 8);
        Checksum.write(b, 4);
        b[4] = (byte) type;
        b[5] = (byte) cmdId;
        b[6] = (byte) (cmdId >> 8);
        b[7] = (byte) seq;
        b[8] = (byte) (seq >> 8);
        System.arraycopy(payload, 0, b, 9, payload.length);
        PacketCodec.appendChecksum(b, n);
        try {
            if (app != null) {
                socket.send(new DatagramPacket(b, n, app));
            }
        } catch (IOException e) {
            // the app's socket is gone; the next conn_req brings it back
        }
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] text(String s, int size) {
        byte[] b = new byte[size];
        byte[] t = s.getBytes();
        System.arraycopy(t, 0, b, 0, Math.min(t.length, size));
        return b;
    }

    private static byte[] status(byte[] rest) {
        return le(1 + rest.length).put((byte) 0).put(rest).array();
    }

    private void receive() {
        byte[] buf = new byte[4096];
        while (running) {
            try {
                DatagramPacket dp = new DatagramPacket(buf, buf.length);
                socket.receive(dp);
                app = dp.getSocketAddress();
                byte[] b = Arrays.copyOf(dp.getData(), dp.getLength());
                if (new String(b, "ISO-8859-1").startsWith("conn_req:") && b.length >= 11) {
                    int port = (b[9] & 0xff) | (b[10] & 0xff) << 8;
                    connAddress = dp.getAddress();
                    videoPort = port;
                    if (video != null) {
                        video.start(connAddress, videoPort);
                    }
                    continue;
                }
                int n = b.length > 2 ? ((b[1] & 0xff) | (b[2] & 0xff) << 8) >>> 3 : 0;
                if (b.length < 11 || b[0] != (byte) 0xcc || !Checksum.verify(b, 4) || n < 11 || n > b.length
                        || !PacketCodec.verify(b, n)) {
                    continue;
                }
                Packet p = new Packet(b[4] & 0xff, (b[5] & 0xff) | (b[6] & 0xff) << 8,
                        (b[7] & 0xff) | (b[8] & 0xff) << 8, Arrays.copyOfRange(b, 9, n - 2));
                handle(p);
            } catch (Exception e) {
                if (running) {
                    e.printStackTrace();
                }
            }
        }
    }

    private synchronized void handle(Packet p) throws IOException {
        ByteBuffer in = ByteBuffer.wrap(p.payload).order(ByteOrder.LITTLE_ENDIAN);
        if (p.cmdId == 0x50 && p.type != REPLY) {
            long v = 0;
            for (int i = 5; i >= 0; i--) {
                v = v << 8 | (p.payload[i] & 0xff);
            }
            sticks = new int[]{(int) (v & 0x7ff), (int) (v >> 11 & 0x7ff), (int) (v >> 22 & 0x7ff),
                    (int) (v >> 33 & 0x7ff), (int) (v >> 44 & 0xf)};
            return;
        }
        received.add(p);
        // a retried command comes again with the same seq: answer it again, act on it once
        Integer last = lastSeq.put(p.cmdId, p.seq);
        boolean fresh = last == null || last != p.seq;
        if (p.type == REPLY) {
            if (p.cmdId == 0x63 && pieceAcked != null && p.payload.length >= 7 && in.getShort(1) == (short) fileId) {
                int piece = in.getInt(3);
                if (piece >= 0 && piece < pieceAcked.length) {
                    pieceAcked[piece] = true;
                }
                photoDone |= p.payload[0] == 1;
            }
            return;
        }
        byte[] reply = {Integer.getInteger("standin.status." + p.cmdId, 0).byteValue()};
        switch (p.cmdId) {
            case 0x54: // take-off
            case 0x5d: // throw and go
                if (fresh && !inSky) {
                    motorsOn = inSky = true;
                    landing = false;
                    targetHeight = 10;
                }
                break;
            case 0x55: // 0 lands, anything else stops a landing
                if (fresh && inSky) {
                    landing = p.payload.length > 0 && p.payload[0] == 0;
                    flyMode = landing ? 12 : 6;
                }
                break;
            case 0x5e: // palm land
                if (fresh && inSky) {
                    landing = true;
                    flyMode = 12;
                }
                break;
            case 0x5c: // flip
                if (fresh && inSky && !landing) {
                    flipTicks = 10;
                    battery = Math.max(0, battery - 1);
                }
                break;
            case 0x1053: // bounce mode on (48) or off
                flyMode = p.payload.length > 0 && p.payload[0] == 48 ? 0x30 : 6;
                break;
            case 0x31: // camera mode: 1 video, 0 photo
                if (video != null) {
                    video.setVideoMode(p.payload.length > 0 && p.payload[0] == 1);
                }
                break;
            case 0x25: // I-frame request
                if (video != null) {
                    video.requestIFrame();
                }
                break;
            case 0x30:
                if (fresh) {
                    Thread t = new Thread(this::sendPhoto, "drone-standin-photo");
                    t.setDaemon(true);
                    t.start();
                }
                break;
            case 0x11:
                reply = status(ssid.getBytes());
                break;
            case 0x12:
                ssid = new String(p.payload);
                break;
            case 0x13:
                reply = status(password.getBytes());
                break;
            case 0x14:
                password = new String(p.payload);
                break;
            case 0x15:
                reply = status(country.getBytes());
                break;
            case 0x16:
                country = new String(p.payload);
                break;
            case 0x20:
                bitrate = p.payload.length > 0 ? p.payload[0] : 0;
                break;
            case 0x28:
                reply = new byte[]{0, (byte) bitrate};
                break;
            case 0x35: // light strength, read without a status byte
                reply = new byte[]{(byte) light};
                break;
            case 0x45:
                reply = status(text("01.04.92.01", 30));
                break;
            case 0x49:
                reply = status(text("01.00.01.00", 30));
                break;
            case 0x47: {
                Calendar c = Calendar.getInstance();
                ByteBuffer date = le(29).put((byte) 0);
                for (int f : new int[]{Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY,
                        Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND}) {
                    date.putShort((short) (c.get(f) + (f == Calendar.MONTH ? 1 : 0)));
                }
                reply = date.put(text("0TQSTANDIN0001", 14)).array();
                break;
            }
            case 0x58:
                heightLimit = in.getShort();
                break;
            case 0x1055:
                lowBattery = in.getShort();
                break;
            case 0x1058:
                attitudeAngle = in.getFloat();
                break;
            case 0x1056:
                reply = le(3).put((byte) 0).putShort((short) heightLimit).array();
                break;
            case 0x1057:
                reply = le(3).put((byte) 0).putShort((short) lowBattery).array();
                break;
            case 0x1059:
                reply = le(5).put((byte) 0).putFloat(attitudeAngle).array();
                break;
            case 0x5a: // IMU calibration starts
                imuPolls = 0;
                break;
            case 0x5b: { // one more side done every fifth poll
                int sides = imuPolls < 0 ? 0 : Math.min(6, imuPolls++ / 5);
                reply = new byte[]{0, (byte) ((1 << sides) - 1), (byte) (sides < 6 ? 1 : 0), (byte) (sides * 100 / 6), 0};
                break;
            }
            case 0x72: // size and MD5 of the coming firmware
                firmwareSize = in.getInt();
                firmwareMd5 = Arrays.copyOfRange(p.payload, 4, 20);
                break;
            case 0x62: // file receive request: [2, size, id]
                firmware = new byte[in.getInt(1)];
                blocks = new boolean[(firmware.length + CHUNK - 1) / CHUNK];
                uploadId = in.getShort(5);
                lastBlockTime = System.currentTimeMillis();
                send(REPLY, p.cmdId, p.seq, reply);
                if (firmware.length == 0) {
                    finishUpload();
                }
                return;
            case 0x63: // firmware block: [id, block, len, data]
                takeBlock(in);
                return;
            case 0x50: // stick frames are never answered
            case 0x61:
            case 0x64:
            case 0x74:
                return;
            default:
                break;
        }
        send(REPLY, p.cmdId, p.seq, reply);
    }

    private void takeBlock(ByteBuffer in) throws IOException {
        if (firmware == null || in.remaining() < 8) {
            return;
        }
        int block = in.getInt(2), len = in.getShort(6) & 0xffff;
        if (block < 0 || block >= blocks.length || 8 + len > in.limit()
                || (long) block * CHUNK + len > firmware.length) {
            return;
        }
        System.arraycopy(in.array(), 8, firmware, block * CHUNK, len);
        blocks[block] = true;
        lastBlockTime = System.currentTimeMillis();
        for (boolean done : blocks) {
            if (!done) {
                return;
            }
        }
        finishUpload();
    }

    /** Writes the upload to the file, reports it whole (100) and the check of its MD5 (0x74). */
    private void finishUpload() throws IOException {
        try (FileOutputStream out = new FileOutputStream(firmwareFile)) {
            out.write(firmware);
        }
        push(100, le(6).putShort((short) uploadId).putInt(firmware.length).array());
        byte[] md5;
        try {
            md5 = MessageDigest.getInstance("MD5").digest(firmware);
        } catch (Exception e) {
            throw new IOException(e);
        }
        boolean ok = firmware.length == firmwareSize && Arrays.equals(md5, firmwareMd5);
        push(0x74, new byte[]{(byte) (ok ? 0 : 1)});
        firmware = null;
    }

    private synchronized void tick() {
        ticks++;
        if (inSky) {
            int[] s = sticks;
            flyTicks++;
            if (flyTicks % 30 == 0) {
                battery = Math.max(0, battery - 1);
            }
            if (landing) {
                targetHeight = 0;
            } else if (s != null) {
                targetHeight = Math.max(1, Math.min(heightLimit * 10, targetHeight + (s[2] - 1024) / 330));
            }
            height += Integer.signum(targetHeight - height);
            if (landing && height == 0) {
                motorsOn = inSky = landing = false;
                flyMode = 6;
            }
            northSpeed = inSky && !landing && s != null ? (s[1] - 1024) / 66 : 0;
            eastSpeed = inSky && !landing && s != null ? (s[0] - 1024) / 66 : 0;
        }
        if (flipTicks > 0) {
            flipTicks--;
        }
        if (app == null) {
            return;
        }
        ByteBuffer t = le(24);
        t.putShort((short) height).putShort((short) northSpeed).putShort((short) eastSpeed)
                .putShort((short) Math.sqrt(northSpeed * northSpeed + eastSpeed * eastSpeed))
                .putShort((short) (flyTicks / 10)).put((byte) 0).put((byte) 0).put((byte) battery)
                .putShort((short) (battery * 6)).putShort((short) (battery * 38))
                .put((byte) ((inSky ? 1 : 0) | (inSky ? 0 : 2) | (motorsOn ? 4 : 0) | (inSky && !landing ? 8 : 0)
                        | (battery <= lowBattery ? 32 : 0) | (battery <= 10 ? 64 : 0)))
                .put((byte) (flipTicks > 0 ? 11 : flyMode));
        push(0x56, t.array());
        if (ticks % 10 == 0) {
            push(0x1a, new byte[]{90, 0});
        }
        if (firmware != null && System.currentTimeMillis() - lastBlockTime > 1000) {
            for (int i = 0; i < blocks.length; i++) {
                if (!blocks[i]) {
                    push(101, le(6).putShort((short) uploadId).putInt(i).array());
                    lastBlockTime = System.currentTimeMillis();
                    break;
                }
            }
        }
    }

    /** Pushes a freshly drawn JPEG: 98 announces it, then 99 chunks until every piece is acked. */
    private void sendPhoto() {
        try {
            byte[] jpeg = drawJpeg();
            int chunks = (jpeg.length + CHUNK - 1) / CHUNK;
            boolean[] acked = new boolean[(chunks + PIECE - 1) / PIECE];
            synchronized (this) {
                fileId++;
                lastPhoto = jpeg;
                pieceAcked = acked;
                photoDone = false;
            }
            push(98, le(7).put((byte) 1).putInt(jpeg.length).putShort((short) fileId).array());
            long end = System.currentTimeMillis() + 30000;
            while (running && !photoDone && System.currentTimeMillis() < end) {
                boolean all = true;
                for (int piece = 0; piece < acked.length; piece++) {
                    if (acked[piece]) {
                        continue;
                    }
                    all = false;
                    for (int c = piece * PIECE; c < Math.min(chunks, (piece + 1) * PIECE); c++) {
                        int len = Math.min(CHUNK, jpeg.length - c * CHUNK);
                        push(99, le(12 + len).putShort((short) fileId).putInt(piece).putInt(c).putShort((short) len)
                                .put(jpeg, c * CHUNK, len).array());
                        Thread.sleep(2);
                    }
                }
                if (all) {
                    break;
                }
                Thread.sleep(300);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private byte[] drawJpeg() throws IOException {
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Random random = new Random();
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 320; x++) {
                image.setRGB(x, y, (x * 255 / 320) << 16 | (y * 255 / 240) << 8 | random.nextInt(256));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
