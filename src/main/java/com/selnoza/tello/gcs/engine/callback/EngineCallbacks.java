/*
 * Declares a controller listener and callback pair nested in one interface, built on the listener
 * and callback bases of BaseCallbacks.
 */
package com.selnoza.tello.gcs.engine.callback;

/**
 * Aircraft Engine callbacks 飞控引擎接口的 callback
 */
public interface EngineCallbacks {
    interface ControllerListener extends com.selnoza.tello.gcs.engine.callback.BaseCallbacks.Listener<com.selnoza.tello.gcs.engine.callback.EngineCallbacks.ControllerCallback> {
        void onChanged();
    }

    interface ControllerCallback extends com.selnoza.tello.gcs.engine.callback.BaseCallbacks.Callback {
    }

}
