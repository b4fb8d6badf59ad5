/*
 * Routes taps on five bound views to a FlyModeListener. The two one-key buttons report
 * onOneKeyAction, the throw and hand buttons report onHandAction, and the back view only closes.
 * View fields are filled by the generated binder and cleared when dismiss unbinds.
 */
package com.selnoza.tello.gcs.engine.flight;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selnoza.tello.R;

public class FlyModeSelectedPop {

    @Bind(R.id.tv_back)
    TextView tvBack;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.one_key_fly)
    FrameLayout oneKeyFly;
    @Bind(R.id.throw_fly)
    FrameLayout throwFly;
    @Bind(R.id.ll_fly_view)
    LinearLayout llFlyView;
    @Bind(R.id.one_key_land)
    FrameLayout oneKeyLand;
    @Bind(R.id.hand_land)
    FrameLayout handLand;
    @Bind(R.id.ll_land_view)
    LinearLayout llLandView;
    private PopupWindow popup ;
    private FlyModeListener listener;

    /**
     * Acts only while popup is set; it unbinds the view fields and nulls popup, so a second call
     * does nothing.
     */
    public void dismiss() {
        if (popup != null) {
            popup.dismiss();
            ButterKnife.unbind(this);
            popup = null;
        }
    }

    public void setFlyModeListener(FlyModeListener listener) {
        this.listener = listener;
    }

    public interface FlyModeListener {
        void onOneKeyAction();

        void onHandAction();
    }


    /**
     * The listener gets no hint of which button of a pair was tapped, so one_key_fly and
     * one_key_land look the same to it, as do throw_fly and hand_land.
     */
    @OnClick({R.id.tv_back, R.id.one_key_fly, R.id.throw_fly,R.id.one_key_land, R.id.hand_land})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back :
                dismiss();
                break;
            case R.id.one_key_fly :
                // With no listener set, the tap is ignored and the popup stays open.
                if (listener != null) {
                    listener.onOneKeyAction();
                    dismiss();
                }
                break;
            case R.id.throw_fly :
                if (listener != null) {
                    listener.onHandAction();
                    dismiss();
                }
                break;
            case R.id.one_key_land :
                if (listener != null) {
                    listener.onOneKeyAction();
                    dismiss();
                }
                break;
            case R.id.hand_land :
                if (listener != null) {
                    listener.onHandAction();
                    dismiss();
                }
                break;
        }
    }
}
