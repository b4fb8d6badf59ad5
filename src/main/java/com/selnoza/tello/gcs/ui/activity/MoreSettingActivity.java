/*
 * Builds the settings screen in onCreate: it looks up the views, sets this activity as their click
 * listener, creates the fragments and opens the tab named by the intent extra. selectTab hides
 * every added tab fragment and shows the chosen one in one transaction, then updateTabState sets
 * the matching pressed icon and title. The guide fragment is added to and removed from
 * fr_container by the public methods showNewGuide and hideNewGuide. updateControlHints and
 * showEisTip make the two hint panels visible, and a tap on a panel, or on the close icon for the
 * control hints, hides it again. Every exit goes through the overridden finish, which sets a
 * custom exit animation.
 */
package com.selnoza.tello.gcs.ui.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnoza.tello.R;
import com.selnoza.tello.common.base.BaseActivity;
import com.selnoza.tello.common.utils.LogUtils;
import com.selnoza.tello.common.utils.SettingsPrefs;
import com.selnoza.tello.common.utils.ThrottleUtils;
import com.selnoza.tello.community.bean.EventCenter;
import com.selnoza.tello.community.fragment.About_Fragment;
import com.selnoza.tello.community.fragment.Aircraft_Setting_Fragment;
import com.selnoza.tello.community.fragment.New_Guide_Fragment;
import com.selnoza.tello.community.fragment.Other_Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings screen with tabs held in fragments: aircraft settings at index 0, other at index 1 and
 * about at index 2. The new-user guide is added separately, and two hint panels can be shown on
 * demand.
 */
public class MoreSettingActivity extends BaseActivity implements View.OnClickListener {
    private ImageView img_NewGuide;
    private ImageView img_AircrafControl;
    private ImageView img_About;
    private ImageView img_Other;
    private TextView tv_SettingTitle;
    private ImageView fly_left_state;
    private ImageView fly_right_state;
    private ImageView fly_left_state2;
    private ImageView fly_right_state2;
    /**
     * The control-hint panel: its labels and images are set by updateControlHints, and it is
     * hidden by a tap on itself or on img_close_controll_view.
     */
    private RelativeLayout rl_apptip_container;
    private TextView tv_left_tip;
    private TextView tv_right_tip;
    private TextView tv_left_tip2;
    private TextView tv_right_tip2;
    private ImageView img_close_controll_view;
    private List<Fragment> fragments;
    private FrameLayout fr_container;
    private ImageView img_back;
    /**
     * One instance is created in onCreate and reused by both showNewGuide and hideNewGuide.
     */
    private New_Guide_Fragment newUserGuideFragment;
    private Aircraft_Setting_Fragment aircraftSettingFragment;
    private About_Fragment aboutFragment;
    private Other_Fragment otherFragment;
    /**
     * Taken from the intent extra "moreSettingFragmentInitIndex". It must be 0 to 2, because
     * fragments holds three entries.
     */
    private int fragmentIndex = 0;

    /**
     * The second hint panel: made visible by showEisTip and hidden by a tap on itself.
     */
    private RelativeLayout rl_eistip_container;

    @Override
    protected boolean isEventBusEnabled() {
        return false;
    }

    @Override
    protected void handleEvent(EventCenter event) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.info("TAGE","MoreSettingActivity-onCreate()");
        setContentView(R.layout.activity_more_setting); //set the layout for this activity
        // Called once here so the bars are hidden from the start; onWindowFocusChanged reapplies
        // the flags later.
        hideSystemUi();

