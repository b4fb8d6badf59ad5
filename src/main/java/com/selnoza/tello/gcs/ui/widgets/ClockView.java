/*
 * Draws a white stroked ring centred in the view over a black background whose opacity the caller
 * sets.
 */
package com.selnoza.tello.gcs.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Loading mark over a gallery cell: a dimmed background with a white ring.
 */
public class ClockView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(4);
    }

    /**
     * alpha is 0 (clear) to 1 (black).
     */
    public void setBackGroundAlpha(float alpha) {
        // The alpha is scaled to 0..255 and truncated: 0.5 gives 127.
        setBackgroundColor(Color.argb((int) (alpha * 255), 0, 0, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is a quarter of the smaller side, so the ring spans half of it.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 4f, paint);
    }
}
