/*
 * Contract for a preview screen. Presenter adds load and refresh to Releasable, and View2 extends
 * ValueCallback of the presenter while exposing hooks for view setup, data setup and the loading
 * indicator.
 */
package com.selnoza.tello.community.contract;

import com.selnoza.tello.gcs.ui.callback.ValueCallback;
import com.selnoza.tello.gcs.ui.presenter.Releasable;

public interface PreviewContract {

    public interface Presenter extends Releasable {

        void load();

        void refresh();

    }

    public interface View2 extends ValueCallback<Presenter> {

        void initView();

        void initData();

        void showLoading();

        void hideLoading();
    }
}
