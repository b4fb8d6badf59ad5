/*
 * Holds one optional ActionCallback that popups fire through notifyCallback; onSuccess runs only
 * when a callback is set.
 */
package com.selnoza.tello.common.widgets;

import com.selnoza.tello.community.contract.ActionCallback;

public class PopupController {

    public ActionCallback callback;


    public void setCallback(ActionCallback callback)
    {
        this.callback = callback;
    }

    public void notifyCallback()
    {
        if ( callback != null)
        {
            callback.onSuccess();
        }
    }
}
