/*
 * Turns the packed warning word of each ZOWarningMdel into the warning messages shown to the user,
 * and pushes the result to one WarningCallback. update runs a fixed pipeline: the raw word is made
 * non-negative, then bits 32, 33 and 34 are set or cleared from a countdown, a timestamp check and
 * the forbidden-area flag. The result is decoded bit by bit into warningMap, where some bits hide
 * or require others. The singleton keeps state between calls: last bits, last distance, last state
 * flag, countdown, the map and one reused ZOWarningResponseInfo. No lock guards that state beyond
 * getInstance, and an update equal to the previous one is skipped.
 */
package com.selnoza.tello.gcs.engine;

import android.support.annotation.Nullable;

import com.selnoza.tello.R;
import com.selnoza.tello.common.config.global.ScreenConfig;
import com.selnoza.tello.common.utils.ByteUtils;
import com.selnoza.tello.common.utils.LogUtils;
import com.selnoza.tello.common.utils.UiUtils;
import com.selnoza.tello.common.utils.VibratorUtils;
import com.selnoza.tello.gcs.engine.flight.FlightConstants;
import com.selnoza.tello.gcs.ui.bean.ZOWarningMdel;
import com.selnoza.tello.gcs.ui.bean.ZOWarningResponseInfo;
import com.selnoza.tello.gcs.ui.callback.WarningCallback;

import java.util.HashMap;

/**
 * Created only through getInstance; the constructor is private.
 */
public class FlightWarningManager {

    /**
     * Cleared by release, so the next getInstance call builds a fresh manager with empty state.
     */
    private static FlightWarningManager instance;
    private WarningCallback listener;
    /**
     * Bits of the last decoded word, one byte per bit, with the array index used as the warning
     * bit number; handleBitWarning and clearBitWarnings read it to check related bits, so it only
     * holds the current word during and after decodeBits.
     */
    private byte[] bitBytes;

    /**
     * Bit numbers of the packed warning word, used both as switch labels and as warningMap keys;
     * bits 0, 26, 27 and 35 have no constant and reach only default branches.
     */
    private final int warningBit1 = 1;
    private final int warningBit2 = 2;
    private final int warningBit3 = 3;
    private final int warningBit4 = 4;
    private final int warningBit5 = 5;
    private final int warningBit6 = 6;
    private final int warningBit7 = 7;
    private final int warningBit8 = 8;
    private final int warningBit9 = 9;
    private final int warningBit10 = 10;
    private final int warningBit11 = 11;
    private final int warningBit12 = 12;
    private final int warningBit13 = 13;
    private final int warningBit14 = 14;
    private final int warningBit15 = 15;
    private final int warningBit16 = 16;
    private final int warningBit17 = 17;
    private final int warningBit18 = 18;
    private final int warningBit19 = 19;
    private final int warningBit20 = 20;
    private final int warningBit21 = 21;
    private final int warningBit22 = 22;
    private final int warningBit23 = 23;
    private final int warningBit24 = 24;
    private final int warningBit25 = 25;
    private final int warningBit28 = 28;
    private final int warningBit29 = 29;
    private final int warningBit30 = 30;
    private final int warningBit31 = 31;
    public final int warningBit32 = 32;
    private final int warningBit33 = 33;
    public final int warningBit34 = 34;

    /**
     * Value of ScreenConfig.isFlagX at the last change check; part of the skip test in
     * applyWarnings.
     */
    private boolean lastStateFlag;
    /**
     * Forbidden-area distance from the last applied update; a change in it alone forces a refresh.
     */
    private int lastFlag;
    /**
     * Last packed word, written both by isSameBits and by storeBits.
     */
    private long lastBits = 0;
    public int lastCode;
    public int lastLevel;

