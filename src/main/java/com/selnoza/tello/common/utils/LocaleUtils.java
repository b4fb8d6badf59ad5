/*
 * Sets the locale of the given context's resources from LanguageManager's language code. An empty
 * code leaves the configuration unchanged. "en", "jp", "ko" and "fr" map to US, Japan, Korea and
 * France; "hk" and "tw" both map to traditional Chinese. Any other code falls back to simplified
 * Chinese, and the result is applied with updateConfiguration.
 */
package com.selnoza.tello.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Locale;

public class LocaleUtils {

    public static void applyLocale(Context context) {
        if(context != null) {
            String lang = LanguageManager.getInstance().getLanguageCode();
            if(!"".equals(lang)) {
                Resources resources = context.getResources();
                Configuration config = resources.getConfiguration();
                DisplayMetrics dm = resources.getDisplayMetrics();
                if(lang.equals("en")) {
                    config.locale = Locale.US;
                } else if(lang.equals("jp")) {
                    config.locale = Locale.JAPAN;
                } else if(lang.equals("ko")) {
                    config.locale = Locale.KOREA;
                } else if(lang.equals("hk")) {
                    config.locale = Locale.TRADITIONAL_CHINESE;
                }else if(lang.equals("tw")) {
                    config.locale = Locale.TRADITIONAL_CHINESE;
                }else if(lang.equals("fr")) {
                    config.locale = Locale.FRANCE;
                }else{
                    config.locale = Locale.SIMPLIFIED_CHINESE;
                }
                resources.updateConfiguration(config, dm);
            }
        }
    }
}
