/*
 * Single-method contract for objects that free held resources when release is called.
 */
package com.selnoza.tello.gcs.ui.presenter;

public interface Releasable {
    void release();
}
