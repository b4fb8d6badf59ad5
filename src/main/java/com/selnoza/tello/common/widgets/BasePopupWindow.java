/*
 * Provides a PopupWindow base that takes a content view and a data list, then runs a fixed setup
 * sequence from its constructor. The sequence is an optional bindArgs call, the background and
 * touch settings, and then initViews, initListeners and loadData in that order. Because these
 * hooks run inside the super constructor, subclass fields with initializers are not yet assigned
 * when they execute. Only context, anchorView and items, set here, are ready for them.
 */
package com.selnoza.tello.common.widgets;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import java.util.List;

public abstract class BasePopupWindow<T> extends PopupWindow {

//---------------------------------声明属性------------------------------------

    /**
     * 上下文信息
     */
    protected Context context;
    /**
     * 内容视图
     */
    protected View anchorView;


    /**
     * 数据源
     */
    protected List<T> items;


//--------------------------抽象方法------------------------------------

    /**
     * 加载数据
     */
    public abstract void loadData();

    /**
     * 初始化视图
     */
    public abstract void initViews();

    /**
     * 初始化事件
     */
    public abstract void initListeners();

    /**
     * 绑定参数信息
     */
    protected abstract void bindArgs(Object... args);


    //-------------------------------构造器-----------------------------

    public BasePopupWindow(View anchor, int width, int height,
                           boolean focusable, List<T> items) {
        this(anchor, width, height, focusable, items, new Object[0]);
    }

    public BasePopupWindow(View anchor, int width, int height,
                           boolean focusable, List<T> items, Object... args) {
        // The anchor goes into PopupWindow's content-view parameter, so it becomes the popup's
        // content, and findViewById below searches inside it.
        super(anchor, width, height, focusable);
        this.anchorView = anchor;
        this.context = anchorView.getContext();
        if (items != null) {
            this.items = items;
        }
        // The five-argument constructor is reached with an empty array from the other constructor,
        // so bindArgs runs only when a caller passes extra arguments.
        if (args != null && args.length > 0) {
            bindArgs(args);
        }
        //设置背景图片
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        this.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches outside the window close it and are consumed; every other touch is left
                // to normal handling.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        initViews();
        initListeners();
        loadData();
    }

    /**
     * 根据id找一个view
     */
    public View findViewById(int id) {
        return this.anchorView.findViewById(id);
    }

}
