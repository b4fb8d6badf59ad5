package com.selnoza.tello.common.widgets.dialog;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * The app's MaterialDialog builder; dialogs take their look from the context's theme.
 */
public class MaterialDialogBuilderL extends MaterialDialog.Builder {

    public MaterialDialogBuilderL(Context context) {
        super(context);
    }
}
