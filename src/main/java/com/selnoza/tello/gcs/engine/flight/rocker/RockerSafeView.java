/*
 * A View that draws a ring with four sector images and four direction icons around its centre, and
 * reports which quarter a finger pressed. initResources decodes all bitmaps and scales them to the
 * rocker_width dimension. It also builds four wedge paths and a centre disc around the origin and
 * turns them into Regions for hit-testing. onTouchEvent passes a down to selectSectorAt and, on a
 * hit, highlights that sector, fades the view to full opacity and notifies the SensorListener; up
 * or cancel undoes this. Bitmaps are recycled on detach and decoded again on the next attach.
 * safeMode and iconMode pick which icon set onDraw uses.
 */
package com.selnoza.tello.gcs.engine.flight.rocker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selnoza.tello.R;
import com.selnoza.tello.common.utils.BitmapUtils;
import com.selnoza.tello.common.utils.UiUtils;

public class RockerSafeView extends View {
    /**
     * On a press inside a sector, onSafeModeChanged(false) and onSectorStateChanged(index, true)
     * are called; on release they are called with true and with (index, false). The index uses the
     * 0–3 numbering of selectedSector.
     */
    public interface SensorListener {
        void onSafeModeChanged(boolean isSafe);
        void onSectorStateChanged(int type, boolean isSelect);
    }

    private Context context;

    /**
     * 30 dp, subtracted from the touch y in selectSectorAt before hit-testing.
     */
    private int statusBarOffset;

    private Bitmap ringBitmap;

    private Bitmap sectorUnselectedBitmap;

    private Bitmap sectorSelectedBitmap;

    private Bitmap sensorLeftIcon;

    private Bitmap sensorRightIcon;

    private Bitmap sensorTopIcon;

    private Bitmap sensorBottomIcon;

    private Bitmap safeLeftIcon;

    private Bitmap safeRightIcon;

    private Bitmap safeTopIcon;

    private Bitmap safeBottomIcon;


    /**
     * Added to the vertical translate in onDraw, moving the drawing down by this many pixels.
     */
    private float iconOffset;

    private Paint paint;

    /**
     * Half of the view size, set in onSizeChanged; it stays 0 until the first size change.
     */
    private float centerX = 0.f;

    private float centerY = 0.f;

    /**
     * -1 means no sector. onDraw compares it with its loop index, which also counts the 90°
     * rotations.
     */
    private int selectedSector = -1;  // 0=top, 1=right, 2=bottom, 3=left

    /**
     * A boxed Boolean that onDraw unboxes, so it must not become null.
     */
    private Boolean safeMode = false;

    private int iconMode;

    /**
     * The regions live in a coordinate system centred on the origin; selectSectorAt shifts each
     * touch point into it before calling contains.
     */
    private Region leftSector;

    private Region topSector;

    private Region rightSector;

    private Region bottomSector;

    private Region centerRegion;

    /**
     * The opacity when idle: onAttachedToWindow applies it, and the touch fades run between it and
     * 1.
     */
    private float idleAlpha = 0.4f;

    private RectF sectorBounds;

    private Path leftPath;

    private Path topPath;

    private Path rightPath;

    private Path bottomPath;

    private Path centerPath;

    private RectF centerBounds;

    /**
     * True only from a down that lands in a sector until the next up or cancel.
     */
    private boolean touching = false;

    private RockerAnimator animator;

    private SensorListener sensorListener;

