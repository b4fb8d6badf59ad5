package com.selnoza.tello.community.bean;

import java.util.List;

/**
 * 开屏广告: the ads stored under "dataEntityList", one page url per language.
 */
public class SplashAdBean {

    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {
        private String lang;
        private String url;

        public String getLang() {
            return lang;
        }

        public String getUrl() {
            return url;
        }
    }
}
