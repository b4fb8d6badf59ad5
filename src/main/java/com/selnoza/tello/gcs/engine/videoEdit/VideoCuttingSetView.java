/*
 * Draws a thumbnail strip with left and right drag handles for picking the start and end of a cut,
 * converting each handle position into whole seconds for a DragCallback. A touch moves the handle
 * so its centre follows the finger and clamps it inside the strip and about a second from the
 * other handle. It also resizes the mask on that side. The pixel-to-second conversion uses the
 * strip width and the clip length set by setCurrentCutPos, so that must be set before dragging has
 * any effect.
 */
package com.selnoza.tello.gcs.engine.videoEdit;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selnoza.tello.R;
import com.selnoza.tello.common.utils.LogUtils;
import com.selnoza.tello.common.utils.ScreenUtils;

public class VideoCuttingSetView extends RelativeLayout {

    private Context context;

    private RecyclerView imageList;

    private ImageView cuttingProgress;

    private ImageView leftDrag;

    private ImageView rightDrag;

    private View leftMask;

    private View rightMask;

    private ImageAdapter adapter;

    private static String logTag = VideoCuttingSetView.class.getSimpleName();
    public boolean debugLog = true;   // 调试Log的标志

    private int videoPos;

    private long cutDurationMs;     //当前剪辑视频的长度，单位毫秒

    public int getVideoPos() {
        return videoPos;
    }

    public ImageAdapter getmAdapter() {
        return adapter;
    }


    /**
     * The value is stored as the clip length in milliseconds; adjustDrag does nothing while it is
     * 1000 or less.
     */
    public void setCurrentCutPos(long videoPos) {
        this.cutDurationMs = videoPos;
    }

    public VideoCuttingSetView(Context context) {
        this(context, null);
    }

