/*
 * A left-anchored popup panel, 275 dp wide and full height, with a close button and a go button.
 * The constructor builds the window once, and show() displays it within the window of the view
 * passed in. Each button dismisses the popup after its action. Close opens the flight mode screen,
 * and go calls requestSettingsB2 on the command manager.
 */
package com.selnoza.tello.common.widgets;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.selnoza.tello.R;
import com.selnoza.tello.common.base.MyApplication;
import com.selnoza.tello.common.utils.ScreenUtils;
import com.selnoza.tello.gcs.ui.activity.FlightModeActivity;

public class ThrowGoPopView implements View.OnClickListener{
    private PopupWindow popupWindow;
    private Context context;
    private ImageView closeButton;
    private ImageView goButton;

    public ThrowGoPopView(Context context){
        this.context = context;
        initView();
    }

    private void initView(){
        View popupView = View.inflate(context, R.layout.throw_go_layout, null);
        closeButton = (ImageView) popupView.findViewById(R.id.throw_close);
        goButton = (ImageView) popupView.findViewById(R.id.throw_go);
        closeButton.setOnClickListener(this);
        goButton.setOnClickListener(this);
        popupWindow = new PopupWindow(popupView, ScreenUtils.dpToPxTyped(context, 275),
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.LeftFade);
        // Focusable so the popup takes key input, such as the back key, while it is shown.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
    }

    public void show(View view){
        if (null != popupWindow){
            // Gravity.LEFT with zero offsets pins the panel to the left edge. The passed view only
            // identifies which window to attach to.
            popupWindow.showAtLocation(view, Gravity.LEFT, 0, 0);
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.throw_close:
                // Starts the activity directly from the stored context with no extra intent flags,
                // so that context must be able to launch activities.
                Intent modeIntent = new Intent(context, FlightModeActivity.class);
                context.startActivity(modeIntent);
                popupWindow.dismiss();
                break;
            case R.id.throw_go:
                MyApplication.getInstance().cmdSendManager.requestSettingsB2();
                popupWindow.dismiss();
                break;
            default:
                break;
        }
    }
}
