/*
 * Serializable shape of a reply made of msg, status and a nested Result that holds a country code
 * and name. The outer toString embeds Result's own toString.
 */
package com.selnoza.tello.gcs.ui.bean;

import java.io.Serializable;

public class CountryCodeBean implements Serializable{
    public String msg;
    public String status;
    /**
     * May be null; string concatenation then prints "result=null" instead of throwing.
     */
    public Result result;

    public static class Result implements Serializable{
        public String country_code;
        public String country_name;

        @Override
        public String toString() {
            return "Result{" +
                    "country_code='" + country_code + '\'' +
                    ", country_name='" + country_name + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "CountryCodeBean{" +
                "msg='" + msg + '\'' +
                ", status='" + status + '\'' +
                ", result=" + result +
                '}';
    }
}