    /**
     * Maps a warning bit number to its shown message; HashMap iteration is not insertion order, so
     * the joined text lists messages in hash order.
     */
    private HashMap<Integer, String> warningMap = new HashMap<>(50);
    /**
     * Reused for every joined message string and emptied before each build.
     */
    private StringBuilder messageBuilder = new StringBuilder();
    /**
     * The same object is passed to the listener on every call and mutated in place, so a listener
     * that keeps it sees later changes.
     */
    private ZOWarningResponseInfo warningInfo = new ZOWarningResponseInfo();

    public static FlightWarningManager getInstance() {
        // Lazy creation under the class lock, so concurrent first calls share one instance.
        synchronized (FlightWarningManager.class) {
            if (instance == null) {
                instance = new FlightWarningManager();
            }
        }
        return instance;
    }

    private FlightWarningManager() {
    }

    /**
     * 刷新警告
     *
     * @param model 警告数据
     */
    public void update(ZOWarningMdel model) {
        // Math.abs changes the bit pattern of a negative word, e.g. -1 becomes 1, leaving only bit
        // 0 set.
        long packedBits = adjustForCountdown(model.warning);
        packedBits = selectByTime(packedBits);
        // filterByFlag reads warningMap as left by the previous update, because applyWarnings
        // rebuilds the map only after it.
        packedBits = filterByFlag(model, packedBits);
        applyWarnings(packedBits, model.forbidAreaDistence);
        logGpsState();
    }

    private long adjustForCountdown(long packedBits) {
        packedBits = Math.abs(packedBits);
        // Either flag rearms the countdown to 4000 on every call while it holds; each call then
        // subtracts 200, so bit 32 stays set for 20 updates after the last rearm (4000 to 3800
        // sets it, 200 to 0 still sets it, the next call clears it).
        if (ScreenConfig.isFlagE || ScreenConfig.sessionCount == 1) {
            countdown = 4000;
        }

        if (countdown > 0) {
            countdown -= 200;
            packedBits = FlightWarningManager.getInstance().setBit32(packedBits);
        } else {
            packedBits = FlightWarningManager.getInstance().clearBit32(packedBits);
        }
        return packedBits;
    }

    private long selectByTime(long packedBits) {
        // Bit 33 is only touched once 4 s have passed since ScreenConfig.lastTimestamp; before
        // that it keeps whatever value the incoming word carries.
        boolean isChaoTimeExceeded = System.currentTimeMillis() - ScreenConfig.lastTimestamp >= 4 * 1000;
        if (isChaoTimeExceeded) {
            // flyStateCode 0 and 1 count as not ready, e.g. isFlagX true with flyStateCode 2 sets
            // bit 33, and with 1 clears it.
            boolean isGpsReady = ScreenConfig.isFlagX && (FlightConstants.flyStateCode != 0 && FlightConstants.flyStateCode != 1);
            if (isGpsReady) {
                packedBits = FlightWarningManager.getInstance().setBit33(packedBits);
            } else {
                packedBits = FlightWarningManager.getInstance().clearBit33(packedBits);
            }
        }
        return packedBits;
    }

    private long filterByFlag(ZOWarningMdel model, long packedBits) {
        // Bit 7 of someFlagBit, e.g. 0x80 gives 1 and 0x7F gives 0.
        int isInForbiddenArea = (model.someFlagBit >> 7) & 1;
        int distance = model.forbidAreaDistence;
        // The two clauses hold together only when warningMap is empty or holds just the bit 34
        // entry; with any other warning shown, bit 34 is left as it came in.
        if ((warningMap.size() != 1 || warningMap.containsKey(warningBit34)) && warningMap.size() < 2) {
            // The distance must lie in 0 to 100 inclusive; a negative distance never sets the bit.
            boolean shouldShowWarning = (isInForbiddenArea == 1) && (distance <= 100) && (distance >= 0);
            if (shouldShowWarning) {
                packedBits = FlightWarningManager.getInstance().setBit34(packedBits);
            } else {
                packedBits = FlightWarningManager.getInstance().clearBit34(packedBits);
            }
        }
        return packedBits;
    }

