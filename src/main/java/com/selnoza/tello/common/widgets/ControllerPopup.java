/*
 * Shows an image in a fixed-size centred popup with a close button, over the anchor view. The view
 * is inflated in the constructor, so setImageBackground and setCloseListener can be chained before
 * show().
 */
package com.selnoza.tello.common.widgets;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.selnoza.tello.R;
import com.selnoza.tello.common.utils.DensityUtils;

public class ControllerPopup implements View.OnClickListener {

    private Context context;
    private PopupWindow popupWindow;
    private ImageView imageView;
    private View anchorView;
    private ImageView closeButton;


    /**
     *  构造方法
     */
    public ControllerPopup(Context context, View anchorView) {
        this.context = context;
        this.anchorView = anchorView;
        initView();
    }


    /**
     *  设置图片
     */
    public ControllerPopup setImageBackground(int drawableID){
        // Sets the drawable as the view's background rather than its image source, so it is
        // stretched to the view's bounds.
        imageView.setBackgroundResource(drawableID);
        return this;
    }


    /**
     *  设置监听事件
     */
    public ControllerPopup setCloseListener(View.OnClickListener listener)
    {
        closeButton.setOnClickListener(listener);
        return this;
    }


    /**
     *  初始化
     */
    public void initView() {
        View contentView = View.inflate(context, R.layout.bluetooth_controller_layout, null);
        imageView = (ImageView)contentView.findViewById(R.id.iv_bluetooth);
        closeButton = (ImageView)contentView.findViewById(R.id.img_close);
        // By default the close button dismisses the popup through onClick. setCloseListener
        // replaces this listener, so a custom one has to call dismiss() itself.
        closeButton.setOnClickListener(this);
        // The size is fixed at 450 by 250 and converted with DensityUtils.dpToPx. The background,
        // focus and outside-touch settings below let a tap outside close the popup as well as the
        // close button.
        popupWindow = new PopupWindow(contentView, DensityUtils.dpToPx(context, 450), DensityUtils.dpToPx(context, 250));
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.PopupWindowStyle);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

    }


    /**
     * 显示PopupWindow
     */
    public void show() {
        if (popupWindow != null) {
            popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        }
    }


    /**
     *  隐藏PopupWindow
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
