/*
 * Checks the firmware prompt the camera screen shows when it starts. Before each test, a random
 * 1.5 MB file is served from a local update server, ApiClient is pointed at that server, and the
 * app's firmware folder is cleared. The agreement is also marked as accepted and the test
 * subscribes to the event bus. Each test then opens the camera screen and watches popups, started
 * activities and the event codes posted meanwhile. The cases are a newer file on the server, a
 * matching local copy, and no network at all; a separate test checks the version comparison on its
 * own.
 */
package com.selnoza.tello.common.utils;

import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnoza.tello.DroneTestBase;
import com.selnoza.tello.R;
import com.selnoza.tello.common.net.ApiClient;
import com.selnoza.tello.community.activity.ConnectGuideActivity;
import com.selnoza.tello.community.bean.EventCenter;
import com.selnoza.tello.gcs.ui.activity.TelloCameraActivity;
import com.selnoza.tello.gcs.ui.activity.firmware.FirmwareUpgradeActivity;
import com.selnoza.tello.gcs.ui.bean.FirmwareInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.UpdateServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The firmware check the camera screen runs at start, against the stand-in update server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class FirmwareUpgradeUtilTest extends DroneTestBase {

    /**
     * Served as the firmware file; its version part matches the moduleVersion that the up-to-date
     * test records as the local firmware.
     */
    private static final String NAME = "tello_01.04.93.01.bin";

    private UpdateServer server;
    private File firmware;
    /**
     * Event codes in arrival order, duplicates kept; a copy-on-write list lets waitFor read it on
     * the test thread while posts add to it.
     */
    private final List<Integer> events = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onEvent(EventCenter event) {
        events.add(event.getEventCode());
    }

    @Before
    public void startServer() throws Exception {
        File folder = temp.newFolder("server");
        firmware = new File(folder, NAME);
        // 1572864 bytes is 1.5 × 1048576, so the dialog is expected to show " 1.5MB". The fixed
        // seed 9 gives the same content, and so the same MD5, on every run.
        byte[] bytes = new byte[1572864];
        new Random(9).nextBytes(bytes);
        Files.write(firmware.toPath(), bytes);
        // Port 0 lets the server take any free port; its base URL is then handed to ApiClient so
        // the app's check reaches this server.
        server = UpdateServer.start(folder, 0);
        ApiClient.baseUrl = server.getBaseUrl();
        // Removes any firmware copy a previous test left, so only a test that places one sees a
        // local file.
        FileUtils.deleteRecursively(new File(ApiClient.firmwareUrl));
        SettingsPrefs.setDisclaimerShowState(1); // the agreement was accepted on an earlier start
        // Registered here so onEvent records what the screen posts; stopServer unregisters it
        // before the next test's instance registers.
        EventBus.getDefault().register(this);
    }

    @After
    public void stopServer() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    /**
     * Returns the content text of the newest popup, or an empty string when none exists or it is
     * hidden, so waitFor can poll it before any popup appears.
     */
    private static String popupText() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup == null || !popup.isShowing() ? ""
                : ((TextView) popup.getContentView().findViewById(R.id.tv_content)).getText().toString();
    }

    @Test
    public void newerFirmwareOnTheServerOffersItsDownloadWithItsSize() throws Exception {
        TelloCameraActivity screen = openCameraScreen();

        // Waits up to 20 seconds for the served file's size to appear in the dialog text.
        waitFor("the new-firmware dialog", 20000, () -> popupText().contains(" 1.5MB"));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Tapping OK is expected to start the upgrade screen as the next activity.
        popup.getContentView().findViewById(R.id.tv_ok).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(FirmwareUpgradeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void upToDateLocalFirmwareOffersNothing() throws Exception {
        // A byte-identical copy in the firmware folder, together with a recorded version, name and
        // MD5 matching the served file, makes the local firmware count as current.
        new File(ApiClient.firmwareUrl).mkdirs();
        Files.copy(firmware.toPath(), new File(ApiClient.firmwareUrl, NAME).toPath());
        FirmwareInfo local = new FirmwareInfo();
        local.moduleVersion = "01.04.93.01";
        local.name = NAME;
        local.md5 = Md5Utils.md5OfFile(firmware);
        FirmwareUpgradeUtil.setLocalFirmwareInfo(local);

        openCameraScreen();

        // These tests take event 275 as the end of the check; 259 must not have been posted along
        // the way.
        waitFor("the check to end", 20000, () -> events.contains(275));
        assertFalse(events.contains(259));
        assertFalse(popupText().contains("MB"));
    }

    @Test
    public void noNetworkGoesOnToTheConnectGuide() throws Exception {
        // With both the server and the drone stopped nothing answers, and the screen is expected
        // to move on to the connect guide.
        server.stop();
        drone.stop();

        TelloCameraActivity screen = openCameraScreen();

        waitFor("the connect guide", 20000, () -> {
            // Advances the main looper 100 ms per poll so delayed posts that start the next
            // activity get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(screen).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(ConnectGuideActivity.class.getName());
        });
        assertTrue(events.contains(275));
        assertFalse(events.contains(259));
    }

    @Test
    public void versionsCompareNumberByNumber() {
        // Results as asserted: 1 when the second version is higher, 0 when the first is higher, 2
        // when both are equal number by number, and -1 when the first is empty, has fewer than
        // four parts or has a non-digit part.
        assertEquals(1, FirmwareUpgradeUtil.compareVersions("01.04.92.01", "01.04.93.01"));
        // Second fields 09 and 10 give 9 < 10, so the second version is higher whatever the later
        // fields hold.
        assertEquals(1, FirmwareUpgradeUtil.compareVersions("01.09.99.99", "01.10.00.00"));
        assertEquals(0, FirmwareUpgradeUtil.compareVersions("02.00.00.00", "01.99.99.99"));
        assertEquals(0, FirmwareUpgradeUtil.compareVersions("01.04.93.02", "01.04.93.01"));
        // Leading zeros carry no weight: 01 and 1, 04 and 4 are equal, so these two versions give
        // 2.
        assertEquals(2, FirmwareUpgradeUtil.compareVersions("01.04.93.01", "1.4.93.1"));
        assertEquals(-1, FirmwareUpgradeUtil.compareVersions("", "01.04.93.01"));
        assertEquals(-1, FirmwareUpgradeUtil.compareVersions("01.04", "01.04.93.01"));
        assertEquals(-1, FirmwareUpgradeUtil.compareVersions("01.04.9x.01", "01.04.93.01"));
    }
}
