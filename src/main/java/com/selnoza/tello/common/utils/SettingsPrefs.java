/*
 * Typed getters and setters for persistent app settings. Each one stores its value under a fixed
 * key in SpUtils' shared preferences file, through the application context. The type of the
 * default value passed to SpUtils.get chooses which typed read is used, and the cast in each
 * getter must match it. The key strings are what is saved on the device, so renaming one loses the
 * value stored earlier.
 */
package com.selnoza.tello.common.utils;

public class SettingsPrefs {

    //摇杆模式

    public static int getSpRockerMode() {
        // The boxed Integer default makes SpUtils read an int, and the Object result is unboxed by
        // the cast.
        return (int) SpUtils.get(UiUtils.getAppContext(), "spRockerMode", 0);
    }

    public static void setSpRockerMode(int rockerMode) {
        SpUtils.put(UiUtils.getAppContext(), "spRockerMode", rockerMode);
    }

    //码率调整模式

    public static void setBitrateMode(int bitrateMode) {
        SpUtils.put(UiUtils.getAppContext(), "bitratemode", bitrateMode);
    }

    public static int getBitrateMode() {
        return (int) SpUtils.get(UiUtils.getAppContext(), "bitratemode", 0);
    }

    // Take off Mode

    public static void setTakeoffMode(int takeoffMode) {
        SpUtils.put(UiUtils.getAppContext(), "takeoff_mode", takeoffMode);
    }

    public static int getTakeoffMode() {
        return (int) SpUtils.get(UiUtils.getAppContext(), "takeoff_mode", 0);
    }

    public static void setLandMode(int landMode) {
        SpUtils.put(UiUtils.getAppContext(), "land_mode", landMode);
    }

    public static int getLandMode() {
        return (int) SpUtils.get(UiUtils.getAppContext(), "land_mode", 0);
    }

    //关于是否回弹

    public static void setBounceMode(boolean isBounceModeOn) {
        SpUtils.put(UiUtils.getAppContext(), "is_bounce_mode", isBounceModeOn);
    }

    /**
     * The default is true, so bounce is on until set otherwise.
     */
    public static boolean isBounceMode() {
        //默认是回弹
        return (boolean) SpUtils.get(UiUtils.getAppContext(), "is_bounce_mode", true);
    }

    public static void setShowDefaultMode(boolean isShowDefaultModeOn) {
        SpUtils.put(UiUtils.getAppContext(), "is_show_default_mode", isShowDefaultModeOn);
    }

    public static boolean isShowDefaultMode() {
        //默认是打开的
        return (boolean) SpUtils.get(UiUtils.getAppContext(), "is_show_default_mode", true);
    }

    //Throwfly Tip
    public static void setThrowflyTipShow(boolean throwflyTipShow) {
        SpUtils.put(UiUtils.getAppContext(), "throwfly_tip_show", throwflyTipShow);
    }

    //handland Tip
    public static void setHandlandTipShow(boolean handlandTipShow) {
        SpUtils.put(UiUtils.getAppContext(), "handland_tip_show", handlandTipShow);
    }

    //关于单位
    public static void setParameterUnit(int parameterUnit) {
        SpUtils.put(UiUtils.getAppContext(), "parameter_unit", parameterUnit);
    }

    public static int getParameterUnit() {
        return (int) SpUtils.get(UiUtils.getAppContext(), "parameter_unit", 0);
    }

    // 低电压的时候提示，默认为 10

    public static void setLowBatteryWarning(int lowBatteryWarning) {
        SpUtils.put(UiUtils.getAppContext(), "low_battery_worning", lowBatteryWarning);
    }

    public static int getLowBatteryWarning() {
        // The default of 10 is returned until a value is saved under this key.
        return (int) SpUtils.get(UiUtils.getAppContext(), "low_battery_worning", 10);
    }

    //默认的姿态的转换角度为 25

    public static void setAttitudeAngleRange(float value) {
        SpUtils.put(UiUtils.getAppContext(), "attitude_angle_range", value);
    }

    public static float getAttitudeAngleRange() {
        // The float literal 25f makes the default a Float, so SpUtils reads with getFloat; an int
        // default would read with getInt.
        return (float) SpUtils.get(UiUtils.getAppContext(), "attitude_angle_range", 25f);
    }

    //设置EIS 是否打开
    public static void setEisOpened(int isOpen) {
        SpUtils.put(UiUtils.getAppContext(), "eis_isopened", isOpen);
    }

    public static int getEisOpened() {
        return (int) SpUtils.get(UiUtils.getAppContext(), "eis_isopened", 0);
    }

    //设置起飞高度和返航高度

    public static void setFlyAltitude(String flyHeight, String RTLHeight) {
        StringBuilder sb = new StringBuilder();
        // Both heights go into one string joined by "&&". For example, ("30", "10") is stored as
        // "30&&10".
        sb.append(flyHeight).append("&&").append(RTLHeight);
        String flyALt = sb.toString();
        SpUtils.put(UiUtils.getAppContext(), "fly_alttitude", flyALt);
    }

    public static String getFlyAltitude() {
        // The default "20&&0" keeps the same joined format, so a reader must split on "&&" to get
        // the two heights.
        return (String) SpUtils.get(UiUtils.getAppContext(), "fly_alttitude", "20&&0");
    }

    //首页免责声明是否展示
    public static void setDisclaimerShowState(int DisclaimerShowState) {
        SpUtils.put(UiUtils.getAppContext(), "DisclaimerShowState", DisclaimerShowState);
    }

    public static int getDisclaimerShowState() {
        return (int) SpUtils.get(UiUtils.getAppContext(), "DisclaimerShowState", 0);
    }

    //首页是否为新手引导页面
    public static void setNewGuideShowState(int isFirst) {
        SpUtils.put(UiUtils.getAppContext(), "NewGuideShowState", isFirst);
    }

    public static int getNewGuideShowState() {
        return (int) SpUtils.get(UiUtils.getAppContext(), "NewGuideShowState", 0);
    }

    //存储设置城区码
    public static void setCountryCode(String countyCode) {
        SpUtils.put(UiUtils.getAppContext(), "CountryCodeTello", countyCode);
    }

    public static String getCountryCode() {
        // The default is an empty string, never null, while the key has not been saved.
        return (String) SpUtils.get(UiUtils.getAppContext(), "CountryCodeTello", "");
    }
}
