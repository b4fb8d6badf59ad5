/*
 * Base for activities that reapplies the app locale on create and resume, records each instance in
 * ActivityStack and, when the subclass asks, subscribes it to the default EventBus. Registration
 * in onCreate is undone in onDestroy, and EventCenter posts reach handleEvent on the main thread.
 */
package com.selnoza.tello.common.base;

import android.app.Activity;
import android.os.Bundle;

import com.selnoza.tello.common.config.global.ScreenConfig;
import com.selnoza.tello.common.manager.ActivityStack;
import com.selnoza.tello.common.utils.LocaleUtils;
import com.selnoza.tello.community.bean.EventCenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleUtils.applyLocale(this);
        if (isEventBusEnabled()) {
            EventBus.getDefault().register(this);
        }
        ActivityStack.getInstance().push(this);
    }

    /**
     * Should return the same value in onCreate and onDestroy; otherwise an instance can stay
     * registered with EventBus after it is destroyed.
     */
    protected abstract boolean isEventBusEnabled();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isEventBusEnabled()) {
            EventBus.getDefault().unregister(this);
        }
        ActivityStack.getInstance().removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocaleUtils.applyLocale(this);
        ScreenConfig.isResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventCenter eventCenter) {
        // Null posts are dropped, so handleEvent never receives null.
        if (eventCenter != null) {
            handleEvent(eventCenter);
        }
    }

    protected abstract void handleEvent(EventCenter eventCenter);
}
