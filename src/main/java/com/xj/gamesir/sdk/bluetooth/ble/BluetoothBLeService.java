/*
 * Bound Android service that keeps one Bluetooth LE game controller connected over GATT, turns its
 * reports into Intent broadcasts, and writes commands back to it. A client binds through
 * LocalBinder and calls initialize(), which gets the adapter and starts the command writer thread,
 * and then calls connect(). The callback chain then discovers services, picks the control and data
 * characteristics, and either enables notifications on the data characteristic or polls it with
 * chained reads. Each received value passes through handleCharacteristic and parseData, which
 * update the shared axisValues, keyStates and hatState fields and broadcast them. Commands from
 * queueCommand are encoded by sendCommand on the writer thread; writing them pauses polling
 * through readEnabled until onCharacteristicWrite resumes it, and close(), also run on unbind,
 * stops that thread and releases the GATT.
 */
package com.xj.gamesir.sdk.bluetooth.ble;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.xj.gamesir.sdk.bluetooth.BluetoothInstance;
import com.xj.gamesir.sdk.bluetooth.SdkEnvironment;
import com.xj.gamesir.sdk.bluetooth.BluetoothLogger;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Service for managing connection and data communication with a GATT server
 * hosted on a given Bluetooth LE device.
 */

@SuppressLint("NewApi")
public class BluetoothBLeService extends Service {

    private final static String TAG = BluetoothBLeService.class.getSimpleName();

    /**
     * Built from the same string that findCharacteristics compares service UUIDs against.
     */
    public final static UUID SERVICE_UUID = UUID.fromString(
            BleUuids.gamesirServicesUuid);
    public final static UUID CHARACTERISTIC_UUID = UUID.fromString(BleUuids.controlCharUuid);
    /**
     * Compared with descriptor UUIDs in setNotification to find the descriptor that switches
     * notifications on.
     */
    private final static UUID CLIENT_CONFIG_UUID = UUID.fromString(BleUuids.clientConfigDescriptorUuid);
    /**
     * Static and only set here, so onServicesDiscovered always takes the branch that passes true.
     */
    private static boolean notifyEnabled = true;

    /**
     * Intent action for every broadcast from parseData, both controller-state and device-info
     * reports.
     */
    private static final String BLE_DATA_TO_SERVICE = "KEY_CODE_FROM_SERVICE_SDK";
    /**
     * Extra key for the formatted device-info text built from 0xc9 reports.
     */
    private static final String BLE_STATE_TO_SERVICE_DATA = "KEY_CODE_FROM_SERVICE_STATE_DATA";

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    private BluetoothGattCharacteristic commandCharacteristic = null;
    /**
     * Set by findCharacteristics to the BleUuids.encodedHandleDataUuid characteristic; controller
     * reports arrive on it either by notification or by polled reads.
     */
    private BluetoothGattCharacteristic dataCharacteristic = null;
    /**
     * Set by findCharacteristics to the BleUuids.controlCmdUuid characteristic; commands are
     * written to it, and it is the first characteristic read after discovery.
     */
    private BluetoothGattCharacteristic writeCharacteristic = null;

    /**
     * Slots 0-3 hold the stick axes in -1..1, 4 and 5 the triggers in 0..1, and 6 and 7 the D-pad
     * as -1, 0 or 1; the same array object is reused for every 0xa1 broadcast.
     */
    float[] axisValues = new float[8];

    /**
     * D-pad bit set from the latest 0xa1 report: bit 0 goes with axisValues[7] = -1, bit 1 with
     * +1, bit 2 with axisValues[6] = -1 and bit 3 with +1. For example, code 2 gives 9, which is
     * bits 0 and 3.
     */
    public int hatState;

    /**
     * One 0/1 slot per button, 19 in all; each accepted 0xa1 report rewrites every slot, with
     * slots 10-13 derived from hatState.
     */
    int[] keyStates = new int[19];

    /**
     * Keeps the polling read chain on the data characteristic going; stopRead2 clears it before a
     * write and every readCharacteristic call sets it again.
     */
    private boolean readEnabled = true;

    /**
     * Starts at 0, the BluetoothProfile disconnected value; connect() uses STATE_CONNECTING here
     * to throttle repeated attempts.
     */
    private int connectionState = 0;
    /**
     * Address from the connect() call that created the GATT; the callback looks up the device name
     * from it, so connect() must have run first.
     */
    private String deviceAddress;
    /**
     * True once a notification descriptor write has been queued; after that, read callbacks return
     * early and data comes only through onCharacteristicChanged.
     */
    private boolean notificationActive = false;

    /**
     * Unbounded FIFO hand-off from queueCommand to the writer thread; close() puts -1 to stop the
     * thread.
     */
    private BlockingQueue<Integer> commandQueue = new LinkedBlockingQueue<Integer>();
    private Thread writerThread = null;

