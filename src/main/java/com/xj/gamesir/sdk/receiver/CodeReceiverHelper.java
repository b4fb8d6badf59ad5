/*
 * Turns gamepad broadcasts into listener callbacks: connection and scan intents update the float
 * window's static fields and raise StateEvents, while every other intent is read as an input
 * report with a button array and an axis array for one gamepad. Axis values go straight to the
 * listener or, when custom key mapping is on, through dispatchAxisAsKeys, which turns stick
 * directions into virtual keys and rebuilds the axis event from the mapping. Button arrays are
 * compared with the last states stored for that gamepad, so only changes produce down or up
 * events. Each change also updates a per-slot bit mask used to report named button combinations.
 * Per-gamepad state lives partly in instance maps and partly in static arrays and maps shared by
 * every instance.
 */
package com.xj.gamesir.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.xj.gamesir.sdk.AxisEvent;
import com.xj.gamesir.sdk.ButtonEvent;
import com.xj.gamesir.sdk.CompositeButtonEvent;
import com.xj.gamesir.sdk.GamesirIndex;
import com.xj.gamesir.sdk.IGameSirEventListener;
import com.xj.gamesir.sdk.InputInterceptor;
import com.xj.gamesir.sdk.StateEvent;
import com.xj.gamesir.sdk.bluetooth.BluetoothLogger;
import com.xj.gamesir.sdk.bluetooth.SdkEnvironment;
import com.xj.gamesir.sdk.floatwindow.CustomKeyMapView;
import com.xj.gamesir.sdk.floatwindow.FloatWindowManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CodeReceiverHelper extends BroadcastReceiver {
    /**
     * A mode of 1 makes onReceive ignore every intent; any other value, including the default 2,
     * lets it handle them.
     */
    private int mode = 2;
    /**
     * Per gamepad index, maps a combined key mask (the OR of the toKeyMask values held down) to a
     * combination name; a gamepad with no entry never yields CompositeButtonEvents.
     */
    private SparseArray<SparseArray<String>> compositeNames = new SparseArray<>();
    /**
     * Per gamepad index, the last seen state (1 down, 0 up) of each button-array position, created
     * lazily by dispatchButtonChanges and used so that only transitions are dispatched.
     */
    private SparseArray<SparseIntArray> buttonStatesByGamepad = new SparseArray<>();
    private IGameSirEventListener listener;
    private int[] buttonState = new int[17];
    /**
     * Held-key masks for four slots chosen by (gamepadIndex - 1) % 4, so indices 1 and 5 share
     * slot 0; being static, the masks are shared by all instances.
     */
    private static int[] compositeMask = new int[]{0,0,0,0};
    /**
     * One flag per slot, set by the first button array seen for that slot, which is consumed
     * without dispatching anything; being static, a second instance does not skip again.
     */
    private static int[] firstPressFlags = new int[]{0,0,0,0};
    /**
     * Pressed state of each virtual stick key per gamepad index, used by dispatchAxisAsKeys to
     * turn stick magnitudes into single down and up events.
     */
    private static SparseArray<Map<Integer, Integer>> keyStatesByGamepad = new SparseArray<>();

    /**
     * The listener receives every state, axis, button and composite event and is called without a
     * null check, so it must be non-null for any handled intent.
     */
    public CodeReceiverHelper(int mode, IGameSirEventListener listener) {
        this.mode = mode;
        this.listener = listener;
        for (int i = 0; i < buttonState.length; i++) {
            buttonState[i] = 0;
        }
    }

    /**
     * Replaces the combination table by reference; later presses and releases look names up in
     * whatever table is set at that moment.
     */
    public void setCompositeNames(SparseArray<SparseArray<String>> compositeNames) {
        this.compositeNames = compositeNames;
    }

    /**
     * Compares one button array with the stored states for the event's gamepad and calls
     * dispatchButton for each position whose state flipped, passing that position's mask from
     * toKeyMask. The same ButtonEvent is refilled for each change, so after the loop it holds the
     * last change.
     */
    private void dispatchButtonChanges(int[] keyCode, ButtonEvent event) {
        if (buttonStatesByGamepad.get(event.getGamepadIndex()) == null) {
            SparseIntArray buttonStates = new SparseIntArray();
            buttonStatesByGamepad.put(event.getGamepadIndex(), buttonStates);
        }
        // The first array for a slot is only recorded as seen and no state is stored, so a button
        // already held then produces its down event with the next array.
        if (firstPressFlags[(event.getGamepadIndex()-1)%4]==0) {
            firstPressFlags[(event.getGamepadIndex()-1)%4] = 1;
        } else {
            for (int i = 0; i < keyCode.length; i++) {
                // Only the value 1 counts as pressed; any other value is treated as released.
                if (keyCode[i] == 1) {
                    if (buttonStatesByGamepad.get(event.getGamepadIndex()).get(i) != 1) {
                        dispatchButton(KeyEvent.ACTION_DOWN, toKeyMask(i), event);
                        buttonStatesByGamepad.get(event.getGamepadIndex()).put(i, 1);
                    }
                } else {
                    // SparseIntArray.get returns 0 for positions never stored, so a position that
                    // was never pressed gives no up event.
                    if (buttonStatesByGamepad.get(event.getGamepadIndex()).get(i) != 0) {
                        dispatchButton(KeyEvent.ACTION_UP, toKeyMask(i), event);
                        buttonStatesByGamepad.get(event.getGamepadIndex()).put(i, 0);
                    }

                }
            }
        }

    }

    /**
     * Maps a button-array position to the key mask used both for dispatch and for composite masks.
     * Positions 1 to 18 each get their own value, for example position 10 gives 1 and position 17
     * gives 1 << 28; position 0 and any other number fall through to the default 64.
     */
    public int toKeyMask(int i) {
        int keyMask = 64;
        switch (i) {
            case 1:
                keyMask = 128;
                break;
            case 2:
                keyMask = 256;
                break;
            case 3:
                keyMask = 512;
                break;
            case 4:
                keyMask = 1024;
                break;
            case 5:
                keyMask = 2048;
                break;
            case 6:
                keyMask = 4096;
                break;
            case 7:
                keyMask = 8192;
                break;
            case 8:
                keyMask = 16;
                break;
            case 9:
                keyMask = 32;
                break;
            case 10:
                keyMask = 1;
                break;
            case 11:
                keyMask = 2;
                break;
            case 12:
                keyMask = 4;
                break;
            case 13:
                keyMask = 8;
                break;
            case 14:
                keyMask = 16384;
                break;
            case 15:
                keyMask = 32768;
                break;
            case 16:
                keyMask = 65536;
                break;
            case 17:
                keyMask = 1 << 28;
                break;
            case 18:
                keyMask = 1 << 29;
                break;
            default:
                break;

        }
        return keyMask;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(1==mode)return;
        // Connection marks the float window connected, records the name from BLE_DEVICE_NAME,
        // updates its status lines and redraws it, sets InputInterceptor's connected flag, passes
        // the name and Build.MODEL to report_usage, then raises StateEvent 11.
        if ("ACTION_BLE_CONNECTED".equals(intent.getAction())) {
            FloatWindowManager.bleConnected = true;
            FloatWindowManager.deviceName = intent.getStringExtra("BLE_DEVICE_NAME");
            FloatWindowManager.setLine4("断开");
            FloatWindowManager.setLine3(FloatWindowManager.deviceName + " GCM模式连接成功");
            FloatWindowManager.refreshSmallWindow();
            InputInterceptor.gamesirBLEConnected = true;
            InputInterceptor.report_usage(FloatWindowManager.deviceName, Build.MODEL, "ble_model");
            {
                StateEvent se = new StateEvent();
                se.setState(11);
                listener.onGamesirStateEvent(se);
            }

        } else if ("ACTION_BLE_DISCONNECTED".equals(intent.getAction())) {
            // Disconnection mirrors the connect branch with both flags cleared and raises
            // StateEvent 12.
            FloatWindowManager.bleConnected = false;
            FloatWindowManager.deviceName = intent.getStringExtra("BLE_DEVICE_NAME");
            FloatWindowManager.setLine4("连接");
            FloatWindowManager.setLine3(FloatWindowManager.deviceName + " GCM模式断开连接");
            FloatWindowManager.refreshSmallWindow();
            InputInterceptor.gamesirBLEConnected = false;
            StateEvent se = new StateEvent();
            se.setState(12);
            listener.onGamesirStateEvent(se);
        } else if ("ACTION_BLE_SCAN_START".equals(intent.getAction())) {
            FloatWindowManager.setLine3("正在搜索GCM设备...");
            StateEvent se = new StateEvent();
            se.setState(1);
            listener.onGamesirStateEvent(se);
        } else if ("ACTION_BLE_SCAN_STOP".equals(intent.getAction())) {
            // Scan start raises StateEvent 1; scan stop raises 2 only while no device is
            // connected, so a stop arriving after a connection reports nothing.
            if (!FloatWindowManager.bleConnected) {
                FloatWindowManager.setLine3("搜索GCM设备结束");
                StateEvent se = new StateEvent();
                se.setState(2);
                listener.onGamesirStateEvent(se);
            }

        } else {
            // Any other action is read as an input report: KEY_CODE holds one entry per button
            // position, KEY_3D the axes in the order left X, left Y, right Z, right RZ, L2, R2,
            // hat X, hat Y.
            int[] keyCode = intent.getIntArrayExtra("KEY_CODE");
            float[] axis = intent.getFloatArrayExtra("KEY_3D");
            // Reports lacking either array, or with fewer than eight axis values, are dropped
            // before any state changes, so they neither emit events nor use up the first-array
            // skip.
            if (keyCode == null || axis == null || axis.length < 8) {
                return;
            }
            // The debug line joins values with no separator, so multi-digit or negative entries
            // run together.
            if (InputInterceptor.isDebug) {
                String key_codes = "";
                String key_axis = "";
                for (int index = 0; index < keyCode.length; index++) {
                    key_codes += keyCode[index];
                }
                for (int index = 0; index < axis.length; index++) {
                    key_axis += axis[index];
                }
                BluetoothLogger.log(SdkEnvironment.logTag, "Key_code:" + key_codes + ", key_3d:" + key_axis);
            }
            // A missing KEY_INDEX becomes 10000 before GamesirIndex.getGamapadIndex converts it;
            // the converted index goes on both the axis and the button event.
            int gamapadIndex = intent.getIntExtra("KEY_INDEX",10000);
            AxisEvent axisEvent = new AxisEvent();
            axisEvent.setEventTime(System.currentTimeMillis());
            axisEvent.setGamepadIndex(GamesirIndex.getGamapadIndex(gamapadIndex));
            axisEvent.setLeft3DX(axis[0]);
            axisEvent.setLeft3DY(axis[1]);
            axisEvent.setRight3DZ(axis[2]);
            axisEvent.setRight3DRZ(axis[3]);
            axisEvent.setL2(axis[4]);
            axisEvent.setR2(axis[5]);
            axisEvent.setHatX(axis[6]);
            axisEvent.setHatY(axis[7]);
            // The MotionEvent carries the raw left stick as its x and y, with an event time 100 ms
            // after its down time.
            MotionEvent me = MotionEvent.obtain(SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis()+100,
                    MotionEvent.ACTION_MOVE,
                    axisEvent.getLeft3DX(), axisEvent.getLeft3DY(), 0);
            axisEvent.setMontionEvent(me);
            // With mapping off the axis event goes out as read; with it on, dispatchAxisAsKeys may
            // first emit virtual stick key events and always ends by sending a rebuilt axis event.
            if (!InputInterceptor.enableKeyCustMap) {
                listener.onGamesirAxisEvent(axisEvent);
            } else {
                dispatchAxisAsKeys(axisEvent,listener);
            }

            // Buttons are handled after axes, so for one report the listener sees the axis event
            // before any button events.
            ButtonEvent be = new ButtonEvent();
            be.setEventTime(System.currentTimeMillis());
            be.setGamepadIndex(GamesirIndex.getGamapadIndex(gamapadIndex));
            dispatchButtonChanges(keyCode, be);
        }
    }

    /**
     * Turns stick positions into virtual keys with magnitudes, then uses them twice: first to emit
     * edge-triggered button events through the key mapping, then to rebuild the axis event so
     * mapped keys drive triggers, hat or sticks. The raw stick values are kept in locals because
     * the event's fields are zeroed before the rebuild.
     */
    public static void dispatchAxisAsKeys(AxisEvent axisEvent,IGameSirEventListener listener) {
        float left3DX = axisEvent.getLeft3DX();
        float left3DY = axisEvent.getLeft3DY();
        float right3DZ = axisEvent.getRight3DZ();
        float right3DRZ = axisEvent.getRight3DRZ();
        Map<Integer, Float> keyValueCache = new HashMap<>();
        // Legacy layout treats each whole stick as one key valued 1 or 0; a stick counts as moved
        // when either of its axes is beyond 0.1 in either direction.
        if(CustomKeyMapView.isLegacyLayout) {
            // 131072 / 262144: 左/右摇杆整体作为一个虚拟按键
            if (Math.abs(left3DX) > 0.1 || Math.abs(left3DY) > 0.1) {
                keyValueCache.put(131072, 1f);
            } else {
                keyValueCache.put(131072, 0f);
            }


            if (Math.abs(right3DZ) > 0.1 || Math.abs(right3DRZ) > 0.1) {
                keyValueCache.put(262144, 1f);
            } else {
                keyValueCache.put(262144, 0f);
            }
        }else{
            // 摇杆的每个方向作为单独的虚拟按键
            if(axisEvent.getLeft3DY()>0.10){
                // Each direction key holds the positive magnitude toward that direction, or 0
                // inside the 0.1 dead zone; for example left X of -0.6 stores 0.6 under 1048576
                // and 0 under 4194304.
                keyValueCache.put(8388608,axisEvent.getLeft3DY());
            }else{
                keyValueCache.put(8388608,0f);
            }
            if(axisEvent.getLeft3DX()<-0.10){
                keyValueCache.put(1048576,-axisEvent.getLeft3DX());
            }else{
                keyValueCache.put(1048576,0f);
            }
            if(axisEvent.getLeft3DY()<-0.10){
                keyValueCache.put(2097152,-axisEvent.getLeft3DY());
            }else{
                keyValueCache.put(2097152,0f);
            }
            if(axisEvent.getLeft3DX()>0.10){
                keyValueCache.put(4194304,axisEvent.getLeft3DX());
            }else{
                keyValueCache.put(4194304,0f);
            }
            if(axisEvent.getRight3DZ()>0.10){
                keyValueCache.put(67108864,axisEvent.getRight3DZ());
            }else{
                keyValueCache.put(67108864,0f);
            }
            if(axisEvent.getRight3DZ()<-0.10){
                keyValueCache.put(16777216,-axisEvent.getRight3DZ());
            }else{
                keyValueCache.put(16777216,0f);
            }
            if(axisEvent.getRight3DRZ()>0.10){
                keyValueCache.put(134217728,axisEvent.getRight3DRZ());
            }else{
                keyValueCache.put(134217728,0f);
            }
            if(axisEvent.getRight3DRZ()<-0.10){
                keyValueCache.put(33554432,-axisEvent.getRight3DRZ());
            }else{
                keyValueCache.put(33554432,0f);
            }
        }
//设置虚拟按键的按键映射
        if(!CustomKeyMapView.showCustomKeys) {
            // Virtual key events are only emitted while the custom-key view is hidden; while it
            // shows, the stored pressed states are left untouched.
            ButtonEvent be = new ButtonEvent();
            be.setEventTime(System.currentTimeMillis());
            be.setGamepadIndex(axisEvent.getGamepadIndex());

            // States are kept per gamepad index in the static map and created on first use.
            Map<Integer, Integer> padKeyStates = keyStatesByGamepad.get(be.getGamepadIndex());
            if (padKeyStates == null) {
                padKeyStates = new HashMap<>();
                keyStatesByGamepad.put(be.getGamepadIndex(), padKeyStates);
            }
            Iterator<Integer> iterator = keyValueCache.keySet().iterator();
            int key;
            while (iterator.hasNext()) {
                key = iterator.next();
                Float value = keyValueCache.get(key);
                // Key states are kept per gamepad and keyed by virtual key code. A missing key
                // counts as released.
                if (!padKeyStates.containsKey(key)) {
                    padKeyStates.put(key, 0);
                }
                be.setKeyCode(key);
                // A released key goes down once its value exceeds 0.1F, and a pressed key goes up
                // only when its value is exactly 0, which the cache stores for any position inside
                // the dead zone. For example left X moving through -0.6, -0.8 and 0 gives one
                // down, then one up, for 1048576.
                if (padKeyStates.get(key) == 0) {
                    if (value > 0.1F) {
                        be.setAction(KeyEvent.ACTION_DOWN);
                        padKeyStates.put(key, 1);
                        // noRealKey is false here, so dispatchMappedButton sends only the mapped
                        // button events and no axis event; the axis result comes from the rebuild
                        // below.
                        CodeReceiverHelper.dispatchMappedButton(be, false, listener);
                    }
                } else {
                    if (value == 0) {
                        be.setAction(KeyEvent.ACTION_UP);
                        padKeyStates.put(key, 0);
                        CodeReceiverHelper.dispatchMappedButton(be, false, listener);
                    }
                }
            }
        }
        // This MotionEvent takes the raw left stick, read before the fields are zeroed, so it does
        // not follow any remapping done below.
        MotionEvent me = MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis()+100,
                MotionEvent.ACTION_MOVE,
                axisEvent.getLeft3DX(), axisEvent.getLeft3DY(), 0);
        axisEvent.setMontionEvent(me);
        // Every axis field is cleared, so only positions driven by a mapped virtual key reach the
        // event sent at the end; physical trigger and hat values are discarded here.
        axisEvent.setL2(0);
        axisEvent.setR2(0);
        axisEvent.setHatY(0f);
        axisEvent.setHatX(0f);
        axisEvent.setLeft3DX(0);
        axisEvent.setLeft3DY(0);
        axisEvent.setRight3DZ(0);
        axisEvent.setRight3DRZ(0);
        // Keys are visited in HashMap order, so when two virtual keys map to the same axis the one
        // visited last sets it.
        Iterator<Integer> iterator = keyValueCache.keySet().iterator();
        int key;
        while (iterator.hasNext()) {
            key = iterator.next();
            Float value = keyValueCache.get(key);
            //如果按的虚拟按键值小于0.1则跳过
            if (value < 0.1F) {
                continue;
            }
            // A key with no mapping, or one mapped only to codes outside this list, leaves the
            // axes at 0.
            List<Integer> keyCodes = CustomKeyMapView.getKeyMapping(key);
//如果没有映射，不做处理；如果映射的不是方向建，也不做处理
            if (keyCodes != null && (keyCodes.contains(4096) ||
                    keyCodes.contains(8192) ||
                    keyCodes.contains(4) ||
                    keyCodes.contains(8) ||
                    keyCodes.contains(1) ||
                    keyCodes.contains(2) ||
                    keyCodes.contains(131072) ||
                    keyCodes.contains(262144) ||
                    keyCodes.contains(1048576) ||
                    keyCodes.contains(2097152) ||
                    keyCodes.contains(4194304) ||
                    keyCodes.contains(8388608) ||
                    keyCodes.contains(16777216) ||
                    keyCodes.contains(33554432) ||
                    keyCodes.contains(67108864) ||
                    keyCodes.contains(134217728))) {
//自定义摇杆和扳机的键值
            if(!CustomKeyMapView.showCustomKeys) {
                // Trigger and hat targets take the key's magnitude, negated for codes 4 and 1;
                // while the custom-key view shows they stay at 0.
                if (keyCodes.contains(4096)) {
                    axisEvent.setL2(value);
                }
                if (keyCodes.contains(8192)) {
                    axisEvent.setR2(value);
                }
                if (keyCodes.contains(4)) {
                    axisEvent.setHatX(-value);
                }
                if (keyCodes.contains(8)) {
                    axisEvent.setHatX(value);
                }
                if (keyCodes.contains(1)) {
                    axisEvent.setHatY(-value);
                }
                if (keyCodes.contains(2)) {
                    axisEvent.setHatY(value);
                }
            }

                // In legacy layout a stick key copies the raw position of its own stick onto
                // whichever stick it maps to, so 131072 mapped to 262144 moves the right stick
                // with left-stick values, and a key mapped to both fills both sticks.
                if (CustomKeyMapView.isLegacyLayout) {
                    if (key == 131072) {
                        if (keyCodes.contains(131072)) {
                            axisEvent.setLeft3DX(left3DX);
                            axisEvent.setLeft3DY(left3DY);
                        }
                        if (keyCodes.contains(262144)) {
                            axisEvent.setRight3DZ(left3DX);
                            axisEvent.setRight3DRZ(left3DY);
                        }
                    } else if (key == 262144) {
                        if (keyCodes.contains(131072)) {
                            axisEvent.setLeft3DX(right3DZ);
                            axisEvent.setLeft3DY(right3DRZ);
                        }
                        if (keyCodes.contains(262144)) {
                            axisEvent.setRight3DZ(right3DZ);
                            axisEvent.setRight3DRZ(right3DRZ);
                        }
                    } else {
                        // In legacy layout keyValueCache holds only 131072 and 262144, so this
                        // branch is not reached from the cache built above.
                        continue;
                    }
                }else{
                    // In direction layout each mapped target sets its axis to the magnitude with
                    // that target's sign; for example key 1048576 at 0.6 mapped to 16777216 sets
                    // right Z to -0.6.
                    if(keyCodes.contains(1048576)){
                        axisEvent.setLeft3DX(-value);
                    }
                    if(keyCodes.contains(2097152)){
                        axisEvent.setLeft3DY(-value);
                    }
                    if(keyCodes.contains(4194304)){
                        axisEvent.setLeft3DX(value);
                    }
                    if(keyCodes.contains(8388608)){
                        axisEvent.setLeft3DY(value);
                    }
                    if(keyCodes.contains(16777216)){
                        axisEvent.setRight3DZ(-value);
                    }
                    if(keyCodes.contains(33554432)){
                        axisEvent.setRight3DRZ(-value);
                    }
                    if(keyCodes.contains(67108864)){
                        axisEvent.setRight3DZ(value);
                    }
                    if(keyCodes.contains(134217728)){
                        axisEvent.setRight3DRZ(value);
                    }
                }
            }
        }
        // One axis event is sent per report whatever the mapping, with stick values only where a
        // mapping put them back.
        listener.onGamesirAxisEvent(axisEvent);

    }

    /**
     * ORs the pressed mask into the gamepad's slot and returns the name registered for the new
     * combined mask, or null; for example pressing mask 1 then mask 2 looks up 1 and then 3.
     */
    private String pressComposite(int gamepadIndex, int mask) {
        compositeMask[(gamepadIndex-1)%4] |= mask;
        if (compositeNames.get(gamepadIndex) != null) {
            return compositeNames.get(gamepadIndex).get(compositeMask[(gamepadIndex-1)%4]);
        } else {
            return null;
        }
    }

    /**
     * Looks the name up under the mask as it was before this key's bit is cleared, so the
     * combination that was held reports its release; for example releasing 1 from mask 3 reports
     * the name for 3 and leaves 2. The bit is cleared whether or not the gamepad has a table.
     */
    private String releaseComposite(int gamepadIndex, int mask) {
        String releaseComposite = null;
        if (compositeNames.get(gamepadIndex) != null) {
            // The copy keeps the pre-release mask for the lookup after the slot has been cleared.
            int[] compoMaskCpy = compositeMask.clone();
            compositeMask[(gamepadIndex-1)%4] &= ~mask;
            releaseComposite =  compositeNames.get(gamepadIndex).get(compoMaskCpy[(gamepadIndex-1)%4]);
        } else {
            compositeMask[(gamepadIndex-1)%4] &= ~mask;
        }
        return releaseComposite;
    }

    /**
     * Fills the shared ButtonEvent with the action and mask, reports any combination entered or
     * left, then delivers the button directly or through the custom mapping. The KeyEvent is built
     * from the mask value, not from an Android key code.
     */
    private void dispatchButton(int action, int keyCode, ButtonEvent be) {
        be.setKeyEvent(new KeyEvent(action, keyCode));
        be.setAction(action);
        be.setKeyCode(keyCode);
        // For each change the composite event is delivered before the button event itself.
        if (action == KeyEvent.ACTION_DOWN) {
            String compositionName = pressComposite(be.getGamepadIndex(), keyCode);
            if (compositionName != null) {
                CompositeButtonEvent buttonEvent = new CompositeButtonEvent();
                buttonEvent.setCompositeName(compositionName);
                buttonEvent.setEventTime(System.currentTimeMillis());
                buttonEvent.setAction(KeyEvent.ACTION_DOWN);
                buttonEvent.setGamepadIndex(be.getGamepadIndex());
                listener.onGamesirCompositeButtonEvent(buttonEvent);
            }
        } else {
            String compositionName = releaseComposite(be.getGamepadIndex(), keyCode);
            if (compositionName != null) {
                CompositeButtonEvent buttonEvent = new CompositeButtonEvent();
                buttonEvent.setCompositeName(compositionName);
                buttonEvent.setEventTime(System.currentTimeMillis());
                buttonEvent.setAction(KeyEvent.ACTION_UP);
                buttonEvent.setGamepadIndex(be.getGamepadIndex());
                listener.onGamesirCompositeButtonEvent(buttonEvent);
            }
        }
        // With mapping on, noRealKey is true, so buttons mapped to triggers, hat or stick
        // directions also produce a synthesized axis event; a button with no mapping is then not
        // reported at all.
        if (!InputInterceptor.enableKeyCustMap) {
            listener.onGamesirButtonEvent(be);
        } else {
            CodeReceiverHelper.dispatchMappedButton(be, true, listener);
        }
    }

    /**
     * 按自定义映射转发按键，映射到扳机、方向键或摇杆时同时发出摇杆事件
     *
     * @param be 按键发生详情
     */
    public static void dispatchMappedButton(ButtonEvent be, boolean noRealKey, IGameSirEventListener listener) {
        // noRealKey is true for physical buttons and false for virtual stick keys, and only the
        // true case synthesizes an axis event; a null mapping sends nothing.
        List<Integer> keyCodes = CustomKeyMapView.getKeyMapping(be.getKeyCode());
        if (keyCodes != null) {
            for (int keyCode : keyCodes) {
                // The event is resent once per mapped code with its key code replaced, so
                // afterwards it holds the last mapped code.
                be.setKeyCode(keyCode);
                listener.onGamesirButtonEvent(be);
            }
            // The legacy stick codes 131072 and 262144 are not in this list, so a button mapped
            // only to them gets button events but no axis event.
            if (noRealKey && (keyCodes.contains(4096) ||
                    keyCodes.contains(8192) ||
                    keyCodes.contains(4) ||
                    keyCodes.contains(8) ||
                    keyCodes.contains(1) ||
                    keyCodes.contains(2) ||
                    keyCodes.contains(1048576) ||
                    keyCodes.contains(2097152) ||
                    keyCodes.contains(4194304) ||
                    keyCodes.contains(8388608) ||
                    keyCodes.contains(16777216) ||
                    keyCodes.contains(33554432) ||
                    keyCodes.contains(67108864) ||
                    keyCodes.contains(134217728))
            ) {
                // Each mapped target is set to full deflection, 1 or -1, on down and to 0 on any
                // other action; fields with no mapped target keep the values a new AxisEvent
                // starts with.
                AxisEvent axisEvent = new AxisEvent();
                axisEvent.setEventTime(System.currentTimeMillis());
                axisEvent.setGamepadIndex(be.getGamepadIndex());
                if (keyCodes.contains(4096)) {
                    if (be.getAction() == KeyEvent.ACTION_DOWN) {
                        axisEvent.setL2(1);
                    } else {
                        axisEvent.setL2(0);
                    }
                }
                if (keyCodes.contains(8192)) {
                    if (be.getAction() == KeyEvent.ACTION_DOWN) {
                        axisEvent.setR2(1);
                    } else {
                        axisEvent.setR2(0);
                    }
                }
                if (keyCodes.contains(4)) {
                    if (be.getAction() == KeyEvent.ACTION_DOWN) {
                        axisEvent.setHatX(-1.0f);
                    } else {
                        axisEvent.setHatX(0.0f);
                    }
                }
                if (keyCodes.contains(8)) {
                    if (be.getAction() == KeyEvent.ACTION_DOWN) {
                        axisEvent.setHatX(1.0f);
                    } else {
                        axisEvent.setHatX(0.0f);
                    }
                }
                if (keyCodes.contains(1)) {
                    if (be.getAction() == KeyEvent.ACTION_DOWN) {
                        axisEvent.setHatY(-1.0f);
                    } else {
                        axisEvent.setHatY(0.0f);
                    }
                }
                if (keyCodes.contains(2)) {
                    if (be.getAction() == KeyEvent.ACTION_DOWN) {
                        axisEvent.setHatY(1.0f);
                    } else {
                        axisEvent.setHatY(0.0f);
                    }
                }
                // Stick directions are only driven while the custom-key view is hidden, as in
                // dispatchAxisAsKeys.
                if(!CustomKeyMapView.showCustomKeys) {

                    if (keyCodes.contains(1048576)) {
                        if (be.getAction() == KeyEvent.ACTION_DOWN) {
                            axisEvent.setLeft3DX(-1.0f);
                        } else {
                            axisEvent.setLeft3DX(0.0f);
                        }
                    }
                    if (keyCodes.contains(2097152)) {
                        if (be.getAction() == KeyEvent.ACTION_DOWN) {
                            axisEvent.setLeft3DY(-1.0f);
                        } else {
                            axisEvent.setLeft3DY(0.0f);
                        }
                    }
                    if (keyCodes.contains(4194304)) {
                        if (be.getAction() == KeyEvent.ACTION_DOWN) {
                            axisEvent.setLeft3DX(1.0f);
                        } else {
                            axisEvent.setLeft3DX(0.0f);
                        }
                    }
                    if (keyCodes.contains(8388608)) {
                        if (be.getAction() == KeyEvent.ACTION_DOWN) {
                            axisEvent.setLeft3DY(1.0f);
                        } else {
                            axisEvent.setLeft3DY(0.0f);
                        }
                    }
                    if (keyCodes.contains(16777216)) {
                        if (be.getAction() == KeyEvent.ACTION_DOWN) {
                            axisEvent.setRight3DZ(-1.0f);
                        } else {
                            axisEvent.setRight3DZ(0.0f);
                        }
                    }
                    if (keyCodes.contains(33554432)) {
                        if (be.getAction() == KeyEvent.ACTION_DOWN) {
                            axisEvent.setRight3DRZ(-1.0f);
                        } else {
                            axisEvent.setRight3DRZ(0.0f);
                        }
                    }
                    if (keyCodes.contains(67108864)) {
                        if (be.getAction() == KeyEvent.ACTION_DOWN) {
                            axisEvent.setRight3DZ(1.0f);
                        } else {
                            axisEvent.setRight3DZ(0.0f);
                        }
                    }
                    if (keyCodes.contains(134217728)) {
                        if (be.getAction() == KeyEvent.ACTION_DOWN) {
                            axisEvent.setRight3DRZ(1.0f);
                        } else {
                            axisEvent.setRight3DRZ(0.0f);
                        }
                    }
                }
                // As elsewhere, the MotionEvent carries the left stick position of the event just
                // built.
                MotionEvent me = MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis()+100,
                        MotionEvent.ACTION_MOVE,
                        axisEvent.getLeft3DX(), axisEvent.getLeft3DY(), 0);
                axisEvent.setMontionEvent(me);
                listener.onGamesirAxisEvent(axisEvent);
            }
        }
    }
}
