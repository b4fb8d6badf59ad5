package com.selnoza.tello.gcs.ui.callback;

/**
 * 数值回调
 */
public interface ValueCallback<T> {

    /**
     * @param value 返回值
     */
    void onValue(T value);
}
