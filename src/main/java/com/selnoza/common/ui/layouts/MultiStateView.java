package com.selnoza.common.ui.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.view.View;

/**
 * Holds one child view per state, each tagged with its state's name in lower case ("error").
 */
public class MultiStateView extends FrameLayout {

    public enum ViewState {
        ERROR
    }

    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getView(ViewState state) {
        return findViewWithTag(state.name().toLowerCase());
    }
}
