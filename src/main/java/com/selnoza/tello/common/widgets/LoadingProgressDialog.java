/*
 * A modal loading dialog whose message animates one to three trailing dots while it is shown.
 * show() starts a self-rescheduling handler message that rebuilds the text from the current title
 * every 300 ms, and the loop stops once the dialog is no longer showing. setTitle and setMessage
 * change the base text the loop reads. Tapping the content view dismisses the dialog when
 * cancel-on-touch is on, and dismiss switches to the fade-out animation and notifies the listener
 * before closing.
 */
package com.selnoza.tello.common.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.selnoza.tello.R;
import com.selnoza.tello.common.utils.UiUtils;

public class LoadingProgressDialog extends Dialog {
    private CharSequence title;

    private TextView progressMessage;

    private boolean cancelOnTouch = true;
    private boolean cancelable = true;

    private DismissListener dismissListener;

    public LoadingProgressDialog(Context context) {
        super(context, R.style.Loading_Dialog);

        // Base text until setTitle or setMessage replaces it; the dot loop appends to whatever
        // this holds.
        title = UiUtils.getStringRes(R.string.str_loading);

        initView();
    }

    private void initView() {
        View contentView = View.inflate(getContext(), R.layout.loding_dialog_layout, null);
        setContentView(contentView);

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener covers the whole content view, so with cancelOnTouch on, a tap
                // anywhere on the dialog closes it. setCancelable(false) or
                // setCanceledOnTouchOutside(false) turns this off.
                if (cancelOnTouch)
                    dismiss();
            }
        });

        progressMessage = (TextView) findViewById(R.id.mm_progress_dialog_msg);

        getWindow().setWindowAnimations(R.anim.alpha_in);
    }

    @Override
    public void show() {
        super.show();
        // Removing any pending message 1 first means a repeated show() keeps a single loop
        // running. Without it, two loops would each advance the dots.
        handler.removeMessages(1);
        handler.sendEmptyMessage(1);
    }

    @Override
    public void dismiss() {
        // Set before super.dismiss() so the closing window uses the fade-out animation instead of
        // the fade-in set in initView.
        getWindow().setWindowAnimations(R.anim.alpha_out);

        if (dismissListener != null)
            dismissListener.onDismiss();

        super.dismiss();
    }

    @Override
    public void setCancelable(boolean flag) {
        // Also sets the touch flag, so a later setCanceledOnTouchOutside call can override touch
        // cancelling alone.
        cancelOnTouch = flag;
        cancelable = flag;

        super.setCancelable(flag);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {

        cancelOnTouch = cancel;
        super.setCanceledOnTouchOutside(cancel);
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        // Shown without dots only until the next tick, which rebuilds the text from title.
        progressMessage.setText(this.title);
    }

    public void setMessage(String message) {
        this.title = message;
        progressMessage.setText(this.title);
    }

    @Override
    public void setTitle(int titleId) {
        setMessage(getContext().getString(titleId));
    }

    private Handler handler = new Handler() {
        private int dotCount = 0;

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                StringBuilder sb = new StringBuilder();
                sb.append(title);

                // With title "Loading", dotCount runs 1, 2, 3, 1, … so the text cycles "Loading.",
                // "Loading..", "Loading...", then back to one dot.
                if (dotCount >= 3) {
                    dotCount = 0;
                }
                dotCount++;

                for (int i = 0; i < dotCount; i++) {
                    sb.append('.');
                }

                progressMessage.setText(sb.toString());
                // Reschedules only while shown. Once dismissed, the count resets so the next
                // show() starts at one dot.
                if (isShowing()) {
                    handler.sendEmptyMessageDelayed(1, 300);
                } else {
                    dotCount = 0;
                }
            }
        }
    };

    public interface DismissListener {
        public void onDismiss();
    }
}
