/*
 * Callback reporting a moved view with its x, y and horizontal velocity.
 */
package com.selnoza.tello.gcs.ui.callback;

import android.view.View;

/**
 * view移动回调
 */
public interface ViewMoveCallback {

    void onMove(View view, float x, float y, float xVelocity);
}