    public VideoCuttingSetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.view_cutting_setview, this, true);

        initViews();
    }

    private DragCallback callback;
    private int totalPixels;        //滑动条的长度，单位为px
    private boolean dragging = false;   // 标记是否正在拖拽

    /**
     * The callback must be set before any handle is touched, as the touch listeners call it
     * without a null check.
     */
    public void setRecycleViewOnloadMore(DragCallback callback) {
        this.callback = callback;
    }

    private void initViews() {
        imageList = (RecyclerView) findViewById(R.id.rv_image_recycle);

        imageList.setHasFixedSize(true);
        // The strip spans the screen between the two mask margins.
        totalPixels = ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPxTyped(context, maskMargin) * 2;

        cuttingProgress = (ImageView) findViewById(R.id.iv_cutting_progress);

        leftDrag = (ImageView) findViewById(R.id.iv_left_drag);

        rightDrag = (ImageView) findViewById(R.id.iv_right_drag);

        leftDrag.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                adjustDrag(motionEvent, leftDrag, leftMask, true);
                // Only the left handle reports drag end on release.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    callback.onDragEnd();
                }
                return true;
            }
        });

        rightDrag.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                adjustDrag(motionEvent, rightDrag, rightMask, false);
                return true;
            }
        });

        leftMask = findViewById(R.id.left_mask_view);
        rightMask = findViewById(R.id.right_mask_view);
    }

    private final int maskMargin = 40;          //蒙板的大小，单位dp

    // 设置游标的位置
    private void adjustDrag(MotionEvent motionEvent, ImageView drag, View mask, boolean isLeft) {
        dragging = true;
        if (debugLog) {
            LogUtils.log(logTag, "ivRightDrag.getLeft() =  " + rightDrag.getLeft());
            LogUtils.log(logTag, "ivLeftDrag.getRight() =  " + leftDrag.getRight());
        }
        if (cutDurationMs > 1000) {
            // For example, an 840 px strip and a 20000 ms clip give 42 px per second; the ceiling
            // of this is used to keep the handles a whole second apart.
            float pixels_per_second = totalPixels / (cutDurationMs / 1000.0F);        //每1秒有多少像素
            float pixels_1dp = (float) Math.ceil(pixels_per_second * 1.0);   //每秒像素数向上取整
            float dragPos;
            LayoutParams layoutParams = (LayoutParams) mask.getLayoutParams();
            if (isLeft) {
                // Subtracting half the handle width centres it under the finger's screen x.
                dragPos = (int) motionEvent.getRawX() - leftDrag.getWidth() / 2;
            } else {
                dragPos = (int) motionEvent.getRawX() - rightDrag.getWidth() / 2;
            }

            // Touches well outside the strip are ignored without moving anything.
            if (dragPos + 2 < (ScreenUtils.dpToPxTyped(context, maskMargin) - leftDrag.getWidth()) || (dragPos > totalPixels + ScreenUtils.dpToPxTyped(context, maskMargin))) {
                return;
            }
            if (isLeft) {
                //左游标
                float dragPos1 = rightDrag.getX() - pixels_1dp - leftDrag.getWidth() + pixels_per_second/2.0f;
                // Capping at dragPos1 keeps the left handle at least a second before the right
                // one; within half a second of the strip start it snaps to the start.
                dragPos = (dragPos >= dragPos1) ? dragPos1 : dragPos;
                dragPos = dragPos <= (ScreenUtils.dpToPxTyped(context, maskMargin) - leftDrag.getWidth() + pixels_per_second/2.0f) ?
                        ScreenUtils.dpToPxTyped(context, maskMargin) - leftDrag.getWidth() : dragPos;
                layoutParams.width = (int) dragPos;
                // Seconds from the strip start, truncated: with a start at 80 px and 42 px per
                // second, dragPos 227 gives (227 - 80 - 21) / 42 = 3.
                int time_left = (int) (((dragPos - (ScreenUtils.dpToPxTyped(context, maskMargin) - leftDrag.getWidth()) - pixels_per_second/2.0f) / pixels_per_second) / 1.0);
                // The tag keeps the latest left time on the handle view itself.
                leftDrag.setTag(time_left);
                if (debugLog) {
                    LogUtils.log(logTag, "left " + dragPos1);
                    LogUtils.log(logTag, ("1秒中多少像素 ") + pixels_per_second);
                    LogUtils.log(logTag, "左边偏移的距离 " + dragPos);
                    LogUtils.log(logTag, "左边偏移的秒数 " + time_left);
                }
                callback.onLeftDrag(time_left);
            } else {
                //右游标
                int dragPos1 = (int) (pixels_1dp + leftDrag.getX() + rightDrag.getWidth() - pixels_per_second/2.0f);
                // The right handle is kept about a second after the left one and is capped near
                // the strip end.
                if (dragPos <= dragPos1) dragPos = dragPos1;
                dragPos = (dragPos > totalPixels + ScreenUtils.dpToPxTyped(context, 25) - pixels_per_second/2.0f + ScreenUtils.dpToPxTyped(context, 40) - leftDrag.getWidth()) ?
                        totalPixels + ScreenUtils.dpToPxTyped(context, 25) + ScreenUtils.dpToPxTyped(context, 40) - leftDrag.getWidth() :
                        dragPos;

                // The right mask fills from the handle's right edge to the screen edge.
                layoutParams.width = (int) (ScreenUtils.getScreenWidth(context) - dragPos - rightDrag.getWidth());
                // Unlike the left time, this one is measured from the mask margin with no
                // half-second offset.
                int time_right = (int) (((dragPos - ScreenUtils.dpToPxTyped(context, maskMargin)) / pixels_per_second) / 1.0);
                if (debugLog) {
                    LogUtils.log(logTag, "totalPos " + totalPixels);
                    LogUtils.log(logTag, "右边偏移的距离 " + dragPos);
                }
                callback.onRightDrag(time_right);
            }
            drag.setX((int) dragPos);
            mask.setLayoutParams(layoutParams);
        }
    }

    //设置左右游标的监听
    public interface DragCallback {
        void onLeftDrag(int time);

        void onRightDrag(int time);

        void onDragEnd();
    }
}
