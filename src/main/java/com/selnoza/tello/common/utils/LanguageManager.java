/*
 * Lazily built singleton; the holder class is initialised only on the first getInstance call,
 * which the JVM does once and thread-safely. It maps the stored language id to a short code.
 */
package com.selnoza.tello.common.utils;

public class LanguageManager {

    private static class SingletonHolder {
        private static final LanguageManager INSTANCE = new LanguageManager();
    }

    public static LanguageManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private LanguageManager() {
    }

    public String getLanguageCode() {
        String languageCode; //英语地区语言，国际化之用
        // For example, a stored id of 5 gives "hk", and 1 or any id outside 0–6 gives "en".
        int lang = LanguageUtils.getLanguageId("language");
        if (lang == 0) {
            languageCode = "zh";
        } else if (lang == 2) {
            languageCode = "jp";
        } else if (lang == 3) {
            languageCode = "ko";
        } else if (lang == 5) {
            languageCode = "hk";
        } else if (lang == 4) {
            languageCode = "tw";
        } else if (lang == 1) {
            languageCode = "en";
        } else if (lang == 6) {
            languageCode = "fr";
        } else {
            languageCode = "en";
        }

        return languageCode;
    }
}
