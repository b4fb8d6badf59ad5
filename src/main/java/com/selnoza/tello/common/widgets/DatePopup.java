/*
 * Shows a centred popup with a title and a cancel button, or a connection message instead, over
 * the anchor view. Views are inflated in the constructor, so the chained setters work before or
 * after show(). The cancel button dismisses the popup unless its listener is replaced.
 */
package com.selnoza.tello.common.widgets;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnoza.tello.R;
import com.selnoza.tello.common.utils.DensityUtils;

public class DatePopup implements View.OnClickListener {

    private Context context;
    private PopupWindow popupWindow;
    TextView titleView;
    TextView cancelView;
    TextView connectView;
    private View anchorView;
    private RelativeLayout titleLayout;

    public DatePopup(Context context, View anchorView) {
        this.context = context;
        this.anchorView = anchorView;
        initView();
    }


    public DatePopup setTitle(String title){
        titleView.setText(title);
        return this;
    }

    public DatePopup setTitleSize(float size){
        titleView.setTextSize(size);
        return this;
    }

    public DatePopup setCancelText(String cancelText){
        cancelView.setText(cancelText);
        return this;
    }

    /**
     * Switches the popup into message mode: the title and its container are hidden and the connect
     * text is shown. Nothing switches back, so an instance stays in this mode once this is called.
     */
    public DatePopup showConnectMessage(String connectMessage){
        titleView.setVisibility(View.GONE);
        titleLayout.setVisibility(View.GONE);
        connectView.setVisibility(View.VISIBLE);
        connectView.setText(connectMessage);
        return this;
    }


    /**
     * Replaces the default dismiss handler set in initView, so the given listener must call
     * dismiss() itself if the popup should close.
     */
    public DatePopup setCancelListener(View.OnClickListener listener){
        cancelView.setOnClickListener(listener);
        return this;
    }



    public void initView() {
        View contentView = View.inflate(context, R.layout.activity_date_layout, null);
        titleView = (TextView) contentView.findViewById(R.id.tv_title);
        connectView = (TextView) contentView.findViewById(R.id.tv_connect);
        cancelView = (TextView) contentView.findViewById(R.id.tv_cancel);
        titleLayout = (RelativeLayout) contentView.findViewById(R.id.rl_title);
        // Lets a title longer than its view scroll instead of being cut off.
        titleView.setMovementMethod(ScrollingMovementMethod.getInstance());
        cancelView.setOnClickListener(this);

        // The size is fixed at 276 by 182 and converted with DensityUtils.dpToPx. The empty
        // BitmapDrawable background supports closing the popup by touching outside it.
        popupWindow = new PopupWindow(contentView, DensityUtils.dpToPx(context, 276), DensityUtils.dpToPx(context, 182));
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

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
