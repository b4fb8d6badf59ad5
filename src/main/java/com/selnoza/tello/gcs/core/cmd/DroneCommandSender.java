/*
 * Builds the binary command packets the ground station sends to the aircraft and passes each one
 * to the CommandSender singleton. Apart from the plain-text connection request, each packet has
 * the same layout: 0xcc, a 16-bit field holding the total packet length shifted left by three, a
 * header check byte at index 3, a type byte, a 16-bit command id, a 16-bit sequence number from
 * the shared SequenceCounter, an optional payload, and two trailing bytes filled by
 * PacketCodec.appendChecksum. Most commands are built fresh on each call, tagged with their
 * sequence number and sent through sendWithRetry, while some acknowledgements, queries and
 * file-transfer packets go through plain send. The joystick packet instead reuses one 22-byte
 * buffer prepared by initHeader, and the heartbeat packet is built once in the constructor and
 * resent unchanged.
 */
package com.selnoza.tello.gcs.core.cmd;

import android.util.Log;

import com.selnoza.tello.common.config.global.ScreenConfig;
import com.selnoza.tello.common.utils.ByteUtils;
import com.selnoza.tello.common.utils.ByteUtils2;
import com.selnoza.tello.common.utils.LogUtils;
import com.selnoza.tello.gcs.core.PacketCodec;
import com.selnoza.tello.gcs.core.Checksum;
import com.selnoza.tello.gcs.core.sender.CommandSender;

import java.util.Calendar;

/**
 * 飞机控制命令类
 */

public class DroneCommandSender {
    /**
     * Joystick packet reused by every sendStickData call: initHeader fixes bytes 0-8 once, each
     * call rewrites bytes 9-19, and appendChecksum fills bytes 20-21.
     */
    private byte[] headerBuffer = new byte[22];
    /**
     * Writer wrapper that sendStickData points at headerBuffer through setBuffer just before each
     * send.
     */
    private ByteWriter telemetryPacket = new ByteWriter(22);
    /**
     * One counter shared by every method that calls nextSequence, including those that use plain
     * send, so sequence numbers advance across all command types rather than per command.
     */
    private SequenceCounter sequence = new SequenceCounter((short) 0);
    /**
     * Built once in the constructor, so each sendStartHeartbeat sends identical bytes, sequence
     * number included.
     */
    private ByteWriter heartbeatPacket;
    /**
     * Replaced by sendConnRequest on every sendHeartbeat call, so this initial empty writer is
     * never the one that gets sent.
     */
    private ByteWriter connPacket = new ByteWriter(11);

    /**
     * The joystick header must be prepared here, because sendStickData only fills bytes 9 onward
     * and relies on bytes 0-8 being in place.
     */
    public DroneCommandSender() {
        initHeader();

        heartbeatPacket = new ByteWriter(11);
        // The heartbeat takes its sequence number before any command is sent, so later commands
        // start one step after it.
        short seqNum = sequence.nextSequence();
        heartbeatPacket.putByte(0xcc);
        // 0x58 is 88 = 11 << 3, the length field for this 11-byte buffer; the same rule gives 0x60
        // for 12-byte packets and 0x68 for 13-byte ones.
        heartbeatPacket.putShort((short) 0x58);
        // The header check byte is computed only after bytes 0-2 are written, so it sees the final
        // start byte and length field.
        heartbeatPacket.putByte(Checksum.compute(heartbeatPacket.getBuffer(), 4));
        heartbeatPacket.putByte(0x60);
        heartbeatPacket.putShort((short) 0x25);
        heartbeatPacket.putShort(seqNum);
        // Nine bytes have been written to the 11-byte buffer, and appendChecksum fills the last
        // two over the full length.
        PacketCodec.appendChecksum(heartbeatPacket.getBuffer(), 11);
    }

    /**
     * "conn_req:" is nine ASCII bytes and the port adds two, which exactly fills the 11-byte
     * writer; the port is read fresh on each call, so a changed ScreenConfig.serverPort is picked
     * up.
     */
    private void sendConnRequest() {
        connPacket = new ByteWriter(11);
        connPacket.putBytes("conn_req:".getBytes());
        // Low byte first, then high byte: port 8000 (0x1F40) is sent as 0x40 then 0x1F. The & 0xff
        // turns the signed byte cast back into the range 0-255.
        connPacket.putByte((byte) (ScreenConfig.serverPort) & 0xff);
        connPacket.putByte((byte) (ScreenConfig.serverPort >>> 8) & 0xff);
        LogUtils.debug("RTP_Flow 设置心跳端口 ", ScreenConfig.serverPort + "");
    }

    /**
     * Writes the fixed part of the 22-byte joystick packet; bytes 9-21 are left for sendStickData.
     */
    private void initHeader() {
        headerBuffer[0] = (byte) 0xcc;
        // 176 = 22 << 3, the length field for the 22-byte buffer, written low byte then high byte.
        headerBuffer[1] = (byte) (176);
        headerBuffer[2] = (byte) (0);
        // Fills the header check byte after bytes 0-2 are set, mirroring the Checksum.compute step
        // used by the other packets.
        Checksum.write(headerBuffer, 4);
        headerBuffer[4] = (byte) 0x60;
        // Command id 0x0050 in bytes 5-6. The sequence bytes 7-8 are set to zero here and
        // sendStickData never writes them, so joystick packets do not draw from the counter.
        headerBuffer[5] = (byte) 0x50;
        headerBuffer[6] = (byte) 0x00;
        headerBuffer[7] = (byte) 0x00;
        headerBuffer[8] = (byte) 0x00;

    }

    /**
     * Despite the heartbeat name, this sends the conn_req packet rebuilt from the current port,
     * through plain send with no retry.
     */
    public void sendHeartbeat() {
        sendConnRequest();
        CommandSender.getInstance().send(connPacket);
        LogUtils.debug("RTP_Flow 发送*心跳*指令 ", "start = " + ByteUtils.toHexString(connPacket.getBuffer()));

    }

