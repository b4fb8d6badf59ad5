/*
 * Reads and writes single values in one private shared-preferences file, "share_date". put and get
 * choose the typed SharedPreferences call from the runtime class name of the value or default. put
 * commits synchronously. A null context falls back to the one saved by init in put, and gives the
 * default back in get; remove and contains2 have no fallback.
 */
package com.selnoza.tello.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context;
    }

    public static String put(Context context, String key, Object value) {  //存储
        if (context == null) {
            // init must have run first, or this context is null too.
            context = appContext;
        }
        // A null value throws NullPointerException here. A type outside String, Integer, Boolean,
        // Float and Long is not written, but its class name is still returned.
        String type = value.getClass().getSimpleName();
        //如果这个文件不存在，那么他帮你定义一个
        SharedPreferences sp = context.getSharedPreferences("share_date", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if ("String".equals(type)) {
            editor.putString(key, (String) value);
        } else if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) value);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) value);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) value);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) value);
        }
        // commit writes to disk on the calling thread and blocks until the write completes.
        editor.commit();
        return type;
    }

    /**
     * 删除当前上下文的key对应的数据
     *
     * @param context
     * @param key
     */
    public static void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("share_date", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * 查看一下sp 中是否包含了
     *
     * @param context
     * @param key
     * @return
     */
    public static boolean contains2(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("share_date", Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    /**
     * 获取数据的方法，context为空时返回默认值
     *
     * @param context
     * @param key
     * @param defavlue
     * @return
     */
    public static Object get(Context context, String key, Object defavlue) {
        Object obj = defavlue;
        String type = "";
        if (context != null) {
            // A null default throws here. If the key holds a value of another type, the typed
            // getter throws ClassCastException. A default of an unsupported type makes the method
            // return null.
            type = defavlue.getClass().getSimpleName();
            SharedPreferences sp = context.getSharedPreferences("share_date", Context.MODE_PRIVATE);

            if ("String".equals(type)) {
                obj = sp.getString(key, (String) defavlue);
            } else if ("Integer".equals(type)) {
                obj = sp.getInt(key, (Integer) defavlue);
            } else if ("Boolean".equals(type)) {
                obj = sp.getBoolean(key, (Boolean) defavlue);
            } else if ("Float".equals(type)) {
                obj = sp.getFloat(key, (Float) defavlue);
            } else if ("Long".equals(type)) {
                obj = sp.getLong(key, (Long) defavlue);
            } else {
                obj = null;
            }
        }
        return obj;
    }


}
