/*
 * Converts JSON to an object of a given class and back, creating a new Gson for each call.
 */
package com.selnoza.tello.common.utils;

import com.google.gson.Gson;

public class GsonUtils {

    public static <T> T fromJson2(String json,Class<T> type){
        Gson gson = new Gson();
        T t =  gson.fromJson(json,type);
        return t;
    }

    // convert the object to json
    public static String toJson2(Object obj){
        Gson gson = new Gson();
        return gson.toJson(obj);
    }
}