    // joystick command
    public void sendStickData(int lx, int ly, long rx, long ry, long px) {

        // 11 bits per axis packed into one long
        long packData = (lx & 0x7FF) | ((ly & 0x7FF) << 11) | ((rx & 0x7FF) << 22) | ((ry & 0x7FF) << 33) | (px << 44);
        // Each of lx, ly, rx and ry keeps its low 11 bits at bit offsets 0, 11, 22 and 33, px
        // starts at bit 44, and only bits 0-47 are copied out, so only px's low four bits survive.
        // For example, lx = ly = 1024 with the rest zero gives 0x200400, sent as 00 04 20 00 00 00
        // in bytes 9-14.
        headerBuffer[9] = (byte) ((packData) & 0xFF);
        headerBuffer[10] = (byte) ((packData >>> 8) & 0xFF);
        headerBuffer[11] = (byte) ((packData >>> 16) & 0xFF);
        headerBuffer[12] = (byte) ((packData >>> 24) & 0xFF);
        headerBuffer[13] = (byte) ((packData >>> 32) & 0xFF);
        headerBuffer[14] = (byte) ((packData >>> 40) & 0xFF);

        // Each joystick packet carries the local wall-clock time of sending. Hour (0-23), minute
        // and second (0-59) each fit one byte, and milliseconds (0-999) need a short.
        Calendar cal = Calendar.getInstance();
        byte hour = (byte) cal.get(Calendar.HOUR_OF_DAY);
        byte minute = (byte) cal.get(Calendar.MINUTE);
        byte second = (byte) cal.get(Calendar.SECOND);
        short millsecond = (short) cal.get(Calendar.MILLISECOND);

        headerBuffer[15] = hour;
        headerBuffer[16] = minute;
        headerBuffer[17] = second;

        // Bytes 18-19 take the two elements of ByteUtils2.shortToBytes in array order, so the byte
        // order on the wire is whatever that helper produces.
        headerBuffer[18] = ByteUtils2.shortToBytes(millsecond)[0];
        headerBuffer[19] = ByteUtils2.shortToBytes(millsecond)[1];
        // Must run after all field writes, because it covers the full 22 bytes and fills the last
        // two; the sequence bytes stay zero on every call.
        PacketCodec.appendChecksum(headerBuffer, headerBuffer.length);

        // The writer shares headerBuffer rather than copying it, so a later sendStickData call
        // rewrites the same array the sender was handed.
        telemetryPacket.setBuffer(headerBuffer);
        CommandSender.getInstance().send(telemetryPacket);

    }

