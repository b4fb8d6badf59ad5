/*
 * Full-screen panel for reading and changing the aircraft's Wi-Fi SSID and password, with optional
 * link statistics. show() opens the window, registers with the EventBus and asks for the current
 * SSID. Replies and status then arrive as event codes in onEventMainThread, which fills the
 * fields, tracks the connection and shows result toasts. The Done action on the password field
 * validates both fields and, after one or two confirmation dialogs, sends the new SSID and
 * password. The dismiss listener unregisters and resets the connected and resetDone flags.
 */
package com.selnoza.tello.common.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnoza.tello.R;
import com.selnoza.tello.common.aircraft.AppState;
import com.selnoza.tello.common.base.MyApplication;
import com.selnoza.tello.common.utils.LogUtils;
import com.selnoza.tello.common.utils.UiUtils;
import com.selnoza.tello.community.bean.EventCenter;
import com.selnoza.tello.gcs.ui.bean.FlyControllerEntity;

import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WifiSettingPopup extends PopupController implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener, TextView.OnEditorActionListener {
    private PopupWindow popupWindow;
    private View contentView;
    private Context context;
    private View anchorView;

    private ImageView backView;
    private EditText ssidEdit;
    private EditText pwdEdit;
    private BarChartView channelChart;
    private Button refreshChannelButton;
    private TextView frameRateText;
    private TextView lostFrameRateText;
    private RelativeLayout testLayout;
    private TextView bitRateText;
    private TextView countryCodeText;
    private MyApplication app;
    private FrameLayout emptyLayout;

    private final String tag = "WIFISettingPop";

    //SSID过滤条件,保留字母，数字，下划线，连字符，其他字符都过滤掉
    //即除了a-z  A-Z 0-9 _符号 -符号 之外的都是非法字符
    private String ssidFilterRegex = "[^a-zA-Z0-9_-]";
    //密码过滤条件，保留字母，数字，其他字符都过滤掉
    private String pwdFilterRegex = "[^a-zA-Z0-9]";

    //记录哪个编辑框获得了焦点。0:ssid,1:pwd,默认是ssid
    private int focusedField = 0;

    //ssid修改完成标志
    private boolean resetDone = false;

    //飞机连接状态
    private boolean connected = false;

    public WifiSettingPopup(Context context, View anchorView) {
        this.context = context;
        this.anchorView = anchorView;
        initView();
    }

    /**
     * Codes not listed here fall to default and are ignored. The payload type depends on the code:
     * 503 and 504 are cast to int and 35 to FlyControllerEntity, so those codes must carry exactly
     * those types or the cast throws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventCenter eventCenter) {
        if (eventCenter != null) {
            int eventCode = eventCenter.getEventCode();
            Object object = eventCenter.getData();

            switch (eventCode) {
                case 2:
                    // A change from disconnected to connected (or a dismissal) clears resetDone; the
                    // SSID is re-queried only while the panel is visible.
                    if (!connected) {
                        // connected is set by code 2 and cleared by code 8 and on dismissal. Only
                        // the change from false to true clears resetDone, so repeated code 2
                        // events change nothing.
                        connected = true;
                        resetDone = false;
                        // The query is skipped while the panel is hidden, because show() always
                        // queries on opening.
                        if (popupWindow != null && popupWindow.isShowing()) {
                            LogUtils.log(tag, "飞机连接，重新获取ssid");
                            app.cmdSendManager.getSsid();
                        }

                    }
                    break;

                // Only the flag changes; the fields keep their text.
                case 8:
                    if (connected) {
                        connected = false;
                    }
                    break;

                case 268:
                    if (countryCodeText != null) {
                        countryCodeText.setText("国家码：" + object);
                    }
                    break;

                case 601:
                    if (frameRateText != null) {
                        frameRateText.setText(String.valueOf(object));
                    }

                    break;

                case 603:
                    if (lostFrameRateText != null) {
                        // The %.3f format needs a floating-point payload: 0.12345 shows as
                        // "0.123%", while an Integer payload would throw
                        // IllegalFormatConversionException.
                        lostFrameRateText.setText(String.format("%.3f", object) + "%");
                    }
                    break;

                case 602:
                    if (bitRateText != null) {
                        bitRateText.setText(object + " bps");
                    }
                    break;

                // A null payload means the read failed, so only a toast is shown. Otherwise
                // setText runs onTextChanged, which filters whichever field focusedField names,
                // not necessarily this one.
                case 500:
                    if (object == null) {
                        UiUtils.showToast(UiUtils.getStringRes(R.string.Setting_WIFI_GetSSIDError));
                    } else {
                        ssidEdit.setText(String.valueOf(object));
                    }
                    break;

                case 501:
                    if (object == null) {
                        UiUtils.showToast(UiUtils.getStringRes(R.string.Setting_WIFI_GetPasswordError));
                    } else {
                        pwdEdit.setText(String.valueOf(object));
                    }
                    break;

                case 503:
                    // A payload of 0 means success; any other value shows the error toast.
                    if ((int) object == 0) {
                        // resetDone lets only the first success since the last reconnect or
                        // dismissal send requestSettingsB. Example: confirmSetWifi sends SSID then
                        // password, and replies 503=0 then 504=0 arrive. The first sets resetDone
                        // and sends the request; the second only shows its toast.
                        if (!resetDone) {
                            resetDone = true;
                            //发送重启命令
                            app.cmdSendManager.requestSettingsB();
                        }
                        UiUtils.showToast(UiUtils.getStringRes(R.string.Setting_WIFI_SetSSIDSuccess));
                    } else {
                        UiUtils.showToast(UiUtils.getStringRes(R.string.Setting_WIFI_SetSSIDError));
                    }

                    break;

                case 504:
                    if ((int) object == 0) {
                        if (!resetDone) {
                            resetDone = true;
                            //发送重启命令
                            app.cmdSendManager.requestSettingsB();
                        }
                        UiUtils.showToast(UiUtils.getStringRes(R.string.Setting_WIFI_SetPasswordSuccess));
                    } else {
                        UiUtils.showToast(UiUtils.getStringRes(R.string.Setting_WIFI_SetPasswordError));
                    }
                    break;

                case 279:
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    break;

                // While eMOpen is 1, both fields are disabled and cannot be edited; any other
                // value enables them again.
                case 35:
                    FlyControllerEntity entity = (FlyControllerEntity) object;
                    if (entity.eMOpen == 1) {
                        ssidEdit.setEnabled(false);
                        pwdEdit.setEnabled(false);
                    } else {
                        ssidEdit.setEnabled(true);
                        pwdEdit.setEnabled(true);
                    }

                    break;
                default:
                    break;
            }
        }
    }

    private void initView() {
        app = MyApplication.getInstance();
        contentView = View.inflate(context, R.layout.pop_wifi_setting_layout, null);
        backView = (ImageView) contentView.findViewById(R.id.img_back);
        ssidEdit = (EditText) contentView.findViewById(R.id.edt_wifi_ssid);
        pwdEdit = (EditText) contentView.findViewById(R.id.edt_wifi_pwd);
        channelChart = (BarChartView) contentView.findViewById(R.id.bcv_xindao);
        refreshChannelButton = (Button) contentView.findViewById(R.id.btn_refresh_xindao);
        frameRateText = (TextView) contentView.findViewById(R.id.frameRateData);
        lostFrameRateText = (TextView) contentView.findViewById(R.id.lostFrameRateData);
        testLayout = (RelativeLayout) contentView.findViewById(R.id.rl_test_view);
        bitRateText = (TextView) contentView.findViewById(R.id.bitRateData);
        countryCodeText = (TextView) contentView.findViewById(R.id.countryCode);

        // The SSID is capped at 32 characters and the password at 64. The character filtering is
        // separate and happens in onTextChanged.
        ssidEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        ssidEdit.addTextChangedListener(this);
        pwdEdit.addTextChangedListener(this);
        pwdEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
        ssidEdit.setOnEditorActionListener(this);
        pwdEdit.setOnEditorActionListener(this);
        ssidEdit.setOnTouchListener(this);
        pwdEdit.setOnTouchListener(this);
        ssidEdit.setOnFocusChangeListener(this);
        pwdEdit.setOnFocusChangeListener(this);

        backView.setOnClickListener(this);
        refreshChannelButton.setOnClickListener(this);

        // The window fills the screen and has no outside-touch setting. Tapping the view_empty
        // area closes it through onClick instead.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.AnimationFade);
        popupWindow.setFocusable(true);
        // The flags are reset on every dismissal, so a reopened panel treats the next code 2 as a
        // new connection and may send the restart request again.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                EventBus.getDefault().unregister(WifiSettingPopup.this);
                connected = false;
                resetDone = false;
                notifyCallback();
            }
        });

        emptyLayout = (FrameLayout) contentView.findViewById(R.id.view_empty);
        emptyLayout.setOnClickListener(this);

        // AppState.enabled is read once here. Changing it later does not show or hide the
        // statistics rows of an existing panel.
        testLayout.setVisibility(AppState.enabled ? View.VISIBLE : View.GONE);

    }

    public void show() {
        if (popupWindow != null) {
            // The window is shown, then this object registers, then getSsid is sent. The reply
            // arrives as code 500, so the subscriber is in place before the request goes out.
            popupWindow.showAtLocation(anchorView, Gravity.RIGHT, 0, 0);
            EventBus.getDefault().register(WifiSettingPopup.this);
            LogUtils.log(tag, "showWIFISettingView 初始获取ssid");
            app.cmdSendManager.getSsid();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
                break;

            case R.id.view_empty:
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
                break;
            case R.id.btn_refresh_xindao:
                showRefreshChannelDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only Done on the password field acts; Done on the SSID field does nothing. The checks
        // run in order. An empty SSID shows a toast and consumes the action. An empty password
        // opens confirmEmptyPassword. A password of 1 to 7 characters, such as "abc12" with 5,
        // shows a toast and is cleared. Eight or more characters go to confirmSetWifi.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            switch (v.getId()) {
                case R.id.edt_wifi_pwd:
                    final String ssid = ssidEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(ssid)) {
                        UiUtils.showToast(UiUtils.getStringRes(R.string.Setting_WIFI_TipSSIDLength));
                        return true;
                    } else {
                        final String pwd = pwdEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(pwd)) {
                            confirmEmptyPassword(ssid);
                            return false;
                        }

                        if (pwd.length() > 0 && pwd.length() < 8) {
                            UiUtils.showToast(UiUtils.getStringRes(R.string.Setting_WIFI_TipPasswordLength));
                            pwdEdit.setText("");
                            return true;
                        }

                        Log.e(tag, " onEditorAction SSID " + ssid);
                        confirmSetWifi(ssid, pwd);
                    }
                // The valid path reaches here by falling through and then returns false.
                default:
                    break;
            }
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }


    /**
     * Both edits share this watcher, and it ignores the changed text s. It cleans whichever field
     * focusedField names. The setText call re-enters this method, which then finds nothing to
     * remove and stops, so the equality check is what ends the recursion.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //字符限制处理，只保留允许的字符
        if (focusedField == 0) {
            // Example: typing "my wifi!" in the SSID field leaves "mywifi" with the caret at the
            // end.
            String str = ssidEdit.getText().toString();

            str = Pattern.compile(ssidFilterRegex).matcher(str).replaceAll("");
            if (!ssidEdit.getText().toString().equals(str)) {
                ssidEdit.setText(str);
                ssidEdit.setSelection(str.length());
            }
            Log.e(tag, "str:" + str);
        } else if (focusedField == 1) {
            String str = pwdEdit.getText().toString();

            str = Pattern.compile(pwdFilterRegex).matcher(str).replaceAll("");
            if (!pwdEdit.getText().toString().equals(str)) {
                pwdEdit.setText(str);
                pwdEdit.setSelection(str.length());
            }

        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Returns false so touches keep their normal handling in the edit fields.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        return false;
    }

    /**
     * OK closes the dialog and then this panel, whose dismiss listener unregisters and calls
     * notifyCallback, before callback.refreshChannel() runs. callback comes from PopupController
     * and must be set by then.
     */
    public void showRefreshChannelDialog() {
        final AlertPopup dialog = new AlertPopup(context, anchorView);

        dialog.setTitle(context.getResources().getString(R.string.refresh_channel))
                .setContent(context.getResources().getString(R.string.refresh_channel_content))
                .setCancelText(context.getResources().getString(R.string.Cancel))
                .setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                })
                .setOkText(context.getResources().getString(R.string.Sure))
                .setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                        callback.refreshChannel();
                    }
                })
                .show();

    }

    /**
     * hasFocus is ignored, so focusedField is set both when a field gains focus and when it loses
     * it.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.edt_wifi_ssid:
                focusedField = 0;
                break;
            case R.id.edt_wifi_pwd:
                focusedField = 1;
                break;

            default:
                break;

        }
    }

    /**
     * 密码为空时的确认对话框
     */
    private void confirmEmptyPassword(final String ssid) {
        // With an empty password the user passes two dialogs: this one, then confirmSetWifi with
        // an empty string.
        final AlertPopup dialog = new AlertPopup(context, anchorView);

        dialog.setTitle(app.getResources().getString(R.string.tip_note))
                .setContent(UiUtils.getStringRes(R.string.Setting_WIFI_TipIsPasswordNil))
                .setOkText(app.getResources().getString(R.string.Sure))
                .setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        confirmSetWifi(ssid, "");
                    }
                })
                .setCancelText(app.getResources().getString(R.string.Cancel))
                .setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * 二次确认修改wifi
     */
    private void confirmSetWifi(final String ssid, final String pwd) {
        // The SSID and then the password are sent only after OK. Their results come back as codes
        // 503 and 504.
        final AlertPopup dialog = new AlertPopup(context, anchorView);

        dialog.setTitle(app.getResources().getString(R.string.tip_note))
                .setContent(UiUtils.getStringRes(R.string.Setting_WIFI_TipIsReset))
                .setOkText(app.getResources().getString(R.string.Sure))
                .setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        app.cmdSendManager.setSsid(ssid);
                        app.cmdSendManager.setWifiPassword(pwd);
                    }
                })
                .setCancelText(app.getResources().getString(R.string.Cancel))
                .setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                })
                .show();


    }

    /**
     * Returns false when no window exists.
     */
    public boolean isShowing() {
        return popupWindow == null ? false : popupWindow.isShowing();
    }

}
