/*
 * Serializable description of one firmware item: module and product ids and versions, checksum,
 * size, name and release notes. toString prints every field.
 */
package com.selnoza.tello.gcs.ui.bean;

import java.io.Serializable;

public class FirmwareInfo implements Serializable {

    public String moduleID;
    public String moduleVersion;
    public String productID;
    public String productVersion;
    /**
     * Starts as an empty string rather than null, so string calls on it work before a value is
     * assigned.
     */
    public String md5 = "";
    public long size;
    public String name;
    /**
     * Reuses the ReleaseNote type nested in FirmwareVersionBean, so both beans carry notes of the
     * same shape.
     */
    public FirmwareVersionBean.ReleaseNote release_note;

    @Override
    public String toString() {
        return "FirmwareInfo{" +
                "moduleID='" + moduleID + '\'' +
                ", moduleVersion='" + moduleVersion + '\'' +
                ", productID='" + productID + '\'' +
                ", productVersion='" + productVersion + '\'' +
                ", md5='" + md5 + '\'' +
                ", size=" + size +
                ", name='" + name + '\'' +
                ", release_note='" + release_note + '\'' +
                '}';
    }
}
