/*
 * Tests the gamepad SDK as the camera screen uses it. Pad input arrives as the
 * KEY_CODE_FROM_SERVICE_SDK broadcast built by report, as GATT notifications through Robolectric's
 * Bluetooth shadows, as KeyEvents and MotionEvents, or as USB input devices. Each test then checks
 * what reaches the drone through sent and waitForSticks. GamepadApiServer answers the SDK's config
 * and report requests, and waitForReport reads the forms it kept. The SDK keeps its state in
 * statics, so resetPad clears them before every test, and clocksPast zeroes the 2 s button limits
 * whenever another press has to count.
 */
package com.xj.gamesir.sdk;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.input.InputManager;
import android.hardware.usb.UsbManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selnoza.tello.DroneTestBase;
import com.selnoza.tello.R;
import com.selnoza.tello.common.aircraft.AppState;
import com.selnoza.tello.common.utils.ThrottleUtils;
import com.selnoza.tello.common.utils.UiUtils;
import com.selnoza.tello.community.bean.EventCenter;
import com.selnoza.tello.gcs.ui.activity.TelloCameraActivity;
import com.xj.gamesir.sdk.bluetooth.BluetoothInstance;
import com.xj.gamesir.sdk.bluetooth.GamesirService;
import com.xj.gamesir.sdk.bluetooth.ble.BleUuids;
import com.xj.gamesir.sdk.bluetooth.ble.BluetoothBLeService;
import com.xj.gamesir.sdk.floatwindow.FloatWindowManager;
import com.xj.gamesir.sdk.receiver.CodeReceiverHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import standin.DroneStandIn;
import standin.GamepadApiServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The gamepad SDK as TelloCameraActivity joins it, flown against the stand-in drone; Robolectric's
 * Bluetooth shadows are the pad and GamepadApiServer is the SDK's server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class InputInterceptorTest extends DroneTestBase {

    /**
     * Drone command ids whose first payload bytes sent() returns; for example, FLIP gives 0 after
     * L2+UP and 2 after L2+DOWN in the tests below.
     */
    private static final int TAKE_OFF = 0x54, LAND = 0x55, FLIP = 0x5c, PHOTO = 0x30, CAMERA_MODE = 0x31, RECORD = 0x32;
    /**
     * Slots of the 19-entry KEY_CODE array that report sets to 1 for a held key.
     */
    private static final int Y = 3, L1 = 4, R1 = 5, L2 = 6, R2 = 7, UP = 10, DOWN = 11;

    /**
     * Local server whose URL becomes InputInterceptor.apiUrl; stopPad stops it after every test.
     */
    private GamepadApiServer server;
    private BluetoothAdapter adapter;

    /** The SDK's statics start each test as they start the app. */
    @Before
    public void resetPad() throws Exception {
        server = new GamepadApiServer();
        InputInterceptor.apiUrl = server.start();
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Clearing the singleton makes getInstance build a fresh one that uses this test's
        // adapter.
        ReflectionHelpers.setStaticField(BluetoothInstance.class, "instance", null);
        ReflectionHelpers.setStaticField(BluetoothInstance.class, "adapter", adapter);
        // Arrays of four entries, one per pad, fresh in each test, so presses from an earlier test
        // cannot form half of a combo here.
        ReflectionHelpers.setStaticField(CodeReceiverHelper.class, "firstPressFlags", new int[4]);
        ReflectionHelpers.setStaticField(CodeReceiverHelper.class, "compositeMask", new int[4]);
        ReflectionHelpers.setStaticField(InputInterceptor.class, "buttonStates", new int[4]);
        ReflectionHelpers.setStaticField(InputInterceptor.class, "packageNameSupprotMode", 2);
        // With settingsLoaded false, the SDK reads its settings again.
        ReflectionHelpers.setStaticField(InputInterceptor.class, "settingsLoaded", false);
        ReflectionHelpers.<android.util.SparseIntArray>getStaticField(GamesirIndex.class, "slots").clear();
        // Starts with the limits already passed, so a test's first press is never throttled.
        clocksPast();
        FloatWindowManager.bleConnected = FloatWindowManager.hidConnected = FloatWindowManager.usbConnected = false;
        FloatWindowManager.deviceName = "";
        // the config was fetched long ago and is not asked for again
        config().edit().putInt("GAMESIR_CHECK_LIMIT", 1).commit();
    }

    @After
    public void stopPad() {
        // Only tests that bound the BLE service have one, and it is handed -1 on its command
        // queue; the server is stopped in every case.
        BluetoothBLeService ble = ReflectionHelpers.getField(BluetoothInstance.getInstance(), "bleService");
        if (ble != null) {
            ble.queueCommand(-1);
        }
        server.stop();
    }

    @Test
    public void bluetoothItemListsScannedPadsAndATapConnectsThem() throws Exception {
        TelloCameraActivity screen = openCameraScreen();
        bindBleService();
        // Opens the settings popup, then its Bluetooth row, which shows the list and starts the LE
        // scan whose single callback is taken below.
        screen.findViewById(R.id.main_settings).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.rl_bluetooth_handle_setting).performClick();
        ListView list = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_bluetooth);
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
        BluetoothDevice pad = device("A4:C1:38:00:00:01", "Gamesir-T1d-0001");
        // the first match binds the BLE service; matches after that are listed, other pads are not
        scan.onLeScan(pad, -60, new byte[0]);
        // Idling runs the bind started by the first match before further results arrive.
        idle();
        // A pad under another name is not listed, and the same address is not added twice, so the
        // count stays at 1.
        scan.onLeScan(device("A4:C1:38:00:00:02", "GameSir-G3s"), -50, new byte[0]);
        scan.onLeScan(pad, -60, new byte[0]);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Gamesir-T1d-0001", text(row, R.id.tv_bluetooth_name));

        // The tap opens the connecting dialog; the connected state then turns its text to success
        // and hides the on-screen sticks.
        list.performItemClick(row, 0, 0);
        assertEquals(string(R.string.gamesir_connecting), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_gamesir_connecting));
        BluetoothGatt gatt = shadowOf(pad).getBluetoothGatts().get(0);
        gattState(gatt, BluetoothProfile.STATE_CONNECTED);
        assertEquals(string(R.string.gamesir_connect_success), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_gamesir_connecting));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.ll_rocker_area).getVisibility());
        // The SDK reports the connection to the server with this pad name and ble_model.
        waitForReport("Gamesir-T1d-0001", "ble_model");

        // lx at 0.5 moves rotation from the centre 1024 to 1024 + 330 = 1354.
        report(100, new float[]{0.5f, 0, 0, 0});
        waitForSticks(1024, 1024, 1024, 1354);
        // On disconnect the dialog shows failure, the on-screen sticks return, and the drone's
        // sticks go back to centre.
        gattState(gatt, BluetoothProfile.STATE_DISCONNECTED);
        assertEquals(string(R.string.gamesir_connect_failure), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_gamesir_connecting));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_rocker_area).getVisibility());
        waitForSticks(1024, 1024, 1024, 1024);
    }

    @Test
    public void padReportsMoveTheDronesSticks() throws Exception {
        TelloCameraActivity screen = openCameraScreen();
        // the broadcast: lx, ly, rz, rrz; pushing a stick forward (negative y) raises the value
        report(100, new float[]{0.5f, -0.5f, -0.25f, 0.25f});
        // Traced: lx 0.5 gives rotation 1024 + 330 = 1354; ly -0.5 gives upDown 1354, since
        // forward raises the value; rz -0.25 gives leftRight 1024 - 165 = 859; rrz 0.25 gives
        // forwardBack 859.
        waitForSticks(859, 859, 1354, 1354);

        // the GATT notification, raw 0..255 with 128 at centre, through libGamesir's decryption
        BluetoothGatt gatt = connectPad(screen, device("A4:C1:38:00:00:01", "Gamesir-T1d-0001"));
        // Only leftRight and rotation leave the centre, by the same 330 either way: 1354 above
        // 1024 and 694 below it.
        notify(gatt, new byte[]{(byte) 0xa1, (byte) 0xc4, 64, (byte) 128, (byte) 192, (byte) 128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        waitForSticks(1354, 1024, 1024, 694);

        // the pad's status report is broadcast with its battery
        byte[] status = new byte[20];
        status[0] = (byte) 0xc9;
        // Bytes 1 to 6 repeat the pad's address octets, and the last byte holds 80, which the
        // broadcast's state data must end with as ":80".
        System.arraycopy(new byte[]{(byte) 0xa4, (byte) 0xc1, 0x38, 0, 0, 1}, 0, status, 1, 6);
        status[19] = 80;
        notify(gatt, status);
        boolean broadcast = false;
        // Intents without the state extra give null and are skipped; one matching broadcast is
        // enough.
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            String data = intent.getStringExtra("KEY_CODE_FROM_SERVICE_STATE_DATA");
            broadcast |= data != null && data.endsWith(":80");
        }
        assertTrue(broadcast);
    }

    @Test
    public void r2AndYTakeOffOrLandAtMostOnceInTwoSeconds() throws Exception {
        TelloCameraActivity screen = openCameraScreen();
        report(100, null); // a pad's first report only arms it
        // R2 held with Y takes off, and the empty report that follows releases both keys.
        report(100, null, R2, Y);
        report(100, null);
        report(100, null, R2, Y); // within 2 s: nothing
        report(100, null);
        // The flying state comes from the drone's telemetry, so the take-off really reached the
        // drone.
        waitFor("in the sky", 20000, () -> screen.eMSkyState == 1);
        // Lifting the limit lets the same combo now land, which is sent with payload 0.
        clocksPast();
        report(100, null, R2, Y);
        waitFor("land", 20000, () -> sent(LAND).size() == 1);
        assertEquals(Arrays.asList(0), sent(LAND));
        // There is still one take-off, since the throttled second press sent nothing.
        assertEquals(1, sent(TAKE_OFF).size());
    }

    @Test
    public void oneL2GestureFlipsOnceAndOnlyWithHalfTheBatteryLeft() throws Exception {
        TelloCameraActivity screen = openCameraScreen();
        // The battery must come from telemetry first, because the flip is refused below half.
        waitFor("battery", 20000, () -> screen.batteryPercent == 100);
        // The broadcast marks a BLE pad with this name as connected.
        app().sendBroadcast(new Intent("ACTION_BLE_CONNECTED").putExtra("BLE_DEVICE_NAME", "Gamesir-T1d-0001"));
        report(100, null);
        // the combo's press flips; the D-pad's release after it does not flip again
        report(100, null, L2, UP);
        // Releasing both keys ends the combo without a second flip.
        report(100, null);
        waitFor("flip", 20000, () -> sent(FLIP).size() == 1);

        // Sets the drone's private battery field so its telemetry reports 40 %, below half; the
        // flip is then refused with the low-battery toast.
        ReflectionHelpers.setField(drone, "battery", 40);
        waitFor("low battery", 20000, () -> screen.batteryPercent == 40);
        report(100, null, L2, UP);
        report(100, null);
        assertEquals(string(R.string.low_batter_tip), ShadowToast.getTextOfLatestToast());
        ReflectionHelpers.setField(drone, "battery", 100);
        waitFor("battery", 20000, () -> screen.batteryPercent == 100);
        // Back at 100 %, the L2+DOWN combo flips with payload 2.
        report(100, null, L2, DOWN);
        report(100, null);
        waitFor("second flip", 20000, () -> sent(FLIP).size() == 2);
        assertEquals(Arrays.asList(0, 2), sent(FLIP));
    }

    @Test
    public void l1SwitchesToVideoOrRecordsAndR1ToPhotoOrShoots() throws Exception {
        openCameraScreen();
        waitFor("link", 20000, () -> AppState.isConnected);
        report(100, null);
        // In photo mode, L1 asks the drone for video mode (payload 1) and records nothing.
        tap(L1);
        waitFor("video mode", 20000, () -> sent(CAMERA_MODE).equals(Arrays.asList(1)));
        // the stream's new frame size puts the screen in video mode
        EventBus.getDefault().post(new EventCenter<>(237));
        // Counted here, so only the records caused by the taps below are compared.
        int opened = sent(RECORD).size();
        tap(L1);
        waitFor("recording", 20000, () -> sent(RECORD).subList(opened, sent(RECORD).size()).equals(Arrays.asList(0)));
        // R1 while recording does nothing, so the following L1 stops the recording (payload 1).
        tap(R1);
        tap(L1);
        waitFor("stopped", 20000, () -> sent(RECORD).subList(opened, sent(RECORD).size()).equals(Arrays.asList(0, 1)));
        // Once recording has stopped, R1 asks for photo mode (payload 0); after event 236, a
        // further R1 takes the photo.
        tap(R1);
        waitFor("photo mode", 20000, () -> sent(CAMERA_MODE).equals(Arrays.asList(1, 0)));
        EventBus.getDefault().post(new EventCenter<>(236));
        tap(R1);
        waitFor("photo", 20000, () -> sent(PHOTO).size() == 1);
        // Only two mode switches, so the R1 press during recording sent none.
        assertEquals(Arrays.asList(1, 0), sent(CAMERA_MODE));
    }

    @Test
    public void buttonsOfFourPadsStayApart() throws Exception {
        TelloCameraActivity screen = openCameraScreen();
        waitFor("battery", 20000, () -> screen.batteryPercent == 100);
        // Arms each of the four pads with an empty first report.
        for (int pad = 100; pad < 104; pad++) {
            report(pad, null);
        }
        // pad 1 holds L2 while pad 4 presses UP: no combo; pad 4's own L2+UP flips once
        report(100, null, L2);
        report(103, null, UP);
        report(103, null, UP, L2);
        waitFor("flip", 20000, () -> sent(FLIP).size() >= 1);
        // Pad 101's L2+DOWN is a combo on yet another pad and flips with payload 2.
        report(101, null, L2, DOWN);
        waitFor("second flip", 20000, () -> sent(FLIP).size() >= 2);
        assertEquals(Arrays.asList(0, 2), sent(FLIP));
    }

    @Test
    public void classicPadPairsAndConnectsOverHidAndSpp() throws Exception {
        openCameraScreen();
        // the link's own toast comes first, so the pad's toasts are the latest ones below
        waitFor("link", 20000, () -> AppState.isConnected);
        // Profile 4 is the HID host profile id; the proxy records the devices the SDK connects
        // through it.
        HidHost hid = new HidHost();
        shadowOf(adapter).setProfileProxy(4, hid);
        BluetoothDevice pad = device("A4:C1:38:00:00:03", "Gamesir-G3s");
        // With a created bond, the bond the SDK starts on ACTION_FOUND succeeds, and the pad reads
        // as bonded.
        shadowOf(pad).setCreatedBond(true);
        app().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, pad));
        idle();
        assertEquals(BluetoothDevice.BOND_BONDED, pad.getBondState());
        // The change to bonded makes the SDK connect the pad through the HID proxy.
        app().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, pad)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        idle();
        assertEquals(Arrays.asList(pad), hid.connected);

        // ACL connect and disconnect make the SDK show its HID toasts, and in between the
        // connection is reported with hid_model.
        app().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, pad));
        idle();
        assertEquals("HID 成功连接", ShadowToast.getTextOfLatestToast());
        waitForReport("Gamesir-G3s", "hid_model");
        app().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, pad));
        idle();
        assertEquals("HID 断开连接", ShadowToast.getTextOfLatestToast());

        // The SDK starts GamesirService by intent. Other services started earlier are skipped
        // until that intent turns up, and the service is then built from it by hand.
        BluetoothInstance.getInstance().startServiceConnectToSPP(app(), new FoundDevice(pad.getName(), pad));
        Intent started;
        do {
            started = shadowOf(app()).getNextStartedService();
        } while (!GamesirService.class.getName().equals(started.getComponent().getClassName()));
        // create and startCommand run the SPP connection; destroying the service closes it and
        // brings the closing toast.
        ServiceController<GamesirService> spp = Robolectric.buildService(GamesirService.class, started).create().startCommand(0, 1);
        waitFor("SPP link", 20000, () -> "SPP 成功连接".equals(ShadowToast.getTextOfLatestToast()));
        waitForReport("Gamesir-G3s", "spp_model1");
        spp.destroy();
        waitFor("SPP closed", 20000, () -> "SPP 断开连接".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void usbPadIsNamedFromTheSdkListWhileAttached() throws Exception {
        openCameraScreen();
        // These vendor and product ids are matched against the SDK's list, which supplies the
        // device name rather than the input device's own name.
        usb(UsbManager.ACTION_USB_DEVICE_ATTACHED, 7, "GameSir-G3s", 0x05ac, 0x033d);
        assertTrue(FloatWindowManager.usbConnected);
        assertEquals("小鸡手柄G3", FloatWindowManager.deviceName);
        // The negative id removes input device 7 before the detach broadcast.
        usb(UsbManager.ACTION_USB_DEVICE_DETACHED, -7, null, 0, 0);
        assertFalse(FloatWindowManager.usbConnected);
    }

    @Test
    public void padKeysPassTheSdkDeviceCheckAndPadMotionIsTakenBySdk() throws Exception {
        TelloCameraActivity screen = openCameraScreen();
        waitFor("link", 20000, () -> AppState.isConnected);
        // Reads the screen's private interceptor by reflection; InputDeviceInfo is an inner class,
        // so it is built through that instance.
        InputInterceptor sdk = ReflectionHelpers.getField(screen, "gameSirInterceptor");
        InputInterceptor.InputDeviceInfo keyboard = sdk.new InputDeviceInfo();
        keyboard.name = "Keyboard";
        keyboard.vendorId = 0x046d;
        keyboard.productId = 0xc52b;
        InputInterceptor.InputDeviceInfo g3 = sdk.new InputDeviceInfo();
        g3.name = "Wireless Gamepad";
        g3.vendorId = 0x05ac;
        g3.productId = 0x046f;
        // a key from another device is swallowed; the pad is known by its ids from the SDK's list
        assertTrue(sdk.dispatchKeyEvent(key(KeyEvent.ACTION_UP, 5), keyboard));
        // Back from the pad is not consumed, so the system still handles it.
        assertFalse(sdk.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK), g3));
        // R1 down and up from pad device 6 are consumed and take one photo.
        assertTrue(sdk.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, 6), g3));
        assertTrue(sdk.dispatchKeyEvent(key(KeyEvent.ACTION_UP, 6), g3));
        waitFor("photo", 20000, () -> sent(PHOTO).size() == 1);
        // a release with no press before it (L2 held as the screen opened) leaves no key held
        sdk.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_L2, 0, 0, 6, 0), g3);
        clocksPast();
        // R2 then Y from the pad takes off, which shows that the stray L2 release left no held key
        // to spoil the combo.
        sdk.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_R2, 0, 0, 6, 0), g3);
        sdk.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_Y, 0, 0, 6, 0), g3);
        waitFor("take-off", 20000, () -> sent(TAKE_OFF).size() == 1);

        // the screen hands joystick motion to the SDK, which keeps it (mode 1) and moves nothing
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, 1f);
        // A joystick-source move from device 6 with X at 1; the SDK consumes it, no photo is sent,
        // and the sticks stay at 1024.
        MotionEvent move = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[]{new MotionEvent.PointerProperties()}, new MotionEvent.PointerCoords[]{coords},
                0, 0, 1f, 1f, 6, 0, InputDevice.SOURCE_JOYSTICK, 0);
        assertTrue(screen.dispatchGenericMotionEvent(move));
        assertEquals(1, sent(PHOTO).size());
        waitForSticks(1024, 1024, 1024, 1024);
    }

    @Test
    public void remoteConfigComesFromTheServerAndNamesUsbPadsByTheirIds() throws Exception {
        // With the config cleared, the SDK fetches it from the server when the screen opens.
        config().edit().clear().commit();
        server.forbidden = 0;
        // vid and pid are hex strings, and keyName, not driveName, becomes the shown name.
        server.gamesirList = "[{\"driveName\":\"Pad X\",\"keyName\":\"Pad Pro\",\"vid\":\"1234\",\"pid\":\"abcd\"}]";
        server.limitReconnect = 5;
        openCameraScreen();
        // GAMESIR_CHECK_LIMIT takes the server's limitReconnect of 5, which marks the fetch as
        // done.
        waitFor("config", 20000, () -> config().getInt("GAMESIR_CHECK_LIMIT", 0) == 5);
        assertFalse(config().getBoolean("gamesir_isFirst", true));
        assertEquals(0, config().getInt("gamesir_forbidden", 2));
        assertTrue(config().getBoolean("gamesir_supportHID", false));
        // The mode drops from the 2 set in resetPad to the server's 0.
        assertEquals(0, (int) ReflectionHelpers.getStaticField(InputInterceptor.class, "packageNameSupprotMode"));

        // 0x1234/0xabcd matches the single entry in the server's list.
        usb(UsbManager.ACTION_USB_DEVICE_ATTACHED, 8, "USB Joystick", 0x1234, 0xabcd);
        assertEquals("Pad Pro", FloatWindowManager.deviceName);
    }

    @Test
    public void vibrationAndLedCommandsAreWrittenToThePad() throws Exception {
        TelloCameraActivity screen = openCameraScreen();
        BluetoothGatt gatt = connectPad(screen, device("A4:C1:38:00:00:01", "Gamesir-T1d-0001"));
        BluetoothBLeService ble = ReflectionHelpers.getField(BluetoothInstance.getInstance(), "bleService");
        // initialize has to succeed before the service can write to the GATT.
        assertTrue(ble.initialize());
        InputInterceptor sdk = ReflectionHelpers.getField(screen, "gameSirInterceptor");
        // The whole latest write is compared: 4, 10, 12, 20, 12 for these arguments.
        sdk.Vibrate(10, 20, 3);
        waitForWrite(gatt, 4, 10, 12, 20, 12);
        // stopping the motors leaves the writer running
        sdk.Vibrate(0, 0, 0);
        waitForWrite(gatt, 4, 0, 0, 0, 0);
        // The LED command goes through the same writer, and its frame is 4, 0, 4, 0, 4.
        sdk.ControlLED(1, true);
        waitForWrite(gatt, 4, 0, 4, 0, 4);
    }

    /** A HID host profile whose hidden connect the SDK calls by reflection. */
    public static class HidHost implements BluetoothProfile {
        /**
         * Devices passed to connect, in order; the test expects exactly the pad.
         */
        final List<BluetoothDevice> connected = new ArrayList<>();

        public boolean connect(BluetoothDevice device) {
            return connected.add(device);
        }

        @Override
        public List<BluetoothDevice> getConnectedDevices() {
            // Reports nothing as connected, so the SDK's view of the pad comes only from the
            // broadcasts.
            return new ArrayList<>();
        }

        @Override
        public List<BluetoothDevice> getDevicesMatchingConnectionStates(int[] states) {
            return new ArrayList<>();
        }

        @Override
        public int getConnectionState(BluetoothDevice device) {
            return STATE_DISCONNECTED;
        }

        public BluetoothAdapter getAdapter() {
            return null;
        }

        public void onServiceConnected(android.os.IBinder service) {
        }

        public void onServiceDisconnected() {
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the pending main-looper work, so broadcasts and posted callbacks are handled before the
     * next step.
     */
    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String string(int id) {
        return app().getString(id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static SharedPreferences config() {
        // The SDK's preferences file, opened with mode 0 (private).
        return app().getSharedPreferences("gamesir_config", 0);
    }

    /** Lets the 2 s button limits pass. */
    private static void clocksPast() {
        // Zeroed last times make the next check see a long gap, so any 2 s limit has passed.
        ReflectionHelpers.setStaticField(ThrottleUtils.class, "lastTriggerTime", 0L);
        ReflectionHelpers.setStaticField(UiUtils.class, "lastIntervalTime", 0L);
    }

    private BluetoothDevice device(String mac, String name) {
        // The name is set so the SDK's name matching sees a Gamesir pad, or, for the second scan
        // result, another pad.
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        return device;
    }

    private void bindBleService() {
        // Gives a bindService to BluetoothBLeService a binder from a service that has been set up.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), BluetoothBLeService.class),
                Robolectric.setupService(BluetoothBLeService.class).onBind(new Intent()));
    }

    /** Connects the pad as the popup's tap does; the pad offers the service, the command and the data characteristic. */
    private BluetoothGatt connectPad(TelloCameraActivity screen, BluetoothDevice pad) {
        bindBleService();
        // Idling runs the bind and the GATT connect, so the pad's first GATT exists below.
        BluetoothInstance.getInstance().connectToBle(screen, new FoundDevice(pad, -60));
        idle();
        BluetoothGatt gatt = shadowOf(pad).getBluetoothGatts().get(0);
        // The command characteristic can be read and written; the data characteristic notifies and
        // carries the client config descriptor used to enable notifications.
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(BleUuids.gamesirServicesUuid),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(BleUuids.controlCmdUuid),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(UUID.fromString(BleUuids.encodedHandleDataUuid),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        data.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(BleUuids.clientConfigDescriptorUuid),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(data);
        // Added before the connected state, so the service discovery the SDK starts then finds it.
        shadowOf(gatt).addDiscoverableService(service);
        gattState(gatt, BluetoothProfile.STATE_CONNECTED);
        return gatt;
    }

    private static void gattState(BluetoothGatt gatt, int state) {
        // Calls the SDK's callback directly with GATT_SUCCESS, then idles so its posted UI work
        // runs.
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, state);
        idle();
    }

    private static void notify(BluetoothGatt gatt, byte[] value) {
        BluetoothGattCharacteristic data = gatt.getService(UUID.fromString(BleUuids.gamesirServicesUuid))
                .getCharacteristic(UUID.fromString(BleUuids.encodedHandleDataUuid));
        // Sets the bytes on the characteristic found by discovery and calls the change callback as
        // a notification would.
        data.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, data);
        idle();
    }

    /** One input report of pad `index` as the BLE service broadcasts it: sticks and the KEY_CODE slots held. */
    private static void report(int index, float[] sticks, int... held) {
        // Nineteen slots, 0 when released; for example, held R2 and Y set keys[7] and keys[3] to
        // 1.
        int[] keys = new int[19];
        for (int k : held) {
            keys[k] = 1;
        }
        // KEY_3D always has 8 floats: the given sticks are zero-padded, and null gives eight
        // zeros.
        app().sendBroadcast(new Intent("KEY_CODE_FROM_SERVICE_SDK").putExtra("KEY_INDEX", index).putExtra("KEY_CODE", keys)
                .putExtra("KEY_3D", Arrays.copyOf(sticks == null ? new float[0] : sticks, 8)));
        idle();
    }

    private static void tap(int key) {
        // Each tap first lifts the limits, then presses and releases the key on pad 100.
        clocksPast();
        report(100, null, key);
        report(100, null);
    }

    /** A pad's R1 key (KEYCODE_BUTTON_R1) from input device `deviceId`. */
    private static KeyEvent key(int action, int deviceId) {
        // The key test uses deviceId 5 for the keyboard and 6 for the pad.
        return new KeyEvent(0, 0, action, KeyEvent.KEYCODE_BUTTON_R1, 0, 0, deviceId, 0);
    }

    /** Plugs in (id > 0) or pulls (id < 0) a USB joystick, then sends the USB action. */
    private static void usb(String action, int id, String name, int vendor, int product) {
        InputManager input = app().getSystemService(InputManager.class);
        // An id of 0 only sends the broadcast.
        if (id > 0) {
            // A joystick source with an X range, carrying the given name and ids for the SDK to
            // look up.
            shadowOf(input).addInputDevice(new InputDevice.Builder().setId(id).setName(name).setVendorId(vendor)
                    .setProductId(product).setSources(InputDevice.SOURCE_JOYSTICK)
                    .addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0).build());
        } else if (id < 0) {
            shadowOf(input).removeInputDevice(-id);
        }
        app().sendBroadcast(new Intent(action));
        idle();
    }

    /** The first payload byte of each command the drone got, each retried command counted once. */
    private List<Integer> sent(int cmdId) {
        List<Integer> firstBytes = new ArrayList<>();
        Set<Integer> seqs = new HashSet<>();
        for (DroneStandIn.Packet p : drone.received(cmdId)) {
            // A retry reuses its seq, so only its first packet is kept; an empty payload is listed
            // as -1.
            if (seqs.add(p.seq)) {
                firstBytes.add(p.payload.length > 0 ? (int) p.payload[0] : -1);
            }
        }
        return firstBytes;
    }

    /** Waits for the drone's stick frame: leftRight, forwardBack, upDown, rotation. */
    private void waitForSticks(int... sticks) throws Exception {
        // Only the first four frame values are compared, and the wait keeps going while no frame
        // has arrived.
        waitFor("sticks " + Arrays.toString(sticks), 20000,
                () -> drone.getSticks() != null && Arrays.equals(sticks, Arrays.copyOf(drone.getSticks(), 4)));
    }

    private void waitForReport(String pad, String model) throws Exception {
        // Any report form with this pad name and connection model matches.
        waitFor(model + " report", 20000, () -> {
            for (Map<String, String> form : server.reports) {
                if (pad.equals(form.get("joystick_model")) && model.equals(form.get("connect_model"))) {
                    return true;
                }
            }
            return false;
        });
    }

    private static void waitForWrite(BluetoothGatt gatt, int... bytes) throws Exception {
        byte[] expected = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // Values are cast one by one, so values above 127, such as 0xc9, still fit as bytes.
            expected[i] = (byte) bytes[i];
        }
        // Only the latest write is compared, so an earlier matching frame does not count.
        waitFor("write " + Arrays.toString(bytes), 20000, () -> Arrays.equals(expected, shadowOf(gatt).getLatestWrittenBytes()));
    }
}
