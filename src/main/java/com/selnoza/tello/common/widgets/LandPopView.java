/*
 * Builds the popup once in the constructor from pop_land_layout, sized 276 by 182 dp, and reuses
 * it on every show. Each of the three buttons closes it first. Only the land and palm-land buttons
 * then post an EventCenter code on the default EventBus, so the chooser itself sends nothing to
 * the aircraft.
 */
package com.selnoza.tello.common.widgets;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.selnoza.tello.R;
import com.selnoza.tello.common.utils.DensityUtils;
import com.selnoza.tello.community.bean.EventCenter;

import org.greenrobot.eventbus.EventBus;

/**
 * Centered land chooser shown while the motors run. Land posts 273 and palm land posts 274, which
 * TakeOffController turns into commands; back only closes it.
 */
public class LandPopView implements View.OnClickListener {

    private PopupWindow popupWindow;

    public LandPopView(Context context) {
        View contentView = View.inflate(context, R.layout.pop_land_layout, null);
        contentView.findViewById(R.id.one_key_land).setOnClickListener(this);
        contentView.findViewById(R.id.hand_land).setOnClickListener(this);
        contentView.findViewById(R.id.tv_back).setOnClickListener(this);
        popupWindow = new PopupWindow(contentView, DensityUtils.dpToPx(context, 276), DensityUtils.dpToPx(context, 182));
        // PopupWindow on older Android versions only closes on an outside touch or the back key
        // when it has a background, so an empty drawable is set here.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
    }

    public void show(View anchorView) {
        popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Every button dismisses the popup, including back, which matches neither branch below and
        // so posts nothing.
        popupWindow.dismiss();
        if (v.getId() == R.id.one_key_land) {
            EventBus.getDefault().post(new EventCenter<>(273));
        } else if (v.getId() == R.id.hand_land) {
            EventBus.getDefault().post(new EventCenter<>(274));
        }
    }
}
