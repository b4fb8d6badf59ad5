package com.selnoza.tello.gcs.ui.callback;

import com.selnoza.tello.gcs.ui.bean.ZOWarningResponseInfo;

/**
 * 警告回调
 */
public interface WarningCallback {

    /**
     * 警告
     * @param info 警告响应信息
     */
    void onWarning(ZOWarningResponseInfo info);
}