    private void applyWarnings(long packedBits, int distance) {
        /*
         * 若两次数据相同时，则直接返回。
         */
        if (isSameBits(packedBits) && updateStateFlag(ScreenConfig.isFlagX) && lastFlag == distance) {
            return;
        } else {
            lastFlag = distance;
        }

        /*
         * 准备写入警告信息。
         * 判断bit是否有数据，若无数据，直接清除map和vibrator清除原有警告信息。
         */
        warningInfo.vibrate = false;
        // storeBits runs before the map is read, so warnings reflects this word.
        storeBits(packedBits);
        HashMap<Integer, String> warnings = getWarningMap2();
        // An empty map also zeroes the countdown through reset, ending any bit 32 window early.
        if (warnings.size() == 0) {
            warningInfo.clear();
            VibratorUtils.cancelVibration();
            FlightWarningManager.getInstance().reset();
        } else {
            // Each message is followed by two spaces, so with messages A and B the string is A,
            // two spaces, B, two spaces.
            messageBuilder.delete(0, messageBuilder.length());
            for (String message : warnings.values()) {
                messageBuilder.append(message).append("  ");
            }
            warningInfo.strWarning = messageBuilder.toString();
            warningInfo.isWarning = true;
            warningInfo.bgRes = R.mipmap.camera_top_red_bg;
        }

        // The listener hears every update that is not skipped, including the cleared state.
        if (listener != null) {
            listener.onWarning(warningInfo);
        }
    }

    /**
     * A zero word clears every warning at once without decoding.
     */
    private void storeBits(long packedBits) {
        lastBits = packedBits;
        if (packedBits == 0) {
            warningMap.clear();
            VibratorUtils.cancelVibration();
        } else {
            decodeBits(packedBits);
        }
    }

    private void decodeBits(long packedBits) {
        // Only the low 36 bits are decoded, bit 0 to bit 35; every index is visited, so each bit
        // either adds or removes its entry on every update.
        bitBytes = ByteUtils.toLittleEndianBits(packedBits, 36);
        for (int index = 0, length = bitBytes.length; index < length; index++) {
            if ((bitBytes[index] & 0x01) == 1) {
                handleBitWarning(index);
            } else {
                clearBitWarnings(index);
            }
        }
    }

    /**
     * 某些警告位为0时，有时需要额外清除一些警告
     *
     * @param index bit 位
     */
    private void clearBitWarnings(int index) {
        // Clearing a parent bit also removes its dependents: bit 1 removes 12 and 24, bit 8
        // removes 25, bit 10 removes 17 and 18; bit 23 is added here when set, and the later visit
        // to index 23 replaces it with the same entry.
        switch (index) {
            case warningBit1:
                removeWarning(index);
                removeWarning(warningBit12);
                removeWarning(warningBit24);
                if (bitBytes[23] == 1) {
                    addWarning(23);
                }
                break;
            case warningBit8:
                removeWarning(index);
                removeWarning(warningBit25);
                break;
            case warningBit10:
                removeWarning(index);
                removeWarning(warningBit17);
                removeWarning(warningBit18);
                break;
            default:
                removeWarning(index);
                break;
        }
    }

