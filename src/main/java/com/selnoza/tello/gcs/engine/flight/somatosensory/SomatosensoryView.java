/*
 * Draws a joystick on a View: a large base bitmap, a small knob bitmap offset from the base's
 * centre, and four direction icons, all placed around a centre point that follows touches. A
 * touch-down re-centres the base under the finger and fades the view in. Moves pass through
 * updateOffset, which clamps the knob and keeps only its larger axis. Up or cancel restores the
 * centre to the middle of the view and fades it out. Each of these steps reports an integer pair
 * to the registered SensorListener, where 1500 means centred and the active axis ranges from 1100
 * to 1900.
 */
package com.selnoza.tello.gcs.engine.flight.somatosensory;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selnoza.tello.R;
import com.selnoza.tello.common.utils.LogUtils;
import com.selnoza.tello.gcs.engine.flight.rocker.RockerAnimator;

/**
 * 动感模式摇杆（底盘、小圆及四个方向图标）
 * */
public class SomatosensoryView extends View {
    /**
     * 画笔
     * */
    private Paint paint;
    /**
     * 大圆的bitmap
     * */
    private Bitmap bgBitmap;
    /**
     * 小圆的bitmap
     * */
    private Bitmap circleBitmap;
    /**
     * view的中心点
     * */
    private float centerX = 0, centerY = 0;
    /**
     * 小圆相对于view中心点的偏移量
     * */
    private float offsetX = 0, offsetY = 0;
    /**
     * 大圆的半径
     * */
    private float bgHalfWidth = 0;
    /**
     * 大圆的宽与高
     * */
    private float bgWidth, bgHeight;
    /**
     * 小圆的宽与高
     * */
    private float circleWidth, circleHeight;

    /**
     * Receives the 1500-centred values and the touch state; when null, touches still move the knob
     * but nothing is reported.
     */
    private SensorListener sensorListener;
    private Bitmap leftBitmap, rightBitmap, topBitmap, bottomBitmap;
    /**
     * Last knob offsets divided by maxOffset, each within -1..1 after clamping; written only on
     * ACTION_MOVE.
     */
    private float normalizedX, normalizedY;

    /**
     * Farthest the knob centre may move on either axis, set by updateOffset as the base radius
     * minus the knob radius, truncated to whole pixels.
     */
    private float maxOffset;

    private RockerAnimator rockerAnimator;

    private Context context;

    /**
     * Vertical shift in pixels, from the rocket_offset dimension, added to centerY only when
     * drawing, so the drawn joystick sits below the point that touches measure from.
     */
    private float rockerOffset;