    /**
     * 降落指令
     */
    public void land(byte drop) {

        // Takes a new sequence number for a 12-byte packet: type 0x68, command 0x55, and the drop
        // byte as the single payload byte at index 9.
        short seqNum = sequence.nextSequence();

        ByteWriter data = new ByteWriter(12);
        data.putByte(0xcc);
        data.putShort((short) 0x60);
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x68);
        data.putShort((short) 0x55);
        data.putShort(seqNum);
        data.putByte(drop);
        // checksum
        PacketCodec.appendChecksum(data.getBuffer(), 12);
        // The sequence number is recorded on the writer before sendWithRetry; the methods that use
        // plain send skip this step.
        data.setSeqNum(seqNum);
        CommandSender.getInstance().sendWithRetry(data, true);
        LogUtils.debug("djiTest", "降落 ");


    }

    /**
     * 起飞指令
     */
    public void takeOff() {
        // Takes a new sequence number for an 11-byte, payload-free packet with type 0x68 and
        // command 0x54.
        short seqNum = sequence.nextSequence();
        ByteWriter data = new ByteWriter(11);
        data.putByte(0xcc);
        data.putShort((short) 0x58);
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x68);
        data.putShort((short) 0x54);
        data.putShort(seqNum);
        PacketCodec.appendChecksum(data.getBuffer(), 11);
        data.setSeqNum(seqNum);
        CommandSender.getInstance().sendWithRetry(data, true);

        LogUtils.debug("djiTest", "起飞 ");
    }

    /**
     * 拍照指令
     */
    public void takePhoto() {
        // Takes a new sequence number for an 11-byte, payload-free packet with command 0x30. The
        // log line below prints the sequence number so the send can be matched to it in the logs.
        short seqNum = sequence.nextSequence();

        ByteWriter data = new ByteWriter(11);
        data.putByte(0xcc);
        data.putShort((short) 0x58);
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x68);
        data.putShort((short) 0x30);
        data.putShort(seqNum);
        LogUtils.info("拍照 C-M-D order " + seqNum);
        PacketCodec.appendChecksum(data.getBuffer(), 11);
        data.setSeqNum(seqNum);
        CommandSender.getInstance().sendWithRetry(data, true);
    }

    /**
     * 切换拍照和录像
     */
    public void switchPhotoVideo(byte cameraMode) {
        // Takes a new sequence number for a 12-byte packet with command 0x31 and cameraMode as the
        // one payload byte.
        short seqNum = sequence.nextSequence();

        ByteWriter data = new ByteWriter(12);
        data.putByte(0xcc);
        data.putShort((short) 0x60);
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x68);
        data.putShort((short) 0x31);
        data.putShort(seqNum);
        data.putByte(cameraMode);
        PacketCodec.appendChecksum(data.getBuffer(), 12);
        data.setSeqNum(seqNum);
        CommandSender.getInstance().sendWithRetry(data, true);
        LogUtils.debug("djiTest", "切换拍照和录像 " + cameraMode);
    }

    /**
     * 摄像机录制指令
     */
    public void startRecording(int cameraStart) {

        // Takes a new sequence number for command 0x32. The int argument goes to putByte, and the
        // packet reserves only one payload byte for it.
        short seqNum = sequence.nextSequence();

        ByteWriter data = new ByteWriter(12);
        data.putByte(0xcc);
        data.putShort((short) 0x60);
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x68);
        data.putShort((short) 0x32);
        data.putShort(seqNum);
        data.putByte(cameraStart);
        PacketCodec.appendChecksum(data.getBuffer(), 12);
        data.setSeqNum(seqNum);
        CommandSender.getInstance().sendWithRetry(data, true);
        LogUtils.debug("djiTest", "开始录像 ");
    }

    /**
     * Same 12-byte single-byte layout as startRecording, under command id 0x37.
     */
    public void setMode55(int cameraStart) {

        short seqNum = sequence.nextSequence();

        ByteWriter data = new ByteWriter(12);
        data.putByte(0xcc);
        data.putShort((short) 0x60);
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x68);
        data.putShort((short) 0x37);
        data.putShort(seqNum);
        data.putByte(cameraStart);
        PacketCodec.appendChecksum(data.getBuffer(), 12);
        data.setSeqNum(seqNum);
        CommandSender.getInstance().sendWithRetry(data, true);
    }

    /**
     * 小黄人表情
     */
    public void sendDebugCmd(int val) {
        // Takes a new sequence number for command 0x1053 with val as the one payload byte; the
        // finished packet, trailing check bytes included, is logged in hex.
        short seqNum = sequence.nextSequence();

        ByteWriter data = new ByteWriter(12);
        data.putByte(0xcc);
        data.putShort((short) 0x60);
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x68);
        data.putShort((short) 0x1053);
        data.putShort(seqNum);
        data.putByte(val);

        PacketCodec.appendChecksum(data.getBuffer(), 12);
        data.setSeqNum(seqNum);
        CommandSender.getInstance().sendWithRetry(data, true);
        LogUtils.debug("SEND-小黄人 ", ByteUtils2.bytesToHex(data.getBuffer()));
    }

    /**
     * 低2位为motShake，其后3位为pitch
     */
    public void sendFlagBits(int motShake, int pitch) {
        // Packs two small fields into one payload byte for command 0x80.
        short seqNum = sequence.nextSequence();

        ByteWriter data = new ByteWriter(12);
        data.putByte(0xcc);
        data.putShort((short) 0x60);
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x68);
        int cmdId = 0x80;
        data.putShort((short) cmdId);
        data.putShort(seqNum);
        // Out-of-range inputs are masked rather than rejected: motShake = 5 becomes 1, pitch = 3
        // becomes 12 after the shift, and the byte sent is 13 (0x0D). The shift binds tighter than
        // the |.
        motShake = motShake & 0x03;
        pitch = pitch & 0x07;
        data.putByte((byte) (motShake | pitch << 2));
        PacketCodec.appendChecksum(data.getBuffer(), 12);
        data.setSeqNum(seqNum);
        LogUtils.debug("TAGE", "发送数据：" + data.toString());
        CommandSender.getInstance().sendWithRetry(data, true);
        LogUtils.debug("TAGE", "开始录像 " + ByteUtils.toHexString(data.getBuffer()));
    }

    /**
     * 请求状态
     */
    public void requestStatus() {

        // Type 0x50, command 0x0081, and a zero payload byte. It goes through plain send without
        // setSeqNum, although a sequence number is still consumed.
        ByteWriter data = new ByteWriter(12);
        data.putByte(0xcc);
        data.putShort((short) 0x60);
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x50);
        data.putShort((short) 0x0081);
        data.putShort(sequence.nextSequence());
        data.putByte(0x00);
        PacketCodec.appendChecksum(data.getBuffer(), 12);
        CommandSender.getInstance().send(data);

    }

    /**
     * 设置配置
     */
    public void setConfig(byte bitRate) {

        // Type 0x48, command 0x0034, with bitRate as the single payload byte, sent with retry.
        short seqNum = sequence.nextSequence();

        ByteWriter data = new ByteWriter(12);
        data.putByte(0xcc);
        data.putShort((short) 0x60);
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x48);
        data.putShort((short) 0x0034);
        data.putShort(seqNum);
        data.putByte(bitRate);
        PacketCodec.appendChecksum(data.getBuffer(), 12);
        data.setSeqNum(seqNum);
        CommandSender.getInstance().sendWithRetry(data, true);
    }

    /**
     * 设置电子防抖
     */
    public void setEis(byte eisValue) {
        LogUtils.warn("EIS设置 ", eisValue + eisValue == 0 ? " 关闭" : " 使能");
        // Takes a new sequence number for type 0x68, command 0x0024, with eisValue as the one
        // payload byte.
        short seqNum = sequence.nextSequence();

        ByteWriter data = new ByteWriter(12);
        data.putByte(0xcc);
        data.putShort((short) 0x60);
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x68);
        data.putShort((short) 0x0024);
        data.putShort(seqNum);
        data.putByte(eisValue);
        PacketCodec.appendChecksum(data.getBuffer(), 12);
        data.setSeqNum(seqNum);
        CommandSender.getInstance().sendWithRetry(data, true);
    }

    /**
     * Takes a new sequence number for a 12-byte single-byte setter under command 0x1054.
     */
    public void setParamByte104(byte sta_ap) {
        short seqNum = sequence.nextSequence();

        ByteWriter data = new ByteWriter(12);
        data.putByte(0xcc);
        data.putShort((short) 0x60);
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x68);
        data.putShort((short) 0x1054);
        data.putShort(seqNum);
        data.putByte(sta_ap);
        PacketCodec.appendChecksum(data.getBuffer(), 12);
        data.setSeqNum(seqNum);
        CommandSender.getInstance().sendWithRetry(data, true);
    }

    /**
     * @brief 获取Wi-Fi SSID
     */
    public void getSsid() {
        // Payload-free query with type 0x48 and command 0x0011, sent with retry.
        short seqNum = sequence.nextSequence();

        ByteWriter data = new ByteWriter(11);
        data.putByte(0xcc);
        data.putShort((short) 0x58);
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x48);
        data.putShort((short) 0x0011);
        data.putShort(seqNum);
        PacketCodec.appendChecksum(data.getBuffer(), 11);
        data.setSeqNum(seqNum);
        CommandSender.getInstance().sendWithRetry(data, true);
        LogUtils.debug("djiTest", "获取SSID");
    }

    /**
     * @param s ssid名称
     * @des 设置Wi-Fi SSID
     */
    public void setSsid(String s) {
        // The length counts encoded bytes, not characters, so multi-byte characters lengthen the
        // packet. The length field is (11 + length) << 3: "abc" gives 14 << 3 = 112. It fits 16
        // bits only while the total packet stays at or below 8191 bytes.
        byte[] ssid = s.getBytes();
        int length = ssid.length;

        short seqNum = sequence.nextSequence();

        ByteWriter data = new ByteWriter(11 + length);
        data.putByte(0xcc);
        // Unlike the fixed packets, the length field is computed from the string, so the header
        // check byte after it depends on the string length.
        data.putShort((short) ((11 + length) << 3));
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x68);
        data.putShort((short) 0x0012);
        data.putShort(seqNum);
        data.putBytes(ssid);
        PacketCodec.appendChecksum(data.getBuffer(), 11 + length);
        data.setSeqNum(seqNum);
        CommandSender.getInstance().sendWithRetry(data, true);
        LogUtils.debug("djiTest", "设置SSID: " + s + "  SSID长度：" + ssid.length);
    }

    // 设置wifi密码
    public void setWifiPassword(String wifiPassword) {
        // Same variable-length layout as setSsid, under command 0x0014; the raw encoded bytes
        // follow the sequence number with no length prefix.
        byte[] password = wifiPassword.getBytes();
        int length = password.length;

        short seqNum = sequence.nextSequence();

        ByteWriter data = new ByteWriter(11 + length);
        data.putByte(0xcc);
        data.putShort((short) ((11 + length) << 3));
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x68);
        data.putShort((short) 0x0014);
        data.putShort(seqNum);
        data.putBytes(password);
        PacketCodec.appendChecksum(data.getBuffer(), 11 + length);
        data.setSeqNum(seqNum);
        CommandSender.getInstance().sendWithRetry(data, true);
    }

    /**
     * Payload-free query with type 0x48 and command 0x0015.
     */
    public void requestWifiPassword() {
        short seqNum = sequence.nextSequence();

        ByteWriter data = new ByteWriter(11);
        data.putByte(0xcc);
        data.putShort((short) 0x58);
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x48);
        data.putShort((short) 0x0015);
        data.putShort(seqNum);
        PacketCodec.appendChecksum(data.getBuffer(), 11);
        data.setSeqNum(seqNum);
        CommandSender.getInstance().sendWithRetry(data, true);
    }

    /**
     * Same variable-length layout as setSsid, under command 0x0016.
     */
    public void setWifiKey(String wifiKey) {
        byte[] key = wifiKey.getBytes();
        int length = key.length;

        short seqNum = sequence.nextSequence();
        ByteWriter data = new ByteWriter(11 + length);
        data.putByte(0xcc);
        data.putShort((short) ((11 + length) << 3));
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x68);
        data.putShort((short) 0x0016);
        data.putShort(seqNum);
        data.putBytes(key);
        PacketCodec.appendChecksum(data.getBuffer(), 11 + length);
        data.setSeqNum(seqNum);
        CommandSender.getInstance().sendWithRetry(data, true);
    }

    /**
     * Payload-free query with type 0x48 and command 0x0019, sent with retry.
     */
    public void requestWifiStatus() {

        short seqNum = sequence.nextSequence();

        ByteWriter data = new ByteWriter(11);
        data.putByte(0xcc);
        data.putShort((short) 0x58);
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x48);
        data.putShort((short) 0x0019);
        data.putShort(seqNum);
        PacketCodec.appendChecksum(data.getBuffer(), 11);
        data.setSeqNum(seqNum);
        CommandSender.getInstance().sendWithRetry(data, true);
    }

    /**
     * Sends the packet built in the constructor through plain send; it does not touch connPacket
     * or the sequence counter.
     */
    public void sendStartHeartbeat() {
        CommandSender.getInstance().send(heartbeatPacket);
    }

    /**
     * Writes every field byte by byte, low byte first: 0x60, 0x00 is the 12-byte length field and
     * 0x61, 0x00 is command 0x0061 under type 0x70.
     */
    public void requestFileSend() {
        ByteWriter data = new ByteWriter(12);

        data.putByte(0xcc);
        data.putByte(0x60);
        data.putByte(0x00);
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x70);
        data.putByte(0x61);
        data.putByte(0x00);
        short seqNum = sequence.nextSequence();
        // The short is sign-extended to int before shifting, but the & 0xFF still isolates each
        // byte. For seqNum = (short) 0x8001, this writes 0x01 and then 0x80.
        data.putByte(seqNum & 0xFF);
        data.putByte((seqNum >>> 8) & 0xFF);
        data.putByte(0x00);
        PacketCodec.appendChecksum(data.getBuffer(), 12);
        CommandSender.getInstance().send(data);
        LogUtils.info("responseFileSend  " + ByteUtils.toHexString(data.getBuffer()));
    }

    //	响应文件接收
    public void requestFileReceiveResponse() {
        // Same byte-by-byte 12-byte form as requestFileSend, with type 0x50, command 0x62 and a
        // zero payload byte, sent without retry.
        ByteWriter data = new ByteWriter(12);

        data.putByte(0xcc);
        data.putByte(0x60);
        data.putByte(0x00);
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x50);
        data.putByte(0x62);
        data.putByte(0x00);
        short seqNum = sequence.nextSequence();
        data.putByte(seqNum & 0xFF);
        data.putByte((seqNum >>> 8) & 0xFF);
        data.putByte(0x00);
        PacketCodec.appendChecksum(data.getBuffer(), 12);
        CommandSender.getInstance().send(data);
        LogUtils.info("响应文件接收C-M-D " + ByteUtils2.bytesToHex(data.getBuffer()));

    }

    /**
     * 0x88 = 136 = 17 << 3. After the nine header bytes come a 16-bit type and a 32-bit sigType
     * (15 bytes), then the two trailing check bytes.
     */
    public void sendFileChunk(int type, int sigType) {
        ByteWriter data = new ByteWriter(17);

        data.putByte(0xcc);
        data.putByte(0x88);
        data.putByte(0x00);
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x48);
        data.putByte(0x64);
        data.putByte(0x00);
        short seqNum = sequence.nextSequence();
        data.putByte(seqNum & 0xFF);
        data.putByte((seqNum >>> 8) & 0xFF);
        data.putShort((short) type);
        data.putInt(sigType);
        PacketCodec.appendChecksum(data.getBuffer(), 17);
        CommandSender.getInstance().send(data);
    }

    /**
     * 开始升级
     */
    public void startFirmwareUpgrade() {
        // Payload-free packet with type 0x48 and command 0x0070, sent with retry.
        short seqNum = sequence.nextSequence();

        ByteWriter data = new ByteWriter(11);
        data.putByte(0xcc);
        data.putShort((short) 0x58);
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x48);
        data.putShort((short) 0x0070);
        // Logged before the sequence number is written, so the logged value is the one about to go
        // into bytes 7-8.
        LogUtils.warn(" ZOHandleFirmwareUpgrade ", " order " + seqNum);
        data.putShort(seqNum);

        PacketCodec.appendChecksum(data.getBuffer(), 11);
        data.setSeqNum(seqNum);
        CommandSender.getInstance().sendWithRetry(data, true);
    }

    // 请求升级状态
    public void requestUpgradeStatus() {
        // Type 0x48, command 0x71, with no payload; it goes through plain send without setSeqNum.
        short seqNum = sequence.nextSequence();

        ByteWriter data = new ByteWriter(11);
        data.putByte(0xcc);
        data.putShort((short) 0x58);
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x48);
        data.putShort((short) 0x71);
        data.putShort(seqNum);
        PacketCodec.appendChecksum(data.getBuffer(), 11);
        CommandSender.getInstance().send(data);
    }

    /**
     * @des 发送升级包
     */
    public void sendFirmwareChunk(int size, byte[] bytes) {
        // Packet size is 11 + 4 + chunk length, with the 4 bytes holding the size argument ahead
        // of the chunk. A 1024-byte chunk gives 1039 << 3 = 8312 as the length field. Chunks
        // longer than 8176 bytes push the shifted value past 16 bits.
        int length = bytes.length;
        ByteWriter data = new ByteWriter(11 + 4 + length);
        data.putByte(0xcc);
        data.putShort((short) ((11 + 4 + length) << 3));
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x48);
        data.putShort((short) 0x72);

        short seqNum = sequence.nextSequence();
        data.putShort(seqNum);
        // The byte order of size on the wire is set by ByteUtils2.intToBytes, not by ByteWriter.
        byte[] sizeBytes = ByteUtils2.intToBytes(size);
        data.putBytes(sizeBytes);
        data.putBytes(bytes);

        PacketCodec.appendChecksum(data.getBuffer(), 11 + 4 + length);
        data.setSeqNum(seqNum);
        CommandSender.getInstance().sendWithRetry(data, true);
    }

    // 获取升级包信息
    public void requestUpgradeInfo() {
        // Header with type 0x60 and command 0x74 in an 11-byte buffer, sent with retry.
        short seqNum = sequence.nextSequence();

        ByteWriter data = new ByteWriter(11);
        data.putByte(0xcc);
        data.putShort((short) 0x58);
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x60);
        data.putShort((short) 0x74);
        data.putShort(seqNum);
        data.putByte(0x00);
        PacketCodec.appendChecksum(data.getBuffer(), 11);
        data.setSeqNum(seqNum);
        CommandSender.getInstance().sendWithRetry(data, true);
    }

    // 获取配置参数B
    public void requestSettingsB() {
        // Payload-free query with type 0x48 and command 0x0075.
        short seqNum = sequence.nextSequence();
        ByteWriter data = new ByteWriter(11);
        data.putByte(0xcc);
        data.putShort((short) 0x58);
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x48);
        data.putShort((short) 0x0075);
        data.putShort(seqNum);
        PacketCodec.appendChecksum(data.getBuffer(), 11);
        data.setSeqNum(seqNum);
        CommandSender.getInstance().sendWithRetry(data, true);
    }

    /**
     * Same byte-by-byte 12-byte form as requestFileSend, with type 0x70, command 0x51 and the
     * result byte as payload, sent without retry.
     */
    public void sendUpgradeAck(byte res) {

        ByteWriter data = new ByteWriter(12);

        data.putByte(0xcc);
        data.putByte(0x60);
        data.putByte(0x00);
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x70);
        data.putByte(0x51);
        data.putByte(0x00);
        short seqNum = sequence.nextSequence();
        data.putByte(seqNum & 0xFF);
        data.putByte((seqNum >>> 8) & 0xFF);
        data.putByte(res);
        PacketCodec.appendChecksum(data.getBuffer(), 12);
        CommandSender.getInstance().send(data);
    }

    /**
     * Type 0x70, command 0x5c, with flag as the one payload byte. Unlike the other type 0x70
     * packets, it is tagged and sent with retry.
     */
    public void setFlip(byte flag) {

        ByteWriter data = new ByteWriter(12);
        data.putByte(0xcc);
        data.putShort((short) 0x60);
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x70);
        data.putShort((short) 0x5c);
        short seqNum = sequence.nextSequence();
        LogUtils.warn("order test 翻转指令SEND order ", seqNum + "");

        data.putShort(seqNum);
        data.putByte(flag);
        PacketCodec.appendChecksum(data.getBuffer(), 12);
        data.setSeqNum(seqNum);
        CommandSender.getInstance().sendWithRetry(data, true);
    }

    /**
     * @des 发送文件信息
     */
    public void sendFileHeader(String fileName) {
        // The length is computed once and split by hand: "a.txt" gives (11 + 5) << 3 = 128,
        // written as 0x80 then 0x00. The name bytes follow the sequence number with no length
        // prefix.
        byte[] bytes = fileName.getBytes();
        ByteWriter data = new ByteWriter(11 + bytes.length);
        int append = (11 + bytes.length) << 3;
        data.putByte(0xcc);
        data.putByte(append & 0xff);
        data.putByte((append >>> 8) & 0xff);
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        int cmdSet = 0x70;
        data.putByte(cmdSet);
        data.putByte(0x60);
        data.putByte(0x00);
        short seqNum = sequence.nextSequence();
        data.putByte(seqNum & 0xFF);
        data.putByte((seqNum >>> 8) & 0xFF);
        data.putBytes(bytes);
        PacketCodec.appendChecksum(data.getBuffer(), 11 + bytes.length);
        CommandSender.getInstance().send(data);
    }

    /**
     * @des 发送文件数据块请求
     */
    public void sendFileBlockRequest(int type, int offset) {

        // 0x90 = 144 = 18 << 3. The payload is a 0x02 marker, a 32-bit type and a 16-bit offset,
        // so offsets above 65535 lose their high bits.
        ByteWriter data = new ByteWriter(18);

        data.putByte(0xcc);
        data.putByte(0x90);
        data.putByte(0x00);
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x68);
        data.putByte(0x62);
        data.putByte(0x00);
        short seqNum = sequence.nextSequence();
        data.putByte(seqNum & 0xFF);
        data.putByte((seqNum >>> 8) & 0xFF);
        data.putByte(0x02);
        data.putInt(type);
        data.putShort((short) offset);
        PacketCodec.appendChecksum(data.getBuffer(), 18);
        CommandSender.getInstance().send(data);
    }

    // 发送文件数据块
    public void sendFileBlock(byte[] content, int type, int offset) {
        // The shift applies to the whole sum, because + binds tighter than <<. A 100-byte block
        // gives 119 << 3 = 952.
        int length = content.length;
        ByteWriter data = new ByteWriter(11 + 2 + 4 + 2 + length);
        data.putByte(0xcc);
        data.putShort((short) (11 + 2 + 4 + 2 + length << 3));
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x60);
        data.putShort((short) 0x63);
        data.putShort(sequence.nextSequence());
        // Field order here is offset, type, content length and content, which differs from
        // sendFileBlockRequest, where type comes before offset.
        data.putShort((short) offset);
        data.putInt(type);
        data.putShort((short) length);
        data.putBytes(content);

        PacketCodec.appendChecksum(data.getBuffer(), 11 + 2 + 4 + 2 + length);
        CommandSender.getInstance().send(data);
    }

    // 文件传输确认
    public void sendFileAck(byte res, int requestOff, int requestOffset) {

        // 144 = 18 << 3. This uses command 0x0063 like sendFileBlock but with type byte 0x50,
        // followed by the result byte, a 16-bit requestOff and a 32-bit requestOffset.
        ByteWriter data = new ByteWriter(18);

        data.putByte(0xcc);
        data.putShort((short) 144);
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x50);
        data.putShort((short) 0x0063);
        data.putShort(sequence.nextSequence());
        data.putByte(res);
        data.putShort((short) requestOff);
        data.putInt(requestOffset);
        PacketCodec.appendChecksum(data.getBuffer(), 18);
        CommandSender.getInstance().send(data);
    }

    /**
     * Same byte-by-byte 12-byte form as requestFileSend, with type 0x50, command 0x64 and a zero
     * payload byte, sent without retry.
     */
    public void requestActivationTime() {
        ByteWriter data = new ByteWriter(12);

        data.putByte(0xcc);
        data.putByte(0x60);
        data.putByte(0x00);
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x50);
        data.putByte(0x64);
        data.putByte(0x00);
        short seqNum = sequence.nextSequence();
        data.putByte(seqNum & 0xFF);
        data.putByte((seqNum >>> 8) & 0xFF);
        data.putByte(0x00);
        PacketCodec.appendChecksum(data.getBuffer(), 12);
        CommandSender.getInstance().send(data);
    }

    /**
     * Same form as requestActivationTime, under command 0x65.
     */
    public void requestDeviceInfo() {

        ByteWriter data = new ByteWriter(12);

        data.putByte(0xcc);
        data.putByte(0x60);
        data.putByte(0x00);
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x50);
        data.putByte(0x65);
        data.putByte(0x00);
        short seqNum = sequence.nextSequence();
        data.putByte(seqNum & 0xFF);
        data.putByte((seqNum >>> 8) & 0xFF);
        data.putByte(0x00);
        PacketCodec.appendChecksum(data.getBuffer(), 12);
        CommandSender.getInstance().send(data);
    }

    // 获取版本号
    public void requestVersion() {

        // Byte-by-byte 11-byte query with type 0x48 and command 0x5a; unlike requestVersionInfo,
        // it is tagged and retried.
        ByteWriter data = new ByteWriter(11);

        data.putByte(0xcc);
        data.putByte(0x58);
        data.putByte(0x00);
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x48);
        data.putByte(0x5a);
        data.putByte(0x00);
        short seqNum = sequence.nextSequence();
        data.putByte(seqNum & 0xFF);
        data.putByte((seqNum >>> 8) & 0xFF);
        PacketCodec.appendChecksum(data.getBuffer(), 11);
        data.setSeqNum(seqNum);
        CommandSender.getInstance().sendWithRetry(data, true);
    }

    // 请求版本信息
    public void requestVersionInfo() {

        // Command 0x5b in the same form as requestVersion, but sent with plain send.
        ByteWriter data = new ByteWriter(11);

        data.putByte(0xcc);
        data.putByte(0x58);
        data.putByte(0x00);
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x48);
        data.putByte(0x5b);
        data.putByte(0x00);
        short seqNum = sequence.nextSequence();
        data.putByte(seqNum & 0xFF);
        data.putByte((seqNum >>> 8) & 0xFF);
        PacketCodec.appendChecksum(data.getBuffer(), 11);
        CommandSender.getInstance().send(data);
    }

    /**
     * Byte-by-byte 11-byte query with command 0x45, sent with retry; the sequence number is logged
     * at error level.
     */
    public void requestFirmwareVersion() {
        ByteWriter data = new ByteWriter(11);

        data.putByte(0xcc);
        data.putByte(0x58);
        data.putByte(0x00);
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x48);
        data.putByte(0x45);
        data.putByte(0x00);
        short seqNum = sequence.nextSequence();
        Log.e("看版本号 ", " order " + seqNum);
        data.putByte(seqNum & 0xFF);
        data.putByte((seqNum >>> 8) & 0xFF);
        PacketCodec.appendChecksum(data.getBuffer(), 11);
        data.setSeqNum(seqNum);
        CommandSender.getInstance().sendWithRetry(data, true);
    }

    /**
     * Payload-free query with type 0x48 and command 0x49, sent with retry.
     */
    public void requestBattery() {
        ByteWriter data = new ByteWriter(11);
        data.putByte(0xcc);
        data.putShort((short) 0x58);
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x48);
        data.putShort((short) 0x49);
        short seqNum = sequence.nextSequence();
        Log.e("看版本号 ", " order " + seqNum);
        data.putShort(seqNum);
        PacketCodec.appendChecksum(data.getBuffer(), 11);
        data.setSeqNum(seqNum);
        CommandSender.getInstance().sendWithRetry(data, true);
    }

    //查询电压
    public void sendQueryV() {

        // Payload-free query with type 0x48 and command 0x28.
        short seqNum = sequence.nextSequence();

        ByteWriter data = new ByteWriter(11);
        data.putByte(0xcc);
        data.putShort((short) 0x58);
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x48);
        data.putShort((short) 0x28);
        data.putShort(seqNum);
        PacketCodec.appendChecksum(data.getBuffer(), 11);
        data.setSeqNum(seqNum);
        CommandSender.getInstance().sendWithRetry(data, true);
    }

    //查询温度
    public void sendQueryW() {

        // Payload-free query with type 0x48 and command 0x1056.
        short seqNum = sequence.nextSequence();

        ByteWriter data = new ByteWriter(11);
        data.putByte(0xcc);
        data.putShort((short) 0x58);
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x48);
        data.putShort((short) 0x1056);
        data.putShort(seqNum);
        PacketCodec.appendChecksum(data.getBuffer(), 11);
        data.setSeqNum(seqNum);
        CommandSender.getInstance().sendWithRetry(data, true);
    }

    //查询陀螺仪
    public void sendQueryB() {
        // Payload-free query with type 0x48 and command 0x1057.
        short seqNum = sequence.nextSequence();

        ByteWriter data = new ByteWriter(11);
        data.putByte(0xcc);
        data.putShort((short) 0x58);
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x48);
        data.putShort((short) 0x1057);
        data.putShort(seqNum);
        PacketCodec.appendChecksum(data.getBuffer(), 11);
        data.setSeqNum(seqNum);
        CommandSender.getInstance().sendWithRetry(data, true);
    }

    /**
     * Payload-free query with type 0x48 and command 0x47; the sequence number is taken after the
     * command id is written, which does not change the bytes.
     */
    public void requestSettingsA() {

        ByteWriter data = new ByteWriter(11);
        data.putByte(0xcc);
        data.putShort((short) 0x58);
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x48);
        data.putShort((short) 0x47);
        short seqNum = sequence.nextSequence();
        data.putShort(seqNum);
        PacketCodec.appendChecksum(data.getBuffer(), 11);
        data.setSeqNum(seqNum);
        CommandSender.getInstance().sendWithRetry(data, true);
        Log.e("获取飞机激活时间-sendcmd", "order= " + seqNum);
    }

    // 发送当前日期时间
    public void sendDateTime() {
        // 0xd0 = 208 = 26 << 3. The nine header bytes and a zero byte are followed by seven 16-bit
        // time fields (14 bytes), leaving the last two for the checksum.
        ByteWriter data = new ByteWriter(26);
        data.putByte(0xcc);
        data.putShort((short) 0xd0);
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x50);
        data.putShort((short) 0x46);
        data.putShort(sequence.nextSequence());
        data.putByte(0x00);

        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so one is added to send 1-12. All fields use the
        // device's default time zone.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        int millsecond = cal.get(Calendar.MILLISECOND);
        data.putShort((short) year);
        data.putShort((short) month);
        data.putShort((short) day);
        data.putShort((short) hour);
        data.putShort((short) minute);
        data.putShort((short) second);
        data.putShort((short) millsecond);
        PacketCodec.appendChecksum(data.getBuffer(), 26);
        CommandSender.getInstance().send(data);
    }

    //获取设备状态
    public void requestSettingsB2() {
        // Byte-by-byte 11-byte query with type 0x48 and command 0x5d, sent with retry.
        ByteWriter data = new ByteWriter(11);

        data.putByte(0xcc);
        data.putByte(0x58);
        data.putByte(0x00);
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x48);
        data.putByte(0x5d);
        data.putByte(0x00);
        short seqNum = sequence.nextSequence();
        data.putByte(seqNum & 0xFF);
        data.putByte((seqNum >>> 8) & 0xFF);
        PacketCodec.appendChecksum(data.getBuffer(), 11);
        data.setSeqNum(seqNum);
        CommandSender.getInstance().sendWithRetry(data, true);
    }

    public void requestSettingsC() {


        // Same form as requestSettingsB2, under command 0x5e.
        ByteWriter data = new ByteWriter(11);

        data.putByte(0xcc);
        data.putByte(0x58);
        data.putByte(0x00);
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x48);
        data.putByte(0x5e);
        data.putByte(0x00);
        short seqNum = sequence.nextSequence();
        data.putByte(seqNum & 0xFF);
        data.putByte((seqNum >>> 8) & 0xFF);
        PacketCodec.appendChecksum(data.getBuffer(), 11);
        data.setSeqNum(seqNum);
        CommandSender.getInstance().sendWithRetry(data, true);
    }

    //设置限高
    public void setHeight(int height) {

        // The first 0x68 is the length field (104 = 13 << 3) and the second is the type byte. The
        // height goes out as a 16-bit command 0x0058 payload, so values outside the short range
        // wrap.
        ByteWriter data = new ByteWriter(13);
        data.putByte(0xcc);
        data.putShort((short) 0x68);
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x68);
        data.putShort((short) 0x0058);
        short seqNum = sequence.nextSequence();
        data.putShort(seqNum);
        data.putShort((short) height);
        PacketCodec.appendChecksum(data.getBuffer(), 13);
        data.setSeqNum(seqNum);
        CommandSender.getInstance().sendWithRetry(data, true);
        Log.e("djitest", "高度：" + height);
    }

    /**
     * Same 13-byte, 16-bit-payload layout as setHeight, under command 0x1055.
     */
    public void setParamInt(int debugValue) {
        ByteWriter data = new ByteWriter(13);

        data.putByte(0xcc);
        data.putShort((short) 0x68);
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x68);
        data.putShort((short) 0x1055);
        short seqNum = sequence.nextSequence();
        data.putShort(seqNum);
        data.putShort((short) debugValue);
        PacketCodec.appendChecksum(data.getBuffer(), 13);
        data.setSeqNum(seqNum);
        CommandSender.getInstance().sendWithRetry(data, true);
    }

    /**
     * 0x78 = 120 = 15 << 3, which leaves four payload bytes for the float. The byte order comes
     * from ByteUtils2.floatToBytes.
     */
    public void setFloatParam(float brightness) {
        ByteWriter data = new ByteWriter(15);

        data.putByte(0xcc);
        data.putShort((short) 0x78);
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x68);
        data.putShort((short) 0x1058);
        short seqNum = sequence.nextSequence();
        data.putShort(seqNum);
        data.putBytes(ByteUtils2.floatToBytes(brightness));
        PacketCodec.appendChecksum(data.getBuffer(), 15);
        data.setSeqNum(seqNum);
        CommandSender.getInstance().sendWithRetry(data, true);
    }


    /**
     * Payload-free query with type 0x48 and command 0x1059, sent with retry.
     */
    public void requestFileSend2() {
        ByteWriter data = new ByteWriter(11);

        data.putByte(0xcc);
        data.putShort((short) 0x58);
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x48);
        data.putShort((short) 0x1059);
        short seqNum = sequence.nextSequence();
        data.putShort(seqNum);
        PacketCodec.appendChecksum(data.getBuffer(), 11);
        data.setSeqNum(seqNum);
        CommandSender.getInstance().sendWithRetry(data, true);
    }

    /**
     * 动态调整码率（码率档位调节）
     */
    public void setDynamicBitrate(byte levelBit) {
        // Takes a new sequence number for a single-byte setter with type 0x68 and command 0x21.
        short seqNum = sequence.nextSequence();

        ByteWriter data = new ByteWriter(12);
        data.putByte(0xcc);
        data.putShort((short) 0x60);
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x68);
        data.putShort((short) 0x21);
        data.putShort(seqNum);
        data.putByte(levelBit);
        PacketCodec.appendChecksum(data.getBuffer(), 12);
        data.setSeqNum(seqNum);
        CommandSender.getInstance().sendWithRetry(data, true);
        LogUtils.debug("djiTest", "动态调整码率 " + levelBit);
    }

    /**
     * @param encodingBit 编码码率
     */
    public void setEncodeBitrate(byte encodingBit) {
        // Same single-byte form as setDynamicBitrate, under command 0x20.
        short seqNum = sequence.nextSequence();

        ByteWriter data = new ByteWriter(12);
        data.putByte(0xcc);
        data.putShort((short) 0x60);
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x68);
        data.putShort((short) 0x20);
        data.putShort(seqNum);
        data.putByte(encodingBit);
        PacketCodec.appendChecksum(data.getBuffer(), 12);
        data.setSeqNum(seqNum);
        CommandSender.getInstance().sendWithRetry(data, true);
        LogUtils.debug("", "设置编码码率 " + encodingBit);
    }

    /**
     * 0x70 = 112 = 14 << 3. This uses type 0x50 and command 0x1050, then a zero byte and the
     * 16-bit param, sent without retry.
     */
    public void setShortParam(short param) {

        ByteWriter data = new ByteWriter(14);
        data.putByte(0xcc);
        data.putShort((short) 0x70);
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x50);
        data.putShort((short) 0x1050);
        short seqNum1 = sequence.nextSequence();
        data.putShort(seqNum1);
        data.putByte(0x00);
        data.putShort(param);

        PacketCodec.appendChecksum(data.getBuffer(), 14);
        CommandSender.getInstance().send(data);
    }

    /**
     * 查询灯光强度，应答同灯光强度推送 (0x35)
     */
    public void requestLightStrength() {
        // Payload-free query with type 0x48 and command 0x35, sent with plain send and without
        // setSeqNum.
        ByteWriter data = new ByteWriter(11);
        data.putByte(0xcc);
        data.putShort((short) 0x58);
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x48);
        data.putShort((short) 0x35);
        data.putShort(sequence.nextSequence());
        PacketCodec.appendChecksum(data.getBuffer(), 11);
        CommandSender.getInstance().send(data);
    }

    /**
     * 单字节设置指令 (12-byte form with retry) under the given command id.
     */
    public void setByteParam(int cmdId, int val) {
        // General form of the single-byte setters. cmdId is cast to short, so only its low 16 bits
        // reach bytes 5-6.
        short seqNum = sequence.nextSequence();

        ByteWriter data = new ByteWriter(12);
        data.putByte(0xcc);
        data.putShort((short) 0x60);
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x68);
        data.putShort((short) cmdId);
        data.putShort(seqNum);
        data.putByte(val);
        PacketCodec.appendChecksum(data.getBuffer(), 12);
        data.setSeqNum(seqNum);
        CommandSender.getInstance().sendWithRetry(data, true);
    }

    /**
     * 0x90 = 144 = 18 << 3. This uses type 0x50 and command 0x1052, then a zero byte, the 16-bit
     * param and the 32-bit param2, sent without retry.
     */
    public void setShortIntParam(short param, int param2) {

        ByteWriter data = new ByteWriter(18);
        data.putByte(0xcc);
        data.putShort((short) 0x90);
        data.putByte(Checksum.compute(data.getBuffer(), 4));
        data.putByte(0x50);
        data.putShort((short) 0x1052);
        short seqNum1 = sequence.nextSequence();
        data.putShort(seqNum1);
        data.putByte(0x00);
        data.putShort(param);
        data.putInt(param2);
        PacketCodec.appendChecksum(data.getBuffer(), 18);
        CommandSender.getInstance().send(data);
    }
}
