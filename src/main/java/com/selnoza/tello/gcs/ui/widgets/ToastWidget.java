package com.selnoza.tello.gcs.ui.widgets;

import android.content.Context;
import android.widget.Toast;

/**
 * A short toast whose text can be replaced and shown again.
 */
public class ToastWidget {

    private Toast toast;

    private ToastWidget(Context context) {
        toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
    }

    public static ToastWidget create(Context context) {
        return new ToastWidget(context);
    }

    public void setText(String text) {
        toast.setText(text);
    }

    public void show() {
        toast.show();
    }
}