    /**
     * 某些警告位为1时，有时需要向警告列表中添加一些警告。
     *
     * @param index bit 位
     */
    private void handleBitWarning(int index) {
        LogUtils.printWithTag("WarningUtil", "WARNING_IMU_LOST = " + bitBytes[17] + "  WARNING_IMU_ERROR = " + bitBytes[18]);
        LogUtils.printWithTag("WarningUtil", "index= " + index);

        // Removing first means a bit whose conditions fail ends up absent even if the last update
        // showed it.
        removeWarning(index);
        // Linked bits: 1 shows only if 12 and 24 are clear; 12 needs 1 and vibrates; 24 needs 1
        // and not 12 and vibrates; 8 shows only if 25 is clear, and 25 needs 8; 10 shows only if
        // 17 and 18 are clear, and both need 10. E.g. bits 1 and 12 set shows only 12, and bit 12
        // alone shows nothing.
        switch (index) {
            case warningBit1:
                if (bitBytes[12] == 0 && bitBytes[24] == 0) {
                    addWarning(index);
                }
                break;
            case warningBit8:
                if (bitBytes[25] == 0) {
                    addWarning(index);
                }
                break;
            case warningBit10:
                if (bitBytes[warningBit17] == 0 && bitBytes[warningBit18] == 0) {
                    addWarning(warningBit10);
                }
                break;
            case warningBit12:
                if (bitBytes[warningBit1] == 1) {
                    addWarning(index);
                    warningInfo.vibrate = true;
                }
                break;
            case warningBit17:
                if (bitBytes[warningBit10] == 1) {
                    addWarning(warningBit17);
                }
                break;
            case warningBit18:
                if (bitBytes[warningBit10] == 1) {
                    addWarning(warningBit18);
                }
                break;
            case warningBit24:
                if (bitBytes[warningBit1] == 1 && bitBytes[warningBit12] == 0) {
                    addWarning(index);
                    warningInfo.vibrate = true;
                }
                break;
            case warningBit25:
                if (bitBytes[warningBit8] == 1) {
                    addWarning(index);
                }
                break;
            // Every other set bit is shown and may set the vibrate flag; bits with no resource
            // case get the default text.
            default:
                addWarning(index);
                vibrateForWarning(index);
                break;
        }
    }

    private void addWarning(int warningBitIndex) {
        // isFlagX picks between the two resource tables; the landing table has its own texts for
        // bits 1, 2, 3, 12, 19, 23 and 24.
        if (ScreenConfig.isFlagX) {
            int resId = getWarningResId(warningBitIndex);
            String message = UiUtils.getStringRes(resId);
            if (warningBitIndex == warningBit34) {
                // The bit 34 text is a format string filled with ScreenConfig.maxAlpha, replacing
                // the unformatted lookup just above.
                message = UiUtils.getStringFormatted(getWarningResId(warningBitIndex), ScreenConfig.maxAlpha);
            }
            putWarning(warningBitIndex, message);
        } else {
            int landingResId = getLandingResId(warningBitIndex);
            String message = UiUtils.getStringRes(landingResId);
            if (warningBitIndex == warningBit34) {
                message = UiUtils.getStringFormatted(getLandingResId(warningBitIndex), ScreenConfig.maxAlpha);
            }
            putWarning(warningBitIndex, message);
        }
    }

    private void putWarning(int code, String message) {
        // A message equal to the literal text null is dropped, so that bit gets no entry.
        if (!"null".equals(message)) {
            warningMap.put(code, message);
        }
    }

    private void removeWarning(int bitIndex) {
        if (warningMap.containsKey(bitIndex)) {
            warningMap.remove(bitIndex);
        }
    }

    private int getWarningResId(int warningBitIndex) {
        // getCachedResId returns -1 for every input, so the switch below always decides.
        int resId = getCachedResId(warningBitIndex);
        if (resId == -1) {
            switch (warningBitIndex) {
                case warningBit1:
                    resId = R.string.warning_1;
                    break;
                case warningBit2:
                    resId = R.string.warning_2;
                    break;
                case warningBit3:
                    resId = R.string.warning_3;
                    break;
                case warningBit4:
                    resId = R.string.warning_4;
                    break;
                case warningBit5:
                    resId = R.string.warning_5;
                    break;
                case warningBit6:
                    resId = R.string.warning_6;
                    break;
                case warningBit7:
                    resId = R.string.warning_7;
                    break;
                case warningBit8:
                    resId = R.string.warning_8;
                    break;
                case warningBit9:
                    resId = R.string.warning_9;
                    break;
                case warningBit10:
                    resId = R.string.warning_10;
                    break;
                case warningBit11:
                    resId = R.string.warning_11;
                    break;
                case warningBit12:
                    resId = R.string.warning_12;
                    break;
                case warningBit13:
                    resId = R.string.warning_13;
                    break;

                // Bits 15 and 16 share one text.
                case warningBit15:
                case warningBit16:
                    resId = R.string.warning_15;
                    break;
                case warningBit17:
                    resId = R.string.warning_17;
                    break;
                case warningBit18:
                    resId = R.string.warning_18;
                    break;
                case warningBit19:
                    resId = R.string.warning_19;
                    break;

                case warningBit22:
                    resId = R.string.warning_22;
                    break;
                case warningBit23:
                    resId = R.string.warning_23;
                    break;
                case warningBit24:
                    resId = R.string.warning_24;
                    break;
                case warningBit25:
                    resId = R.string.warning_25;
                    break;

                // Bit 32 uses the warning_33 text, and bits 33 and 34 both use warning_34.
                case warningBit32:
                    resId = R.string.warning_33;
                    break;
                case warningBit33:
                case warningBit34:
                    resId = R.string.warning_34;
                    break;
                // Reached by bits 0, 14, 20, 21, 26 to 31 and 35.
                default:
                    LogUtils.printWithTag("LogUtil", " warningBitIndex  = " + warningBitIndex);
                    resId = R.string.warning_default;
                    break;
            }
        }
        return resId;
    }