    /**
     * Empty while there is no link; parseData checks the MAC bytes in a report only when this is
     * non-empty.
     */
    private String connectedMac = "";
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        // Any non-success status is handled as a disconnect whatever newState says; only a
        // successful connect starts service discovery.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            BluetoothLogger.debug(SdkEnvironment.logTag,
                    "--1111---onConnectionStateChange  status = " + status + " newState=" + newState);
            BluetoothLogger.log("--1111---onConnectionStateChange  status = " + status + " newState=" + newState);

            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothGatt.STATE_CONNECTED) {
                    BluetoothLogger.log("ble连接" + bluetoothAdapter.getRemoteDevice(deviceAddress).getName());
                    connectionState = BluetoothGatt.STATE_CONNECTED;
                    // Scanning is stopped as soon as a link is up.
                    BluetoothInstance.getInstance().scanLeDevice(getApplicationContext(), false);

                    Intent intent = new Intent("ACTION_BLE_CONNECTED");

                    String bleName = bluetoothAdapter.getRemoteDevice(deviceAddress).getName();
                    intent.putExtra("BLE_DEVICE_NAME", bleName);

                    sendBroadcast(intent);
                    // The result arrives in onServicesDiscovered, which chooses the
                    // characteristics and starts data delivery.
                    BluetoothLogger.log("discoverServices return " + bluetoothGatt.discoverServices());

                    // Turns the colon-separated address into six bytes for Gamesir.setBTMac, e.g.
                    // "0A:1B:..." gives 0x0A, 0x1B and so on.
                    byte[] mMacBytes = macToBytes(bluetoothAdapter.getRemoteDevice(deviceAddress).getAddress());
                    Gamesir.setBTMac(mMacBytes);

                    // Stored in the same colon format that parseData builds from report bytes, so
                    // the two can be compared.
                    connectedMac = bluetoothAdapter.getRemoteDevice(deviceAddress).getAddress();
                    Log.e("hys", "macAddress:" + connectedMac);


                } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                    BluetoothLogger.log("ble 断开" + bluetoothAdapter.getRemoteDevice(deviceAddress).getName());
                    connectionState = BluetoothGatt.STATE_DISCONNECTED;

                    Intent intent = new Intent("ACTION_BLE_DISCONNECTED");

                    String bleName = bluetoothAdapter.getRemoteDevice(deviceAddress).getName();
                    intent.putExtra("BLE_DEVICE_NAME", bleName);

                    sendBroadcast(intent);
                    // disconnect() clears bluetoothGatt, so the next connect() builds a new GATT;
                    // the callback's own gatt reference is the one that gets closed.
                    disconnect();
                    gatt.close();
                    // Cleared so that parseData stops checking report MACs once the link is gone.
                    connectedMac = "";
                }
            } else {
                BluetoothLogger.log("ble 断开onConnectionStateChange received: " + status);
                BluetoothLogger.debug(SdkEnvironment.logTag, "onConnectionStateChange received: " + status);
                connectionState = BluetoothGatt.STATE_DISCONNECTED;

                Intent intent = new Intent("ACTION_BLE_DISCONNECTED");

                String bleName = bluetoothAdapter.getRemoteDevice(deviceAddress).getName();
                intent.putExtra("BLE_DEVICE_NAME", bleName);

                sendBroadcast(intent);
                disconnect();
                gatt.close();
            }
        }

        // Moves on only after a successful discovery; on failure the link stays up with no
        // characteristics chosen.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothLogger.debug(SdkEnvironment.logTag,
                    "--2222---onServicesDiscovered  status = " + status);
            BluetoothLogger.log("--2222---onServicesDiscovered  status = " + status);

            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (BluetoothBLeService.notifyEnabled)
                    findCharacteristics(getServices(), true);
                else
                    findCharacteristics(getServices(), false);
            } else {
                System.out.println("onServicesDiscovered received: " + status);
            }
        }

        // Drives the polling chain. The first read of the control characteristic starts data
        // delivery, and each read of the data characteristic issues the next read while
        // readEnabled holds; once notificationActive is set, every read result is ignored.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            BluetoothLogger
                    .log("--333---onCharacteristicRead  "
                            + characteristic.getUuid().toString());

            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (notificationActive) {
                    BluetoothLogger.log("onRead is notify, return");
                } else {


                    // After the first control read, notification is tried when the data
                    // characteristic has descriptors; polling is used when it has none or when the
                    // descriptor write could not be queued.
                    if (BleUuids.controlCmdUuid.equals(characteristic.getUuid()
                            .toString())) {
                        handleCharacteristic(BLE_DATA_TO_SERVICE, characteristic);
                        if (dataCharacteristic.getDescriptors().size() == 0) {
                            readCharacteristic(dataCharacteristic);
                        } else {
                            setNotification(dataCharacteristic, true);
                            if (!notificationActive)
                                readCharacteristic(dataCharacteristic);
                        }
                    }

                    if (BleUuids.encodedHandleDataUuid.equals(characteristic.getUuid()
                            .toString())) {
                        handleCharacteristic(BLE_DATA_TO_SERVICE, characteristic);
                        // stopRead2 clears readEnabled before a write so that this chain ends;
                        // onCharacteristicWrite restarts it.
                        if (readEnabled)
                            readCharacteristic(characteristic);
                    }

                }
            }
        }

        // Notification path: every changed value goes straight to handleCharacteristic, whichever
        // characteristic sent it.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            BluetoothLogger.log("--4444---onCharacteristicChanged" + "  "
                    + characteristic.getUuid().toString());
            handleCharacteristic(BLE_DATA_TO_SERVICE, characteristic);
        }


        // Runs after each write completes. Without notifications it restarts polling, and
        // readCharacteristic sets readEnabled back to true.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);

            BluetoothLogger
                    .log("--5555---onCharacteristicWrite" + "  "
                            + characteristic.getUuid().toString());

            BluetoothLogger
                    .info(SdkEnvironment.logTag,
                            "--5555---onCharacteristicWrite  characteristic uuid = "
                                    + BleUuids.describeUuid(characteristic
                                    .getUuid().toString(), " unkonw"));
            if (!notificationActive) {
                readCharacteristic(dataCharacteristic);
            }
        }

        // Only logged; this class never requests an RSSI read.
        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            BluetoothLogger.debug(SdkEnvironment.logTag,
                    "--6666---onReadRemoteRssi  status = " + status);
            super.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
            BluetoothLogger
                    .info(SdkEnvironment.logTag,
                            "--7777---onReliableWriteCompleted  status = " + status);
        }


        @Override
        public void onDescriptorRead(BluetoothGatt gatt,
                                     BluetoothGattDescriptor descriptor, int status) {
            BluetoothLogger
                    .debug(SdkEnvironment.logTag, "--8888---onDescriptorRead  status = " + status);
            super.onDescriptorRead(gatt, descriptor, status);
        }


        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
            BluetoothLogger
                    .debug(SdkEnvironment.logTag, "--9999---onDescriptorWrite  status = " + status);
            super.onDescriptorWrite(gatt, descriptor, status);
        }

    };

    /**
     * Looks only at the service whose UUID string equals BleUuids.gamesirServicesUuid and keeps
     * its control and data characteristics; if UUIDs repeat, the last match wins.
     * notificationActive is reset first so that each new link starts in read mode, and any
     * exception is only printed.
     */
    private void findCharacteristics(
            List<BluetoothGattService> bluetoothGattServices, boolean notifyEnabled) {

        try {
            notificationActive = false;
            if (bluetoothGattServices == null) {
                return;
            }
            for (BluetoothGattService gattService : bluetoothGattServices) {
                String uuid = gattService.getUuid().toString();
                BluetoothLogger.log("服务：" + uuid);

                if (BleUuids.gamesirServicesUuid.equals(uuid)) {

                    BluetoothLogger.log("小鸡服务:" + uuid);

                    List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                    for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                        String uuidChara = gattCharacteristic.getUuid().toString();
                        BluetoothLogger.log("charasUUid:" + uuidChara);

                        if (uuidChara.equals(BleUuids.controlCmdUuid)) {
                            writeCharacteristic = gattCharacteristic;
                        }

                        if (uuidChara.equals(BleUuids.encodedHandleDataUuid)) {
                            dataCharacteristic = gattCharacteristic;
                        }
                    }
                }
            }
            // The callback for this read in onCharacteristicRead chooses between notification and
            // polling.
            readCharacteristic(writeCharacteristic);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects colon-separated two-digit hex pairs and reads the pair at offsets 0, 3, 6 and so on,
     * up to six pairs. "AA:BB:CC:DD:EE:FF" becomes 0xAA to 0xFF, stored as signed bytes, so 0xAA
     * is -86. Fewer pairs leave trailing zero bytes; a string that ends mid-pair or contains
     * non-hex text throws.
     */
    public byte[] macToBytes(String mac) {

        byte[] sdkMac = new byte[6];

        int j = 0;
        int mac0;
        String t;
        // each byte is two hex digits followed by a separator
        for (int nStart = 0; (nStart < mac.length()) && (j < 6); nStart += 3) {

            // The same as taking the two characters starting at nStart.
            t = mac.substring(nStart, nStart + 1) + mac.substring(nStart + 1, nStart + 2);
            mac0 = Integer.parseInt(t, 16);
            sdkMac[j++] = (byte) mac0;
        }
        return sdkMac;
    }

    /**
     * Only clears readEnabled; writeCommand calls it so that the polling chain stops issuing reads
     * before the write goes out.
     */
    public void stopRead2() {
        readEnabled = false;
        BluetoothLogger.debug(SdkEnvironment.logTag, "stopRead() isRunning = "
                + readEnabled);
    }

    /**
     * Last accepted raw value from either characteristic. It is shared, so a value equal to the
     * previous one is dropped even when it came from the other characteristic.
     */
    private byte[] lastValue = null;


    /**
     * Drops null, empty and repeated values, then decodes and masks each value before parseData;
     * any accepted value has at least one byte, which parseData's switch relies on.
     */
    private void handleCharacteristic(String tag, BluetoothGattCharacteristic characteristic) {

        byte[] data = characteristic.getValue();
        if ((data == null || data.length <= 0) || Arrays.equals(data, lastValue)) {
            return;
        }
        lastValue = data;

        // Bytes are widened with sign here, so 0xC9 becomes -55.
        int[] HID_Data = new int[data.length];
        for (int i = 0; i < HID_Data.length; i++) {
            HID_Data[i] = data[i];
        }
        // Only a 16-byte value from the data characteristic goes through Gamesir.decryJoyData, and
        // it receives the values still in this signed form.
        if (BleUuids.encodedHandleDataUuid.equals(characteristic.getUuid()
                .toString()) && HID_Data.length == 16) {
            HID_Data = Gamesir.decryJoyData(HID_Data);
        }
        // Masking comes after decoding and turns -55 back into 201 (0xC9), so parseData's switch
        // cases can match.
        for (int i = 0; i < HID_Data.length; i++) {
            HID_Data[i] = HID_Data[i] & 0xff;
        }
        parseData(HID_Data);

    }


    /**
     * 根据摇杆X轴\Y轴的值,重新校准摇杆的数据
     *
     * @param val 新的数值
     */
    private float normalizeAxis(int val) {
        // Maps 0..255 around a centre of 128 onto about -1..1: 0 gives -1, 128 gives 0, and 255
        // gives 0.992, which snaps to 1. Values within 0.02 of either end snap to that end, and
        // values within 0.02 of centre snap to 0; for example 130 gives 0.0156 and becomes 0.
        float temp = ((val) - 128f) / 128f;

        if (temp < -0.98f) {
            temp = -1f;
        }
        if (temp > 0.98f) {
            temp = 1f;
        }
        if (temp > -0.02f && temp < 0.02f) {
            temp = 0;
        }
        return temp;
    }

    private long lastSentTime = 0;

    /**
     * Dispatches on the first byte: 0xc9 is a device-info report turned into text, 0xa1 a
     * controller-state report turned into axis and button arrays, and any other first byte is
     * ignored. Each call builds a new Intent, and both report kinds are sent on the
     * BLE_DATA_TO_SERVICE action.
     */
    private void parseData(int[] value) {

        int keyState = 0;

        Intent broadCastIntent = new Intent(
                BLE_DATA_TO_SERVICE);
        switch (value[0]) {
            case 0xc9: {
//              S0: 按键码 0xc9，
                if (value.length < 20) {
                    Log.e(TAG, "parseData err length");
                    break;
                }

                String mac = "";
                // When a link is known, bytes 1-6 are formatted as upper-case colon hex and must
                // match connectedMac, ignoring case; bytes 0xAA to 0xFF give "AA:BB:CC:DD:EE:FF".
                // A report that does not match is dropped.
                if (!connectedMac.equalsIgnoreCase("")) {
                    mac = String.format(
                            "%02X:%02X:%02X:%02X:%02X:%02X", value[1],
                            value[2], value[3], value[4],
                            value[5], value[6]
                    );
                    mac += "";
                    if (!mac.equalsIgnoreCase(connectedMac)) {
                        Log.e(TAG, "parseData err 0");
                        break;
                    }
                }


//              电量、版本、原始数据
                StringBuilder sb = new StringBuilder();
                // The text begins with every byte in hex and then lists the decoded fields.
                sb.append("电量、版本原始数据:");
                for (int f : value) {
                    sb.append(String.format("%02x ", f & 0xff));
                }
                sb.append("\n数据解析\n");
                // Each version prints as two decimal numbers with the higher-index byte first,
                // e.g. value[8] = 1 and value[7] = 5 give " 01.05".
                sb.append("硬件版本 =" + String.format(" %02d.%02d", value[8], value[7]));
                sb.append("	蓝牙版本 =" + String.format(" %02d.%02d", value[10], value[9]));
                sb.append("	软件版本 =" + String.format(" %02d.%02d", value[12], value[11]));
                // Joins two bytes as hex with byte 14 as the high part: value[14] = 0x01 and
                // value[13] = 0x02 give "0102", which parses to 258. The masking in
                // handleCharacteristic keeps each part to two digits.
                int year = Integer.valueOf(
                        String.format("%02x", value[14]) + String.format("%02x", value[13])
                        , 16);
                sb.append("\n" + year + "年");
                sb.append(String.format("%02d月", value[15]));
                sb.append(String.format("%02d日", value[16]));
                sb.append(String.format("%02d时", value[17]));
                sb.append(String.format("%02d分", value[18]));
                sb.append(String.format(" 电量:%02d", value[19]));
                // This broadcast carries only the text extra, with no KEY_INDEX, KEY_CODE or
                // KEY_3D.
                broadCastIntent.putExtra(BLE_STATE_TO_SERVICE_DATA, sb.toString());
                sendBroadcast(broadCastIntent);
                BluetoothLogger.log("sb " + sb.toString());

                break;
            }
            case 0xa1: {
                // A 0xa1 report needs bytes up to index 10 and a second byte of 0xc4.
                if (value.length < 11 || value[1] != 0xc4) {
                    Log.e(TAG, "parseData err ");
                    break;
                }
//              2: X轴，3: Y轴，4: Z轴，5: Rz轴，6: 左扳机轴，7：右扳机轴
                if (!connectedMac.equalsIgnoreCase("")) {
                    String mac = "";
                    mac = String.format(
                            "%02X:%02X:%02X:%02X:%02X:%02X", value[1],
                            value[2], value[3], value[4],
                            value[5], value[6]
                    );
                    mac += "";
                    if (mac.equalsIgnoreCase(connectedMac)) {
                        Log.e(TAG, "parseData err 1");
                        break;
                    }
                }
                // Bytes 2-5 become axisValues 0-3 through normalizeAxis.
                axisValues[0] = normalizeAxis(value[2]);
                axisValues[1] = normalizeAxis(value[3]);
                axisValues[2] = normalizeAxis(value[4]);
                axisValues[3] = normalizeAxis(value[5]);

                // Triggers use the same normalization, and then anything below 0.002 is cut to 0.
                // So bytes 0 to 130 all read as 0, and 192 reads as 0.5.
                float ltAxisX = normalizeAxis(value[6]);

                if (ltAxisX > 0.98f) {
                    ltAxisX = 1f;
                }
                if (ltAxisX < 0.002f) {
                    ltAxisX = 0;
                }

                axisValues[4] = ltAxisX;
                float rtAxis = normalizeAxis(value[7]);
                if (rtAxis > 0.98f) {
                    rtAxis = 1f;
                }
                if (rtAxis < 0.002f) {
                    rtAxis = 0;
                }
                axisValues[5] = rtAxis;
//              8: 按键位(1为按，0为弹起)
                if ((value[8] & 1) == 1) {
                    if (keyStates[0] != 1) {
                        keyStates[0] = 1;
                    }
                } else {
                    if (keyStates[0] != 0) {
                        keyStates[0] = 0;
                    }
                }
                if ((value[8] & 2) == 2) {
                    if (keyStates[1] != 1) {
                        keyStates[1] = 1;
                    }
                } else {
                    if (keyStates[1] != 0) {
                        keyStates[1] = 0;
                    }
                }

                if ((value[8] & 8) == 8) {
                    if (keyStates[2] != 1) {
                        keyStates[2] = 1;
                    }
                } else {
                    if (keyStates[2] != 0) {
                        keyStates[2] = 0;
                    }
                }
                if ((value[8] & 16) == 16) {
                    if (keyStates[3] != 1) {
                        keyStates[3] = 1;
                    }
                } else {
                    if (keyStates[3] != 0) {
                        keyStates[3] = 0;
                    }
                }

                if ((value[8] & 64) == 64) {
                    if (keyStates[4] != 1) {
                        keyStates[4] = 1;
                    }
                } else {
                    if (keyStates[4] != 0) {
                        keyStates[4] = 0;
                    }

                }
                if ((value[8] & 128) == 128) {
                    if (keyStates[5] != 1) {
                        keyStates[5] = 1;
                    }
                } else {
                    if (keyStates[5] != 0) {
                        keyStates[5] = 0;
                    }
                }

                if ((value[8] & 4) == 4) {
                    if (keyStates[17] != 1) {
                        keyStates[17] = 1;
                    }
                } else {
                    if (keyStates[17] != 0) {
                        keyStates[17] = 0;
                    }
                }

                if ((value[8] & 32) == 32) {
                    if (keyStates[18] != 1) {
                        keyStates[18] = 1;
                    }
                } else {
                    if (keyStates[18] != 0) {
                        keyStates[18] = 0;
                    }
                }
//              9: 按键位(1为按，0为弹起)
                if ((value[9] & 1) == 1) {
                    if (keyStates[6] != 1) {
                        keyStates[6] = 1;
                    }
                } else {
                    if (keyStates[6] != 0) {
                        keyStates[6] = 0;
                    }
                }
                if ((value[9] & 2) == 2) {
                    if (keyStates[7] != 1) {
                        keyStates[7] = 1;
                    }
                } else {
                    if (keyStates[7] != 0) {
                        keyStates[7] = 0;
                    }
                }

                if ((value[9] & 16) == 16) {
                    if (keyStates[16] != 1) {
                        keyStates[16] = 1;
                    }
                } else {
                    if (keyStates[16] != 0) {
                        keyStates[16] = 0;
                    }
                }
                if ((value[9] & 4) == 4) {
                    if (keyStates[8] != 1) {
                        keyStates[8] = 1;
                    }
                } else {
                    if (keyStates[8] != 0) {
                        keyStates[8] = 0;
                    }
                }
                if ((value[9] & 8) == 8) {
                    if (keyStates[9] != 1) {
                        keyStates[9] = 1;
                    }
                } else {
                    if (keyStates[9] != 0) {
                        keyStates[9] = 0;
                    }
                }

                if ((value[9] & 32) == 32) {
                    if (keyStates[14] != 1) {
                        keyStates[14] = 1;
                    }
                } else {
                    if (keyStates[14] != 0) {
                        keyStates[14] = 0;
                    }
                }
                if ((value[9] & 64) == 64) {
                    if (keyStates[15] != 1) {
                        keyStates[15] = 1;
                    }
                } else {
                    if (keyStates[15] != 0) {
                        keyStates[15] = 0;
                    }
                }

//              10: D-pad(1~8表示上,右上,右,右下,下,左下,左,左上，0表示松开)
                switch (value[10] & 0xF) {

                    // Only the low four bits of byte 10 are used. axisValues[7] is -1 for codes 1,
                    // 2 and 8 and +1 for 4, 5 and 6; axisValues[6] is +1 for 2, 3 and 4 and -1 for
                    // 6, 7 and 8. Codes 0 and 9-15 clear both axes and hatState.
                    case 1:
                        hatState = 1;
                        axisValues[6] = 0;
                        axisValues[7] = -1;

                        break;
                    case 2:
                        hatState = 9;
                        axisValues[6] = 1;
                        axisValues[7] = -1;
                        break;
                    case 3:
                        hatState = 8;
                        axisValues[6] = 1;
                        axisValues[7] = 0;
                        break;
                    case 4:
                        hatState = 10;
                        axisValues[6] = 1;
                        axisValues[7] = 1;
                        break;
                    case 5:
                        hatState = 2;
                        axisValues[6] = 0;
                        axisValues[7] = 1;
                        break;
                    case 6:
                        hatState = 6;
                        axisValues[6] = -1;
                        axisValues[7] = 1;
                        break;
                    case 7:
                        hatState = 4;
                        axisValues[6] = -1;
                        axisValues[7] = 0;
                        break;
                    case 8:
                        hatState = 5;
                        axisValues[6] = -1;
                        axisValues[7] = -1;
                        break;
                    default:
                        hatState = 0;
                        axisValues[6] = 0;
                        axisValues[7] = 0;
                        break;
                }

                // hatState bits 0-3 become slots 10-13, so a diagonal such as code 4 (hatState 10,
                // bits 1 and 3) presses slots 11 and 13 together.
                if ((hatState & 0x01) == 1) {
                    if (keyStates[10] != 1) {
                        keyStates[10] = 1;
                    }
                } else {
                    if (keyStates[10] != 0) {
                        keyStates[10] = 0;
                    }
                }
                if ((hatState & 0x02) == 2) {
                    if (keyStates[11] != 1) {
                        keyStates[11] = 1;
                    }
                } else {
                    if (keyStates[11] != 0) {
                        keyStates[11] = 0;
                    }
                }
                if ((hatState & 0x04) == 4) {
                    if (keyStates[12] != 1) {
                        keyStates[12] = 1;
                    }
                } else {
                    if (keyStates[12] != 0) {
                        keyStates[12] = 0;
                    }
                }
                if ((hatState & 0x08) == 8) {
                    if (keyStates[13] != 1) {
                        keyStates[13] = 1;
                    }
                } else {
                    if (keyStates[13] != 0) {
                        keyStates[13] = 0;
                    }
                }
                // KEY_INDEX is the fixed value 100 for controller reports; KEY_CODE and KEY_3D
                // carry the shared keyStates and axisValues arrays.
                keyState = 100;
                broadCastIntent.putExtra("KEY_INDEX", keyState);
                broadCastIntent.putExtra("KEY_CODE", keyStates);
                broadCastIntent.putExtra("KEY_3D", axisValues);
                sendBroadcast(broadCastIntent);
                break;
            }
            default: {
                break;
            }

        }
    }


    /**
     * Returns the same binder for every bind; clients cast it to LocalBinder to reach this
     * service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        BluetoothLogger.debug(SdkEnvironment.logTag, "onBind");
        return binder;
    }


    @Override
    public boolean onUnbind(Intent intent) {
        // After using a given device, make sure that BluetoothGatt.close()
        // is called such that resources are cleaned up properly.
        close();
        return super.onUnbind(intent);
    }


    private final IBinder binder = new LocalBinder();

    /**
     * Gives clients in the same process direct access to this service instance.
     */
    public class LocalBinder extends Binder {
        public BluetoothBLeService getService() {
            return BluetoothBLeService.this;
        }
    }


    /**
     * Must succeed before connect() and the GATT helpers, which return early while
     * bluetoothAdapter is null. It can be called again: the manager is fetched once, the adapter
     * on every call, and a writer thread is started only when writerThread is null, which close()
     * restores.
     */
    public boolean initialize() {
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                BluetoothLogger
                        .error(SdkEnvironment.logTag,
                                "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            BluetoothLogger
                    .error(SdkEnvironment.logTag,
                            "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        if (writerThread == null) {
            // Writer thread: blocks on the queue and sends each non-negative command in arrival
            // order; a negative value or any exception ends it.
            writerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // a negative value ends the loop
                        int command = commandQueue.take();
                        while (command >= 0) {
                            sendCommand(command);
                            command = commandQueue.take();
                        }
                    } catch (Exception e) {
                    }
                }
            });
            writerThread.start();
        }
        return true;
    }


    /**
     * A negative value stops the writer thread instead of being sent. The queue is unbounded, so
     * put() does not wait for the writer.
     */
    public void queueCommand(int i) {
        try {
            this.commandQueue.put(i);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns null until initialize() has fetched the manager; after that it returns the system's
     * list of devices connected over GATT.
     */
    public List<BluetoothDevice> getConnectedDevices() {

        if (bluetoothManager == null)
            return null;
        List<BluetoothDevice> sb = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
        return sb;
    }

    private String pendingAddress = "";
    private long lastConnectTime = 0;

    /**
     * Returns true when a connection attempt was started, not when the link is up. The outcome is
     * reported later through onConnectionStateChange and the ACTION_BLE_CONNECTED or
     * ACTION_BLE_DISCONNECTED broadcast.
     */
    public boolean connect(final String address) {
        BluetoothLogger.log("ble  connnect");
        boolean result = false;
        // Whole seconds, so the guard below compares truncated values: a last attempt at 100
        // blocks a new one at 101 but not at 102.
        long now = System.currentTimeMillis() / 1000;
        if (connectionState == BluetoothGatt.STATE_CONNECTING) {
            BluetoothLogger.debug(SdkEnvironment.logTag, "current is STATE_CONNECTING");
            if ((now - lastConnectTime) < 2) {
                BluetoothLogger.log("ble  connnect return false");
                return result;
            }
        }
        if (bluetoothAdapter == null || address == null) {
            BluetoothLogger
                    .log("mBluetoothAdapter == null || address == null");
            return result;
        }


        final BluetoothDevice device = bluetoothAdapter
                .getRemoteDevice(address);
        if (device == null) {
            BluetoothLogger.log("ble  connnect device = = null return false");
            return result;
        }
        BluetoothLogger.log("ble  connnect 1");
        // Set only after the address has resolved to a device, so calls rejected above do not
        // restart the throttle.
        lastConnectTime = now;
        // Same address with a GATT object still held: reconnect it instead of creating another.
        if (deviceAddress != null && address.equals(deviceAddress)
                && bluetoothGatt != null) {
            BluetoothLogger
                    .debug(SdkEnvironment.logTag,
                            "Trying to use an existing mBluetoothGatt for connection.");
            if (bluetoothGatt.connect()) {
                connectionState = BluetoothGatt.STATE_CONNECTING;
                result = true;
            }
        } else {
            BluetoothLogger.log("ble  connnect 2");
            // A GATT for a different device is disconnected and closed before it is replaced, so
            // this service holds at most one GATT object.
            if (bluetoothGatt != null) {
                bluetoothGatt.disconnect();
                bluetoothGatt.close();
                bluetoothGatt = null;
                BluetoothLogger
                        .debug(SdkEnvironment.logTag,
                                "set mBluetoothGatt is null in connect");
            }

            BluetoothLogger.log("ble  connnect 3");
            BluetoothLogger
                    .debug(SdkEnvironment.logTag,
                            "start call device.connectGatt");
            // autoConnect false asks for a direct connection; every callback goes to gattCallback.
            bluetoothGatt = device.connectGatt(this, false, gattCallback);

            deviceAddress = address;
            connectionState = BluetoothGatt.STATE_CONNECTING;

            result = true;
        }
        return result;
    }


    /**
     * Requests the disconnect and drops the reference without closing it. The close happens in
     * onConnectionStateChange using the callback's gatt, and the cleared field makes connect()
     * create a new GATT.
     */
    public void disconnect() {
        BluetoothLogger.debug(SdkEnvironment.logTag, "----call disconnect  ");
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            if (bluetoothAdapter == null) {
                BluetoothLogger
                        .debug(SdkEnvironment.logTag, "----mBluetoothAdapter is null  ");
            }
            if (bluetoothGatt == null) {
                BluetoothLogger.debug(SdkEnvironment.logTag, "----mBluetoothGatt is null  ");
            }

            BluetoothLogger.warn(SdkEnvironment.logTag,
                    "BluetoothAdapter not initialized");
            return;
        }
        bluetoothGatt.disconnect();
        bluetoothGatt = null;
    }


    /**
     * Stops the writer thread by queueing -1 and waiting for it, then closes and drops the GATT;
     * none of this runs when no GATT is held. Commands queued earlier are still sent first, and
     * each adds about 400 ms of sleep in writeCommand before join returns.
     */
    public void close() {
        BluetoothLogger.debug(SdkEnvironment.logTag, "----call close BluetoothBLService");
        if (bluetoothGatt != null) {
            if (writerThread != null) {
                try {
                    this.commandQueue.put(-1);
                    writerThread.join();
                    BluetoothLogger.debug(SdkEnvironment.logTag, "alert thread end!");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                writerThread = null;
            }
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
    }


    /**
     * Sets readEnabled even when it then fails, so every read request, including the one from
     * onCharacteristicWrite, re-arms the polling chain. Returns false when there is no GATT;
     * otherwise returns whether the platform queued the read.
     */
    public boolean readCharacteristic(
            BluetoothGattCharacteristic characteristic) {
        readEnabled = true;
        boolean result = false;

        if (bluetoothAdapter == null || bluetoothGatt == null) {
            BluetoothLogger
                    .warn(SdkEnvironment.logTag,
                            "BluetoothAdapter not initialized");
            return result;
        }
        result = bluetoothGatt.readCharacteristic(characteristic);
        return result;
    }


    /**
     * Acts only on descriptors with the client-config UUID, and only when the characteristic
     * supports notify. The descriptor is written with ENABLE_NOTIFICATION_VALUE, and if that write
     * is queued, the descriptor is read back.
     */
    public void setNotification(BluetoothGattCharacteristic characteristic,
                                boolean enabled) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            BluetoothLogger
                    .warn(SdkEnvironment.logTag,
                            "BluetoothAdapter not initialized");
            return;
        }
        BluetoothLogger.log("setCharacteristicNotification size:"
                + characteristic.getDescriptors().size());

        for (BluetoothGattDescriptor clientConfig : characteristic.getDescriptors()) {
            if (clientConfig != null && CLIENT_CONFIG_UUID.equals(clientConfig.getUuid())) {
                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    Log.e("hys", "notify pro");
                    bluetoothGatt.setCharacteristicNotification(characteristic, enabled);

                    clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

                    // A false result leaves notificationActive false, which makes
                    // onCharacteristicRead fall back to polling.
                    notificationActive = bluetoothGatt.writeDescriptor(clientConfig);
                    if (notificationActive)
                        bluetoothGatt.readDescriptor(clientConfig);

                }
            }
        }
    }


    /**
     * Null before connect() and after disconnect() or close(); otherwise the services from the
     * last discovery.
     */
    public List<BluetoothGattService> getServices() {
        if (bluetoothGatt == null)
            return null;

        return bluetoothGatt.getServices();
    }


    /**
     * Blocks the calling thread for about 400 ms. It waits, clears readEnabled so the polling
     * chain stops issuing reads, waits again, and then writes to the control characteristic.
     * Reached through queueCommand, it runs on the writer thread, and exceptions are only printed.
     */
    public void writeCommand(byte[] paramArrayOfByte) {
        try {
            Thread.sleep(300);
            stopRead2();
            Thread.sleep(100);
            writeToCharacteristic(writeCharacteristic, paramArrayOfByte);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes with WRITE_TYPE_DEFAULT, so the platform reports completion to onCharacteristicWrite,
     * which resumes polling.
     */
    public void writeToCharacteristic(
            BluetoothGattCharacteristic paramBluetoothGattCharacteristic,
            byte[] paramArrayOfByte) {
        if (paramBluetoothGattCharacteristic == null) {
            BluetoothLogger.error(SdkEnvironment.logTag,
                    "link loss charateristic not found!");
            return;
        }
        paramBluetoothGattCharacteristic.setValue(paramArrayOfByte);
        paramBluetoothGattCharacteristic
                .setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        boolean status = bluetoothGatt
                .writeCharacteristic(paramBluetoothGattCharacteristic);

        BluetoothLogger
                .info(SdkEnvironment.logTag,
                        "writeCharacteristic uuid = "
                                + BleUuids.describeUuid(
                                paramBluetoothGattCharacteristic
                                        .getUuid().toString(),
                                " unknow uuid ") + "  return status = "
                                + status);

        int retryTimes = 0;
        // retryTimes runs from 0 to 10, so a write that keeps failing is tried 12 times in all, 5
        // ms apart (about 55 ms), and then dropped with nothing returned to the caller.
        while (!status && retryTimes <= 10) {
            try {
                Thread.sleep(5);
                status = bluetoothGatt
                        .writeCharacteristic(paramBluetoothGattCharacteristic);
                retryTimes++;
                BluetoothLogger.info(SdkEnvironment.logTag,
                        "----xxxxx writeCharacteristic retry status = "
                                + status);
            } catch (Exception e) {
                e.printStackTrace();
                BluetoothLogger.error(SdkEnvironment.logTag, e.getMessage());
            }
        }
    }


    /**
     * Packs the low 24 bits of a command into five bytes: 4, bits 16-23, the low byte times 4,
     * bits 8-15, and the low byte times 4 again. 0x010203 gives {4, 0x01, 0x0C, 0x02, 0x0C}; the
     * product is cut to a byte, so a low byte of 0x50 gives 320, stored as 0x40.
     */
    private void sendCommand(int paramInt) {
        byte[] arrayOfByte = {4, (byte) ((0xff0000 & paramInt) >> 16), (byte) ((paramInt & 0xFF) * 4), (byte) ((0xFF00 & paramInt) >> 8),
                (byte) ((paramInt & 0xFF) * 4)};
        writeCommand(arrayOfByte);
    }


}
