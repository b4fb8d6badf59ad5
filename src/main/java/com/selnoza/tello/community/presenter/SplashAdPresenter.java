/*
 * Presenter for the splash screen ad. The constructor initialises the view, records the current
 * language code and hands itself to the view. load reads the ad entries stored with SpUtils under
 * the key dataEntityList. At the first entry whose language matches, it cancels the hide task,
 * finishes the splash activity and opens the entry's URL in WebViewActivity. An empty URL on that
 * entry ends the search. refresh removes the pending hide task from UiHandler, and release drops
 * the view reference.
 */
package com.selnoza.tello.community.presenter;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.selnoza.tello.common.utils.GsonUtils;
import com.selnoza.tello.common.utils.LanguageManager;
import com.selnoza.tello.common.utils.SpUtils;
import com.selnoza.tello.community.activity.SplashActivity;
import com.selnoza.tello.community.activity.WebViewActivity;
import com.selnoza.tello.community.contract.PreviewContract;
import com.selnoza.tello.community.bean.SplashAdBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.lxw.dtl.thread.UiHandler;

public class SplashAdPresenter implements PreviewContract.Presenter {


    private final SplashActivity activity;
    private PreviewContract.View2 view;
    private final String language;
    private HashMap<String, String> cache = new HashMap<>();
    private Runnable hideAdTask = new Runnable() {
        @Override
        public void run() {
            activity.setTvJumpAd();
        }
    };

    public SplashAdPresenter(@NonNull PreviewContract.View2 view) {
        this.view = view;
        // The view must be a SplashActivity; any other View2 implementation throws
        // ClassCastException here.
        this.activity = (SplashActivity) this.view;
        // The view is initialised before the presenter registers itself through onValue.
        this.view.initView();
        this.view.initData();
        // The language is read once, so a later language change is not seen by load.
        this.language = getLanguage();
        this.view.onValue(this);
    }


    @Override
    public void release() {
        // Only view is cleared; activity still holds the same object.
        view = null;
    }

    @Override
    public void load() {
        List<SplashAdBean.DataEntity> dataEntityList = getAdEntries();
        for (final SplashAdBean.DataEntity elem : dataEntityList) {
            // Entries in other languages are skipped; with no match, load does nothing and the
            // splash screen stays.
            if (!language.equals(elem.getLang())) {
                continue;
            }

            String url = elem.getUrl();

            if (TextUtils.isEmpty(url)) {
                break;
            }
            // The hide task is removed first so it cannot run on the activity after it is
            // finished.
            refresh();
            activity.finish();
            WebViewActivity.start(activity, url, true, 2);
            break;
        }
    }

    @Override
    public void refresh() {
        UiHandler.removeCallbacks(hideAdTask);
    }


    /** Reads the cached ad entries; an empty list when none are stored. */
    private List<SplashAdBean.DataEntity> getAdEntries() {
        // The default value is a serialized empty SplashAdBean, so with nothing stored the parse
        // still yields a bean, and the null check below returns an empty list.
        String jsonStr = GsonUtils.toJson2(new SplashAdBean());
        String jsonStr2 = (String) SpUtils.get(activity, "dataEntityList", jsonStr);

        SplashAdBean splashAdBean = GsonUtils.fromJson2(jsonStr2, SplashAdBean.class);
        if (splashAdBean.getData() != null) {
            return splashAdBean.getData();
        } else {
            return new ArrayList<>();
        }
    }


    public String getLanguage() {
        return LanguageManager.getInstance().getLanguageCode();
    }
}
