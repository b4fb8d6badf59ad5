package com.xj.gamesir.sdk.model;

/**
 * Pad slots 1 to 4, as GamesirIndex hands them out.
 */
public enum GamePadIndex {
    GAMEPAD_1, GAMEPAD_2, GAMEPAD_3, GAMEPAD_4;

    public int value() {
        return ordinal() + 1;
    }
}
