/*
 * Checks the live link to the drone. Stick values and the video port reach the drone, and
 * telemetry posts flight-state events. Stopping the drone brings the link-down event. Events
 * recorded by the base class are searched for the code each step expects.
 */
package com.selnoza.tello.gcs.core.cmd;

import com.selnoza.tello.common.aircraft.AppState;
import com.selnoza.tello.common.config.global.ScreenConfig;
import com.selnoza.tello.gcs.ui.bean.FlyControllerEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** Jobs 1 and 2: the link to the stand-in drone, and the telemetry it pushes. */
@RunWith(RobolectricTestRunner.class)
public class DroneLinkTest extends LinkTestBase {

    @Test
    public void sticksAndConnReqReachTheDroneItsTelemetryBringsTheLinkUpAndItsSilenceDown() throws Exception {
        // The speed mode travels in the same packet as the sticks, as its fifth value.
        AppState.speedMode = 1;
        sender.setAllStick(1200, 900, 1100, 1000);

        // setAllStick(1200, 900, 1100, 1000) arrives as {900, 1100, 1200, 1000}: the second and
        // third arguments lead, then the first, then the fourth.
        waitFor("the sticks and speed at the drone", 20000,
                () -> Arrays.equals(new int[]{900, 1100, 1200, 1000, 1}, drone.getSticks()));
        assertEquals(ScreenConfig.serverPort, drone.getVideoPort());
        // Event 2, the one the test name ties to telemetry bringing the link up.
        awaitEvent(2);
        // each conn_req is built afresh, so a new video port is announced
        ScreenConfig.serverPort = 6040;
        waitFor("the new video port at the drone", 20000, () -> drone.getVideoPort() == 6040);

        // Clearing the events first means event 8 can only come from the drone's silence.
        drone.stop();
        events.clear();
        awaitEvent(8);
    }

    @Test
    public void telemetryBecomesTheFlightStateTheDroneSentAndWifiPushesItsLevel() throws Exception {
        sender.takeOff();
        // The second and third arguments arrive first, so the drone sees 1156 and 1354, offsets of
        // 132 and 330 from the centre 1024.
        sender.setAllStick(1024, 1024 + 132, 1024 + 330, 1024);

        // the stand-in climbs to 1.0 m and flies 5 dm/s north and 2 east
        waitFor("the drone at 1 m flying north-east", 20000, () -> {
            FlyControllerEntity fc = latestFlightState();
            // Height is counted in tenths of a metre, so 10 is 1.0 m; speeds are in the same
            // tenths per second.
            return fc != null && fc.height == 10 && fc.northSpeed == 5 && fc.eastSpeed == 2;
        });
        FlyControllerEntity fc = latestFlightState();
        assertEquals(5, fc.flySpeed);
        assertEquals(1, fc.eMSky);
        assertEquals(1, fc.eMOpen);
        assertEquals(0, fc.eMgroud);
        assertEquals(6, fc.flyMode);
        // The time and battery left are checked as fixed multiples, 6 and 38, of the reported
        // battery percentage.
        assertEquals(fc.batteryPercentage * 6, fc.droneFlyTimeLeft);
        assertEquals(fc.batteryPercentage * 38, fc.droneBatteryLeft);

        // The Wi-Fi push's first byte, 42, is the level that event 258 carries.
        drone.push(0x1a, new byte[]{42, 3});
        waitFor("Wi-Fi level 42", 20000, () -> events.stream()
                .anyMatch(e -> e.getEventCode() == 258 && Integer.valueOf(42).equals(e.getData())));
    }

    private FlyControllerEntity latestFlightState() {
        // Searches from the end, so the newest flight state wins and older telemetry is ignored.
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i).getEventCode() == 35) {
                return (FlyControllerEntity) events.get(i).getData();
            }
        }
        return null;
    }
}
