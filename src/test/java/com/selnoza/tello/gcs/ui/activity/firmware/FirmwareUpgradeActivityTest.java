package com.selnoza.tello.gcs.ui.activity.firmware;

import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnoza.tello.DroneTestBase;
import com.selnoza.tello.R;
import com.selnoza.tello.common.aircraft.AppState;
import com.selnoza.tello.common.config.global.ScreenConfig;
import com.selnoza.tello.common.net.ApiClient;
import com.selnoza.tello.common.utils.FileUtils;
import com.selnoza.tello.common.utils.FirmwareUpgradeUtil;
import com.selnoza.tello.gcs.ui.bean.FirmwareInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Random;

import standin.DroneStandIn;
import standin.UpdateServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The firmware screen's download from the stand-in update server and its upgrade of the stand-in
 * drone. The drone answers a command with the error status the property standin.status.CMD names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class FirmwareUpgradeActivityTest extends DroneTestBase {

    private static final String NAME = "tello_01.04.93.01.bin";

    private UpdateServer server;
    private File served;
    private final byte[] bytes = new byte[3 * 1024 + 500];
    private ActivityController<FirmwareUpgradeActivity> controller;
    private FirmwareUpgradeActivity screen;

    @Before
    public void startServer() throws Exception {
        File folder = temp.newFolder("server");
        served = new File(folder, NAME);
        new Random(9).nextBytes(bytes);
        Files.write(served.toPath(), bytes);
        server = UpdateServer.start(folder, 0);
        ApiClient.baseUrl = server.getBaseUrl();
        FileUtils.deleteRecursively(new File(ApiClient.firmwareUrl));
        FileUtils.deleteRecursively(new File(ApiClient.fwConfigUrl));
    }

    @After
    public void stopServer() {
        for (int cmd : new int[]{0x70, 0x71, 0x72}) {
            System.clearProperty("standin.status." + cmd);
        }
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Presses the upgrade button, as the user can while it shows. */
    private void press() {
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bt_upgrade).getVisibility());
        screen.findViewById(R.id.bt_upgrade).performClick();
    }

    private String popupText() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return ((TextView) popup.getContentView().findViewById(R.id.tv_content)).getText().toString();
    }

    private void waitForState(int string) throws Exception {
        waitFor(screen.getString(string), 30000, () -> text(R.id.tv_update_state).equals(screen.getString(string)));
    }

    /** Opens the screen as the new-firmware dialog does: it shows the server's firmware. */
    private void open() throws Exception {
        controller = Robolectric.buildActivity(FirmwareUpgradeActivity.class).setup();
        screen = controller.get();
        waitFor("the firmware info", 20000, () -> screen.findViewById(R.id.bt_upgrade).getVisibility() == View.VISIBLE);
    }

    /** Presses the button to download; the phone is on mobile data, so the screen asks first. */
    private void pressDownload() {
        press();
        assertEquals(screen.getString(R.string.Setting_More_4GInternet), popupText());
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_ok).performClick();
    }

    private void download() throws Exception {
        open();
        pressDownload();
        waitForState(R.string.Setting_More_FirmwareDownloadSuccess);
    }

    /** Links the app with the stand-in drone, which reports its firmware 01.04.92.01. */
    private void connect() throws Exception {
        openCameraScreen();
        waitFor("the drone's version", 20000, () -> AppState.isConnected && !AppState.firmwareVersion.isEmpty());
    }

    /**
     * Presses the button to upgrade. Its spinner is stopped: Robolectric would play its 10 s at the
     * next idle, and that clock would run out the app's 500 ms command retries before the drone's
     * reply is read.
     */
    private void pressUpgrade() {
        press();
        screen.findViewById(R.id.iv_update_state).clearAnimation();
    }

    private void upgrade(int string) throws Exception {
        pressUpgrade();
        waitForState(string);
    }

    private static String md5(byte[] data) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    @Test
    public void downloadLandsTheFileChecksItsMd5AndStoresItsInfo() throws Exception {
        download();

        assertArrayEquals(bytes, Files.readAllBytes(new File(ScreenConfig.filesRoot + "firmware", NAME).toPath()));
        FirmwareInfo info = FirmwareUpgradeUtil.getLocalFirmwareInfo();
        assertEquals(NAME, info.name);
        assertEquals("01.04.93.01", info.moduleVersion);
        assertEquals(md5(bytes), info.md5.toLowerCase());
        assertTrue(FirmwareUpgradeUtil.isLocalFirmwareValid());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bt_upgrade).getVisibility());
    }

    @Test
    public void downloadWithAWrongMd5IsRefused() throws Exception {
        open();
        File config = new File(ApiClient.fwConfigUrl, "wm004_01.04.93.01_firmware_config.xml");
        assertTrue(config.delete());

        pressDownload();
        // the app reads the new config (with the served file's MD5) on the main looper, still held here
        long end = System.currentTimeMillis() + 20000;
        while (!config.exists()) {
            if (System.currentTimeMillis() > end) {
                fail("no config downloaded");
            }
            Thread.sleep(10);
        }
        bytes[0]++;
        Files.write(served.toPath(), bytes);
        waitFor("the refusal", 20000, () -> screen.getString(R.string.Setting_More_FirmwareDownloadError)
                .equals(ShadowToast.getTextOfLatestToast()));

        assertNull(FirmwareUpgradeUtil.getLocalFirmwareInfo());
        assertFalse(FirmwareUpgradeUtil.isLocalFirmwareValid());
        assertEquals("", text(R.id.tv_update_state));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bt_upgrade).getVisibility());
    }

    @Test
    public void upgradeSendsTheFileBlockByBlockAndShowsSuccess() throws Exception {
        connect();
        download();

        upgrade(R.string.Setting_More_FirmwareUpdateSuccess);

        ByteBuffer start = ByteBuffer.wrap(drone.received(0x72).get(0).payload).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(bytes.length, start.getInt());
        assertEquals(md5(bytes), String.format("%032x", new BigInteger(1, Arrays.copyOfRange(start.array(), 4, 20))));
        ByteBuffer request = ByteBuffer.wrap(drone.received(0x62).get(0).payload).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(2, request.get());
        assertEquals(bytes.length, request.getInt());
        assertEquals(2, request.getShort());
        // each block [id 2, index, length, at most 1 KiB of the file from index * 1024]; the drone may ask again (101)
        BitSet indexes = new BitSet();
        for (DroneStandIn.Packet packet : drone.received(0x63)) {
            ByteBuffer block = ByteBuffer.wrap(packet.payload).order(ByteOrder.LITTLE_ENDIAN);
            assertEquals(2, block.getShort());
            int index = block.getInt();
            int len = block.getShort();
            assertArrayEquals(Arrays.copyOfRange(bytes, index * 1024, Math.min(bytes.length, index * 1024 + 1024)),
                    Arrays.copyOfRange(packet.payload, 8, 8 + len));
            indexes.set(index);
        }
        assertEquals(4, indexes.cardinality());
        assertArrayEquals(bytes, Files.readAllBytes(new File(temp.getRoot(), "firmware-received.bin").toPath()));
        assertEquals("50%", text(R.id.tv_updateing));
        assertEquals(2, ((ImageView) screen.findViewById(R.id.iv_update_state)).getDrawable().getLevel());
        // the drone reported the whole file: the upload thread ends instead of waiting at its end
        waitFor("the upload thread to end", 10000, () -> Thread.getAllStackTraces().values().stream()
                .flatMap(Arrays::stream).noneMatch(f -> f.getMethodName().equals("uploadFile")));
    }

    @Test
    public void anErrorReplyAtEachStepShowsTheUpgradeError() throws Exception {
        connect();
        download();

        System.setProperty("standin.status." + 0x70, "1");
        upgrade(R.string.Setting_More_FirmwareUpdateError);
        assertEquals(3, ((ImageView) screen.findViewById(R.id.iv_update_state)).getDrawable().getLevel());
        assertTrue(drone.received(0x72).isEmpty());

        System.clearProperty("standin.status." + 0x70);
        System.setProperty("standin.status." + 0x72, "1");
        upgrade(R.string.Setting_More_FirmwareUpdateError);
        assertTrue(drone.received(0x62).isEmpty());

        // the drone is not ready (status 2) and keeps being asked; then its end verdict is an error
        System.clearProperty("standin.status." + 0x72);
        System.setProperty("standin.status." + 0x71, "2");
        int polls = drone.received(0x71).size();
        pressUpgrade();
        waitFor("a status poll", 10000, () -> drone.received(0x71).size() > polls);
        drone.push(0x74, new byte[]{1});
        waitForState(R.string.Setting_More_FirmwareUpdateError);
        assertTrue(drone.received(0x63).isEmpty());

        // once ready the held upgrade goes on to its end, so no status poll outlives the test
        System.clearProperty("standin.status." + 0x71);
        waitForState(R.string.Setting_More_FirmwareUpdateSuccess);
    }

    @Test
    public void upgradeNeedsTheDroneAndSkipsAnUpToDateOne() throws Exception {
        // the server's firmware is the one the drone reports
        assertTrue(served.renameTo(new File(served.getParentFile(), "tello_01.04.92.01.bin")));
        download();

        press();
        assertEquals(screen.getString(R.string.Setting_More_PleaseLinkAircraft), popupText());
        connect();
        press();
        assertEquals(screen.getString(R.string.Latest_Firmware), popupText());
        assertTrue(drone.received(0x70).isEmpty());
        assertEquals(screen.getString(R.string.Setting_More_FirmwareDownloadSuccess), text(R.id.tv_update_state));
    }
}
