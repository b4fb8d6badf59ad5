/*
 * Small static helpers. They read the installed version name, check whether the resource locale's
 * language ends in "zh", and convert heights between metres and feet with the fixed factor 3.281.
 * They also open a support chat page in the in-app web view. No state is kept, so the methods can
 * be called in any order.
 */
package com.selnoza.tello.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.selnoza.tello.community.activity.WebViewActivity;

import java.text.DecimalFormat;

public class AppUtils {

    public static String getVersionName(Context context) {
        PackageInfo packageInfo = getPackageInfo2(context);
        return packageInfo.versionName;
    }

    /**
     * Queries this app's own package; any exception is logged and swallowed, so the caller
     * receives null when the lookup fails.
     */
    private static PackageInfo getPackageInfo2(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
        return packageInfo;
    }

    public static boolean isChineseLocale() {
        return UiUtils.getResources2().getConfiguration().locale.getLanguage().endsWith("zh");
    }

    public static String toFeetOneDecimal(double meters) {
        // The value is rounded up to whole feet before formatting, so the decimal shows 0: 1.0 m
        // gives ceil(3.281) = 4 and "4.0ft".
        double downHeightFt = Math.ceil(3.281 * meters);
        DecimalFormat df = new DecimalFormat("0.0");
        String initHeightStr = df.format(downHeightFt);
        return initHeightStr + "ft";
    }

    public static String toFeetRounded(double meters) {
        double downHeightFt = Math.ceil(3.281 * meters);
        DecimalFormat df = new DecimalFormat("0");
        String initHeightStr = df.format(downHeightFt);
        return initHeightStr + "ft";
    }

    public static int toFeetInt(double meters) {
        // Uses the same upward rounding as the string versions, parsed back to an int: 2.0 m gives
        // ceil(6.562) = 7.
        double downHeightFt = Math.ceil(3.281 * meters);
        DecimalFormat df = new DecimalFormat("0");
        int initHeightStr = Integer.parseInt(df.format(downHeightFt));
        return initHeightStr;
    }

    public static int toMetersInt(double feet) {
        // Rounds down where the feet conversions round up, so a round trip can drift: 8 ft gives
        // floor(2.438) = 2 m, and 2 m converts back to 7 ft.
        double downHeighMetres = Math.floor(feet / 3.281);
        DecimalFormat df = new DecimalFormat("0");
        int initHeightStr = Integer.parseInt(df.format(downHeighMetres));
        return initHeightStr;
    }
    /**
     * 打开客服聊天
     * @param context 上下文
     */
    public static void openSupportChat(Context context) {
        // Uses the LanguageManager code, not the resource locale checked by isChineseLocale; any
        // code other than exactly "zh" opens the second page.
        boolean isChinese = LanguageManager.getInstance().getLanguageCode().equals("zh");
        String url = isChinese
                ? "https://chatsupport.example/visitor/support/chat.html?companyId=COMPANY_ID_ZH&echatTag=guava_support&lan=zh"
                : "https://enchatsupport.example/visitor/support/chat.html?companyId=COMPANY_ID_EN&echatTag=guava_support&lan=en";
        WebViewActivity.start(context, url, false, 1);
    }

}
