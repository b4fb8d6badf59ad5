/*
 * Manages Bluetooth gamepad connections from one lazily created shared instance, over three
 * transports: SPP through a connector task or a started service, HID through a helper, and BLE
 * through a bound service. Scanning paths either gather matching devices into parallel device and
 * signal lists and report them to the scan listener as FoundDevice lists, or connect straight to
 * the first matching BLE advert. The static adapter, the bound BLE service, the stored BLE address
 * and the map of connected addresses are shared by all these paths. The LED, vibration and BLE
 * disconnect calls reach the BLE service directly, so it must be bound before they are used.
 */
package com.xj.gamesir.sdk.bluetooth;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.xj.gamesir.sdk.FoundDevice;
import com.xj.gamesir.sdk.GamesirIndex;
import com.xj.gamesir.sdk.IGameSirEventListener;
import com.xj.gamesir.sdk.IScanDeviceListener;
import com.xj.gamesir.sdk.InputInterceptor;
import com.xj.gamesir.sdk.StateEvent;
import com.xj.gamesir.sdk.bluetooth.ble.BluetoothBLeService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class BluetoothInstance {

    /**
     * Result codes of discoverInternal, returned by startDiscovery and forceDiscovery: no adapter,
     * a running discovery left alone, a new discovery, or a running discovery cancelled and
     * started again.
     */
    public static final int DISCOVERY_ADAPTER_NULL = 0;
    public static final int DISCOVERY_ALREADY_ONGOING = 1;
    public static final int DISCOVERY_STARTED = 2;
    public static final int DISCOVERY_RESTARTED = 3;

    /**
     * Created on the first getInstance call; the constructor is private, so every caller shares
     * this one object.
     */
    private static BluetoothInstance instance;
    /**
     * Read once when the class loads; ensureAdapter fetches it again if it is null, while helpers
     * such as getBondedDevices and isDiscovering dereference it directly and so need an adapter to
     * exist.
     */
    private static BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * Read only in the constructor, so it must be set before the first getInstance call to have
     * any effect; when true, a disabled adapter is switched on at creation.
     */
    public static boolean forceOpenBluetooth = false;

    private GamesirBTConnector sppConnector;
    private FoundDevice foundDevice;
    /**
     * Keys are the MAC addresses of connected devices; the value is only a presence marker, so
     * isConnected tests for a non-null entry.
     */
    private HashMap<String, String> connectedDevices;

    private Context context;
    private IGameSirEventListener eventListener;
    private IScanDeviceListener scanListener;

    private boolean bleBound = false;
    /**
     * Set in bleConnection once the BLE service binds and cleared when it disconnects; while it is
     * null, the connect and scan paths request binding instead of calling the service.
     */
    private BluetoothBLeService bleService;
    /**
     * Address the BLE service connects to when binding completes; connectToBle and the scan
     * callback write it before they request binding.
     */
    private String deviceMac;
    /**
     * Recorded only when scanLeDevice finds a match while the service is already bound.
     */
    private BluetoothDevice bleDevice;
    /**
     * True while a scan started by scanLeDevice runs; cleared by its timer or by a stop request.
     */
    private boolean scanning;
    /**
     * Callback of the last scan started by scanLeDevice, kept so a later stop request removes that
     * same callback from the adapter.
     */
    private LeScanCallback activeScanCallback;

    private static final long SCAN_TIMEOUT_MS = 10 * 1000;


    /**
     * Set true by autoConnectToSPP and false by autoConnectToHID, recording which paired-device
     * path ran last.
     */
    private boolean connSpp = false;


    /**
     * foundBtDevices and rssiList are parallel: the signal value at index i belongs to the device
     * at index i, so every add and every clear touches both lists.
     */
    private ArrayList<BluetoothDevice> foundBtDevices = new ArrayList<>();
    private ArrayList<Integer> rssiList = new ArrayList<>();
    /**
     * Rebuilt from the two parallel lists by notifyDeviceList and handed to the scan listener.
     */
    private ArrayList<FoundDevice> foundDevices = new ArrayList<>();


    public void setGamesirEventListener(IGameSirEventListener listener) {
        this.eventListener = listener;
        return;
    }

    public boolean isConnSPP() {
        return connSpp;
    }

    public void setConnSPP(boolean connSpp) {
        this.connSpp = connSpp;
    }


    /**
     * With the flag set, ensureEnabled runs while eventListener is still null, so an adapter that
     * is off sends no state event from this call.
     */
    private BluetoothInstance() {
        connectedDevices = new HashMap<>();
        if (forceOpenBluetooth) {
            ensureEnabled();
        }
    }

    /**
     * Creates the shared instance on first use and returns that same object on every later call.
     */
    public static BluetoothInstance getInstance() {
        BluetoothInstance result;
        if (instance == null) {
            instance = new BluetoothInstance();
            result = instance;
        } else {
            result = instance;
        }

        return result;
    }

    private boolean ensureEnabled() {
        // Tries initBluetooth only when isOn reports the adapter off; an enabled adapter returns
        // true without further calls.
        return !this.isOn() ? this.initBluetooth() : true;
    }

    private String getAdapterName() {
        return adapter.getName();
    }

    private void setAdapterName(String adapterName) {
        adapter.setName(adapterName);
    }

    private String getAdapterAddress() {
        return adapter.getAddress();
    }

    /**
     * Besides answering, this sends state 14 to the event listener every time the adapter is
     * missing or disabled, so repeated checks send repeated events.
     */
    public boolean isOn() {
        boolean enabled;
        if (adapter != null && adapter.isEnabled()) {
            enabled = true;
        } else {
            enabled = false;
        }
        if (!enabled) {
            StateEvent event = new StateEvent();
            event.setState(14);
            if (this.eventListener != null) {
                this.eventListener.onGamesirStateEvent(event);
            }
        }
        return enabled;
    }

    private boolean isDiscovering() {
        return adapter.isDiscovering();
    }

    /**
     * Retries the platform default adapter when the static one is null and reports whether one is
     * now available.
     */
    private boolean ensureAdapter() {
        if (adapter == null) {
            adapter = BluetoothAdapter.getDefaultAdapter();
        }

        return adapter != null;
    }

    private Set<BluetoothDevice> getBondedDevices() {
        return adapter.getBondedDevices();
    }

    private BluetoothDevice getRemoteDevice(String address) {
        return adapter.getRemoteDevice(address);
    }

    public boolean initBluetooth() {
        // False when no adapter exists; otherwise true if already enabled, or the result of the
        // enable request, which only begins switching the adapter on.
        return !this.ensureAdapter() ? false : (!adapter.isEnabled() ? adapter.enable() : true);
    }


    //开启BLE链接
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void connectToBle(Context context, FoundDevice device) {
        // Connects to the given device over BLE, directly if the service is bound or through the
        // bind callback otherwise.
        BluetoothLogger.info(SdkEnvironment.logTag, "BluetoothInstance -->connectToBle() id = " + Thread.currentThread().getId());

        try {
            // Devices without BLE support get state 13 and the method returns; an exception from
            // this check is only logged, and the connection attempt then continues.
            if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                Log.e("sdk", "该设备不支持GCM, no support");
                StateEvent state = new StateEvent();
                state.setState(13);
                if (eventListener != null) {
                    eventListener.onGamesirStateEvent(state);
                }
                return;
            }

        } catch (Exception e) {
            BluetoothLogger.warn(SdkEnvironment.logTag, "connectToBle  --- START exception " + e.getMessage());
        }

        // Stored in the field so the bind callback can connect to it once the service is ready.
        deviceMac = device.getDeviceMac();

        // While unbound, binding is requested and the connect happens later in bleConnection; a
        // bound service connects at once.
        if (bleService == null) {
            Intent gattServiceIntent = new Intent(context, BluetoothBLeService.class);
            context.bindService(gattServiceIntent, bleConnection, Context.BIND_AUTO_CREATE);

        } else {
            if (deviceMac != null) {
                BluetoothLogger.info(SdkEnvironment.logTag, "call connect " + device.getDeviceName() + " " + device.getDeviceMac().toString());
                bleService.connect(deviceMac);
            }
        }


    }

    public void connectToSpp(Context context, FoundDevice device) {
        BluetoothLogger.info(SdkEnvironment.logTag, "BluetoothInstance -->connectToSpp() id = " + Thread.currentThread().getId());
        // The connector gets the device, the fixed UUID string and the context; registering it on
        // the shared instance lets forceDiscovery cancel it later.
        GamesirBTConnector connector = new GamesirBTConnector(device, "00001101-0000-1000-8000-00805f9b34fb", context);
        getInstance().setBTConnector(connector);
        connector.execute(new Void[0]);//启动spp通道
    }

    public void disConnectHID(Context context) {
        final HidConncetUtil hidConncetUtil = new HidConncetUtil(context.getApplicationContext());
        // Every connected HID device whose name passes the gamepad name check is disconnected;
        // other HID devices stay connected.
        hidConncetUtil.getConnectedDevices(new HidConncetUtil.DeviceListCallback() {
            @Override
            public void onConnectedDevices(ArrayList<BluetoothDevice> hidDevices) {
                for (BluetoothDevice d : hidDevices) {
                    if (SdkEnvironment.isGamesirName(d.getName())) {
                        hidConncetUtil.disconnect(d);
                    }
                }
            }
        });
    }

    public void connectToHid(Context context, FoundDevice device) {
        final HidConncetUtil hidConncetUtil = new HidConncetUtil(context.getApplicationContext());
        // Hands the device's BluetoothDevice to a HID helper built on the application context.
        hidConncetUtil.connect(device.getBluetoothDevice());
    }

    //准备链接SPP
    public void autoConnectToSPP(Context context) {
        // Marks the SPP path as the last one chosen before any connection is attempted.
        setConnSPP(true);
        BluetoothLogger.info(SdkEnvironment.logTag, "1--> connectToSPPFromPairedDevices");
        Set pairedDevices = this.getBondedDevices();
        // Each bonded device whose name passes the gamepad check and whose address is not yet in
        // connectedDevices gets its own SPP service start; if none started, because nothing
        // matched or all were connected, a forced discovery runs instead. With no bonded devices
        // at all, discovery runs straight away.
        if (pairedDevices.size() > 0) {
            BluetoothLogger.info(SdkEnvironment.logTag, "pairedDevices.size() = " + pairedDevices.size());
            Iterator iterator = pairedDevices.iterator();

            boolean started = false;

            while (iterator.hasNext()) {
                BluetoothDevice device = (BluetoothDevice) iterator.next();
                if (SdkEnvironment.isGamesirName(device.getName())) {
                    FoundDevice pairedDevice = new FoundDevice(device.getName(), device);
                    if (!this.isConnected(device.getAddress())) {
                        BluetoothLogger.info(SdkEnvironment.logTag, "2--> connectToSPPFromPairedDevices--> startServiceConnectToSPP");
                        this.startServiceConnectToSPP(context, pairedDevice);
                        started = true;
                    } else {
                        BluetoothLogger.warn(SdkEnvironment.logTag, device.getAddress() + "  has connected");
                    }
                }
            }

            if (!started) {
                this.forceDiscovery();
            }
        } else {
            BluetoothLogger.info(SdkEnvironment.logTag, "pairedDevices.size()< =0----forceDiscovery");
            this.forceDiscovery();
        }
    }


    private BluetoothDevice getConnectedBleDevice() {
        return bleDevice;
    }


    /**
     * With enable true, starts a BLE scan that connects to the first advert whose name contains
     * gamesir-t1d and schedules a stop after InputInterceptor.scanTime milliseconds; with enable
     * false, stops the last recorded scan. Below API level 18 nothing happens.
     */
    @SuppressLint("NewApi")
    public void scanLeDevice(final Context ctx, boolean enable) {
        BluetoothLogger.trace("scanLeDevice: 0");
        // This branch only logs and changes no behaviour.
        if (Build.VERSION.SDK_INT >= 23) {
            BluetoothLogger.trace("scanLeDevice: 1");
            BluetoothLogger.warn(SdkEnvironment.logTag, "sdk > 23");
        }

        if (Build.VERSION.SDK_INT >= 18) {

            final LeScanCallback callback = new LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

                    BluetoothLogger.trace("onLeScan: " + device.getName() + ",mac  " + getAdapterAddress());
                    BluetoothLogger.info(SdkEnvironment.logTag, "find device " + device.getName() + " " + device.getAddress().toString());
                    // Adverts without an address or a name are skipped; the match ignores case
                    // because the name is lowercased first.
                    if (!TextUtils.isEmpty(device.getAddress()) && !TextUtils.isEmpty(device.getName())) {
                        if (device.getName().toLowerCase().contains("gamesir-t1d")) {


                            // Stopping here ends the scan at the first matching advert instead of
                            // waiting for the timer.
                            adapter.stopLeScan(this);
                            deviceMac = device.getAddress();
                            BluetoothLogger.trace("get  mDeviceAddress = " + device.getName() + " " + device.getAddress().toString());

                            // Binding uses the instance field context, set earlier by
                            // autoConnectToBLE or scanGamePad, not the ctx argument.
                            if (bleService == null) {
                                Intent gattServiceIntent = new Intent(context, BluetoothBLeService.class);
                                context.bindService(gattServiceIntent, bleConnection, Context.BIND_AUTO_CREATE);

                            } else {
                                bleDevice = device;
                                if (deviceMac != null) {
                                    BluetoothLogger.info(SdkEnvironment.logTag, "call connect " + device.getName() + " " + device.getAddress().toString());

                                    BluetoothLogger.trace("call connect " + device.getName() + " " + device.getAddress().toString());

                                    bleService.connect(deviceMac);
                                }
                            }
                        }
                    }

                }
            };

            // The timer task cancels its own Timer, so the timer thread ends after this one run;
            // the stop and the ACTION_BLE_SCAN_STOP broadcast happen on that thread, and any
            // exception there is only logged.
            if (enable) {
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        timer.cancel();
                        try {
                            scanning = false;
                            BluetoothLogger.info(SdkEnvironment.logTag, "autoConnectToBLE --- stopLeScan");
                            adapter.stopLeScan(callback);
                            Intent stopIntent = new Intent("ACTION_BLE_SCAN_STOP");
                            ctx.sendBroadcast(stopIntent);
                        } catch (Exception e) {
                            BluetoothLogger.warn(SdkEnvironment.logTag, "autoConnectToBLE  --- stopLeScan, " + e.toString());
                        }
                    }
                }, InputInterceptor.scanTime);
                // The state and callback are recorded before startLeScan so a later stop request
                // can find the callback.
                scanning = true;
                activeScanCallback = callback;
                BluetoothLogger.info(SdkEnvironment.logTag, "autoConnectToBLE  --- startLeScan");

                adapter.startLeScan(callback);

                Intent scanIntent = new Intent("ACTION_BLE_SCAN_START");
                ctx.sendBroadcast(scanIntent);

            } else {
                scanning = false;
                // Prefers the recorded callback because the one just built was never registered;
                // the fallback applies only when no scan was started here before.
                adapter.stopLeScan(activeScanCallback != null ? activeScanCallback : callback);
            }
        }
    }


    // adds a new device or updates the rssi of one already in the list
    private void addFoundDevice(BluetoothDevice device, int rssi) {
        // contains relies on BluetoothDevice equality, which compares addresses; a known device
        // only has its signal value replaced, matched by address ignoring case. Example: lists [A]
        // and [-70] plus a new advert from A at -65 become [A] and [-65]. The listener is notified
        // on every call, changed or not.
        if (!foundBtDevices.contains(device)) {
            foundBtDevices.add(device);
            rssiList.add(rssi);
        } else {
            for (int i = 0; i < foundBtDevices.size(); i++) {
                if (foundBtDevices.get(i).getAddress().equalsIgnoreCase(device.getAddress())
                        && rssiList.get(i) != rssi) {
                    rssiList.set(i, rssi);
                }
            }
        }
        notifyDeviceList();
    }

    /**
     * Empties all three lists together so the parallel indexes stay aligned.
     */
    private void clearFoundDevices() {
        foundBtDevices.clear();
        rssiList.clear();
        foundDevices.clear();
    }


    /**
     * 扫描前，先把已经连接的添加到列表中
     */
    private void addConnectedDevicesFirst() {

        // Devices the bound BLE service reports as connected are listed first with a placeholder
        // signal value of 0; a later scan result for the same device replaces that value through
        // addFoundDevice.
        if (bleService != null) {

            List<BluetoothDevice> connectedBleDeviceList = bleService.getConnectedDevices();
            // A null list returns from the whole method, so the HID lookup below is skipped too.
            if (connectedBleDeviceList == null) {
                BluetoothLogger.trace("addConnectedDevFisrt:  connectedBleDeviceList ==null ");

                return;
            }
            BluetoothLogger.trace("addConnectedDevFisrt size:" + connectedBleDeviceList.size());


            for (BluetoothDevice bleDevice : connectedBleDeviceList) {
                BluetoothLogger.trace("addConnectedDevFisrt: " + bleDevice.getName() + ", mac:" + bleDevice.getAddress());
                foundBtDevices.add(bleDevice);
                rssiList.add(0);
            }
            notifyDeviceList();
        }


        HidConncetUtil hidConncetUtil = new HidConncetUtil(context);
        // Only the first connected HID device is examined; it is added when its address joined
        // with its name contains gamesir-t1d in any case, and a null or empty list adds nothing.
        hidConncetUtil.getConnectedDevices(new HidConncetUtil.DeviceListCallback() {
            @Override
            public void onConnectedDevices(ArrayList<BluetoothDevice> hidDevices) {
                if (hidDevices == null || hidDevices.size() < 1) {
                    return;
                }
                BluetoothDevice bluetoothDevice = hidDevices.get(0);
                BluetoothLogger.trace("addConnectedDevFisrt hid connect device :" + bluetoothDevice.getAddress() + bluetoothDevice.getName());

                if ((bluetoothDevice.getAddress() + bluetoothDevice.getName()).toLowerCase().contains("gamesir-t1d")) {
                    foundBtDevices.add(bluetoothDevice);
                    rssiList.add(0);
                    notifyDeviceList();
                }
            }
        });

    }

    /**
     * Builds a fresh FoundDevice for each parallel index and passes the same list object every
     * time, so a listener that keeps it sees it cleared and refilled on the next notification.
     */
    private void notifyDeviceList() {
        foundDevices.clear();
        for (int i = 0; i < foundBtDevices.size(); i++) {
            FoundDevice d = new FoundDevice(foundBtDevices.get(i), rssiList.get(i));
            foundDevices.add(d);
        }
        scanListener.scanCallback(foundDevices);
    }

    /**
     * Starts a listing scan: the context and listener are stored, the lists are cleared and seeded
     * with connected devices, and with the adapter on and API 18 or later, matching adverts are
     * added until the timer stops the scan after InputInterceptor.scanTime milliseconds.
     */
    @SuppressLint("NewApi")
    public void scanGamePad(final Context ctx, IScanDeviceListener scanListener) {
        this.context = ctx;
        this.scanListener = scanListener;

        clearFoundDevices();

        addConnectedDevicesFirst();

        if (this.isOn()) {
            if (Build.VERSION.SDK_INT >= 23) {
                BluetoothLogger.warn(SdkEnvironment.logTag, "sdk > 23");
            }

            if (Build.VERSION.SDK_INT >= 18) {

                final LeScanCallback callback = new LeScanCallback() {
                    @Override
                    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

                        BluetoothLogger.trace("onLeScan2:" + device.getAddress() + ",name:" + device.getName());
                        BluetoothLogger.info(SdkEnvironment.logTag, "scanLeDevice2 find device " + device.getName() + " " + device.getAddress().toString() + ", rssi:" + rssi);
                        if (!TextUtils.isEmpty(device.getAddress()) && !TextUtils.isEmpty(device.getName())) {
                            if (device.getName().toLowerCase().contains("gamesir-t1d")) {
                                // While the service is unbound a match only requests binding and
                                // is not listed; once bound, matches go to addFoundDevice, and the
                                // scan keeps running after them.
                                if (bleService == null) {
                                    Intent gattServiceIntent = new Intent(context, BluetoothBLeService.class);
                                    context.bindService(gattServiceIntent, bleConnection, Context.BIND_AUTO_CREATE);

                                } else {
                                    addFoundDevice(device, rssi);
                                }
                            }
                        }
                    }
                };

                // This scan is not recorded in scanning or activeScanCallback, so only this timer
                // stops it.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        timer.cancel();
                        try {
                            scanning = false;
                            BluetoothLogger.info(SdkEnvironment.logTag, "autoConnectToBLE --- stopLeScan");
                            adapter.stopLeScan(callback);
                            Intent stopIntent = new Intent("ACTION_BLE_SCAN_STOP");
                            ctx.sendBroadcast(stopIntent);
                        } catch (Exception e) {
                            BluetoothLogger.warn(SdkEnvironment.logTag, "autoConnectToBLE  --- stopLeScan, " + e.toString());
                        }
                    }
                }, InputInterceptor.scanTime);

                adapter.startLeScan(callback);
                Intent scanIntent = new Intent("ACTION_BLE_SCAN_START");
                ctx.sendBroadcast(scanIntent);
            } else {
                // Below API 18 no scan starts; only the BLE feature check runs, reporting state 13
                // when the feature is missing.
                Log.e("hys", "Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT + "<= 18");

                //检测设备是否支持GCM
                if (!ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                    Log.e("sdk", "该设备不支持GCM, no support");
                    StateEvent state = new StateEvent();
                    state.setState(13);
                    eventListener.onGamesirStateEvent(state);
                }
            }
        }
    }






    /**
     * Completes a deferred BLE connection: once bound, the service is initialised and told to
     * connect to deviceMac, whether or not initialisation succeeded. A lost binding clears the
     * reference, so the next connect or scan requests binding again.
     */
    private ServiceConnection bleConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            BluetoothLogger.info(SdkEnvironment.logTag, "autoConnectToBLE  --- onServiceConnected");
            BluetoothLogger.trace("onServiceConnected");
            bleService = ((BluetoothBLeService.LocalBinder) service).getService();
            if (!bleService.initialize()) {
                BluetoothLogger.trace("mBluetoothLeService.initialize()  fail..");
            }
            BluetoothLogger.trace("onServiceConnected  2");
            bleService.connect(deviceMac);
            bleBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bleService = null;
            bleBound = false;
        }
    };

    /**
     * Reads up to six two-digit hex groups spaced three characters apart, as in AA:BB:CC:DD:EE:FF.
     * For 01:23:45:67:89:AB it yields 0x01, 0x23, 0x45, 0x67, 0x89 and 0xAB; values above 127 wrap
     * to negative bytes, so AB becomes -85, and a string with fewer groups leaves the remaining
     * bytes at 0.
     */
    private byte[] macToBytes(String mac) {
        byte[] bytes = new byte[6];
        int length = mac.length();
        int index = 0;
        int pos = 0;
        while ((pos < length) && (index < 6)) {
            bytes[index] = ((byte) Integer.parseInt(mac.substring(pos, pos + 1) + mac.substring(pos + 1, pos + 2), 16));

            pos += 3;

            index++;
        }
        return bytes;

    }


    /**
     * Read by turnOffInternal on its graceful path.
     */
    private boolean gracefulOff = false;


    /**
     * Stores the context used by the scan callback for binding, then starts a connecting scan when
     * BLE is supported; without BLE it reports state 13 and returns, and any exception is only
     * logged.
     */
    public void autoConnectToBLE(final Context ctx) {
        this.context = ctx;

        try {
            BluetoothLogger.info(SdkEnvironment.logTag, "autoConnectToBLE  --- START");


            //检测设备是否支持GCM
            if (!ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                Log.e("sdk", "该设备不支持GCM, no support");
                StateEvent state = new StateEvent();
                state.setState(13);
                eventListener.onGamesirStateEvent(state);
                return;
            } else {
                scanLeDevice(ctx, true);
            }

        } catch (Exception e) {
            BluetoothLogger.warn(SdkEnvironment.logTag, "autoConnectToBLE  --- START exception " + e.getMessage());
        }

    }

    //断开Ble链接
    public void disConnectBLE(Context context) {
        this.context = context;
        BluetoothLogger.info(SdkEnvironment.logTag, "----disBleConnect  ");
        // Calls the BLE service directly, so it needs the service to be bound.
        bleService.disconnect();
    }

    public void Alert(int value) {
        // Passes the packed value straight to the BLE service's command queue; Vibrate builds that
        // value.
        bleService.queueCommand(value);
    }


    /**
     * Unlike the SPP path, every matching bonded device goes to the HID helper without checking
     * connectedDevices, and a forced discovery follows in both branches.
     */
    public void autoConnectToHID(Context ctx) {

        setConnSPP(false);
        BluetoothLogger.info(SdkEnvironment.logTag, "connectToHIDFromPairedDevices  --- START");
        Set pairedDevices = this.getBondedDevices();
        if (pairedDevices.size() > 0) {
            BluetoothLogger.info(SdkEnvironment.logTag, "pairedDevices.size() = " + pairedDevices.size());
            Iterator iterator = pairedDevices.iterator();


            while (iterator.hasNext()) {
                BluetoothDevice device = (BluetoothDevice) iterator.next();
                if (SdkEnvironment.isGamesirName(device.getName())) {


                    FoundDevice pairedDevice = new FoundDevice(device.getName(), device);

                    BluetoothLogger.info(SdkEnvironment.logTag, "connectToHIDFromPairedDevices-->connectToHID");
                    this.connectToHid(ctx, pairedDevice);


                }
            }

            this.forceDiscovery();
        } else {
            BluetoothLogger.info(SdkEnvironment.logTag, "pairedDevices.size()< =0----forceDiscovery");
            this.forceDiscovery();
        }
    }


    public void startServiceConnectToSPP(Context context, FoundDevice device) {
        //启动SPP通道
        Intent intent = new Intent(context, GamesirService.class);
        // The FoundDevice travels as an intent extra, so it must be Parcelable or Serializable for
        // putExtra to accept it.
        intent.putExtra("SPP_DEVICE", device);
        context.startService(intent);
    }


    public void disConnectSPP(Context context) {
        BluetoothLogger.info(SdkEnvironment.logTag, "dis--> 1 --> disConnectSPP");
        //关闭SPP通道
        Intent intent = new Intent(context, GamesirService.class);
        // Stops the same service class that startServiceConnectToSPP starts, which ends the SPP
        // channel.
        context.stopService(intent);
    }

    /**
     * Without restart a running discovery is left alone and reported; with restart it is cancelled
     * first. Example: discovering with restart true gives DISCOVERY_RESTARTED, while an idle
     * adapter gives DISCOVERY_STARTED either way; the value returned by adapter.startDiscovery
     * does not change the code.
     */
    private int discoverInternal(boolean restart) {
        if (adapter == null) {
            return DISCOVERY_ADAPTER_NULL;
        } else {
            int result = DISCOVERY_STARTED;
            if (adapter.isDiscovering()) {
                if (!restart) {
                    return DISCOVERY_ALREADY_ONGOING;
                }

                adapter.cancelDiscovery();
                result = DISCOVERY_RESTARTED;
            }

            adapter.startDiscovery();
            return result;
        }
    }

    public int startDiscovery() {
        return this.discoverInternal(false);
    }

    public boolean stopDiscovery() {
        this.ensureAdapter();
        return adapter.cancelDiscovery();
    }

    /**
     * autoConnectToSPP calls this when no paired device was started, and autoConnectToHID after
     * every pass; any registered SPP connector is cancelled first.
     */
    public int forceDiscovery() {
        if (this.getBTConnector() != null) {
            this.getBTConnector().cancel();
        }

        return this.discoverInternal(true);
    }

    /**
     * A missing adapter counts as success. On the graceful path, if gracefulOff is set and the
     * adapter is already off, it is switched back on and false is returned; otherwise the adapter
     * is disabled. The forced path first cancels a running discovery.
     */
    private boolean turnOffInternal(boolean graceful) {
        if (adapter == null) {
            return true;
        } else {
            if (graceful) {
                if (gracefulOff && !adapter.isEnabled()) {
                    adapter.enable();
                    return false;
                }

            } else if (adapter.isDiscovering()) {
                adapter.cancelDiscovery();
            }

            return adapter.disable();
        }
    }

    public boolean turnOffBluetooth() {
        return this.turnOffInternal(false);
    }

    public boolean turnOffBluetoothGracefully() {
        return this.turnOffInternal(true);
    }

    public FoundDevice getFoundDevice() {
        return this.foundDevice;
    }

    public void setFoundDevice(FoundDevice device) {
        this.foundDevice = device;
    }

    //连接成功，将成功设备放到manager中
    public void putDeviceToConnectedDevice(String macAddress) {
        // A second put for the same address keeps the existing entry; addresses are compared as
        // exact strings.
        BluetoothLogger.info(SdkEnvironment.logTag, "4--> putDeviceToConnectedDevice put macAddress " + macAddress);

        if (connectedDevices.get(macAddress) == null) {
            connectedDevices.put(macAddress, "1");
            BluetoothLogger.info(SdkEnvironment.logTag, "4--> putDeviceToConnectedDevice put macAddress " + macAddress + " ok");
        }
    }

    // 断开连接
    public void removeDeviceFromConnectedDevice(String macAddress, int activityHashCode) {
        // The gamepad index for the activity hash code is removed even when the address was never
        // recorded.
        BluetoothLogger.info(SdkEnvironment.logTag, "dis--> 4 --> removeDeviceFromConnectedDevice  mac = " + macAddress + "  hashCode = " + activityHashCode);
        if (connectedDevices.get(macAddress) != null) {
            BluetoothLogger.info(SdkEnvironment.logTag, "dis--> 4 --> removeDeviceFromConnectedDevice  mac = " + macAddress + "  hashCode = " + activityHashCode + " OK");
            connectedDevices.remove(macAddress);
        }
        GamesirIndex.removeGamapadIndex(activityHashCode);
    }

    public boolean isConnected(String macAddress) {
        if (connectedDevices.get(macAddress) == null) {
            return false;
        } else {
            return true;
        }
    }

    public void setBTConnector(GamesirBTConnector connector) {
        this.sppConnector = connector;
    }

    public GamesirBTConnector getBTConnector() {
        return this.sppConnector;
    }

    public void writeLEDNO() {
        // Both LED writes queue a command on the BLE service and need it bound.
        bleService.queueCommand(LedCommand.LED_ON);
    }

    public void writeLEDOFF() {
        bleService.queueCommand(LedCommand.LED_OFF);
    }

    /**
     * Limits a value to 0..255; for example 300 becomes 255 and -5 becomes 0.
     */
    private int clampByte(int val) {
        return val < 0 ? 0 : Math.min(val, 255);
    }

    /**
     * Packs left strength into bits 16 to 23, right into bits 8 to 15 and time into bits 0 to 7,
     * each clamped first. Example: l=300, r=-5, time=10 gives 255<<16 | 0 | 10 = 16711690, which
     * Alert then queues on the BLE service.
     */
    public void Vibrate(int l, int r, int time) {
        Log.e("hys", "Vibrate l:" + l + ",r" + r + ",time:" + time);

        int value = 0x00;
        value |= clampByte(l) << 16;
        value |= clampByte(r) << 8;
        value |= clampByte(time);
        Log.e("hys ", "value " + value);

        Alert(value);
    }

    /**
     * Only id 1 is handled, with on choosing between the LED on and off commands; any other id
     * does nothing.
     */
    public void ControlLED(int id, boolean on) {
        Log.e("hys", "ControlLED type:" + id + ", on :" + on);
        if (id == 1) {

            if (on) {
                writeLEDNO();
            } else {
                writeLEDOFF();
            }


        }
    }
}
