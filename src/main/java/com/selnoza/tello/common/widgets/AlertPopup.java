/*
 * Builds a centred confirm dialog from a fixed layout and shows it in a PopupWindow over the
 * anchor view. The constructor inflates the views at once, so the chained setters can be called in
 * any order before show(), and each returns the same instance. No click listeners are attached by
 * default, so the OK and cancel buttons do nothing until setOkListener or setCancelListener
 * supplies a handler. Those handlers do not close the dialog either unless they call dismiss().
 */
package com.selnoza.tello.common.widgets;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnoza.tello.R;
import com.selnoza.tello.common.utils.DensityUtils;

public class AlertPopup {

    private Context context;
    private PopupWindow popupWindow;

    TextView titleView;
    TextView contentView;
    TextView cancelView;
    TextView okView;
    View sliderView;

    private View anchorView;

    public AlertPopup(Context context, View anchorView) {
        this.context = context;
        this.anchorView = anchorView;
        initView();
    }


    public AlertPopup setTitle(String title){
        titleView.setText(title);
        return this;
    }



    public AlertPopup setContent(String content){
        contentView.setText(content);
        return this;
    }


    public AlertPopup setOkText(String okText){
        okView.setText(okText);
        return this;
    }



    public AlertPopup setCancelText(String cancelText){
        cancelView.setText(cancelText);
        return this;
    }

    /**
     * Hides the slider view together with the cancel button, so only the OK button remains
     * visible.
     */
    public AlertPopup hideCancelAndSlider(){
        cancelView.setVisibility(View.GONE);
        sliderView.setVisibility(View.GONE);
        return this;
    }

    public AlertPopup setCancelListener(View.OnClickListener listener){
        cancelView.setOnClickListener(listener);
        return this;
    }



    public AlertPopup setOkListener(View.OnClickListener listener){
        okView.setOnClickListener(listener);
        return this;
    }

    public AlertPopup hideTitle(){
        titleView.setVisibility(View.GONE);
        return this;
    }

    /**
     * Passing false turns off both outside touches and focus, so a tap outside no longer closes
     * the window and the window does not take key focus. The window always exists here because the
     * constructor creates it.
     */
    public AlertPopup setCancelable(boolean cancelable)
    {
        if (popupWindow != null) {
            popupWindow.setOutsideTouchable(cancelable);
            popupWindow.setFocusable(cancelable);
        }


        return this;
    }

    public void initView() {
        View contentView = View.inflate(context, R.layout.alertdialg_layout, null);
        titleView = (TextView) contentView.findViewById(R.id.tv_title);
        this.contentView = (TextView)contentView.findViewById(R.id.tv_content);
        cancelView = (TextView) contentView.findViewById(R.id.tv_cancel);
        sliderView = contentView.findViewById(R.id.view_slid);
        okView = (TextView) contentView.findViewById(R.id.tv_ok);

        // The size is fixed at 318 by 177 and converted with DensityUtils.dpToPx. The window keeps
        // this size whatever its text.
        popupWindow = new PopupWindow(contentView,DensityUtils.dpToPx(context, 318), DensityUtils.dpToPx(context, 177));
        // An empty BitmapDrawable draws nothing but gives the window a background, which
        // PopupWindow relies on for outside-touch dismissal on older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.PopupWindowStyle);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);


    }


    /**
     * 显示
     */
    public void show() {
        if (popupWindow != null) {
            popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        }
    }


    /**
     * 隐藏
     */
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

   }
