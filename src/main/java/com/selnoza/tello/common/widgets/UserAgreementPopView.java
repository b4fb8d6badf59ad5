/*
 * A non-cancelable agreement dialog that shows a locale-chosen HTML agreement in a WebView and
 * links to safety, privacy and terms documents in the app's assets. A pair of check icons toggles
 * whether the tv_cancel button is clickable. When it is clickable, tapping it saves the disclaimer
 * state as 1, closes the dialog, clears AppState.showAgreement and posts an EventBus event with
 * code 278. The constructor builds the views and starts loading the page, so show() only displays
 * the dialog.
 */
package com.selnoza.tello.common.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnoza.tello.R;
import com.selnoza.tello.common.aircraft.AppState;
import com.selnoza.tello.common.utils.AppUtils;
import com.selnoza.tello.common.utils.FileUtils;
import com.selnoza.tello.common.utils.SettingsPrefs;
import com.selnoza.tello.common.utils.ScreenUtils;
import com.selnoza.tello.community.activity.WebViewActivity;
import com.selnoza.tello.community.bean.EventCenter;

import org.greenrobot.eventbus.EventBus;

/**
 * User agreement dialog
 */
public class UserAgreementPopView implements View.OnClickListener {
    private Context context;
    private WebView webView;
    private ImageView checkOnIcon;
    private ImageView checkOffIcon;
    private TextView cancelButton;
    private Dialog dialog;
    private TextView safetyText;
    private TextView privacyText;
    private TextView userPolicyText;
    private WebViewActivity webViewActivity;

    public UserAgreementPopView(Context context) {
        this.context = context;
        initViews();
        loadAgreement();
    }

    private void initViews() {
        View view = View.inflate(context, R.layout.user_agreement_layout, null);
        webView = (WebView) view.findViewById(R.id.wb_user_agreement);
        checkOnIcon = (ImageView) view.findViewById(R.id.user_check_on);
        checkOffIcon = (ImageView) view.findViewById(R.id.user_check_off);
        cancelButton = (TextView) view.findViewById(R.id.tv_cancel);
        safetyText = (TextView) view.findViewById(R.id.tv_tello_safety_guideliness);
        privacyText = (TextView) view.findViewById(R.id.tv_privacypolicy);
        userPolicyText = (TextView) view.findViewById(R.id.tv_userpolicy);

        checkOnIcon.setOnClickListener(this);
        checkOffIcon.setOnClickListener(this);
        safetyText.setOnClickListener(this);
        privacyText.setOnClickListener(this);
        userPolicyText.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Starts unclickable, and only the user_check_off click enables it. Until the box is
        // ticked, the dialog cannot be closed from this class.
        cancelButton.setClickable(false);

        dialog = new Dialog(context);
        dialog = new Dialog(context, R.style.simpleDialogStyle);
        // Back key and outside touches are both disabled, so the tv_cancel click is the only
        // dismissal path here.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Content is fixed at 420 by 295 dp regardless of screen size.
        dialog.setContentView(view, new ViewGroup.MarginLayoutParams(
                ScreenUtils.dpToPxTyped(context, 420),
                ScreenUtils.dpToPxTyped(context, 295)));
    }

    private void loadAgreement() {
        // Text size is set before loading. AppUtils.isChineseLocale picks the Chinese page or the
        // default page.
        webView.getSettings().setTextSize(WebSettings.TextSize.SMALLEST);
        if (AppUtils.isChineseLocale()) {
            webView.loadUrl("file:///android_asset/ZH_home_user_agreement.html");
        } else {
            webView.loadUrl("file:///android_asset/home_user_agreement.html");
        }
    }

    public void show() {
        if (null != dialog) {
            dialog.show();
        }
    }
    public boolean isShowing() {
        // No null check, unlike show(); the constructor always assigns dialog, so it is non-null
        // once the object exists.
        return dialog.isShowing();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_check_on:
                // Unticking swaps the icons back and makes tv_cancel unclickable again.
                checkOnIcon.setVisibility(View.GONE);
                checkOffIcon.setVisibility(View.VISIBLE);
                cancelButton.setClickable(false);
                break;
            case R.id.user_check_off:
                checkOffIcon.setVisibility(View.GONE);
                checkOnIcon.setVisibility(View.VISIBLE);
                cancelButton.setClickable(true);
                break;
            case R.id.tv_cancel:
                // State is saved and showAgreement cleared before the event is posted, so
                // subscribers already see it as false.
                SettingsPrefs.setDisclaimerShowState(1);
                dialog.dismiss();
                AppState.showAgreement = false;
                EventBus.getDefault().post(new EventCenter<>(278));
                break;
            case R.id.tv_tello_safety_guideliness:
                if (AppUtils.isChineseLocale()) {
                    // Opens the locale's bundled disclaimer PDF by file name from the asset path
                    // given as the third argument.
                    FileUtils.openPdf(context, "ZH_Tello_Disclaimer.pdf",
                            "file:///android_asset");
                } else {
                    FileUtils.openPdf(context, "Tello_Disclaimer.pdf",
                            "file:///android_asset");
                }
                break;
            case R.id.tv_privacypolicy:
                if (AppUtils.isChineseLocale()) {
                    // Opens the locale's bundled privacy policy page through
                    // WebViewActivity.start, with false as the third argument, as for the terms
                    // pages.
                    webViewActivity.start(context, "file:///android_asset/ZH_RYZE_Privacy_Policy.htm",
                            false);
                } else {
                    webViewActivity.start(context, "file:///android_asset/RYZE_Privacy_Policy.htm",
                            false);
                }
                break;
            case R.id.tv_userpolicy:
                if (AppUtils.isChineseLocale()) {
                    webViewActivity.start(context, "file:///android_asset/ZH_RYZE_Terms_of_Use.htm",
                            false);
                } else {
                    webViewActivity.start(context, "file:///android_asset/RYZE_Terms_of_Use.html",
                            false);
                }
                break;
            default:
                break;
        }
    }
}