    // -1 means no override, so callers fall back to their own tables
    @Nullable
    private int getCachedResId(int warningBitIndex) {
        return -1;
    }

    /**
     * Same layout as getWarningResId, used by addWarning when isFlagX is false.
     */
    private int getLandingResId(int warningBitIndex) {
        int resId = getCachedResId(warningBitIndex);
        if (resId == -1) {
            switch (warningBitIndex) {
                case warningBit1:
                    resId = R.string.warning_1_land;
                    break;
                case warningBit2:
                    resId = R.string.warning_2_land;
                    break;
                case warningBit3:
                    resId = R.string.warning_3_land;
                    break;
                case warningBit4:
                    resId = R.string.warning_4;
                    break;
                case warningBit5:
                    resId = R.string.warning_5;
                    break;
                case warningBit6:
                    resId = R.string.warning_6;
                    break;
                case warningBit7:
                    resId = R.string.warning_7;
                    break;
                case warningBit8:
                    resId = R.string.warning_8;
                    break;
                case warningBit9:
                    resId = R.string.warning_9;
                    break;
                case warningBit10:
                    resId = R.string.warning_10;
                    break;
                case warningBit11:
                    resId = R.string.warning_11;
                    break;
                case warningBit12:
                    resId = R.string.warning_12_land;
                    break;
                case warningBit13:
                    resId = R.string.warning_13;
                    break;
                case warningBit15:
                case warningBit16:
                    resId = R.string.warning_15;
                    break;
                case warningBit17:
                    resId = R.string.warning_17;
                    break;
                case warningBit18:
                    resId = R.string.warning_18;
                    break;
                case warningBit19:
                    resId = R.string.warning_19_land;
                    break;
                case warningBit22:
                    resId = R.string.warning_22;
                    break;
                case warningBit23:
                    resId = R.string.warning_23_land;
                    break;
                case warningBit24:
                    resId = R.string.warning_24_land;
                    break;
                case warningBit25:
                    resId = R.string.warning_25;
                    break;
                case warningBit32:
                    resId = R.string.warning_33;
                    break;
                case warningBit33:
                    // This table maps bit 33 to 0 rather than to a string resource.
                    resId = 0;
                    break;
                case warningBit34:
                    resId = R.string.warning_34;
                    break;
                default:
                    // Also logs lastBits, so the unknown bit can be traced to its word.
                    LogUtils.printWithTag("LogUtil", " warningBitIndex  = " + warningBitIndex + " " + lastBits);
                    resId = R.string.warning_default;
                    break;
            }
        }
        return resId;
    }

