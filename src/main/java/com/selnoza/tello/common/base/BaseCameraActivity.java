/*
 * Adds nothing to BaseActivity; subclasses inherit its locale, activity stack and EventBus
 * handling unchanged.
 */
package com.selnoza.tello.common.base;

public abstract class BaseCameraActivity extends BaseActivity {
}
