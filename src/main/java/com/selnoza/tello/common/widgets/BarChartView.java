package com.selnoza.tello.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Channel chart held by the Wi-Fi settings panel (pop_wifi_setting_layout). Nothing feeds it data,
 * so it only takes its place in the layout.
 */
public class BarChartView extends View {

    public BarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
