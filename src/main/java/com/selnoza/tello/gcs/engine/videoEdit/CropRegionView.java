/*
 * A view that draws a bitmap under a darkened mask that leaves a crop rectangle clear, with corner
 * handles and a 3x3 grid, and lets the user drag the image, the whole rectangle or one corner.
 * Touch down picks a DragMode from the region hit. A move either writes the crop edges directly
 * (corners) or sets the live offsets dragDX/dragDY and imageDX/imageDY (whole crop, image). Touch
 * up or cancel folds those offsets into the stored crop and image position. Corner drags keep the
 * crop at the view's aspect ratio and clamp its size to a minimum. The getSet methods convert the
 * committed crop back to unscaled bitmap pixels by dividing by scale.
 */
package com.selnoza.tello.gcs.engine.videoEdit;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selnoza.tello.R;
import com.selnoza.tello.common.config.global.ScreenConfig;
import com.selnoza.tello.common.utils.BitmapUtils;

public class CropRegionView extends View {

    private Paint paint;
    private Bitmap sourceBitmap;
    private Bitmap cornerTopLeft;
    private Bitmap cornerTopRight;
    private Bitmap cornerBottomLeft;
    private Bitmap cornerBottomRight;

    private int viewWidth;
    private int viewHeight;
    private float touchX;
    private float touchY;
    /**
     * The touch-down point, used as the origin for ALL and IMAGE drags.
     */
    private float touchDownX;
    private float touchDownY;

    /**
     * The committed top-left drawing position of the bitmap. IMAGE drags clamp it so that it never
     * goes above 0.
     */
    private float imageOffsetX = 0;
    private float imageOffsetY = 0;

    /**
     * Committed crop edges in view coordinates. Corner drags write them directly, and ALL drags
     * add to them on touch up.
     */
    private float cropLeft;
    private float cropTop;
    private float cropRight;
    private float cropBottom;
    private float minWidth;
    private float minHeight;


    /**
     * Touch targets that updateRects rebuilds on every draw from the committed crop edges.
     */
    private RectF topLeftHandle;
    private RectF topRightHandle;
    private RectF bottomRightHandle;
    private RectF bottomLeftHandle;
    private RectF cropRect;
    private RectF imageRect;

    private DragMode dragMode = DragMode.NON;
    /**
     * Set by the first initCrop. onDraw draws only black until then.
     */
    private boolean ready = false;
    private int offsetWidth = 0;
    private float scale;
    /**
     * Stops initCrop from scaling the same bitmap again on later size changes, which would apply
     * the scale twice.
     */
    private boolean bitmapScaled = false;

    /**
     * Live offset of the crop during an ALL drag. It is zero at every other time.
     */
    private float dragDX = 0;
    private float dragDY = 0;
    /**
     * Live offset of the bitmap during an IMAGE drag. It is zero at every other time.
     */
    private float imageDX = 0;
    private float imageDY = 0;

    private Context context;


    /**
     * setImagePath must be called before the first layout: initCrop, run from onSizeChanged, scales
     * a newly set bitmap once and skips a null one.
     */
    public CropRegionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        this.ready = false;

