/*
 * A dialog with one spinner and one message line. The three public show methods all go through
 * showState, which sets both views and opens the dialog only when it is not already up. A caller
 * can therefore call showConnecting and then showSuccess or showFailure on the same instance
 * without stacking windows.
 */
package com.selnoza.tello.common.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnoza.tello.R;

/**
 * Shows how a gamepad connect started from BluetoothPopup goes: connecting, then success or
 * failure. A tap outside closes it.
 */
public class GameSirConnectingDialog extends Dialog {
    private ProgressBar progressBar;
    private TextView messageView;

    public GameSirConnectingDialog(Context context) {
        super(context);
        // This must come before setContentView, because requesting a window feature after content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_gamesir_connecting);
        progressBar = (ProgressBar) findViewById(R.id.pb_gamesir_connecting);
        messageView = (TextView) findViewById(R.id.tv_gamesir_connecting);
        setCanceledOnTouchOutside(true);
    }

    public void showConnecting() {
        showState(true, R.string.gamesir_connecting);
    }

    public void showSuccess() {
        showState(false, R.string.gamesir_connect_success);
    }

    public void showFailure() {
        showState(false, R.string.gamesir_connect_failure);
    }

    private void showState(boolean connecting, int messageId) {
        // GONE rather than INVISIBLE, so the spinner gives up its space in the layout once the
        // result is in.
        progressBar.setVisibility(connecting ? View.VISIBLE : View.GONE);
        messageView.setText(messageId);
        if (!isShowing()) {
            show();
        }
    }
}
