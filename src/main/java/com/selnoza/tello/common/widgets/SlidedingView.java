/*
 * A fixed-size slide-to-confirm control: a rounded grey track with a white round knob and centred
 * white text, always measured at 200 by 35 dp. A press that starts on the knob at its resting left
 * position lets the knob follow the finger horizontally. On release the knob animates to the far
 * end or back to the start, depending on which half it is in. Each animation reports its outcome
 * through SlideListener when it finishes. onDraw clamps the knob position every frame, so the
 * touch handler can store out-of-range x values.
 */
package com.selnoza.tello.common.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.selnoza.tello.common.utils.DensityUtils;

public class SlidedingView extends View {
    private final String TAG = "SlidedingView";
    private Path path;
    private Paint bgPaint;
    private int centerY; //Slider center point Y
    private float positionX; // Sliding Block X
    private int radius; // Sliding block radius
    private boolean pressed; // Whether the slider was pressed
    private int viewWidth;
    private int viewHeight;
    private Rect touchRect; //Touch area of the slider
    private SlideListener listener;
    private Paint textPaint;
    private String text; // Text content
    private int textWidth; //Text width
    private int textHeight; //Text height
    public SlidedingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Default label; setContent replaces it and remeasures its width for centring.
        text = "向右滑动起飞"; //Set default values
        init();
    }

    public void setOnOpenedSuccessed(SlideListener listener) {
        this.listener = listener;
    }


    public SlidedingView(Context context) {
        this(context, null);
    }

    public SlidedingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    private void init() {
        path = new Path();
        // Size is fixed here and onMeasure reports it unchanged, so layout width and height have
        // no effect.
        viewWidth = DensityUtils.dpToPx(getContext(),200); //View Width
        viewHeight = DensityUtils.dpToPx(getContext(),35); //View height
        // The knob's diameter equals the view height. For example, a 70 px tall view gives a
        // radius of 35.
        radius = viewHeight / 2; //Slider block radius
        centerY = viewHeight / 2; // Slider block Y also the distance from the top of the view
        positionX = radius;         // Slider block X
        // The knob's square at rest, 0 to 2r on each side. It never moves with the knob, so a
        // press counts only at the resting spot.
        touchRect = new Rect(0, 0, 2 * radius, 2 * radius);
        bgPaint = new Paint();
        bgPaint.setColor(Color.parseColor("#FFAAAAAA")); //Background color
        bgPaint.setAntiAlias(true); //antialias
        bgPaint.setStyle(Paint.Style.FILL); //Filling
        textPaint = new Paint();
        textPaint.setColor(Color.parseColor("#ffffff")); //Text content Word color
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        // The local dpToPx scales by scaledDensity, so the label size follows the system
        // font-scale setting.
        textPaint.setTextSize(dpToPx(14)); //Text content text size
        textWidth = (int) (textPaint.measureText(text));
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Full ascent-to-descent height; onDraw adds a quarter of it to the vertical centre to
        // place the baseline.
        textHeight = (int) (fontMetrics.descent - fontMetrics.ascent);
        Log.e(TAG, "mtextHeight:" + textHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF rectF = new RectF(0, 0, viewWidth, viewHeight);
        canvas.drawRoundRect(rectF, 100, 100, bgPaint); //Draw the rounded background
        // Clamps the centre to the range radius to viewWidth - radius. With radius 35 on a 400 px
        // view, the knob centre stays within 35 to 365.
        if (positionX < radius) {
            positionX = radius;
        }
        if (positionX > viewWidth - radius) {
            positionX = viewWidth - radius;
        }
        canvas.drawCircle(positionX, centerY, radius, textPaint); //Draw the white slider circle
        // Integer division centres the text horizontally: a 120 px label on a 400 px view starts
        // at x 140. The baseline sits a quarter text height below mid-height so the glyphs appear
        // vertically centred.
        canvas.drawText(text, viewWidth / 2 - textWidth / 2, viewHeight / 2 + textHeight / 4, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int x = (int) event.getX();
                int y = (int) event.getY();
                // positionX <= radius means the knob is at rest. A press while it is away from the
                // start, including after a completed slide, is ignored.
                if (isInRect(touchRect, x, y) && positionX <= radius) {
                    pressed = true;
                } else {
                    pressed = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressed) {
                    x = (int) event.getX();
                    // Stores the raw finger x, which can be negative or past the track. onDraw
                    // clamps it on the redraw that follows.
                    positionX = x;
                }
                Log.e(TAG, "mStartX: " + positionX);
                break;
            case MotionEvent.ACTION_UP:
                // Runs only when the press began on the resting knob, so a plain tap there animates
                // back to the start and reports false. With a 400 px track, a release at x 210
                // completes; at 200 the knob returns.
                if (!pressed) {
                    break;
                }
                pressed = false;
                if (positionX > viewWidth / 2) {
                    animateToEnd();
                } else {
                    animateToStart();
                }
                break;
        }
        // Every event redraws, and returning true keeps the rest of the gesture coming to this
        // view.
        invalidate();
        return true;
    }
    public void setContent(String content) {
        text = content;
        // Re-measuring keeps the new text centred. No invalidate is issued here, so the text
        // changes at the next redraw.
        textWidth = (int) textPaint.measureText(content);
    }

    private boolean isInRect(Rect rect, int x, int y) {
        int left = rect.left;
        int right = rect.right;
        int top = rect.top;
        int bottom = rect.bottom;
        // Edges are inclusive, so a touch exactly on the rectangle's border counts as inside.
        return y >= top && y <= bottom && x >= left && x <= right;
    }


    private void animateToStart() {
        // Runs over 300 ms from the current position back to rest, and the listener gets false
        // only after the knob has fully returned.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(positionX, radius);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                positionX = value;
                invalidate();
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (listener != null) {
                    listener.onSlideFinished(false);
                }
            }
        });
        valueAnimator.setDuration(300);
        valueAnimator.start();
    }
    private void animateToEnd() {
        // Ends with positionX at viewWidth - radius. A new press then fails the at-rest check in
        // ACTION_DOWN until the knob is back at the start.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(positionX, viewWidth - radius);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                positionX = value;
                invalidate();
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (listener != null) {
                    listener.onSlideFinished(true);
                }
            }
        });
        valueAnimator.setDuration(300);
        valueAnimator.start();
    }
    private int dpToPx(float dp) {
        float density = getContext().getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 rounds to the nearest pixel: 14 dp at scaledDensity 3 gives 42.5, truncated
        // to 42.
        return (int) (dp * density + 0.5f);
    }
    public interface SlideListener {
        void onSlideFinished(boolean isEndSlide);
    }

}
