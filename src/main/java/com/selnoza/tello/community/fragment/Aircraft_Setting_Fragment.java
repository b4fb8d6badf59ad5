/*
 * Shows and edits the aircraft settings screen: units, stick mode, bitrate mode, stabilization,
 * photo quality, fly height limit, low-battery threshold, attitude angle range, video bitrate and
 * exposure value. onCreateView makes this fragment the listener of every control, and then
 * loadSettings fills the controls from SettingsPrefs and AppState. User changes flow through
 * onCheckedChanged, onStopTrackingTouch and FlyHeightWatcher, which persist each value and send it
 * through myApp.cmdSendManager, while onProgressChanged keeps the seekbar labels current. A fly
 * height is sent first and saved or rolled back only when EventBus event 240 arrives.
 */
package com.selnoza.tello.community.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.selnoza.tello.R;
import com.selnoza.tello.common.aircraft.AppState;
import com.selnoza.tello.common.base.MyApplication;
import com.selnoza.tello.common.utils.AppUtils;
import com.selnoza.tello.common.utils.LogUtils;
import com.selnoza.tello.common.utils.SettingsPrefs;
import com.selnoza.tello.common.utils.StringUtils;
import com.selnoza.tello.common.utils.UiUtils;
import com.selnoza.tello.community.bean.EventCenter;
import com.selnoza.tello.gcs.ui.activity.MoreSettingActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Aircraft_Setting_Fragment extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    private RadioGroup unitGroup, handleModeGroup, adjustRateGroup, eisGroup, photoQualityGroup;
    private TextView lowBatteryText, bitRateText, attitudeAngleText;
    private SeekBar lowBatterySeekBar, attitudeAngleSeekBar, bitRateSeekBar;
    private EditText flyHeightEdit;
    private ImageView rockerTipImage, eisTipImage;
    private TextView lowFlyHeightText;
    private int unitSystem;
    private int adjustRate;
    private int rockerMode;
    private float attitudeAngleRange;
    /**
     * Last confirmed flight height, always held in meters; it is converted to feet only for
     * display.
     */
    private int flyAltitude;
    /**
     * Height the user last submitted, in the unit shown at that time; it becomes flyAltitude only
     * after event 240 reports success.
     */
    private int editedFlyAltitude;
    private int lowBatteryThreshold;
    /**
     * Video bitrate step from 0 to 5, equal to the bit rate seekbar progress and to
     * AppState.bitRate; step 0 is shown with the auto label.
     */
    private int bitRateIndex;
    private MyApplication myApp;
    private FlyHeightWatcher flyHeightWatcher;
    private final String logTag = "Aircraft_Setting ";
    /**
     * 0 when stabilization is off and 1 when it is on; the same value is persisted and sent.
     */
    private int eisState = 0;
    @Bind(R.id.rbt_eison)
    RadioButton rbtEison;
    @Bind(R.id.rbt_eisoff)
    RadioButton rbtEisoff;
    @Bind(R.id.rbt_normal)
    RadioButton rbtNormal;
    @Bind(R.id.rbt_high)
    RadioButton rbtHigh;
    @Bind(R.id.seekbar_evvalue)
    SeekBar seekbarEVvalue;
    @Bind(R.id.tv_ev_value)
    TextView tvEVvalue;
    @Bind(R.id.rl__new_userguide)
    RelativeLayout rlNewUserGuide;
    @Bind(R.id.rl_attitude_angle_range)
    RelativeLayout rlAttitudeAngleRange;
    @Bind(R.id.sll_root)
    ScrollView sll_root;
    /**
     * Parallel to evValues: index i pairs the shown label with the value that is sent, e.g. index
     * 11 gives "0.7" and 2. The EV seekbar progress is used directly as the index, so its maximum
     * must not exceed 18.
     */
    private String[] evLabels = {"-3.0", "-2.7", "-2.3", "-2.0", "-1.7", "-1.3", "-1", "-0.7", "-0.3", "0", "0.3", "0.7", "1.0", "1.3", "1.7", "2.0", "2.3", "2.7", "3.0"};
    private int[] evValues = {-9, -8, -7, -6, -5, -4, -3, -2, -1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9};

    public Aircraft_Setting_Fragment() {
    }

    /**
     * Runs on the main thread because it touches views. Codes 240, 241 and 270 carry an Integer
     * error code as their data, with 0 meaning success; data of any other type would fail the
     * cast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventCenter eventCenter) {
        if (null == eventCenter) {
            return;
        }

        switch (eventCenter.getEventCode()) {
            //飞行高度响应
            case 240:
                int errorCode = (int) eventCenter.getData();
                // On success the submitted value is stored together with its unit, e.g. 50 in
                // metric saves "50" and "0" and sets flyAltitude to 50; a value entered in feet is
                // converted to meters first. On failure the field is reset to the last confirmed
                // height in the current unit.
                if (errorCode == 0) {
                    SettingsPrefs.setFlyAltitude(editedFlyAltitude + "", unitSystem + "");
                    if (unitSystem == 1) {
                        flyAltitude = AppUtils.toMetersInt(editedFlyAltitude);
                    } else {
                        flyAltitude = editedFlyAltitude;
                    }
                } else {
                    flyHeightEdit.setText((unitSystem == 1 ? AppUtils.toFeetInt(flyAltitude) : flyAltitude) + "");
                }
                break;

            case 241:
                int errorCode1 = (int) eventCenter.getData();
                if (errorCode1 == 0) {
                }
                break;

            case 254:
                if (rbtEison.isChecked()) {
                }
                break;

            case 256:
                // 256 and 257 hide and show the attitude angle row, matching the speedMode check
                // in loadSettings.
                rlAttitudeAngleRange.setVisibility(View.GONE);
                break;

            case 257:
                rlAttitudeAngleRange.setVisibility(View.VISIBLE);
                break;

            case 270:
                int errorCode2 = (int) eventCenter.getData();
                if (errorCode2 == 0) {
                }
                break;

        }
    }

    /**
     * Every radio group, seekbar and clickable view reports to this fragment, so each callback
     * dispatches on the view id. Because the listeners are attached before loadSettings runs, a
     * setChecked there that changes the selection runs onCheckedChanged, which persists and sends
     * that value again, and setProgress runs onProgressChanged, which fills the labels.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_aircraft_setting_layout, container, false);
        // Registered here and unregistered in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this);
        // Must run before the @Bind fields seekbarEVvalue and rlNewUserGuide are used below.
        ButterKnife.bind(this, view);
        unitGroup = (RadioGroup) view.findViewById(R.id.rg_parameter_uinit);
        handleModeGroup = (RadioGroup) view.findViewById(R.id.rg_handle_mode);
        adjustRateGroup = (RadioGroup) view.findViewById(R.id.rg_adjust_rate);
        eisGroup = (RadioGroup) view.findViewById(R.id.rg_eis_isopened);
        photoQualityGroup = (RadioGroup) view.findViewById(R.id.rg_photo_quality);

        lowBatteryText = (TextView) view.findViewById(R.id.tv_low_batter);
        attitudeAngleText = (TextView) view.findViewById(R.id.tv_attitude_angle_range);
        bitRateText = (TextView) view.findViewById(R.id.tv_bit_rate);

        lowBatterySeekBar = (SeekBar) view.findViewById(R.id.seekbar_lowbatter);
        attitudeAngleSeekBar = (SeekBar) view.findViewById(R.id.seekbar_attitude_angle_range);
        bitRateSeekBar = (SeekBar) view.findViewById(R.id.seekbar_bit_rate);

        flyHeightEdit = (EditText) view.findViewById(R.id.edt_fly_height);
        flyHeightWatcher = new FlyHeightWatcher();
        flyHeightEdit.setOnEditorActionListener(flyHeightWatcher);
        flyHeightEdit.addTextChangedListener(flyHeightWatcher);

        rockerTipImage = (ImageView) view.findViewById(R.id.img_rockertip);
        eisTipImage = (ImageView) view.findViewById(R.id.img_eistip);

        lowFlyHeightText = (TextView) view.findViewById(R.id.tv_low_fly_flyaltitude);

        unitGroup.setOnCheckedChangeListener(this);
        handleModeGroup.setOnCheckedChangeListener(this);
        adjustRateGroup.setOnCheckedChangeListener(this);
        eisGroup.setOnCheckedChangeListener(this);
        photoQualityGroup.setOnCheckedChangeListener(this);
        lowBatterySeekBar.setOnSeekBarChangeListener(this);
        attitudeAngleSeekBar.setOnSeekBarChangeListener(this);
        bitRateSeekBar.setOnSeekBarChangeListener(this);
        seekbarEVvalue.setOnSeekBarChangeListener(this);

        rockerTipImage.setOnClickListener(this);
        eisTipImage.setOnClickListener(this);
        rlNewUserGuide.setOnClickListener(this);
        Log.e(logTag, AppUtils.toFeetRounded(1.0));
        // Giving the guide row focus keeps the initial focus off the altitude field.
        rlNewUserGuide.setFocusable(true);
        rlNewUserGuide.setFocusableInTouchMode(true);
        rlNewUserGuide.requestFocus();
        loadSettings();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    /**
     * Pushes the stored settings into the views. Radio groups are set by child index, so a stored
     * value of i checks the i-th child and a value at or beyond the child count checks nothing.
     * The layout's child order must therefore match the values onCheckedChanged assigns, such as 1
     * for rbt_american_hand.
     */
    private void loadSettings() {
        myApp = (MyApplication) getActivity().getApplication();
        LogUtils.debug("TAGE", "rockerMode1=" + rockerMode);
        // On the first load the default stick mode 1 is applied and stored, and the flag is
        // cleared so that later loads read the stored mode instead.
        if (SettingsPrefs.isShowDefaultMode()) {
            rockerMode = 1;
            SettingsPrefs.setShowDefaultMode(false);
            SettingsPrefs.setSpRockerMode(rockerMode);
        } else {
            rockerMode = SettingsPrefs.getSpRockerMode();
        }
        LogUtils.debug("TAGE", "SpSetGetUtils.getRockerMode()=" + SettingsPrefs.getSpRockerMode());
        LogUtils.debug("TAGE", "rockerMode2=" + rockerMode);

        for (int i = 0; i < handleModeGroup.getChildCount(); i++) {
            if (rockerMode == i) {
                ((RadioButton) handleModeGroup.getChildAt(i)).setChecked(true);
                break;
            }
        }

        adjustRate = SettingsPrefs.getBitrateMode();

        for (int i = 0; i < adjustRateGroup.getChildCount(); i++) {
            if (adjustRate == i) {
                ((RadioButton) adjustRateGroup.getChildAt(i)).setChecked(true);
                break;
            }
        }

        unitSystem = SettingsPrefs.getParameterUnit();
        for (int i = 0; i < unitGroup.getChildCount(); i++) {
            if (unitSystem == i) {
                ((RadioButton) unitGroup.getChildAt(i)).setChecked(true);
                break;
            }
        }
        for (int i = 0; i < photoQualityGroup.getChildCount(); i++) {
            if (AppState.photoQuality == i) {
                ((RadioButton) photoQualityGroup.getChildAt(i)).setChecked(true);
                break;
            }
        }
        eisState = SettingsPrefs.getEisOpened();
        if (eisState == 0) {
            rbtEisoff.setChecked(true);
        } else {
            rbtEison.setChecked(true);
        }

        // stored as "<altitude>&&<unit>"
        String flyAltitudeString = SettingsPrefs.getFlyAltitude();
        // A stored value such as "100&&1" yields 100 with unit 1, which is then converted so
        // flyAltitude stays metric. The string must contain the separator, or the [1] index
        // throws.
        int spunit = Integer.parseInt(flyAltitudeString.split("&&")[1]);
        flyAltitude = Integer.parseInt(flyAltitudeString.split("&&")[0]);
        if (spunit == 1) {
            flyAltitude = AppUtils.toMetersInt(flyAltitude);
        }
        // Display follows the current unit setting, not the unit the altitude was stored with.
        if (SettingsPrefs.getParameterUnit() == 0) {
            flyHeightEdit.setText(flyAltitude + "");
            lowFlyHeightText.setText("20-120m");
        } else {
            flyHeightEdit.setText(AppUtils.toFeetInt(flyAltitude) + "");
            lowFlyHeightText.setText(AppUtils.toFeetInt(20.0) + "-" + AppUtils.toFeetInt(120.0) + "ft");
        }

        lowBatteryThreshold = SettingsPrefs.getLowBatteryWarning();
        // The seekbar progress is the threshold minus 10, e.g. 25% gives progress 15;
        // onProgressChanged adds the 10 back for the label.
        lowBatterySeekBar.setProgress(lowBatteryThreshold - 10);
        if (AppState.speedMode == 0) {
            rlAttitudeAngleRange.setVisibility(View.GONE);
        } else {
            rlAttitudeAngleRange.setVisibility(View.VISIBLE);
        }

        // Without a connection the angle shows 15, which is progress 0; a stored 17.5 would
        // truncate to progress 2.
        if (AppState.isConnected) {
            attitudeAngleRange = SettingsPrefs.getAttitudeAngleRange();
        } else {
            attitudeAngleRange = 15.0f;
        }
        int progress = (int) (attitudeAngleRange - 15.0f);
        attitudeAngleSeekBar.setProgress(progress);

        if (AppState.isConnected) {
            bitRateIndex = AppState.bitRate;
        } else {
            bitRateIndex = 0;
        }
        // An index outside 0-5 leaves both the seekbar and the label unchanged.
        switch (bitRateIndex) {
            case 0:
                bitRateSeekBar.setProgress(0);
                bitRateText.setText(getResources().getString(R.string.auto));
                break;
            case 1:
                bitRateSeekBar.setProgress(1);
                bitRateText.setText("1M");
                break;
            case 2:
                bitRateSeekBar.setProgress(2);
                bitRateText.setText("1.5M");
                break;
            case 3:
                bitRateSeekBar.setProgress(3);
                bitRateText.setText("2M");
                break;
            case 4:
                bitRateSeekBar.setProgress(4);
                bitRateText.setText("3M");
                break;
            case 5:
                bitRateSeekBar.setProgress(5);
                bitRateText.setText("4M");
                break;
        }

        // Finds the index of the current EV: AppState.evValue -3 gives index 6, label "-1" and
        // progress 6. A value not in the table leaves both views untouched.
        for (int i = 0; i < evValues.length; i++) {
            if (AppState.evValue == evValues[i]) {
                tvEVvalue.setText(evLabels[i]);
                seekbarEVvalue.setProgress(i);
                break;
            }
        }
    }

    /**
     * Each group maps the checked button id to a value, keeps it in a field or in AppState, and
     * then persists it, sends it, or both. For every group except photo quality, an id that
     * matches neither button keeps the previous value, which is still persisted or sent.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (group.getId()) {
            case R.id.rg_parameter_uinit:
                if (group.getCheckedRadioButtonId() == R.id.rbt_metric) {
                    unitSystem = 0;
                    // changeToMetric and changeToFoot only redraw the height text from
                    // flyAltitude, which stays in meters.
                    changeToMetric();
                } else if (group.getCheckedRadioButtonId() == R.id.rbt_imperial_system) {
                    unitSystem = 1;
                    changeToFoot();
                }
                SettingsPrefs.setParameterUnit(unitSystem);
                break;

            case R.id.rg_photo_quality:
                if (group.getCheckedRadioButtonId() == R.id.rbt_normal) {
                    AppState.photoQuality = 0;
                    myApp.cmdSendManager.setMode55(0);
                } else if (group.getCheckedRadioButtonId() == R.id.rbt_high) {
                    AppState.photoQuality = 1;
                    myApp.cmdSendManager.setMode55(1);
                }
                break;

            case R.id.rg_handle_mode:
                if (group.getCheckedRadioButtonId() == R.id.rbt_american_hand) {
                    rockerMode = 1;
                } else if (group.getCheckedRadioButtonId() == R.id.rbt_japan_hand) {
                    rockerMode = 0;
                }
                SettingsPrefs.setSpRockerMode(rockerMode);
                // Event 130 broadcasts the new stick mode to the other EventBus subscribers.
                EventBus.getDefault().post(new EventCenter<>(130, rockerMode));
                break;

            case R.id.rg_eis_isopened:
                if (group.getCheckedRadioButtonId() == R.id.rbt_eison) {
                    eisState = 1;
                } else if (group.getCheckedRadioButtonId() == R.id.rbt_eisoff) {
                    eisState = 0;
                }
                myApp.cmdSendManager.setEis((byte) eisState);
                SettingsPrefs.setEisOpened(eisState);
                break;

            case R.id.rg_adjust_rate:
                if (group.getCheckedRadioButtonId() == R.id.rbt_clear_mode) {
                    //清晰模式
                    myApp.cmdSendManager.setDynamicBitrate((byte) 1);
                    adjustRate = 1;
                } else if (group.getCheckedRadioButtonId() == R.id.rbt_smooth_mode) {
                    myApp.cmdSendManager.setDynamicBitrate((byte) 0);
                    adjustRate = 0;
                }
                SettingsPrefs.setBitrateMode(adjustRate);
                break;
        }
    }

    /**
     * Only updates labels, both for user drags and for setProgress calls; commands go out in
     * onStopTrackingTouch once the drag ends. For example, attitude progress 5 shows "20.0°".
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.seekbar_lowbatter:
                lowBatteryText.setText((progress + 10) + "%");
                break;
            case R.id.seekbar_attitude_angle_range:
                attitudeAngleText.setText((progress + 15.0f) + "°");
                break;
            case R.id.seekbar_evvalue:
                tvEVvalue.setText(evLabels[progress]);
                break;
            case R.id.seekbar_bit_rate:
                // Progress 5 or above maps to step 5, shown as "4M".
                String bitRate = "1M";
                if (progress == 0) {
                    bitRateIndex = 0;
                    bitRate = getResources().getString(R.string.auto);
                } else if (progress == 1) {
                    bitRateIndex = 1;
                    bitRate = "1M";
                } else if (progress == 2) {
                    bitRateIndex = 2;
                    bitRate = "1.5M";
                } else if (progress == 3) {
                    bitRateIndex = 3;
                    bitRate = "2M";
                } else if (progress == 4) {
                    bitRateIndex = 4;
                    bitRate = "3M";
                } else {
                    bitRateIndex = 5;
                    bitRate = "4M";
                }
                bitRateText.setText(bitRate + "");
                bitRateSeekBar.setProgress(progress);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Fires only at the end of a touch drag, so each value is persisted and sent once per gesture,
     * using the final progress rather than the intermediate ones.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.seekbar_lowbatter:
                // The same progress + 10 value is both stored and sent, e.g. progress 15 sends 25.
                SettingsPrefs.setLowBatteryWarning(seekBar.getProgress() + 10);
                myApp.cmdSendManager.setParamInt(seekBar.getProgress() + 10);
                break;
            case R.id.seekbar_attitude_angle_range:
                // The angle is progress + 15, e.g. progress 5 stores and sends 20.0.
                float angles = seekBar.getProgress() + 15.0f;
                SettingsPrefs.setAttitudeAngleRange(angles);
                myApp.cmdSendManager.setFloatParam(angles);
                break;
            case R.id.seekbar_evvalue:
                // The EV is kept in AppState before it is sent, so loadSettings can restore it
                // later; index 0 sends -9.
                AppState.evValue = evValues[seekBar.getProgress()];
                myApp.cmdSendManager.setConfig((byte) AppState.evValue);
                break;
            case R.id.seekbar_bit_rate:
                int progress = seekBar.getProgress();
                if (progress == 0) {
                    bitRateIndex = 0;
                    getResources().getString(R.string.auto);
                } else if (progress == 1) {
                    bitRateIndex = 1;
                } else if (progress == 2) {
                    bitRateIndex = 2;
                } else if (progress == 3) {
                    bitRateIndex = 3;
                } else if (progress == 4) {
                    bitRateIndex = 4;
                } else {
                    bitRateIndex = 5;
                }
                // Sent as a step from 0 to 5 and kept in AppState.bitRate, which loadSettings
                // reads back while connected.
                myApp.cmdSendManager.setEncodeBitrate((byte) bitRateIndex);
                AppState.bitRate = bitRateIndex;
                break;
        }
    }

    /**
     * Each click is handed to the hosting activity, which must be a MoreSettingActivity or the
     * cast fails.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //点击新手引导项
            case R.id.rl__new_userguide:
                ((MoreSettingActivity) getActivity()).showNewGuide();
                break;
            case R.id.img_rockertip:
                ((MoreSettingActivity) getActivity()).updateControlHints();
                break;
            case R.id.img_eistip:
                ((MoreSettingActivity) getActivity()).showEisTip();
                break;
        }
    }

    /**
     * Redraws the range hint and the height field from the metric flyAltitude; this setText also
     * reaches FlyHeightWatcher, which only logs it.
     */
    private void changeToMetric() {
        LogUtils.info(logTag, " changeToMetric flyAltitude = " + flyAltitude);
        lowFlyHeightText.setText("20-120m");
        flyHeightEdit.setText(flyAltitude + "");
    }

    /**
     * Like changeToMetric, but converts flyAltitude to feet for display; the stored meters value
     * does not change.
     */
    private void changeToFoot() {
        LogUtils.info(logTag, " changeToFoot flyAltitude = " + flyAltitude);
        lowFlyHeightText.setText(AppUtils.toFeetInt(20.0) + "-" + AppUtils.toFeetInt(120.0) + "ft");
        flyHeightEdit.setText(AppUtils.toFeetInt(flyAltitude) + "");
    }

    /**
     * Undoes the register and bind from onCreateView, so no events or view references outlive the
     * view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Acts only on the editor's DONE action; the text-change callbacks only log or do nothing.
     */
    class FlyHeightWatcher implements TextWatcher, TextView.OnEditorActionListener {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            LogUtils.info(logTag, " s :" + s);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            if (actionId == EditorInfo.IME_ACTION_DONE) {
                LogUtils.info(logTag, " IME_ACTION_DONE ");
                String editedText = flyHeightEdit.getText().toString().trim();
                // Empty input shows a prompt and sends nothing.
                if (StringUtils.isEmpty(editedText)) {
                    UiUtils.showToast("请填写限制高度");
                } else {
                    int value = Integer.valueOf(editedText);
                    // The value is checked in the unit the user sees and sent in meters. 66-394 are
                    // the feet equivalents of 20-120 m.
                    if (unitSystem == 0) {
                        if (value < 20 || value > 120) {
                            UiUtils.showToast(UiUtils.getStringRes(R.string.Setting_More_FlyHeightError));
                            // An out-of-range entry restores the last confirmed altitude.
                            flyHeightEdit.setText(flyAltitude + "");
                            return false;
                        } else {
                            // A metric value is sent unchanged, e.g. 50 sends setHeight(50);
                            // editedFlyAltitude waits for event 240 before it is saved.
                            myApp.cmdSendManager.setHeight(value);
                            editedFlyAltitude = value;
                            LogUtils.info(logTag, " onEditorAction " + editedFlyAltitude + "||" + value);
                        }
                    } else {
                        if (value < 66 || value > 394) {
                            UiUtils.showToast(UiUtils.getStringRes(R.string.Setting_More_FlyHeightError));
                            flyHeightEdit.setText(AppUtils.toFeetInt(flyAltitude) + "");
                            return false;
                        } else {
                            // A value in feet is converted to meters for the command, but
                            // editedFlyAltitude keeps the feet value, which event 240 then saves
                            // with unit 1.
                            myApp.cmdSendManager.setHeight(AppUtils.toMetersInt(value));
                            editedFlyAltitude = value;
                            LogUtils.info(logTag, " onEditorAction " + editedFlyAltitude + "||" + value);
                        }
                    }
                }
            }
            // Returning false leaves the editor's default handling of the action in place.
            return false;
        }
    }
}
