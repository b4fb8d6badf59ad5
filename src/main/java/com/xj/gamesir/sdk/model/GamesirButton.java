/*
 * Maps each named button to its GameSirButtonCode mask so callers can compare button events
 * against an enum instead of a raw integer. value() returns that stored code, not the ordinal, so
 * reordering the constants does not change what they match; unlike GamePadIndex, nothing here is
 * derived from position.
 */
package com.xj.gamesir.sdk.model;

/**
 * The buttons as an enum; value() is the GameSirButtonCode mask that button events carry.
 */
public enum GamesirButton {
    BUTTON_A(GameSirButtonCode.BUTTON_A),
    BUTTON_B(GameSirButtonCode.BUTTON_B),
    BUTTON_C(GameSirButtonCode.BUTTON_C),
    BUTTON_X(GameSirButtonCode.BUTTON_X),
    BUTTON_Y(GameSirButtonCode.BUTTON_Y),
    BUTTON_Z(GameSirButtonCode.BUTTON_Z),
    BUTTON_L1(GameSirButtonCode.BUTTON_L1),
    BUTTON_R1(GameSirButtonCode.BUTTON_R1),
    BUTTON_L2(GameSirButtonCode.BUTTON_L2),
    BUTTON_R2(GameSirButtonCode.BUTTON_R2),
    BUTTON_THUMBL(GameSirButtonCode.BUTTON_THUMBL),
    BUTTON_THUMBR(GameSirButtonCode.BUTTON_THUMBR),
    BUTTON_START(GameSirButtonCode.BUTTON_START),
    BUTTON_SELECT(GameSirButtonCode.BUTTON_SELECT),
    BUTTON_UP(GameSirButtonCode.BUTTON_UP),
    BUTTON_DOWN(GameSirButtonCode.BUTTON_DOWN),
    BUTTON_LEFT(GameSirButtonCode.BUTTON_LEFT),
    BUTTON_RIGHT(GameSirButtonCode.BUTTON_RIGHT);

    private final int value;

    GamesirButton(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
