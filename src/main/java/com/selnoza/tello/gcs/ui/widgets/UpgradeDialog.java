/*
 * Holds a title-less progress dialog whose bar and percentage text are updated on the main thread.
 */
package com.selnoza.tello.gcs.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnoza.tello.R;

/**
 * Progress dialog with a bar and a percentage. updateProgress may be called from any thread.
 */
public class UpgradeDialog extends Dialog {
    /**
     * Bound to the main looper, so the posted updates touch the views only on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ProgressBar progressBar;
    private final TextView percentText;

    public UpgradeDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_upgrade_progress);
        progressBar = (ProgressBar) findViewById(R.id.pb_upgrade);
        percentText = (TextView) findViewById(R.id.tv_upgrade_percent);
    }

    public void updateProgress(final int progress, final int max) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setMax(max);
                progressBar.setProgress(progress);
                // Integer percent, rounded down: 37 of 120 gives 3700 / 120 = 30%. max must not be
                // 0, or the division throws on the main thread.
                percentText.setText(progress * 100 / max + "%");
            }
        });
    }
}
