/*
 * A touch surface that draws a translucent thick trail while the finger moves. On release, it
 * turns the overall swipe direction into one of eight flip values sent through the application's
 * command manager. ACTION_DOWN starts the path and records the start point, ACTION_MOVE extends it
 * with smoothed quadratic segments, and ACTION_UP first asks the ElectricityChecker whether to
 * discard the swipe. The start-to-end angle from calculateAngle selects a 45° sector, and an angle
 * exactly on a sector edge picks one of the two neighbours at random. reset clears the path and
 * hides the trail.
 */
package com.selnoza.tello.common.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.selnoza.tello.common.base.MyApplication;
import com.selnoza.tello.common.utils.DensityUtils;

import java.util.Random;

public class ThreeDTouchView extends View {
    private Path trailPath = new Path();
    private float lastX;
    private float lastY;
    private ElectricityChecker checker;
    private float parentWidth;
    private float parentHeight;
    private boolean isDrawing;
    private float startX;
    private float startY;
    private boolean firstMeasure = true;
    /**
     * Static, so these values are shared by every instance. Only an instance's first measure reads
     * its parent, and later measures copy whatever size was stored last.
     */
    private static float lastWidth = 0;
    private static float lastHeight = 0;
    public interface ElectricityChecker {
        boolean checkElectricity();
    }
    public void setOnCheckElectricityListener(ElectricityChecker checker) {
        this.checker = checker;
    }
    public ThreeDTouchView(Context context) {
        super(context);
    }
    public ThreeDTouchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            // Each instance reads the parent's current size once. Afterwards it reuses the static
            // copy, which another instance may have overwritten.
            if (firstMeasure) {
                parentWidth = parent.getWidth();
                parentHeight = parent.getHeight();
                lastWidth = parentWidth;
                lastHeight = parentHeight;
                firstMeasure = false;
            } else {
                parentWidth = lastWidth;
                parentHeight = lastHeight;
            }
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isConsume = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                trailPath.moveTo(event.getX(), event.getY());
                lastX = event.getX();
                lastY = event.getY();
                startX = event.getX();
                startY = event.getY();
                isDrawing = true;
                // Returns before super.onTouchEvent. Returning true keeps the rest of the gesture
                // coming to this view.
                return isConsume;
            case MotionEvent.ACTION_MOVE:
                float currentX = event.getX();
                float currentY = event.getY();
                // Midpoint smoothing: each segment uses the previous touch point as its control
                // and ends halfway to the new one. For example, last (0,0) and current (10,20) end
                // the segment at (5,10).
                float x = (lastX + currentX) / 2;
                float y = (lastY + currentY) / 2;
                trailPath.quadTo(lastX, lastY, x, y);
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // checker is used without a null check, so setOnCheckElectricityListener must be
                // called before any release. A true result discards the swipe without sending a
                // flip.
                if (checker.checkElectricity()) {
                    reset();
                    invalidate();
                    return isConsume;
                }
                float endX = event.getX();
                float endY = event.getY();
                // Exact float comparison, so only a release at precisely the start point counts as
                // a tap. Even a fractional move is treated as a swipe.
                if (endX == startX && endY == startY) {
                    reset();
                    invalidate();
                    break;
                }
                // Degrees clockwise from up in screen coordinates. For example, a swipe straight
                // right gives 90.
                double wheelId = calculateAngle(startX, startY, endX, endY);
                // Drawn on every release but read only when the angle lands exactly on a sector
                // boundary.
                int randomValue = new Random().nextInt(2);
                // 45° sectors centred on the eight directions: up sends 0, up-right 7, right 3,
                // down-right 6, down 2, down-left 5, left 1, up-left 4.
                if (wheelId >= 0 && wheelId < 22.5 || wheelId > 337.5 && wheelId <= 360) {
                    MyApplication.getInstance().cmdSendManager.sendFlip((byte) 0);
                } else if (wheelId > 22.5 && wheelId < 67.5) {
                    MyApplication.getInstance().cmdSendManager.sendFlip((byte) 7);
                } else if (wheelId > 67.5 && wheelId < 112.5) {
                    MyApplication.getInstance().cmdSendManager.sendFlip((byte) 3);
                } else if (wheelId > 112.5 && wheelId < 157.5) {
                    MyApplication.getInstance().cmdSendManager.sendFlip((byte) 6);
                } else if (wheelId > 157.5 && wheelId < 202.5) {
                    MyApplication.getInstance().cmdSendManager.sendFlip((byte) 2);
                } else if (wheelId > 202.5 && wheelId < 247.5) {
                    MyApplication.getInstance().cmdSendManager.sendFlip((byte) 5);
                } else if (wheelId > 247.5 && wheelId < 292.5) {
                    MyApplication.getInstance().cmdSendManager.sendFlip((byte) 1);
                } else if (wheelId > 292.5 && wheelId < 337.5) {
                    MyApplication.getInstance().cmdSendManager.sendFlip((byte) 4);
                } else if (wheelId == 22.5) {
                    if (randomValue == 0) {
                        MyApplication.getInstance().cmdSendManager.sendFlip((byte) 0);
                    } else {
                        MyApplication.getInstance().cmdSendManager.sendFlip((byte) 7);
                    }
                } else if (wheelId == 67.5) {
                    if (randomValue == 0) {
                        MyApplication.getInstance().cmdSendManager.sendFlip((byte) 7);
                    } else {
                        MyApplication.getInstance().cmdSendManager.sendFlip((byte) 3);
                    }
                } else if (wheelId == 112.5) {
                    if (randomValue == 0) {
                        MyApplication.getInstance().cmdSendManager.sendFlip((byte) 3);
                    } else {
                        MyApplication.getInstance().cmdSendManager.sendFlip((byte) 6);
                    }
                } else if (wheelId == 157.5) {
                    if (randomValue == 0) {
                        MyApplication.getInstance().cmdSendManager.sendFlip((byte) 6);
                    } else {
                        MyApplication.getInstance().cmdSendManager.sendFlip((byte) 2);
                    }
                } else if (wheelId == 202.5) {
                    if (randomValue == 0) {
                        MyApplication.getInstance().cmdSendManager.sendFlip((byte) 2);
                    } else {
                        MyApplication.getInstance().cmdSendManager.sendFlip((byte) 5);
                    }
                } else if (wheelId == 247.5) {
                    if (randomValue == 0) {
                        MyApplication.getInstance().cmdSendManager.sendFlip((byte) 5);
                    } else {
                        MyApplication.getInstance().cmdSendManager.sendFlip((byte) 1);
                    }
                } else if (wheelId == 292.5) {
                    if (randomValue == 0) {
                        MyApplication.getInstance().cmdSendManager.sendFlip((byte) 1);
                    } else {
                        MyApplication.getInstance().cmdSendManager.sendFlip((byte) 4);
                    }
                } else if (wheelId == 337.5) {
                    if (randomValue == 0) {
                        MyApplication.getInstance().cmdSendManager.sendFlip((byte) 4);
                    } else {
                        MyApplication.getInstance().cmdSendManager.sendFlip((byte) 0);
                    }
                }
                reset();
                invalidate();
                break;
        }
        // For move, tap and completed swipes, super decides the return value. Down and the checker
        // path return true without calling super.
        isConsume = super.onTouchEvent(event);
        return isConsume;
    }

    /**
     * Returns the swipe direction in degrees, measured clockwise with 0 pointing up.
     */
    public static double calculateAngle(float maxX, float maxY, float currentX, float currentY) {
        // The numerator is always zero, so this reference slope is horizontal (0). If maxX is 0,
        // it becomes 0/0, which is NaN; k is then NaN and no flip sector matches.
        double startSlope = (double) (maxY - maxY) / (2.0f * maxX - maxX);
        // A vertical swipe divides by zero, giving an infinite slope. The currentX == maxX
        // branches below assign 0 or 180 directly in that case.
        double endSlope = (double) (currentY - maxY) / (currentX - maxX);
        // With startSlope 0 this reduces to atan(|endSlope|), the swipe's angle from horizontal.
        // For example, start (100,100) and end (200,0) give slope -1, so k is 45. The first branch
        // then yields 90 - 45 = 45, up-right.
        double k = Math.atan(Math.abs(startSlope - endSlope) / (startSlope * endSlope + 1)) / Math.PI * 180;
        double angle = 0.0;
        // Screen y grows downward, so currentY <= maxY means the swipe went up or stayed level.
        if (currentX > maxX && currentY <= maxY) {
            angle = 90 - k;
        } else if (currentX > maxX && currentY > maxY) {
            angle = 90 + k;
        } else if (currentX < maxX && currentY >= maxY) {
            angle = 270 - k;
        } else if (currentX < maxX && currentY < maxY) {
            angle = 270 + k;
        } else if (currentX == maxX && currentY < maxY) {
            angle = 0;
        } else if (currentX == maxX && currentY > maxY) {
            angle = 180;
        }
        // A level swipe counts as right (90) or left (270). If the end equals the start, no branch
        // matches and 0 is returned.
        return angle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.e("TAG", "onDraw()执行");
        // The trail is drawn only between a down event and the next reset. Both paints are rebuilt
        // on every frame with a roughly 44 dp round-capped stroke.
        if (isDrawing) {
            Paint paint1 = new Paint();
            paint1.setColor(Color.parseColor("#D8D8D8"));
            paint1.setAlpha(135);
            paint1.setStyle(Paint.Style.STROKE);
            paint1.setStrokeWidth(DensityUtils.dpToPx(getContext(), 44.35f));
            paint1.setStrokeCap(Paint.Cap.ROUND);
            Paint paint2 = new Paint();
            paint2.setColor(Color.parseColor("#FFFFFF"));
            paint2.setAlpha(170);
            paint2.setStyle(Paint.Style.STROKE);
            paint2.setStrokeWidth(DensityUtils.dpToPx(getContext(), 44.35f));
            paint2.setStrokeCap(Paint.Cap.ROUND);
            canvas.drawPath(trailPath, paint1);
            // A brighter dot marks the latest touch point on top of the grey trail.
            canvas.drawPoint(lastX, lastY, paint2);
        }
    }
    public void reset() {
        trailPath.reset();
        isDrawing = false;
        // postInvalidate can be called from a non-UI thread; the touch handler also calls
        // invalidate itself afterwards.
        postInvalidate();
    }


}
