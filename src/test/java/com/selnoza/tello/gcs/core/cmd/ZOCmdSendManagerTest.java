package com.selnoza.tello.gcs.core.cmd;

import com.selnoza.tello.common.aircraft.AppState;
import com.selnoza.tello.common.utils.SettingsPrefs;
import com.selnoza.tello.gcs.ui.bean.ActivityDateBean;
import com.selnoza.tello.gcs.ui.bean.FlyControllerEntity;
import com.selnoza.tello.gcs.ui.bean.SocketPacketEntity;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import standin.DroneStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 3: each command the screens send reaches the drone, and its ack posts its handler's event. */
@RunWith(RobolectricTestRunner.class)
// the command test comes first: it counts resends, and a later test shares the queue with the
// earlier app's send thread
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ZOCmdSendManagerTest extends LinkTestBase {

    /**
     * Ids of every command the first test saw at the drone; after the retries run out each must
     * have arrived exactly once, which shows its ack stopped its resends.
     */
    private final List<Integer> sent = new ArrayList<>();

    /** Sends one command, waits until it reached the drone as cmdId and, unless event is 0, for the event its ack posts. */
    private Object command(String name, Runnable send, int cmdId, int event) throws Exception {
        send.run();
        // Only the first arrival matters here; how many copies arrived is checked once the retries
        // have run out.
        waitFor(name + " at the drone", 20000, () -> !drone.received(cmdId).isEmpty());
        sent.add(cmdId);
        // Event 0 means the command posts nothing worth waiting for. Otherwise the result is the
        // awaited event's data, so callers can assert on what the handler decoded, e.g. the SSID
        // string from 0x11.
        return event == 0 ? null : awaitEvent(event).getData();
    }

    private byte[] payload(int cmdId) {
        // Throws if that id never arrived, so call it only for ids the command helper already
        // confirmed.
        return drone.received(cmdId).get(0).payload;
    }

    @Test
    public void commandsReachTheDroneAndTheirAcksPostTheirEventsAndStopTheirRetries() throws Exception {
        assertEquals(0, command("take-off", () -> sender.takeOff(), 0x54, 232));
        command("land", () -> sender.land((byte) 0), 0x55, 234);
        command("flip", () -> sender.sendFlip((byte) 3), 0x5c, 0);
        command("throw and go", () -> sender.requestSettingsB2(), 0x5d, 0);
        command("palm land", () -> sender.requestSettingsC(), 0x5e, 0);
        command("camera mode", () -> sender.switchPhotoVideo((byte) 1), 0x31, 247);
        command("record", () -> sender.startRecording(1), 0x32, 238);
        command("photo quality", () -> sender.setMode55(2), 0x37, 0);
        assertEquals(0, command("bitrate", () -> sender.setEncodeBitrate((byte) 3), 0x20, 241));
        command("EIS", () -> sender.setEis((byte) 1), 0x24, 254);
        assertEquals(0, command("height limit", () -> sender.setHeight(25), 0x58, 240));
        assertEquals(0, command("low battery", () -> sender.setParamInt(20), 0x1055, 270));
        command("attitude angle", () -> sender.setFloatParam(30f), 0x1058, 0);
        command("calibration", () -> sender.setParamByte((byte) 1), 0x1054, 0);
        // Nothing in this class sets the flag back, so it stays true for the rest of the run.
        AppState.smartModeActive = true;
        command("bounce", () -> sender.sendDebugCmd(48), 0x1053, 271);
        assertEquals(0, command("set SSID", () -> sender.setSsid("TELLO-TEST"), 0x12, 503));
        assertEquals("TELLO-TEST", command("SSID", () -> sender.getSsid(), 0x11, 500));
        assertEquals(0, command("password", () -> sender.setWifiPassword("secret12"), 0x14, 504));
        SettingsPrefs.setCountryCode("cn");
        assertEquals("US", command("country", () -> sender.requestWifiPassword(), 0x15, 268));
        command("reboot", () -> sender.requestSettingsB(), 0x75, 0);
        // The ack data is a Byte, so the expected 0 is cast to byte for assertEquals(Object,
        // Object) to match.
        assertEquals((byte) 0, command("IMU start", () -> sender.requestVersion(), 0x5a, 506));
        command("IMU status", () -> sender.requestVersionInfo(), 0x5b, 511);
        assertTrue(((String) command("loader version", () -> sender.requestBattery(), 0x49, 267)).startsWith("01.00.01.00"));
        assertTrue(((String) command("version", () -> sender.requestFirmwareVersion(), 0x45, 505)).startsWith("01.04.92.01"));
        assertEquals("01.04.92.01", AppState.firmwareVersion);
        // never answered: resent twice, then given up
        sender.requestUpgradeInfo();
        ActivityDateBean date = (ActivityDateBean) command("activation date", () -> sender.requestSettingsA(), 0x47, 260);
        Calendar today = Calendar.getInstance();
        // The drone's date is year/month/day, with the month counted from 1 by adding one to
        // Calendar.MONTH and with no zero padding.
        assertEquals(today.get(Calendar.YEAR) + "/" + (today.get(Calendar.MONTH) + 1) + "/"
                + today.get(Calendar.DAY_OF_MONTH), date.droneDate);
        assertEquals("0TQSTANDIN0001", date.droneSN);
        waitFor("the stored country written back", 20000, () -> !drone.received(0x16).isEmpty());
        sent.add(0x16);

        // Payload checks: land(0) goes as one zero byte, and the password as its raw bytes.
        assertArrayEquals(new byte[]{0}, payload(0x55));
        assertArrayEquals(new byte[]{3}, payload(0x5c));
        // setHeight(25) goes as two bytes, low byte first: {25, 0}.
        assertArrayEquals(new byte[]{25, 0}, payload(0x58));
        assertArrayEquals("secret12".getBytes(), payload(0x14));
        // The stored "cn" reaches the drone upper-cased.
        assertArrayEquals("CN".getBytes(), payload(0x16));
        // Lets any pending resends happen, so a command whose ack failed to stop its retries would
        // show more than one copy.
        runRetriesOut();
        for (int cmdId : sent) {
            assertEquals("sends of 0x" + Integer.toHexString(cmdId), 1, drone.received(cmdId).size());
        }
        List<DroneStandIn.Packet> unanswered = drone.received(0x74);
        assertEquals(3, unanswered.size());
        // Three copies are the first send plus two resends; equal sequence numbers on the first
        // and third show that resends reuse the original sequence.
        assertEquals(unanswered.get(0).seq, unanswered.get(2).seq);
    }

    @Test
    public void dronePushesGetTheRepliesTheirHandlersMake() throws Exception {
        // An empty push under 0x46 must bring a 0x50-type reply whose payload bytes 1 and 2 hold
        // the year, low byte first.
        drone.push(0x46, new byte[0]);
        waitFor("the date reply", 20000, () -> !drone.received(0x46).isEmpty());
        DroneStandIn.Packet date = drone.received(0x46).get(0);
        assertEquals(0x50, date.type);
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), (date.payload[1] & 0xff) | (date.payload[2] & 0xff) << 8);

        // This push is expected both to post event 269 with {2, 3, 2} and to update the flight
        // state (event 35) with exit mode 2.
        drone.push(0x81, new byte[]{0x5a});
        assertArrayEquals(new int[]{2, 3, 2}, (int[]) awaitEvent(269).getData());
        waitFor("the smart video reply", 20000, () -> !drone.received(0x81).isEmpty());
        assertEquals(0x50, drone.received(0x81).get(0).type);
        waitFor("the exit mode in the flight state", 20000, () -> events.stream().anyMatch(e ->
                e.getEventCode() == 35 && ((FlyControllerEntity) e.getData()).smartVideoExitMode == 2));

        // an id no handler claims, with no payload, ends at the last handler quietly
        drone.push(0x99, new byte[0]);
        // This Wi-Fi level push, sent right after the unclaimed 0x99, must still post event 258
        // with 42, showing the unclaimed id did not stop dispatch.
        drone.push(0x1a, new byte[]{42, 0});
        waitFor("the Wi-Fi level after it", 20000, () -> events.stream()
                .anyMatch(e -> e.getEventCode() == 258 && Integer.valueOf(42).equals(e.getData())));
        // No log under the "Exception" tag, and no reboot (0x75) or SSID (0x11) request was sent
        // as a side effect of these pushes.
        assertTrue(ShadowLog.getLogsForTag("Exception").isEmpty());
        assertTrue(drone.received(0x75).isEmpty());
        assertTrue(drone.received(0x11).isEmpty());

        // the debug screen's passthrough takes every packet
        AppState.debugTestMode = true;
        // With the debug flag set, even an unclaimed id posts event 230 carrying its packet; the
        // flag is cleared afterwards so later tests dispatch normally.
        drone.push(0x99, new byte[]{7});
        waitFor("the passthrough", 20000, () -> events.stream().anyMatch(e ->
                e.getEventCode() == 230 && ((SocketPacketEntity) e.getData()).cmdId == 0x99));
        AppState.debugTestMode = false;
    }
}
