/*
 * A seek bar laid out vertically: the base class measures and draws with width and height swapped,
 * and the canvas is rotated. Its own touch handling maps the vertical touch position to progress,
 * with the bottom at 0 and the top at max. Touch start and stop go to its own listener, and
 * progress is set through setProgress. The base touch handling is never called.
 */
package com.selnoza.tello.gcs.engine.videoEdit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.AbsSeekBar;

public class VerticalSeekBar extends AbsSeekBar {

    public VerticalSeekBar(Context context) {
        this(context, null);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // ------------------------ 监听 ------------------------------
    public interface OnSeekBarChangeListener {
        void onStopTrackingTouch(VerticalSeekBar seekBar);

        void onStartTrackingTouch(VerticalSeekBar seekBar);
    }

    private OnSeekBarChangeListener listener;

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * A listener is optional, and with none set, both notify methods do nothing.
     */
    void notifyStartTouch() {
        if (listener != null) {
            listener.onStartTrackingTouch(this);
        }
    }

    void notifyStopTouch() {
        if (listener != null) {
            listener.onStopTrackingTouch(this);
        }
    }
    // ------------------------------------------------------------

    /**
     * 把画布旋转270度后绘制SeekBar的各个Drawable
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Rotating by -90 and shifting by -height maps a base-class x of 0 to the bottom of the
        // view and an x of height to the top, so progress runs from bottom to top.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    /**
     * 根据测量时候的规格值来设置 View的宽高
     * 注意：宽高值互换，相当于把View旋转270度
     */
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base class measures with the specs swapped, and the result is swapped back, so the
        // base class's length becomes this view's height.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);// 注意：这里宽高值互换，换言之：就是把View旋转270度
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());// 注意：这里宽高值互换，换言之：就是把View旋转270度
    }

    /**
     * 记录 thumb Drawable
     */
    @Override
    public void setThumb(Drawable thumb) {
        this.thumb = thumb;
        super.setThumb(thumb);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        //当前View被旋转了270度 , 所以,当前View 的宽高传递要颠倒过来
        super.onSizeChanged(h, w, oldw, oldh);
    }

    /**
     * 触摸SeekBar的时候，控制SeekBar进度值
     *
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false, so touches pass on to other views.
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:// 按下
                setPressed(true);
                notifyStartTouch();

                updateProgress(event);
                break;

            case MotionEvent.ACTION_MOVE:// 移动
                updateProgress(event);
                // The request is made on each move. Until the first move reaches this view, a
                // parent can still intercept the gesture.
                disallowParentIntercept();
                break;
            case MotionEvent.ACTION_UP:// 放开
                updateProgress(event);
                notifyStopTouch();
                setPressed(false);
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:// 意外停止
                // Cancel leaves progress where the last down or move set it.
                notifyStopTouch();
                setPressed(false);
                invalidate();
                break;
        }
        return true;
    }

    /**
     * 更新 SeekBar 的进度值
     *
     * @param event
     */
    private void updateProgress(MotionEvent event) {
        // 一个是控件的高 , 一个是顶部和底部留的高度，这两项的差对应seekBar的实际直径（水平的话就是长度）
        final int h = getHeight();// SeekBar 的高度
        // Progress is the distance above the bottom padding edge divided by the track length. For
        // example, a height of 400 with 20 padding at top and bottom and a touch at y 110 gives
        // (400-20-110)/360 = 0.75, so a max of 100 gives 75.
        int paddingH = getPaddingTop() + getPaddingBottom();

        int y = (int) event.getY();

        float scale;
        float progress;

        // seekBar直径
        int seekBarDiameter = h - paddingH;

        // Touches below the track give 0, and touches above it give the maximum.
        if (y > h - getPaddingBottom()) {
            progress = 0.0f;
        } else if (y < getPaddingTop()) {
            progress = 1.0f;
        } else {
            scale = (float) (h - getPaddingBottom() - y) / seekBarDiameter; // scale是一个值[0,1]
            progress = scale;
        }
        // The cast truncates, so a progress of 0.755 with a max of 100 becomes 75.
        setProgress((int) (progress * getMax()));
    }

    private Drawable thumb;

    /**
     * 让父布局不要拦截SeekBar的触摸事件
     */
    private void disallowParentIntercept() {
        // 取得父布局
        ViewParent parent = getParent();

        // The parent is null while the view is detached, and then there is no parent to notify.
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);// 不允许父容器拦截触摸事件
        }
    }

}