    /**
     * Called only from the default branch of handleBitWarning; it sets warningInfo.vibrate, which
     * applyWarnings resets to false before decoding.
     */
    private void vibrateForWarning(int warningBitIndex) {
        switch (warningBitIndex) {
            case warningBit2:
            case warningBit3:
            case warningBit8:
            case warningBit25:
                warningInfo.vibrate = true;
                break;
            case warningBit32:
                //在指定时间内(10s)只响一次
                boolean withinInterval = UiUtils.isWithinInterval(10 * 1000);
                // Needs the interval check to report no recent vibration and the app not to be
                // muted.
                if (!withinInterval
                        && !ScreenConfig.isMuted) {
                    LogUtils.print("vibrateWithTime 震动后10s内不再发起新的震动提醒 || 连拍的过程中 || 下载的过程中");
                    // The second clause is always true when isFlagZ is false, so this breaks
                    // exactly when isFlagZ is false; vibration for bit 32 therefore needs isFlagZ
                    // true, whatever isFlagF is.
                    if (!(ScreenConfig.isFlagZ)
                            && !(ScreenConfig.isFlagF && ScreenConfig.isFlagZ)) {
                        break;
                    }
                    LogUtils.print("vibrateWithTime 飞行状态为飞行中 或者 遥控指令！=1500的打舵情况 && 飞行状态为悬停中");
                    warningInfo.vibrate = true;
                }
                break;
        }
    }

    /**
     * applyWarnings also calls this when no warning is left; zeroing countdown ends the bit 32
     * window.
     */
    public void reset() {
        warningMap.clear();
        warningInfo.clear();
        countdown = 0;
    }

    /**
     * Budget for forcing bit 32: set to 4000 on rearm and reduced by 200 per update.
     */
    private long countdown = 0;

    private long setBit32(long packedBits) {
        // 1L keeps the shift in 64-bit range; an int 1 shifted by 32 would wrap back to bit 0.
        return packedBits | (1L << warningBit32);
    }

    // keeps the low 36 bits except bit 32
    private long clearBit32(long packedBits) {
        // E.g. 0x100000005 becomes 0x5.
        long mask = 0xeffffffffL;
        return packedBits & mask;
    }

    private long setBit33(long packedBits) {
        return packedBits | (1L << warningBit33);
    }

    // keeps the low 36 bits except bit 33
    private long clearBit33(long packedBits) {
        // E.g. 0x300000001 becomes 0x100000001.
        long mask = 0xdffffffffL;
        return packedBits & mask;
    }

    private long setBit34(long packedBits) {
        return packedBits | (1L << warningBit34);
    }

    // keeps the low 36 bits except bit 34
    private long clearBit34(long packedBits) {
        // E.g. 0x400000002 becomes 0x2.
        long mask = 0xbffffffffL;
        return packedBits & mask;
    }

    private void logGpsState() {
        LogUtils.printWithTag("WarningUtil", "getWarningMap().size() = " + getWarningMap2().size() + " GPS " + FlightConstants.flyModeCode);
    }

    /**
     * Returns the live map, not a copy, so callers see and can change this manager's state.
     */
    public HashMap<Integer, String> getWarningMap2() {
        return warningMap;
    }

    /**
     * Records the word even when it differs, so the next call compares against it.
     */
    private boolean isSameBits(long packedBits) {
        boolean isSame = lastBits == packedBits;
        lastBits = packedBits;
        return isSame;
    }

    private boolean updateStateFlag(boolean currentState) {
        // True when the flag matches the stored one; the value stored next is read again from
        // ScreenConfig.isFlagX, not taken from the argument.
        boolean isStateChanged = lastStateFlag == currentState;
        lastStateFlag = ScreenConfig.isFlagX;
        return isStateChanged;
    }

    public void setListener(WarningCallback listener) {
        this.listener = listener;
    }

    /**
     * After this the next getInstance creates a new manager, while code still holding the old
     * reference keeps its map; the shared FlightConstants codes are zeroed too.
     */
    public void release() {
        listener = null;
        instance = null;
        lastCode = 0;
        lastLevel = 0;
        FlightConstants.flyModeCode = 0;
        FlightConstants.flyStateCode = 0;
    }
}
