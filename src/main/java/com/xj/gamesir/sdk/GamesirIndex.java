package com.xj.gamesir.sdk;

import android.util.SparseIntArray;

/**
 * Gives each input source (an InputEvent device id, KEY_INDEX 100 for the BLE pad, 10000 for a
 * report without one) a pad slot 1..maxSupportGamepadNumber, the lowest free one first. With every slot
 * taken a new source shares the last one.
 */
public class GamesirIndex {
    private static final SparseIntArray slots = new SparseIntArray();

    public static synchronized int getGamapadIndex(int id) {
        int slot = slots.get(id);
        if (slot == 0) {
            slot = 1;
            while (slots.indexOfValue(slot) >= 0 && slot < InputInterceptor.maxSupportGamepadNumber) {
                slot++;
            }
            slots.put(id, slot);
        }
        return slot;
    }

    public static synchronized void removeGamapadIndex(int id) {
        slots.delete(id);
    }
}
