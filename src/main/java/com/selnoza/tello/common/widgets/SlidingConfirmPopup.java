/*
 * Shows a fixed-size confirmation panel in the middle of the screen and reports whether the user
 * finished the slide. The constructor inflates the views once, so the chained setters can be
 * called right after construction and before show(). Tapping the cancel text only dismisses the
 * window. The slider's result goes straight to the ResultListener set with setCallback. That
 * listener must be set before the slider can finish, because it is called without a null check,
 * and nothing on that path dismisses the popup.
 */
package com.selnoza.tello.common.widgets;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnoza.tello.R;
import com.selnoza.tello.common.utils.DensityUtils;

public class SlidingConfirmPopup implements View.OnClickListener, SlidedingView.SlideListener {
    private PopupWindow popupWindow;
    TextView titleView;
    TextView cancelView;
    private SlidedingView slidingView;
    private ImageView iconView;
    private Context context;
    private View anchorView;

    public interface ResultListener {
        void onResult(boolean finished);
    }

    /**
     * Receives the slider's outcome; it stays null until setCallback is called.
     */
    private ResultListener callback;

    public SlidingConfirmPopup setCallback(ResultListener callback) {
        this.callback = callback;
        return this;
    }

    public SlidingConfirmPopup(Context context, View anchorView) {
        this.context = context;
        this.anchorView = anchorView;
        initView();
    }

    public SlidingConfirmPopup setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public SlidingConfirmPopup setIconResource(int resId) {
        iconView.setImageResource(resId);
        return this;
    }

    public SlidingConfirmPopup setSlideContent(String content) {
        slidingView.setContent(content);
        return this;
    }

    public SlidingConfirmPopup setCancelText(String cancelText) {
        cancelView.setText(cancelText);
        return this;
    }

    /**
     * Builds the views and the window. The constructor calls it, which is why the setters can
     * touch titleView, iconView and the rest without checks.
     */
    public void initView() {
        View contentView = View.inflate(context, R.layout.takeoff_layout, null);
        titleView = (TextView) contentView.findViewById(R.id.tv_title);
        cancelView = (TextView) contentView.findViewById(R.id.tv_cancel);
        iconView = (ImageView) contentView.findViewById(R.id.take_off_icon);
        slidingView = (SlidedingView) contentView.findViewById(R.id.take_off_sl);
        slidingView.setOnOpenedSuccessed(this);
        cancelView.setOnClickListener(this);
        // The size is converted from dp to pixels, so the panel is 276 by 182 dp whatever the
        // screen density.
        popupWindow = new PopupWindow(contentView, DensityUtils.dpToPx(context, 276.0F), DensityUtils.dpToPx(context, 182.0F));
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.PopupWindowStyle);
        popupWindow.setFocusable(true);
        //点击窗口外部区域窗口消失
        popupWindow.setOutsideTouchable(true);
    }


    public void show() {
        if (popupWindow != null)
            popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
    }

    public void dismiss() {
        if (popupWindow != null)
            popupWindow.dismiss();
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onSlideFinished(boolean opened) {
        // Forwards the slider's boolean unchanged; dismissing the window on success is left to the
        // listener.
        callback.onResult(opened);
    }
}
