/*
 * Side panel where the user picks a takeoff mode and a landing mode. Each choice is stored in
 * SettingsPrefs as index 0 or 1 and announced on the EventBus. initView inflates the layout,
 * attaches onCheckedChanged to both radio groups and then checks the buttons that match the stored
 * modes. show() registers this object with the EventBus before showing the window at the right
 * edge. The dismiss listener unregisters it and then calls notifyCallback, so each show must be
 * followed by a dismissal before the next show.
 */
package com.selnoza.tello.common.widgets;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selnoza.tello.R;
import com.selnoza.tello.common.utils.SettingsPrefs;
import com.selnoza.tello.community.bean.EventCenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TakeOffModePopup extends PopupController implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private PopupWindow popupWindow;

    private View contentView;
    private Context context;
    private View anchorView;

    // 返回按钮
    private ImageView backView;
    // 起飞模式
    private RadioGroup takeOffModeGroup;
    // 降落模式
    private RadioGroup landModeGroup;

    private String tag = "TakeOffModeSettingPop";

    public TakeOffModePopup(Context context, View anchor) {
        this.context = context;
        this.anchorView = anchor;
        initView();
    }

    /**
     * Gives EventBus a subscriber method to find when show() registers this object; the body
     * ignores every event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventCenter event) {
    }

    /**
     * 初始化视图
     */
    private void initView() {
        contentView = View.inflate(context, R.layout.pop_kateoff_layout, null);
        backView = (ImageView) contentView.findViewById(R.id.img_back);
        backView.setOnClickListener(this);
        takeOffModeGroup = (RadioGroup) contentView.findViewById(R.id.rg_takeoff_mode);
        landModeGroup = (RadioGroup) contentView.findViewById(R.id.rg_land_mode);
        takeOffModeGroup.setOnCheckedChangeListener(this);
        landModeGroup.setOnCheckedChangeListener(this);

        // The panel width is the setting_pop_width dimension in pixels, and the height fills the
        // parent.
        int screenWidth = (int)context.getResources().getDimension(R.dimen.setting_pop_width);
        popupWindow = new PopupWindow(contentView, screenWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.AnimationFade);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Unregistering here pairs with the register call in show(). Dismissal by back key,
        // outside tap or the back icon all end the subscription the same way.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                EventBus.getDefault().unregister(TakeOffModePopup.this);
                notifyCallback();
            }
        });

        //初始化起飞模式
        int takeoffMode = SettingsPrefs.getTakeoffMode();
        // The stored mode is used as a child index, so mode 1 checks the second child and every
        // child must be a RadioButton. A stored value outside the child range leaves nothing
        // checked. The listeners are already attached, so checking a button here runs
        // onCheckedChanged. That stores the same mode again, posts its event and, for mode 0, sets
        // the throw-fly tip flag.
        for (int index = 0; index < takeOffModeGroup.getChildCount(); index++) {
            if (takeoffMode == index) {
                ((RadioButton) takeOffModeGroup.getChildAt(index)).setChecked(true);
                break;
            }
        }

        int landMode = SettingsPrefs.getLandMode();

        // The landing group follows the same index rule. Restoring mode 0 here also sets the
        // hand-land tip flag through onCheckedChanged.
        for (int index = 0; index < landModeGroup.getChildCount(); index++) {
            if (landMode == index) {
                ((RadioButton) landModeGroup.getChildAt(index)).setChecked(true);
                break;
            }
        }
    }

    /**
     * 显示起飞降落模式设置界面
     */
    public void show() {
        if (popupWindow != null) {
            // Registration comes before the window appears. Calling show() twice without a
            // dismissal in between would register twice, which EventBus rejects with an exception.
            EventBus.getDefault().register(TakeOffModePopup.this);
            popupWindow.showAtLocation(anchorView, Gravity.RIGHT, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
                break;
            default:
                break;

        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (group.getId()) {
            case R.id.rg_takeoff_mode:
                if (group.getCheckedRadioButtonId() == R.id.rbt_onekey_takeoff) {
                    //一键起飞模式记0，掷飞模式记1
                    SettingsPrefs.setTakeoffMode(0);
                    SettingsPrefs.setThrowflyTipShow(true);

                } else if (group.getCheckedRadioButtonId() == R.id.rbt_throw_fly) {
                    SettingsPrefs.setTakeoffMode(1);

                }
                EventBus.getDefault().post(new EventCenter<>(508));
                break;

            case R.id.rg_land_mode:
                if (group.getCheckedRadioButtonId() == R.id.rbt_onekey_land) {
                    //一键降落模式记0，手动降落模式记1
                    SettingsPrefs.setLandMode(0);
                    SettingsPrefs.setHandlandTipShow(true);

                } else if (group.getCheckedRadioButtonId() == R.id.rbt_hand_land) {
                    SettingsPrefs.setLandMode(1);

                }
                EventBus.getDefault().post(new EventCenter<>(509));

                break;
        }
    }
}