        img_back = (ImageView) findViewById(R.id.img_back);
        img_NewGuide = (ImageView) findViewById(R.id.img_new_guide);
        img_AircrafControl = (ImageView) findViewById(R.id.img_aircraft_controll);
        img_About = (ImageView) findViewById(R.id.img_about);
        img_Other = (ImageView) findViewById(R.id.img_other);
        tv_SettingTitle = (TextView) findViewById(R.id.tv_setting_title);
        img_close_controll_view = (ImageView) findViewById(R.id.img_close_controll_view);
        rl_apptip_container = (RelativeLayout) findViewById(R.id.rl_controll_container);
        rl_eistip_container = (RelativeLayout) findViewById(R.id.rl_eistip_container);
        tv_left_tip = (TextView) findViewById(R.id.tv_left_tip);
        tv_right_tip = (TextView) findViewById(R.id.tv_right_tip);
        tv_left_tip2 = (TextView) findViewById(R.id.tv_left_tip2);
        tv_right_tip2 = (TextView) findViewById(R.id.tv_right_tip2);
        fly_left_state = (ImageView) findViewById(R.id.img_fly_left_state);
        fly_right_state = (ImageView) findViewById(R.id.img_fly_right_state);
        fly_left_state2 = (ImageView) findViewById(R.id.img_fly_left_state2);
        fly_right_state2 = (ImageView) findViewById(R.id.img_fly_right_state2);
        fr_container = (FrameLayout) findViewById(R.id.fr_container);
        img_back.setOnClickListener(this);
        img_NewGuide.setOnClickListener(this);
        img_AircrafControl.setOnClickListener(this);
        img_Other.setOnClickListener(this);
        img_About.setOnClickListener(this);
        img_close_controll_view.setOnClickListener(this);
        // Listening on the whole panel lets a tap anywhere on it dismiss it, not only a tap on the
        // close icon.
        rl_apptip_container.setOnClickListener(this);
        rl_eistip_container.setOnClickListener(this);