    public RockerSafeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initResources();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division before conversion to float, so w=301 gives 150.
        this.centerX = w / 2;
        this.centerY = h / 2;
    }

    private void initResources() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        paint = new Paint();

        this.statusBarOffset = UiUtils.dpToPx(30f);

        // 计算缩放比例
        Resources resources = context.getResources();
        ringBitmap = BitmapFactory.decodeResource(resources, R.mipmap.rocker_safe_circle);
        // One scale factor for every bitmap, so they keep the ring's proportions. Example:
        // rocker_width 300 px with a 200 px ring image gives 1.5.
        float density = resources.getDimensionPixelSize(R.dimen.rocker_width) / (float) ringBitmap.getWidth();
        ringBitmap = BitmapUtils.scaleBitmap(ringBitmap, density);

        this.sectorUnselectedBitmap = BitmapUtils.scaleBitmap(BitmapFactory.decodeResource(resources, R.mipmap.rocker_safe_sector_unselected), density);
        this.sectorSelectedBitmap = BitmapUtils.scaleBitmap(BitmapFactory.decodeResource(resources, R.mipmap.rocker_safe_sector_selected), density);

        this.iconOffset = resources.getDimensionPixelSize(R.dimen.rocket_offset);

        double angle = 45.d;

        float radius = ringBitmap.getWidth() / 2;
        float edge = (float) (centerX * Math.cos(angle));

        // The oval for the arcs: a square of side 2*radius centred on the origin. It is reused
        // below as the output rectangle of computeBounds.
        sectorBounds = new RectF(-radius, -radius, radius, radius);

        leftPath = new Path();
        leftPath.lineTo(-edge, edge);
        // Angles run clockwise from the positive x axis because y grows downward, so 135°–225°
        // covers the left quarter, 225°–315° the top, 315°–45° the right and 45°–135° the bottom.
        leftPath.addArc(sectorBounds, 135f, 90f);
        leftPath.lineTo(0, 0);

        topPath = new Path();
        topPath.lineTo(-edge, -edge);
        topPath.addArc(sectorBounds, 225f, 90f);
        topPath.lineTo(0, 0);

        rightPath = new Path();
        rightPath.lineTo(edge, -edge);
        rightPath.addArc(sectorBounds, 315f, 90f);
        rightPath.lineTo(0, 0);

        bottomPath = new Path();
        bottomPath.lineTo(edge, edge);
        bottomPath.addArc(sectorBounds, 45f, 90f);
        bottomPath.lineTo(0, 0);

        int left;
        int top;
        int right;
        int bottom;

        leftSector = new Region();
        // computeBounds overwrites sectorBounds, but all four arcs have already been added. The
        // resulting rectangle is the clip given to setPath, limiting each region to its path's
        // bounding box.
        leftPath.computeBounds(sectorBounds, true);
        left = (int) sectorBounds.left;
        top = (int) sectorBounds.top;
        right = (int) sectorBounds.right;
        bottom = (int) sectorBounds.bottom;
        leftSector.setPath(leftPath, new Region(left, top, right, bottom));

        topSector = new Region();
        topPath.computeBounds(sectorBounds, true);
        left = (int) sectorBounds.left;
        top = (int) sectorBounds.top;
        right = (int) sectorBounds.right;
        bottom = (int) sectorBounds.bottom;
        topSector.setPath(topPath, new Region(left, top, right, bottom));

        rightSector = new Region();
        rightPath.computeBounds(sectorBounds, true);
        left = (int) sectorBounds.left;
        top = (int) sectorBounds.top;
        right = (int) sectorBounds.right;
        bottom = (int) sectorBounds.bottom;
        rightSector.setPath(rightPath, new Region(left, top, right, bottom));

        bottomSector = new Region();
        bottomPath.computeBounds(sectorBounds, true);
        left = (int) sectorBounds.left;
        top = (int) sectorBounds.top;
        right = (int) sectorBounds.right;
        bottom = (int) sectorBounds.bottom;
        bottomSector.setPath(bottomPath, new Region(left, top, right, bottom));

        // The centre disc has 40% of the ring radius. Example: a 300 px ring has radius 150,
        // giving a 60 px disc where no sector is selected.
        float circum = (float) (radius * 0.4);
        centerBounds = new RectF(-circum, -circum, circum, circum);

        centerPath = new Path();
        centerPath.addCircle(0, 0, (float) (radius * 0.4), Path.Direction.CW);

        centerRegion = new Region();
        centerPath.computeBounds(centerBounds, true);
        left = (int) centerBounds.left;
        top = (int) centerBounds.top;
        right = (int) centerBounds.right;
        bottom = (int) centerBounds.bottom;
        centerRegion.setPath(centerPath, new Region(left, top, right, bottom));

        sensorLeftIcon = BitmapUtils.scaleBitmap(BitmapFactory.decodeResource(resources, R.mipmap.sensor_mode_left_controll_left), density);
        sensorRightIcon = BitmapUtils.scaleBitmap(BitmapFactory.decodeResource(resources, R.mipmap.sensor_mode_left_controll_right), density);
        sensorTopIcon = BitmapUtils.scaleBitmap(BitmapFactory.decodeResource(resources, R.mipmap.sensor_mode_left_controll_top), density);
        sensorBottomIcon = BitmapUtils.scaleBitmap(BitmapFactory.decodeResource(resources, R.mipmap.sensor_mode_left_controll_bottom), density);

        safeLeftIcon = BitmapUtils.scaleBitmap(BitmapFactory.decodeResource(resources, R.mipmap.safe_mode_left_controll_left), density);
        safeRightIcon = BitmapUtils.scaleBitmap(BitmapFactory.decodeResource(resources, R.mipmap.safe_mode_left_controll_right), density);
        safeTopIcon = BitmapUtils.scaleBitmap(BitmapFactory.decodeResource(resources, R.mipmap.safe_mode_left_controll_top), density);
        safeBottomIcon = BitmapUtils.scaleBitmap(BitmapFactory.decodeResource(resources, R.mipmap.safe_mode_left_controll_bottom), density);

        animator = new RockerAnimator();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // ringBitmap is null only after onDetachedFromWindow recycled it; the first attach uses
        // the bitmaps decoded in the constructor.
        if (ringBitmap == null) {
            reloadBitmaps();
        }
        // Each attach starts the view at idle opacity.
        setAlpha(idleAlpha);
    }

    private void reloadBitmaps() {
        Resources resources = context.getResources();
        Bitmap ring = BitmapFactory.decodeResource(resources, R.mipmap.rocker_safe_circle);
        float density = resources.getDimensionPixelSize(R.dimen.rocker_width) / (float) ring.getWidth();
        ringBitmap = BitmapUtils.scaleBitmap(ring, density);
        sectorUnselectedBitmap = BitmapUtils.scaleBitmap(BitmapFactory.decodeResource(resources, R.mipmap.rocker_safe_sector_unselected), density);
        sectorSelectedBitmap = BitmapUtils.scaleBitmap(BitmapFactory.decodeResource(resources, R.mipmap.rocker_safe_sector_selected), density);
        sensorLeftIcon = BitmapUtils.scaleBitmap(BitmapFactory.decodeResource(resources, R.mipmap.sensor_mode_left_controll_left), density);
        sensorRightIcon = BitmapUtils.scaleBitmap(BitmapFactory.decodeResource(resources, R.mipmap.sensor_mode_left_controll_right), density);
        sensorTopIcon = BitmapUtils.scaleBitmap(BitmapFactory.decodeResource(resources, R.mipmap.sensor_mode_left_controll_top), density);
        sensorBottomIcon = BitmapUtils.scaleBitmap(BitmapFactory.decodeResource(resources, R.mipmap.sensor_mode_left_controll_bottom), density);
        safeLeftIcon = BitmapUtils.scaleBitmap(BitmapFactory.decodeResource(resources, R.mipmap.safe_mode_left_controll_left), density);
        safeRightIcon = BitmapUtils.scaleBitmap(BitmapFactory.decodeResource(resources, R.mipmap.safe_mode_left_controll_right), density);
        safeTopIcon = BitmapUtils.scaleBitmap(BitmapFactory.decodeResource(resources, R.mipmap.safe_mode_left_controll_top), density);
        safeBottomIcon = BitmapUtils.scaleBitmap(BitmapFactory.decodeResource(resources, R.mipmap.safe_mode_left_controll_bottom), density);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // 切换到圆盘中心处作为原点
        canvas.translate(centerX, centerY + iconOffset);

        // 绘制默认圆盘
        canvas.drawBitmap(ringBitmap, -ringBitmap.getWidth() / 2, -ringBitmap.getHeight() / 2, paint);

        // Applied after the ring is drawn, so the sectors and icons come out 2% smaller than the
        // ring.
        canvas.scale(0.98f, 0.98f);

        // 依次绘制四个扇区
        for (int i = 0; i < 4; i++) {

            if (i == selectedSector) {
                canvas.drawBitmap(sectorSelectedBitmap, -sectorSelectedBitmap.getWidth() / 2, -sectorSelectedBitmap.getHeight() / 2, paint);
            } else {
                canvas.drawBitmap(sectorUnselectedBitmap, -sectorUnselectedBitmap.getWidth() / 2, -sectorUnselectedBitmap.getHeight() / 2, paint);
            }

            canvas.rotate(90, 0, 0);     // 旋转90度角

        }

        // All icon positions use sensorLeftIcon's size. diff puts an icon just inside the rim.
        // Example: a 300 px ring and 40 px icon give diff=130, so the left icon spans -130 to -90
        // and the right icon spans 90 to 130. shitFix centres each icon on its axis.
        float diff = ringBitmap.getWidth() / 2 - sensorLeftIcon.getWidth() / 2;
        float shitFix = sensorLeftIcon.getHeight() / 2;

        // With safeMode and iconMode 0, all four icons are from the sensor set; with any other
        // iconMode, top and bottom come from the safe set. Without safeMode the two sets swap
        // roles.
        if (safeMode) {

            if (iconMode == 0) {
                // sensor
                canvas.drawBitmap(sensorLeftIcon, -diff, -shitFix, paint);
                canvas.drawBitmap(sensorRightIcon, diff - sensorLeftIcon.getWidth(), -shitFix, paint);
                canvas.drawBitmap(sensorTopIcon, -shitFix, -diff, paint);
                canvas.drawBitmap(sensorBottomIcon, -shitFix, diff - sensorLeftIcon.getWidth(), paint);
            } else {
                canvas.drawBitmap(sensorLeftIcon, -diff, -shitFix, paint);
                canvas.drawBitmap(sensorRightIcon, diff - sensorLeftIcon.getWidth(), -shitFix, paint);
                canvas.drawBitmap(safeTopIcon, -shitFix, -diff, paint);
                canvas.drawBitmap(safeBottomIcon, -shitFix, diff - sensorLeftIcon.getWidth(), paint);
            }

        } else {

            if (iconMode == 0) {
                // safe
                canvas.drawBitmap(safeLeftIcon, -diff, -shitFix, paint);
                canvas.drawBitmap(safeRightIcon, diff - sensorLeftIcon.getWidth(), -shitFix, paint);
                canvas.drawBitmap(safeTopIcon, -shitFix, -diff, paint);
                canvas.drawBitmap(safeBottomIcon, -shitFix, diff - sensorLeftIcon.getWidth(), paint);
            } else {
                canvas.drawBitmap(safeLeftIcon, -diff, -shitFix, paint);
                canvas.drawBitmap(safeRightIcon, diff - sensorLeftIcon.getWidth(), -shitFix, paint);
                canvas.drawBitmap(sensorTopIcon, -shitFix, -diff, paint);
                canvas.drawBitmap(sensorBottomIcon, -shitFix, diff - sensorLeftIcon.getWidth(), paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only down, up and cancel are handled, so moving does not change the selection.
        // Returning true keeps the rest of the gesture coming to this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // Truncated to int because Region.contains takes integer coordinates.
                int x = (int) event.getX();
                int y = (int) event.getY();

                // touching and selectedSector are set only on a hit, so a miss does nothing here
                // and nothing on release.
                selectSectorAt(x, y);

                if (touching) {

                    invalidate();

                    // A 100 ms fade from idle opacity to fully opaque.
                    animator.animateAlpha(this, idleAlpha, 1f, 100L);

                    if (sensorListener != null) {
                        sensorListener.onSafeModeChanged(false);
                        sensorListener.onSectorStateChanged(selectedSector, true);
                    }

                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                // Only gestures that began inside a sector are reported on release; selectedSector
                // still holds that sector while the listener is called.
                if (touching) {

                    invalidate();

                    animator.animateAlpha(this, 1f, idleAlpha, 100L);

                    if (sensorListener != null) {
                        sensorListener.onSafeModeChanged(true);
                        sensorListener.onSectorStateChanged(selectedSector, false);
                    }

                    touching = false;
                }

                // Cleared after the listener calls, so they still receive the pressed index.
                selectedSector = -1;
                break;
        }
        // Returns true even on a miss, so this view consumes every gesture that starts in its
        // bounds.
        return true;
    }

    private void selectSectorAt(int x, int y) {

        // 正中心为0,0的坐标系
        x -= (int) centerX;

        y -= statusBarOffset;
        y -= (int) centerY;

        // The centre disc is tested first, so a touch near the middle selects nothing. The left,
        // top, right, bottom order decides which sector wins on a shared edge.
        if (!centerRegion.contains(x, y)) {
            if (leftSector.contains(x, y)) {
                selectedSector = 3;
                touching = true;
            } else if (topSector.contains(x, y)) {
                selectedSector = 0;
                touching = true;
            } else if (rightSector.contains(x, y)) {
                selectedSector = 1;
                touching = true;
            } else if (bottomSector.contains(x, y)) {
                selectedSector = 2;
                touching = true;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Bitmaps are decoded again in onAttachedToWindow if this view is attached again.
        if (ringBitmap != null) {
            ringBitmap.recycle();
            ringBitmap = null;
        }

        if (sectorUnselectedBitmap != null) {
            sectorUnselectedBitmap.recycle();
            sectorUnselectedBitmap = null;
        }

        if (sectorSelectedBitmap != null) {
            sectorSelectedBitmap.recycle();
            sectorSelectedBitmap = null;
        }

        if (sensorLeftIcon != null) {
            sensorLeftIcon.recycle();
            sensorLeftIcon = null;
        }

        if (sensorRightIcon != null) {
            sensorRightIcon.recycle();
            sensorRightIcon = null;
        }

        if (sensorTopIcon != null) {
            sensorTopIcon.recycle();
            sensorTopIcon = null;
        }

        if (sensorBottomIcon != null) {
            sensorBottomIcon.recycle();
            sensorBottomIcon = null;
        }

        if (safeLeftIcon != null) {
            safeLeftIcon.recycle();
            safeLeftIcon = null;
        }

        if (safeRightIcon != null) {
            safeRightIcon.recycle();
            safeRightIcon = null;
        }

        if (safeTopIcon != null) {
            safeTopIcon.recycle();
            safeTopIcon = null;
        }

        if (safeBottomIcon != null) {
            safeBottomIcon.recycle();
            safeBottomIcon = null;
        }

    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setOnSensorLinstener(SensorListener sensorListener){
        this.sensorListener = sensorListener;
    }

}
