/*
 * Defines the two sides of the firmware screen: a presenter the screen calls to fetch firmware
 * information and start an upgrade, and a view that receives that presenter through ValueCallback
 * and shows download and upgrade progress.
 */
package com.selnoza.tello.gcs.ui.activity.firmware;

import com.selnoza.tello.gcs.ui.bean.FirmwareInfo;
import com.selnoza.tello.gcs.ui.callback.ValueCallback;
import com.selnoza.tello.gcs.ui.presenter.Releasable;

public interface FirmwareUpgradeContract {

    interface Presenter extends Releasable {

        void onDestroy();

        void requestFirmwareList();

        void startFirmwareUpgrade();
    }

    interface View2 extends ValueCallback<Presenter> {

        void showProgress(float progress);

        void showDownloadProgress(float progress, long size);

        void showUpgradeStep(int step);

        void showFirmwareInfo(FirmwareInfo localFirmwareInfo);

        void showMessage(String message);

        void showDownloadStart();

        void showUpgradeStart();

        void showUpgradeSuccess();

        void showUpgradeError();

        void showDownloadError();

        /**
         * The presenter reads this: 0 makes it only display firmware information, and any other
         * value makes it go on to download or upgrade.
         */
        int getUpgradeMode();
    }
}
