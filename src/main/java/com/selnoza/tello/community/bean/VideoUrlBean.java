/*
 * Response bean for a video address that extends BaseHttpBean with a Data payload. Data holds one
 * url plus a ResolutionUrl with separate smooth, sd and hd strings. Both nested classes implement
 * Serializable, so the payload can be written with Java serialization. Each level has a toString
 * that also prints the level nested inside it.
 */
package com.selnoza.tello.community.bean;

import java.io.Serializable;

public class VideoUrlBean extends BaseHttpBean {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "VideoUrlBean{" +
                "data=" + data +
                '}';
    }

    /**
     * Static nested, so it can be created and serialized without an outer VideoUrlBean instance.
     */
    public static class Data implements Serializable {
@Override
public String toString() {
        return "Data{" +
        "url='" + url + '\'' +
        ", v_urls=" + v_urls +
        '}';
        }

        private String url;
        private ResolutionUrl v_urls;

        /**
         * The accessor pair is named Vurl but reads and writes the field url.
         */
        public String getVurl() {
            return url;
        }

        public void setVurl(String vurl) {
            this.url = vurl;
        }

        public ResolutionUrl getV_urls() {
            return v_urls;
        }

        public void setV_urls(ResolutionUrl v_urls) {
            this.v_urls = v_urls;
        }
    }

    /**
     * Holds one URL string per quality level, and any level stays null until it is set.
     */
    public static class ResolutionUrl implements Serializable {

        private String smooth;
        private String sd;
        private String hd;

        public String getSd() {
            return sd;
        }

        public void setSd(String sd) {
            this.sd = sd;
        }

        public String getSmooth() {
            return smooth;
        }

        public void setSmooth(String smooth) {
            this.smooth = smooth;
        }

        public String getHd() {
            return hd;
        }

        public void setHd(String hd) {
            this.hd = hd;
        }

        @Override
        public String toString() {
            return "ResolutionUrl{" +
                    "smooth='" + smooth + '\'' +
                    ", sd='" + sd + '\'' +
                    ", hd='" + hd + '\'' +
                    '}';
        }
    }
}
