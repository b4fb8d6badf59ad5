/*
 * Wraps one bitmap as a Drawable that paints it unscaled at the canvas origin through a single
 * Paint, so alpha and colour filter changes reach every later draw. Intrinsic and minimum sizes
 * all report the bitmap's pixel width and height, which a hosting view can use to measure and
 * scale it.
 */
package com.selnoza.photoedit.view.imagezoom.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class ZoomBitmapDrawable extends Drawable {
    protected Bitmap bitmap;
    protected Paint paint;

    public ZoomBitmapDrawable(Bitmap bitmap) {
        super();
        this.bitmap = bitmap;
        paint = new Paint();
        // Dither and bitmap filtering smooth the result when the canvas transform scales the
        // bitmap up or down.
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    @Override
    public void draw(Canvas c) {
        c.drawBitmap(bitmap, 0, 0, paint);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent whatever the bitmap holds, so callers never treat the drawn area
        // as fully opaque.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public int getMinimumWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getMinimumHeight() {
        return bitmap.getHeight();
    }
}
