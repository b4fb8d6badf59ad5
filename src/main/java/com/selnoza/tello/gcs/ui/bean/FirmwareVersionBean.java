/*
 * Serializable record of one firmware release, holding its version, flow, release time and notes.
 * ReleaseNote keeps the notes as two separate strings, zh_cn and en. Both toString methods print
 * every field.
 */
package com.selnoza.tello.gcs.ui.bean;

import java.io.Serializable;

public class FirmwareVersionBean implements Serializable {

    public String product_version;
    public String flow;
    public String released_time;
    public ReleaseNote release_note;

    @Override
    public String toString() {
        return "FirmwareVersionBean{" +
                "product_version='" + product_version + '\'' +
                ", flow='" + flow + '\'' +
                ", released_time='" + released_time + '\'' +
                ", release_note=" + release_note +
                '}';
    }

    /**
     * Static nested class, so FirmwareInfo can refer to it as FirmwareVersionBean.ReleaseNote.
     */
    public static class ReleaseNote implements Serializable{
        public String zh_cn;
        public String en;

        @Override
        public String toString() {
            return "ReleaseNote{" +
                    "zh_cn='" + zh_cn + '\'' +
                    ", en='" + en + '\'' +
                    '}';
        }
    }
}