        fragments = new ArrayList<Fragment>();
        newUserGuideFragment = new New_Guide_Fragment();
        aircraftSettingFragment = new Aircraft_Setting_Fragment();
        aboutFragment = new About_Fragment();
        otherFragment = new Other_Fragment();
        // This order sets the tab index: 0 is aircraft settings, 1 is other and 2 is about.
        // newUserGuideFragment is not in this list.
        fragments.add(aircraftSettingFragment);
        fragments.add(otherFragment);
        fragments.add(aboutFragment);
        // A missing extra gives 0, the aircraft tab. A value such as 3 makes fragments.get throw
        // IndexOutOfBoundsException inside selectTab.
        if (getIntent() != null)
            fragmentIndex = getIntent().getIntExtra("moreSettingFragmentInitIndex", 0);
        selectTab(fragmentIndex);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemUi();
        }
    }

    private void hideSystemUi() {
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
    }

    //切换Tab的方法
    private void selectTab(int index) {
        // Example: going from tab 0 to tab 2 hides the aircraft fragment, then adds the about
        // fragment to rl_fragment_container and shows it, all in one commit.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

        // 隐藏未选中的Fragment
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            // Only fragments that are already added can be hidden. A tab that has never been
            // chosen is not attached until its first selection, so each fragment is added once and
            // only hidden and shown after that.
            if (fragment.isAdded()) {
                fragmentTransaction.hide(fragment);
            }
        }

        Fragment fragment = fragments.get(index);
        if (!fragment.isAdded()) {
            fragmentTransaction
                    .add(R.id.rl_fragment_container, fragment)
                    .show(fragment);
        } else {
            fragmentTransaction.show(fragment);
        }

        // The commit is carried out later on the main thread. updateTabState runs right away, so
        // icons and title can change just before the fragment swap becomes visible.
        fragmentTransaction.commit();
        updateTabState(index);
    }

    /**
     * img_NewGuide and img_About always keep their unpressed images.
     */
    private void updateTabState(int tabIndex) {
        // An index outside 0 to 2 matches no case and leaves the icons and title as they were.
        switch (tabIndex) {
            case 0:
                img_NewGuide.setBackgroundResource(R.mipmap.new_guide);
                img_AircrafControl.setBackgroundResource(R.mipmap.aircraft_controll_press);
                img_About.setBackgroundResource(R.mipmap.about);
                img_Other.setBackgroundResource(R.mipmap.other);
                tv_SettingTitle.setText(getResources().getString(R.string.Setting_More_Aircraft));
                break;
            case 1:
                img_NewGuide.setBackgroundResource(R.mipmap.new_guide);
                img_AircrafControl.setBackgroundResource(R.mipmap.aircraft_controll);
                img_About.setBackgroundResource(R.mipmap.about);
                img_Other.setBackgroundResource(R.mipmap.other_press);
                tv_SettingTitle.setText(getResources().getString(R.string.other));
                break;
            case 2:
                img_AircrafControl.setBackgroundResource(R.mipmap.aircraft_controll);
                img_Other.setBackgroundResource(R.mipmap.other);
                tv_SettingTitle.setText(getResources().getString(R.string.about));
                break;
        }
    }

    public void showNewGuide() {
        // The guide is added only when ThrottleUtils.isRateLimited(1000L) returns false; when it
        // returns true the call does nothing.
        if(!ThrottleUtils.isRateLimited(1000L))
        getFragmentManager().beginTransaction().add(R.id.fr_container, newUserGuideFragment).show(newUserGuideFragment).commit();
    }

    public void hideNewGuide() {
        // After removal the same instance can be added again by showNewGuide.
        getFragmentManager().beginTransaction().remove(newUserGuideFragment).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_aircraft_controll:
                selectTab(0);
                break;
            case R.id.img_other:
                selectTab(1);
                break;
            case R.id.img_about:
                selectTab(2);
                break;
            case R.id.img_new_guide:
                showNewGuide();
                break;

            // Tapping the panel itself and tapping its close icon both just hide it.
            case R.id.rl_controll_container:
                rl_apptip_container.setVisibility(View.GONE);
                break;

            case R.id.img_close_controll_view:
                rl_apptip_container.setVisibility(View.GONE);
                break;
            case R.id.rl_eistip_container:
                rl_eistip_container.setVisibility(View.GONE);
                break;

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    public void updateControlHints() {

        // Rocker mode 1 puts up/down on the left label and forward/back on the right; any other
        // value swaps them. The turn and sideways labels in the second row are the same in both
        // modes. The panel is shown only after the texts and images are set.
        if (SettingsPrefs.getSpRockerMode() == 1) {

            tv_left_tip.setText(getResources().getString(R.string.up_down));
            tv_right_tip.setText(getResources().getString(R.string.forword_back));
            tv_left_tip2.setText(getResources().getString(R.string.turn_leftandright));
            tv_right_tip2.setText(getResources().getString(R.string.move_leftandright));

            fly_left_state.setBackgroundResource(R.mipmap.fly_up_down);
            fly_right_state.setBackgroundResource(R.mipmap.fly_forword_back);
            fly_left_state2.setBackgroundResource(R.mipmap.fly_turn_leftright);
            fly_right_state2.setBackgroundResource(R.mipmap.fly_move_leftright);
        } else {
            tv_left_tip.setText(getResources().getString(R.string.forword_back));
            tv_right_tip.setText(getResources().getString(R.string.up_down));
            tv_left_tip2.setText(getResources().getString(R.string.turn_leftandright));
            tv_right_tip2.setText(getResources().getString(R.string.move_leftandright));

            fly_left_state.setBackgroundResource(R.mipmap.fly_forword_back);
            fly_right_state.setBackgroundResource(R.mipmap.fly_up_down);
            fly_left_state2.setBackgroundResource(R.mipmap.fly_turn_leftright);
            fly_right_state2.setBackgroundResource(R.mipmap.fly_move_leftright);
        }
        rl_apptip_container.setVisibility(View.VISIBLE);

    }

    public void showEisTip() {
        rl_eistip_container.setVisibility(View.VISIBLE);
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish so that this exit animation is used. It applies to every
        // exit through finish(), including the img_back tap.
        overridePendingTransition(R.anim.none_anim, R.anim.out_anim);
    }
}