    public SomatosensoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Decoding here means every bitmap and size field is ready before the first onDraw.
        loadBitmaps();
    }

    /**
     * 加载六个图标
     * */
    private void loadBitmaps() {
        paint = new Paint();
        Resources resources = context.getResources();
        bgBitmap = BitmapFactory.decodeResource(resources, R.mipmap.sensor_mode_left_controll_bg);
        bgWidth = bgBitmap.getWidth();
        bgHeight = bgBitmap.getHeight();
        // Only the width is used as the radius, so the clamp in updateOffset treats the base as
        // round.
        bgHalfWidth = bgWidth / 2;
        //小圆的宽高
        circleBitmap = BitmapFactory.decodeResource(resources, R.mipmap.sensor_mode_left_controll_circle);
        circleWidth = circleBitmap.getWidth();
        circleHeight = circleBitmap.getHeight();

        leftBitmap = BitmapFactory.decodeResource(resources, R.mipmap.sensor_mode_left_controll_left);
        rightBitmap = BitmapFactory.decodeResource(resources, R.mipmap.sensor_mode_left_controll_right);
        topBitmap = BitmapFactory.decodeResource(resources, R.mipmap.sensor_mode_left_controll_top);
        bottomBitmap = BitmapFactory.decodeResource(resources, R.mipmap.sensor_mode_left_controll_bottom);

        rockerAnimator = new RockerAnimator();
        rockerOffset = resources.getDimensionPixelSize(R.dimen.rocket_offset);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts mostly transparent; touch-down animates alpha to 1.0 and release animates it back
        // to 0.3.
        setAlpha(0.3f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Moving the origin to the centre lets every bitmap be placed by its offset from that
        // centre.
        canvas.translate(centerX, centerY + rockerOffset);
        //画大圆
        canvas.drawBitmap(bgBitmap, -bgWidth / 2, -bgHeight / 2, paint);
        //画小圆
        canvas.drawBitmap(circleBitmap, -circleWidth / 2 + offsetX,
                -circleHeight / 2 + offsetY, paint);
        //画四个方向图标
        float offset = (bgWidth / 2) - (leftBitmap.getWidth() / 2);
        float leftOrTop = leftBitmap.getHeight() / 2;
        // With a 200 px base and 40 px icons, offset is 80, so the left icon spans x -80..-40 and
        // the right icon x 40..80; top and bottom repeat the same sums on y, and all four use the
        // left icon's size.
        canvas.drawBitmap(leftBitmap, -offset, -leftOrTop, paint);
        canvas.drawBitmap(rightBitmap, offset - leftBitmap.getWidth(), -leftOrTop, paint);
        canvas.drawBitmap(topBitmap, -leftOrTop, -offset, paint);
        canvas.drawBitmap(bottomBitmap, -leftOrTop, offset - leftBitmap.getWidth(), paint);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Default centre while untouched; ACTION_UP and ACTION_CANCEL restore the same point from
        // the measured size.
        centerX = width / 2;
        centerY = height / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // The finger position becomes the new centre, so the knob starts at rest under the
            // finger wherever the touch lands.
            case MotionEvent.ACTION_DOWN://在virw上按下时更新中心点的坐标
                centerX = event.getX();
                centerY = event.getY();
                invalidate();
                rockerAnimator.animateAlpha(this, 0.3f, 1.0f, 100L);

                offsetX = 0;
                offsetY = 0;
                if (sensorListener != null) {
                    // 1500, 1500 is the centred pair; false reports that the finger is down.
                    sensorListener.onOffsetChanged(1500, 1500);
                    sensorListener.onTouchStateChanged(false);
                }
                break;

            case MotionEvent.ACTION_MOVE://滑动时更新小圆的偏移量
                updateOffset(event);
                if (sensorListener != null) {
                    // Example: with maxOffset 60, a drag 30 px right gives normalizedX 0.5 and
                    // reports 1700, 1500; a drag to the edge reports 1900. The int cast truncates
                    // toward zero.
                    normalizedX = offsetX / maxOffset;
                    normalizedY = offsetY / maxOffset;
                    LogUtils.log("circleOffsetX=" + normalizedX * 400 + "1500" + "circleOffsetY=" + normalizedY * 400 + "1500");
                    sensorListener.onOffsetChanged((int) (1500 + 400 * normalizedX), (int) (1500 + 400 * normalizedY));
                }
                invalidate();
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP://在抬起时将小圆位置归为初始化
                // Restores the centre set in onSizeChanged so the idle joystick is drawn back in
                // the middle.
                centerX = getMeasuredWidth() / 2;
                centerY = getMeasuredHeight() / 2;
                invalidate();
                rockerAnimator.animateAlpha(this, 1.0f, 0.3f, 100L);

                offsetX = 0;
                offsetY = 0;

                if (sensorListener != null) {
                    sensorListener.onOffsetChanged(1500, 1500);
                    sensorListener.onTouchStateChanged(true);
                }
                break;

            default:
                break;
        }
        // Returning true for every action keeps the view receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Nulling each bitmap after recycle makes these checks skip it if detach runs again.
        if (bgBitmap != null) {
            bgBitmap.recycle();
            bgBitmap = null;
        }
        if (circleBitmap != null) {
            circleBitmap.recycle();
            circleBitmap = null;
        }
        if (leftBitmap != null) {
            leftBitmap.recycle();
            leftBitmap = null;
        }
        if (rightBitmap != null) {
            rightBitmap.recycle();
            rightBitmap = null;
        }
        if (topBitmap != null) {
            topBitmap.recycle();
            topBitmap = null;
        }
        if (bottomBitmap != null) {
            bottomBitmap.recycle();
            bottomBitmap = null;
        }
    }

    /**
     * set sensor listener
     * @param listener sensor listener
     * */
    public void setOnSensorLinstener(SensorListener listener) {
        // Replaces any earlier listener; passing null stops callbacks.
        sensorListener = listener;
    }

    /**
     * 计算小圆的偏移量
     * */
    private void updateOffset(MotionEvent event) {
        // Offsets are measured from the centre set at ACTION_DOWN, not from the middle of the
        // view.
        offsetX = event.getX() - centerX;
        offsetY = event.getY() - centerY;
        //限制小圆滑动的边界范围
        maxOffset = (int) (bgHalfWidth - circleWidth / 2);
        // Each axis is clamped on its own, so a diagonal drag is first confined to a square and
        // then reduced to one axis below.
        if (Math.abs(offsetX) >= maxOffset) {
            offsetX = offsetX > 0 ? maxOffset : -maxOffset;
        }
        if (Math.abs(offsetY) >= maxOffset) {
            offsetY = offsetY > 0 ? maxOffset : -maxOffset;
        }
        //只保留偏移较大的方向
        if (Math.abs(offsetX) > Math.abs(offsetY)) {
            // On a tie, including no motion at all, the else branch keeps y and zeroes x, so
            // reports only ever move along one axis at a time.
            offsetY = 0;
        } else {
            offsetX = 0;
        }
    }

    /**
     * sensor listener
     * */
    public interface SensorListener {
        /**
         * 偏移量回调函数
         * @param offsetX 偏移量X
         * @param offsetY 偏移量Y
         */
        void onOffsetChanged(int offsetX, int offsetY);

        /**
         * 触摸状态改变
         *
         * @param paramBoolean 抬起时为true，按下时为false
         */
        void onTouchStateChanged(boolean paramBoolean);

    }
}
