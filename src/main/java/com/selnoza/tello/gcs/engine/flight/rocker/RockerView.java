/*
 * Turns touches into a stick offset from the view's centre. onTouchEvent passes each down or move
 * to moveKnob, which limits the offset to radius(), stores it in knobX and knobY, redraws and
 * reports it scaled to the callback. Up or cancel calls reset, which recentres the knob the same
 * way. onDraw reads the stored offset and touching to place the knob bitmaps and pick the ring
 * image.
 */
package com.selnoza.tello.gcs.engine.flight.rocker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selnoza.tello.gcs.ui.callback.ViewMoveCallback;

/**
 * On-screen stick. The knob follows the finger inside the limit circle and springs back to the
 * centre on release. Each move reports x and y from -1 to 1 (y grows downwards) and the stick
 * angle in degrees from straight up (right is 90, left -90, down 180).
 */
public class RockerView extends View {

    /**
     * A bitmap left null is skipped when drawing, and a null centre adds nothing to the radius.
     */
    private Bitmap background, centre, point, limitLine, limitLineGreen;
    private ViewMoveCallback callback;
    private float knobX, knobY;
    private boolean touching;
    private Rect bounds = new Rect();

    public RockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImages(int backgroundRes, int centreRes, int pointRes, int limitLineRes, int limitLineGreenRes) {
        background = BitmapFactory.decodeResource(getResources(), backgroundRes);
        centre = BitmapFactory.decodeResource(getResources(), centreRes);
        point = BitmapFactory.decodeResource(getResources(), pointRes);
        limitLine = BitmapFactory.decodeResource(getResources(), limitLineRes);
        limitLineGreen = BitmapFactory.decodeResource(getResources(), limitLineGreenRes);
        invalidate();
    }

    public void setOnRockerChanged(ViewMoveCallback callback) {
        this.callback = callback;
    }

    public void reset() {
        touching = false;
        moveKnob(0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                touching = true;
                // The finger position is taken relative to the view centre, so the offset is zero
                // there.
                moveKnob(event.getX() - getWidth() / 2f, event.getY() - getHeight() / 2f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                reset();
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view after
        // ACTION_DOWN.
        return true;
    }

    private float radius() {
        // Half the smaller side minus half the centre bitmap, so the knob stays inside the view: a
        // 300 by 300 view with a 60 wide centre gives 120.
        return (Math.min(getWidth(), getHeight()) - (centre == null ? 0 : centre.getWidth())) / 2f;
    }

    private void moveKnob(float x, float y) {
        float radius = radius();
        float distance = (float) Math.hypot(x, y);
        // Past the radius the offset is scaled back onto the circle: with radius 120, an offset of
        // (240, 0) becomes (120, 0) and reports x 1, y 0 and 90 degrees.
        if (distance > radius) {
            x = radius > 0 ? x * radius / distance : 0;
            y = radius > 0 ? y * radius / distance : 0;
        }
        knobX = x;
        knobY = y;
        invalidate();
        // No report while the radius is not positive, for example before layout, which also avoids
        // dividing by it.
        if (callback != null && radius > 0) {
            callback.onMove(this, x / radius, y / radius, (float) Math.toDegrees(Math.atan2(x, -y)));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        drawFitted(canvas, background);
        // the limit ring turns green while the knob touches it
        drawFitted(canvas, touching && Math.hypot(knobX, knobY) >= radius() ? limitLineGreen : limitLine);
        drawCentred(canvas, centre);
        if (touching) {
            drawCentred(canvas, point);
        }
    }

    private void drawFitted(Canvas canvas, Bitmap bitmap) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, bounds, null);
        }
    }

    private void drawCentred(Canvas canvas, Bitmap bitmap) {
        if (bitmap != null) {
            // Both the centre and the point bitmaps are placed at the knob offset, so both move
            // with the finger.
            canvas.drawBitmap(bitmap, getWidth() / 2f + knobX - bitmap.getWidth() / 2f,
                    getHeight() / 2f + knobY - bitmap.getHeight() / 2f, null);
        }
    }
}
