/*
 * Defines integer bit-flag codes for gamepad buttons, stick presses and stick directions, and
 * turns one code into a readable label. Most constants take a single bit, so several inputs can be
 * OR-ed into one int mask. Both lookup methods switch on the exact value, though, so they only
 * name a code with exactly one recognised bit set. getKeyCodeStr returns the constant's own name
 * and getKeyCodeStr2 returns a Chinese display label; both return "NON_" for anything else.
 */
package com.xj.gamesir.sdk.model;

public class GameSirButtonCode {

    /**
     * D-pad directions use the lowest four bits, 0x1 to 0x8. Up plus right pressed together gives
     * 0x1 | 0x8 = 0x9, which neither lookup method matches.
     */
    public static final int BUTTON_UP = 0x1;
    public static final int BUTTON_DOWN = 0x2;
    public static final int BUTTON_LEFT = 0x4;
    public static final int BUTTON_RIGHT = 0x8;

    public static final int BUTTON_C1 = 0x10;
    public static final int BUTTON_C2 = 0x20;
    /**
     * C and Z sit at bits 28 and 29, above every stick-direction bit, so they never overlap the
     * stick flags.
     */
    public static final int BUTTON_C = 0x10000000;
    public static final int BUTTON_Z = 0x20000000;


    public static final int BUTTON_A = 0x40;
    public static final int BUTTON_B = 0x80;
    public static final int BUTTON_X = 0x100;
    public static final int BUTTON_Y = 0x200;

    public static final int BUTTON_L1 = 0x400;
    public static final int BUTTON_R1 = 0x800;
    public static final int BUTTON_L2 = 0x1000;
    public static final int BUTTON_R2 = 0x2000;

    public static final int BUTTON_THUMBL = 0x4000;
    public static final int BUTTON_THUMBR = 0x8000;
    public static final int BUTTON_HOME = 0x10000;

    /**
     * Whole-stick flags use bits 17 and 18. Bit 19 (0x80000) is not assigned to any constant.
     */
    public static final int BUTTON_LEFT_JOYSTICK = 0x20000;
    public static final int BUTTON_RIGHT_JOYSTICK = 0x40000;

    /**
     * Left-stick directions use bits 20 to 23, but not in declaration order: left 0x100000, up
     * 0x200000, right 0x400000, down 0x800000. The right stick repeats the same pattern four bits
     * higher, from 0x1000000 to 0x8000000.
     */
    public static final int BUTTON_LEFT_JoyStick_LEFT = 0x100000;
    public static final int BUTTON_LEFT_JoyStick_DOWN = 0x800000;
    public static final int BUTTON_LEFT_JoyStick_RIGHT = 0x400000;
    public static final int BUTTON_LEFT_JoyStick_UP = 0x200000;

    public static final int BUTTON_RIGHT_JoyStick_LEFT = 0x1000000;
    public static final int BUTTON_RIGHT_JoyStick_DOWN = 0x8000000;
    public static final int BUTTON_RIGHT_JoyStick_RIGHT = 0x4000000;
    public static final int BUTTON_RIGHT_JoyStick_UP = 0x2000000;


    /**
     * These reuse existing values: START equals C2 (0x20), SELECT equals C1 (0x10) and MENU equals
     * C (0x10000000), so a code of 0x20 cannot be told apart from C2. Switch labels must be
     * distinct, so the lookups list START and SELECT but never C1 or C2.
     */
    public static final int BUTTON_START = 0x20;
    public static final int BUTTON_SELECT = 0x10;
    public static final int BUTTON_MENU = 0x10000000;




    public static final int BUTTON_SIZE = 27;