        loadBitmaps();
    }

    /**
     * Purpose:加载四个角的图片
     */
    private void loadBitmaps() {
        // The corner bitmaps are decoded once here. updateRects and onDraw read their sizes, so
        // they must exist before the first draw.
        paint = new Paint();
        Resources resources = context.getResources();
        cornerTopLeft = BitmapFactory.decodeResource(resources, R.mipmap.crop_top_left);
        cornerTopRight = BitmapFactory.decodeResource(resources, R.mipmap.crop_top_right);
        cornerBottomLeft = BitmapFactory.decodeResource(resources, R.mipmap.crop_bottom_left);
        cornerBottomRight = BitmapFactory.decodeResource(resources, R.mipmap.crop_bottom_right);
    }

    /**
     * Purpose:根据当前裁剪区域更新各个触摸区域
     */
    private void updateRects() {
        // Each handle is a square whose side equals the width of the top-left corner bitmap,
        // placed inside its crop corner. Touch tests use these squares, not the drawn bitmaps.
        int cornerWidth = cornerTopLeft.getWidth();

        topLeftHandle = new RectF(
                cropLeft,
                cropTop,
                cropLeft + cornerWidth,
                cropTop + cornerWidth
        );

        bottomLeftHandle = new RectF(
                cropLeft,
                cropBottom - cornerWidth,
                cropLeft + cornerWidth,
                cropBottom
        );

        topRightHandle = new RectF(
                cropRight - cornerTopRight.getWidth(),
                cropTop,
                cropRight - cornerTopRight.getWidth() + cornerWidth,
                cropTop + cornerWidth
        );

        bottomRightHandle = new RectF(
                cropRight - cornerTopRight.getWidth(),
                cropBottom - cornerWidth,
                cropRight - cornerTopRight.getWidth() + cornerWidth,
                cropBottom
        );

        cropRect = new RectF(
                cropLeft,
                cropTop,
                cropRight,
                cropBottom
        );

        // imageRect covers the whole view, not the bitmap, so any touch inside the view at least
        // selects IMAGE.
        imageRect = new RectF(0, 0, viewWidth, viewHeight);
    }

    /**
     * @param w    width
     * @param h    height
     * @param oldw old width
     * @param oldh old height
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        this.viewWidth = w;
        this.viewHeight = h;

        // Corner drags cannot shrink the crop below 70% of the view in either dimension. For
        // example, a 1000x600 view gives minWidth 700 and minHeight 420.
        minWidth = w * (1 - 0.3f);
        minHeight = h * (1 - 0.3f);

        initCrop();
        invalidate();
    }

    /**
     * Resets the crop to the full view on every size change, and scales a newly set bitmap once to
     * the width me.lxw.dtl.b.b.a().
     */
    private void initCrop() {
        cropLeft = 0;
        cropTop = 0;
        cropBottom = viewHeight;
        cropRight = viewWidth;

        // 缩放

        if (sourceBitmap != null && !bitmapScaled) {
            // For example, a 1920-wide bitmap and a return of 960 from me.lxw.dtl.b.b.a() give
            // scale 0.5, so the bitmap is drawn at half size.
            scale = (float) me.lxw.dtl.b.b.a() / sourceBitmap.getWidth();
            sourceBitmap = BitmapUtils.scaleBitmap(sourceBitmap, scale);
            bitmapScaled = true;
        }

        // For example, a real screen width of 2160 and a view width of 1920 give 240, which
        // getSetWidth adds to its result.
        offsetWidth = ScreenConfig.realScreenWidth - viewWidth;

        ready = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        canvas.drawColor(Color.BLACK);

        // Only black is shown until a bitmap is set and onSizeChanged has run.
        if (sourceBitmap == null || !ready) {
            return;
        }

        updateRects();
        // The bitmap is drawn at its committed offset plus the live drag delta.
        canvas.drawBitmap(sourceBitmap, imageOffsetX + imageDX, imageOffsetY + imageDY, paint);
        // Partly transparent black, used for the mask outside the crop.
        paint.setColor(Color.parseColor("#a2000000"));
        paint.setStyle(Paint.Style.FILL);

        Path path = new Path();
        // INVERSE_EVEN_ODD fills everything outside the rectangle, so the area around the crop is
        // darkened and the crop itself stays clear.
        path.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        path.addRect(
                cropLeft + dragDX,
                cropTop + dragDY,
                cropRight + dragDX,
                cropBottom + dragDY,
                Path.Direction.CW);
        canvas.drawPath(path, paint);


        // draw corner
        canvas.drawBitmap(cornerTopLeft, cropLeft + dragDX, cropTop + dragDY, paint);
        // Each corner bitmap is shifted by its own size so it sits inside its crop corner.
        canvas.drawBitmap(cornerBottomLeft, cropLeft + dragDX, cropBottom + dragDY - cornerBottomLeft.getHeight(), paint);
        canvas.drawBitmap(cornerTopRight, cropRight + dragDX - cornerTopRight.getWidth(), cropTop + dragDY, paint);
        canvas.drawBitmap(cornerBottomRight, cropRight + dragDX - cornerBottomRight.getWidth(),
                cropBottom + dragDY - cornerBottomRight.getHeight(), paint);


        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);

        // This uses integer division. For example, a crop 500 high gives spaceY 166, so the lines
        // fall at +0, 166, 332 and 498.
        int spaceY = (int) (cropBottom - cropTop) / 3;
        canvas.drawLine(cropLeft + dragDX, cropTop + dragDY, cropRight + dragDX, cropTop + dragDY, paint);
        canvas.drawLine(cropLeft + dragDX, cropTop + spaceY + dragDY, cropRight + dragDX, cropTop + spaceY + dragDY, paint);
        canvas.drawLine(cropLeft + dragDX, cropTop + spaceY * 2 + dragDY, cropRight + dragDX, cropTop + spaceY * 2 + dragDY, paint);
        canvas.drawLine(cropLeft + dragDX, cropTop + spaceY * 3 + dragDY, cropRight + dragDX, cropTop + spaceY * 3 + dragDY, paint);

        // The same integer spacing applies across the width, giving the vertical grid lines.
        int spaceX = (int) (cropRight - cropLeft) / 3;
        canvas.drawLine(cropLeft + dragDX, cropTop + dragDY, cropLeft + dragDX, cropBottom + dragDY, paint);
        canvas.drawLine(cropLeft + spaceX + dragDX, cropTop + dragDY, cropLeft + spaceX + dragDX, cropBottom + dragDY, paint);
        canvas.drawLine(cropLeft + spaceX * 2 + dragDX, cropTop + dragDY, cropLeft + spaceX * 2 + dragDX, cropBottom + dragDY, paint);
        canvas.drawLine(cropLeft + spaceX * 3 + dragDX, cropTop + dragDY, cropLeft + spaceX * 3 + dragDX, cropBottom + dragDY, paint);

    }

    /**
     * If decoding fails, sourceBitmap is null and onDraw shows only black. Resetting bitmapScaled
     * lets the next initCrop scale the new bitmap.
     */
    public void setImagePath(String path) {
        sourceBitmap = BitmapFactory.decodeFile(path);
        bitmapScaled = false;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Always returns true so the view receives the whole gesture, and every event triggers a
        // redraw.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();

                // The checks run from the broadest region to the narrowest, and each later match
                // overwrites dragMode. A corner handle therefore wins over the crop body, which
                // wins over the image.
                if (imageRect.contains(event.getX(), event.getY())) {
                    dragMode = DragMode.IMAGE;
                }

                if (cropRect.contains(event.getX(), event.getY())) {
                    dragMode = DragMode.ALL;

                    // While the crop still fills the whole view, a touch inside it drags the image
                    // instead of the crop.
                    if (cropRect.equals(imageRect)) {
                        dragMode = DragMode.IMAGE;
                    }
                }

                if (topLeftHandle.contains(event.getX(), event.getY())) {
                    dragMode = DragMode.TOPLEFT;
                }

                if (topRightHandle.contains(event.getX(), event.getY())) {
                    dragMode = DragMode.TOPRIGHT;
                }

                if (bottomLeftHandle.contains(event.getX(), event.getY())) {
                    dragMode = DragMode.BOTTOMLEFT;
                }

                if (bottomRightHandle.contains(event.getX(), event.getY())) {
                    dragMode = DragMode.BOTTOMRIGHT;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Folding the live offsets into the stored values means the next ALL or IMAGE drag
                // starts from the committed position. Corner drags have already written the edges,
                // and their offsets are zero here.
                cropLeft += dragDX;
                cropTop += dragDY;
                cropRight += dragDX;
                cropBottom += dragDY;

                dragDX = 0;
                dragDY = 0;

                imageOffsetX += imageDX;
                imageOffsetY += imageDY;

                imageDX = 0;
                imageDY = 0;

                dragMode = DragMode.NON;
                break;

            case MotionEvent.ACTION_MOVE:
                moveCrop(event);
                break;
        }

        invalidate();
        return true;
    }

    /**
     * Purpose:根据事件变化裁剪图片
     *
     * @param event
     */
    private void moveCrop(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();

        switch (dragMode) {
            case TOPLEFT:
                // The touched corner follows the finger in x, and the opposite edge is recomputed
                // so the height over the width equals the view's ratio. For example, a 1000x600
                // view with cropRight 1000, cropBottom 600 and the finger at x 200 gives a width
                // of 800, a height of 480 and cropTop 120.
                cropLeft = event.getX() <= 0 ? 0 : event.getX();
                cropTop = cropBottom - (viewHeight * (cropRight - cropLeft)) / viewWidth;

                cropTop = cropTop <= 0 ? 0 : cropTop;

                // If the top is clamped at 0, the left edge is recomputed from the height to keep
                // the ratio. For example, cropBottom 500 with the finger at x 0 gives cropTop
                // -100, clamped to 0, and then cropLeft = 1000 - 1000*500/600, about 166.7.
                if (cropTop == 0) {
                    cropLeft = cropRight - (viewWidth * (cropBottom - cropTop) / viewHeight);
                }


                if (cropRight - cropLeft <= minWidth) {
                    // This reduces to cropRight - minWidth, which holds the width at its minimum.
                    cropLeft = viewWidth - minWidth - (viewWidth - cropRight);
                }

                if (cropBottom - cropTop <= minHeight) {
                    // This reduces to cropBottom - minHeight, which holds the height at its
                    // minimum.
                    cropTop = viewHeight - minHeight - (viewHeight - cropBottom);
                }
                break;

            case TOPRIGHT:
                // Mirrors TOPLEFT: x moves the right edge, capped at viewWidth, and the top
                // follows the ratio. If the top reaches 0, the right edge is pulled back to match
                // the height.
                cropRight = event.getX() >= viewWidth ? viewWidth : event.getX();
                cropTop = cropBottom - (viewHeight * (cropRight - cropLeft)) / viewWidth;

                cropTop = cropTop <= 0 ? 0 : cropTop;

                if (cropTop == 0) {
                    cropRight = cropLeft + (viewWidth * (cropBottom - cropTop)) / viewHeight;
                }

                if (cropBottom - cropTop <= minHeight) {
                    cropTop = viewHeight - minHeight - (viewHeight - cropBottom);
                }

                if (cropRight - cropLeft <= minWidth) {
                    cropRight = minWidth + cropLeft;
                }
                break;

            case BOTTOMLEFT:
                // The bottom edge follows the ratio instead, capped at viewHeight. When it is
                // capped, the left edge is recomputed from the height.
                cropLeft = event.getX() <= 0 ? 0 : event.getX();
                cropBottom = cropTop + (viewHeight * (cropRight - cropLeft)) / viewWidth;

                cropBottom = cropBottom >= viewHeight ? viewHeight : cropBottom;

                if (cropBottom == viewHeight) {
                    cropLeft = cropRight - (viewWidth * (cropBottom - cropTop) / viewHeight);
                }

                if (cropRight - cropLeft <= minWidth) {
                    cropLeft = viewWidth - minWidth - (viewWidth - cropRight);
                }

                if (cropBottom - cropTop <= minHeight) {
                    cropBottom = cropTop + minHeight;
                }
                break;

            case BOTTOMRIGHT:
                // Like BOTTOMLEFT, but x moves the right edge. When the bottom is capped, the
                // right edge is recomputed to keep the ratio.
                cropRight = event.getX() >= viewWidth ? viewWidth : event.getX();
                cropBottom = cropTop + (viewHeight * (cropRight - cropLeft)) / viewWidth;

                cropBottom = cropBottom >= viewHeight ? viewHeight : cropBottom;

                if (cropBottom == viewHeight) {
                    cropRight = cropLeft + (viewWidth * (cropBottom - cropTop) / viewHeight);
                }

                if (cropRight - cropLeft <= minWidth) {
                    cropRight = minWidth + cropLeft;
                }
                if (cropBottom - cropTop <= minHeight) {
                    cropBottom = cropTop + minHeight;
                }
                break;

            case ALL:
                // The offset is measured from the touch-down point and clamped so the moved crop
                // stays inside the view. For example, cropLeft 50 and a drag of -80 give dragDX
                // -50.
                dragDX = (touchX - touchDownX);
                dragDY = (touchY - touchDownY);

                if (cropLeft + dragDX < 0) {
                    dragDX = -cropLeft;
                }
                if (cropTop + dragDY < 0) {
                    dragDY = -cropTop;
                }

                if (cropRight + dragDX >= viewWidth) {
                    dragDX = viewWidth - cropRight;
                }

                if (cropBottom + dragDY >= viewHeight) {
                    dragDY = viewHeight - cropBottom;
                }
                break;

            case IMAGE:
                // Without a bitmap the clamps cannot be computed, because they need its size.
                if (sourceBitmap == null) break;
                /**
                 * 保证图片被拖动的时候图片边缘和裁剪边缘不留空
                 */
                imageDX = (touchX - touchDownX);
                imageDY = (touchY - touchDownY);

                // The committed offset plus the delta is kept between -(bitmap width - view width)
                // and 0. For example, a 1200-wide bitmap in a 1000-wide view allows -200 to 0.
                if (imageOffsetX + imageDX > 0) {
                    imageDX = -imageOffsetX;
                }

                if (imageOffsetX + imageDX < -(sourceBitmap.getWidth() - viewWidth)) {
                    imageDX = -(sourceBitmap.getWidth() - viewWidth) - imageOffsetX;
                }

                if (imageOffsetY + imageDY > 0) {
                    imageDY = -imageOffsetY;
                }

                if (imageOffsetY + imageDY < -(sourceBitmap.getHeight() - viewHeight)) {
                    imageDY = -(sourceBitmap.getHeight() - viewHeight) - imageOffsetY;
                }
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detaching, the view holds no bitmap and shows black until setImagePath is called
        // again.
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
    }

    /**
     * Maps the crop width back to video pixels by dividing by scale, then offsetWidth is added.
     * For example, scale 2 and a crop 800 wide give 400 + offsetWidth.
     */
    public int getSetWidth() {

        return (int) ((cropRight - cropLeft) / scale) + offsetWidth;
    }

    /**
     * The crop height in unscaled bitmap pixels, with no offset added, unlike the width. For
     * example, a crop 480 high at scale 0.5 gives 960.
     */
    public int getSetHeight() {

        return (int) ((cropBottom - cropTop) / scale);
    }

    /**
     * The crop's left edge relative to the image's left edge, in video pixels. For example,
     * cropLeft 100, imageOffsetX -200 and scale 2 give 150.
     */
    public int getSetX() {
        return (int) ((cropLeft - imageOffsetX) / scale);
    }

    /**
     * The same mapping as getSetX, on the vertical axis. Only committed values are read, so a drag
     * still in progress does not count until touch up.
     */
    public int getSetY() {
        return (int) ((cropTop - imageOffsetY) / scale);
    }

    /**
     * NON means no drag is active. ALL moves the crop rectangle, and IMAGE moves the bitmap.
     */
    private enum DragMode {
        NON, TOPLEFT, TOPRIGHT, BOTTOMLEFT, BOTTOMRIGHT, ALL, IMAGE
    }
}
