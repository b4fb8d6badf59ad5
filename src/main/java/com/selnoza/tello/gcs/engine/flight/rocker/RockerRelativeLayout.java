/*
 * A RelativeLayout that moves its two rocker children so that each is centred under the finger
 * when a gesture starts, and moves them back to their recorded positions when it ends. The rockers
 * are found by id once, on the first global layout. Their default positions and sizes are captured
 * lazily on the first ACTION_DOWN, so a restore does nothing until a touch has happened.
 * Repositioning happens inside onInterceptTouchEvent, which always returns the superclass result,
 * so the children still receive every event. When ScreenConfig.selectedIndex is 129, no
 * repositioning happens.
 */
package com.selnoza.tello.gcs.engine.flight.rocker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.selnoza.tello.R;
import com.selnoza.tello.common.config.global.ScreenConfig;
import com.selnoza.tello.common.utils.LogUtils;

public class RockerRelativeLayout extends RelativeLayout {

    // 当前容器的宽高信息
    private int layoutWidth = -1;

    private int layoutHeight = -1;

    /**
     * A negative value means the default has not been captured yet, and restoreDefaultPositions
     * skips a rocker while either of its coordinates is negative.
     */
    private float leftDefaultX = -1;

    private float leftDefaultY = -1;

    /**
     * Read from the rocker once, on the first down, and reused for every later down.
     */
    private int leftWidth = -1;

    private int leftHeight = -1;

    private float rightDefaultX = -1;

    private float rightDefaultY = -1;

    private int rightWidth = -1;

    private int rightHeight = -1;

    private RockerView leftRocker;

    private RockerView rightRocker;

    public RockerRelativeLayout(Context context, AttributeSet attrs) {
        super (context, attrs);

        final ViewTreeObserver vto = getViewTreeObserver();
        // The listener removes itself in its first callback, so the child lookup runs only once.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = getViewTreeObserver();

                obs.removeOnGlobalLayoutListener(this);

                // 获取整体宽高
                layoutWidth = getWidth();
                layoutHeight = getHeight();

                int count = getChildCount();
                for (int i = 0; i < count; i++) {
                    View v = getChildAt(i);

                    // The casts assume these ids belong to RockerView children; a child of another
                    // type would throw ClassCastException. If no child has an id, that field stays
                    // null and that rocker is never moved.
                    if (v.getId() == R.id.rv_throttle_left) {
                        leftRocker = (RockerView) v;
                    } else if (v.getId() == R.id.rv_throttle_right) {
                        rightRocker = (RockerView) v;
                    }

                }

            }
        });

    }

    @SuppressLint("NewApi")
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // 该模式下摇杆不跟随手指移动
        if(ScreenConfig.selectedIndex== 129){
            return super.onInterceptTouchEvent(ev);
        }

        int action = ev.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                float x = ev.getX();
                float y = ev.getY();
                if (leftRocker != null) {

                    // Captured before the first move, so the default is the laid-out position and
                    // not a finger position.
                    if (leftDefaultX < 0 || leftDefaultY < 0) {
                        leftDefaultX = leftRocker.getX();
                        leftDefaultY = leftRocker.getY();
                    }

                    if (leftWidth < 0 || leftHeight < 0) {
                        leftWidth = leftRocker.getWidth();
                        leftHeight = leftRocker.getHeight();
                    }

                    if (leftWidth > 0 && leftHeight > 0) {
                        // Centres the rocker on the finger; leftWidth / 2 is integer division.
                        // Example: x=300, width 200 gives newX=200.
                        float newX = x - leftWidth / 2;
                        float newY = y - leftHeight / 2;

                        // Keeps the right edge inside the container. Example: layoutWidth 1000,
                        // width 200, x=950 is past 900, so newX=800.
                        if (x > (layoutWidth - leftWidth / 2)) {
                            newX = layoutWidth - leftWidth;
                        }

                        leftRocker.setX(newX);
                        leftRocker.setY(newY);

                    }
                }

                // Both rockers are moved to the same touch point, each centred on it.
                if (rightRocker != null) {

                    if (rightDefaultX < 0 || rightDefaultY < 0) {
                        rightDefaultX = rightRocker.getX();
                        rightDefaultY = rightRocker.getY();
                    }

                    if (rightWidth < 0 || rightHeight < 0) {
                        rightWidth = rightRocker.getWidth();
                        rightHeight = rightRocker.getHeight();
                    }

                    if (rightWidth > 0 && rightHeight > 0) {
                        float newX = x - rightWidth / 2;
                        float newY = y - rightHeight / 2;

                        // Keeps the left edge inside the container. Example: x=50, width 200 gives
                        // -50, clamped to 0.
                        if (newX < 0) {
                            newX = 0;
                        }

                        rightRocker.setX(newX);
                        rightRocker.setY(newY);

                    }
                }

                LogUtils.log("TAGE", "RockerRelativeLayout-Down");
                LogUtils.log("TAGE", "手指数:" + ev.getPointerCount());

                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                LogUtils.log("TAGE", "RockerRelativeLayout-Pointer-Down");
                break;
            case MotionEvent.ACTION_MOVE:
                LogUtils.log("TAGE", "RockerRelativeLayout-Move");

                break;
            case MotionEvent.ACTION_UP:
                LogUtils.log("TAGE", "RockerRelativeLayout-up");

                // Restores only when a single pointer is left on screen.
                if (ev.getPointerCount() == 1) {
                    restoreDefaultPositions();
                }

                break;
            case MotionEvent.ACTION_POINTER_UP:
                LogUtils.log("TAGE", "RockerRelativeLayout-Pointer-Up");
                break;
            case MotionEvent.ACTION_CANCEL:
                LogUtils.log("TAGE", "RockerRelativeLayout-Cancel");
                // A cancelled gesture always restores, whatever the pointer count.
                restoreDefaultPositions();
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Overwrites the size taken in the global-layout callback with the bounds of the current
        // pass.
        layoutWidth = r - l;
        layoutHeight = b - t;

        // Every layout pass snaps the rockers back to their defaults, including a pass during a
        // drag.
        restoreDefaultPositions();
    }

    /**
     * Public entry point for callers outside the touch flow; before the first down it does
     * nothing.
     */
    public void resetRockerPositions() {
        restoreDefaultPositions();
    }

    /**
     * Each rocker is restored independently and is skipped when it is null or its default has not
     * been captured.
     */
    private void restoreDefaultPositions() {

        if (leftRocker != null && leftDefaultX >= 0 && leftDefaultY >= 0) {
            leftRocker.setX(leftDefaultX);
            leftRocker.setY(leftDefaultY);
        }

        if (rightRocker != null && rightDefaultX >= 0 && rightDefaultY >= 0) {
            rightRocker.setX(rightDefaultX);
            rightRocker.setY(rightDefaultY);
        }

    }

}