    /**
     * 键值码 -> 字符串
     */
    public static String getKeyCodeStr(int keyCode){
        // This default is returned for zero, for combined masks and for any single flag without a
        // case here, such as BUTTON_LEFT_JOYSTICK, BUTTON_C or BUTTON_Z.
        String str = "NON_";

        switch ( keyCode){
            case BUTTON_UP :
                str = "BUTTON_UP";
                break;
            case BUTTON_DOWN :
                str = "BUTTON_DOWN";
                break;
            case BUTTON_LEFT :
                str = "BUTTON_LEFT";
                break;
            case BUTTON_RIGHT :
                str = "BUTTON_RIGHT";
                break;
            // A value of 0x20 yields "BUTTON_START" even when it came from BUTTON_C2, and 0x10
            // likewise yields "BUTTON_SELECT".
            case BUTTON_START :
                str = "BUTTON_START";
                break;
            case BUTTON_SELECT :
                str = "BUTTON_SELECT";
                break;
            case BUTTON_L1 :
                str = "BUTTON_L1";
                break;
            case BUTTON_L2 :
                str = "BUTTON_L2";
                break;
            case BUTTON_A :
                str = "BUTTON_A";
                break;
            case BUTTON_B :
                str = "BUTTON_B";
                break;
            case BUTTON_X :
                str = "BUTTON_X";
                break;
            case BUTTON_Y :
                str = "BUTTON_Y";
                break;
            case BUTTON_HOME :
                str = "BUTTON_HOME";
                break;
            case BUTTON_THUMBL:
                str = "BUTTON_THUMBL";
                break;
            case BUTTON_THUMBR:
                str = "BUTTON_THUMBR";
                break;
            case BUTTON_R1:
                str = "BUTTON_R1";
                break;
            case BUTTON_R2:
                str = "BUTTON_R2";
                break;

            case BUTTON_LEFT_JoyStick_LEFT:
                str = "BUTTON_LEFT_JoyStick_LEFT";
                break;
            case BUTTON_LEFT_JoyStick_UP:
                str = "BUTTON_LEFT_JoyStick_UP";
                break;
            case BUTTON_LEFT_JoyStick_RIGHT:
                str = "BUTTON_LEFT_JoyStick_RIGHT";
                break;
            case BUTTON_LEFT_JoyStick_DOWN:
                str = "BUTTON_LEFT_JoyStick_DOWN";
                break;
            case BUTTON_RIGHT_JoyStick_LEFT:
                str = "BUTTON_RIGHT_JoyStick_LEFT";
                break;
            case BUTTON_RIGHT_JoyStick_UP:
                str = "BUTTON_RIGHT_JoyStick_UP";
                break;
            case BUTTON_RIGHT_JoyStick_RIGHT:
                str = "BUTTON_RIGHT_JoyStick_RIGHT";
                break;
            case BUTTON_RIGHT_JoyStick_DOWN:
                str = "BUTTON_RIGHT_JoyStick_DOWN";
                break;
        }


        return str;
    }


    /**
     * Matches the same way as getKeyCodeStr but returns a Chinese on-screen label. It also names
     * the whole-stick flags; C and Z still fall through to "NON_".
     */
    public static String getKeyCodeStr2(int keyCode){
        String str = "NON_";

        switch ( keyCode){
            case BUTTON_UP :
                str = "方向键：上";
                break;
            case BUTTON_DOWN :
                str = "方向键：下";
                break;
            case BUTTON_LEFT :
                str = "方向键：左";
                break;
            case BUTTON_RIGHT :
                str = "方向键：右";
                break;
            case BUTTON_START :
                str = "开始";
                break;
            case BUTTON_SELECT :
                str = "选择";
                break;
            case BUTTON_L1 :
                str = "L1";
                break;
            case BUTTON_L2 :
                str = "L2";
                break;
            case BUTTON_A :
                str = "A";
                break;
            case BUTTON_B :
                str = "B";
                break;
            case BUTTON_X :
                str = "X";
                break;
            case BUTTON_Y :
                str = "Y";
                break;
            case BUTTON_HOME :
                str = "HOME";
                break;
            case BUTTON_THUMBL:
                str = "左摇杆按压";
                break;
            case BUTTON_THUMBR:
                str = "右摇杆按压";
                break;
            case BUTTON_R1:
                str = "R1";
                break;
            case BUTTON_R2:
                str = "R2";
                break;

            case BUTTON_LEFT_JoyStick_LEFT:
                str = "左摇杆：左";
                break;
            case BUTTON_LEFT_JoyStick_UP:
                str = "左摇杆：上";
                break;
            case BUTTON_LEFT_JoyStick_RIGHT:
                str = "左摇杆：右";
                break;
            case BUTTON_LEFT_JoyStick_DOWN:
                str = "左摇杆：下";
                break;
            case BUTTON_RIGHT_JoyStick_LEFT:
                str = "右摇杆：左";
                break;
            case BUTTON_RIGHT_JoyStick_UP:
                str = "右摇杆：上";
                break;
            case BUTTON_RIGHT_JoyStick_RIGHT:
                str = "右摇杆：右";
                break;
            case BUTTON_RIGHT_JoyStick_DOWN:
                str = "右摇杆：下";
                break;

            // Only this method maps 0x20000 and 0x40000; getKeyCodeStr returns "NON_" for both.
            case BUTTON_LEFT_JOYSTICK:
                str = "左摇杆";
                break;
            case BUTTON_RIGHT_JOYSTICK:
                str = "右摇杆";
                break;
        }

        return str;
    }
}
