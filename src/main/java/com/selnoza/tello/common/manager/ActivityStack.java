/*
 * Singleton list of live activities in creation order, filled by BaseActivity.onCreate and pruned
 * by onDestroy. The backing Stack is static and created on the first push; finishCurrent needs a
 * non-empty stack, since lastElement throws when it is empty.
 */
package com.selnoza.tello.common.manager;

import android.app.Activity;

import java.util.Stack;

public class ActivityStack {
    private static ActivityStack instance;
    private static Stack<Activity> activityStack;

    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
    }

    public void push(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<>();
        }
        activityStack.add(activity);
    }

    public void finishCurrent() {
        Activity activity = activityStack.lastElement();
        finishActivity(activity);
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            // Removed before finish, so the removeActivity call from BaseActivity.onDestroy later
            // finds nothing and leaves the stack unchanged.
            activityStack.remove(activity);
            activity.finish();
        }
    }

    public void removeActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
        }
    }
}
