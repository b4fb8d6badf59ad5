/*
 * Pairs a listener type for values with a presenter-side callback set covering network changes,
 * photo capture, sound, vibration, Wi-Fi settings and view lifecycle. The callback set also
 * inherits Releasable.
 */
package com.selnoza.tello.gcs.engine.callback;

import com.selnoza.tello.gcs.ui.callback.ValueCallback;
import com.selnoza.tello.gcs.ui.presenter.Releasable;

/**
 * Base view and presenter callbacks; a view receives its presenter through onValue.
 */
public interface BaseCallbacks {

    /**
     * Adds nothing to ValueCallback; it only gives the view side its own type here.
     */
    interface Listener<T> extends ValueCallback<T> {
    }

    interface Callback extends Releasable {
        void onNetworkLost();

        void onNetworkConnected();

        void onStart();

        void takePhoto();

        void initSound();

        void applyVibration();

        void releaseSound();

        void openWifiSettings();

        void showNetworkTip();

        void onBackPressed();

        void setPhotoMute(Object isphotomute);

        void clearPhotoPending();

        void onResumeView();

        void onSaveState();
    }
}
