/*
 * Bound service that keeps the overlays in step with whether the app is in the foreground.
 * onCreate starts a Timer that runs WindowSyncTask every 200 ms; the task checks foreground state
 * and FloatWindowConfig.enabled and posts show or remove calls to FloatWindowManager. Timer
 * threads must not touch views, so every window change goes through handler. That includes the
 * public show and hide methods reached through LocalBinder. onUnbind removes all windows and
 * onDestroy stops the timer.
 */
package com.xj.gamesir.sdk.floatwindow;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.xj.gamesir.sdk.bluetooth.BluetoothLogger;
import com.xj.gamesir.sdk.bluetooth.SdkEnvironment;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FloatWindowService extends Service {
    private Timer timer;

    /**
     * Created with the service, so its Runnables run on the service's main thread.
     */
    private Handler handler = new Handler();

    private LocalBinder binder = new LocalBinder();

    /**
     * Gives in-process clients direct access to the service instance.
     */
    public class LocalBinder extends Binder {
        public FloatWindowService getService() {
            return FloatWindowService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        BluetoothLogger.log(SdkEnvironment.logTag, "FloatWindowService onBind");
        // binder is set at construction, so every client gets the same LocalBinder.
        return binder != null ? binder : null;
    }

    public void showBigWindow() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                FloatWindowManager.showBigWindow(getApplicationContext());
            }
        });
    }

    public void hideBigWindow() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                FloatWindowManager.hideBigWindow(FloatWindowService.this.getApplicationContext());
            }
        });
    }

    public void showKeyMapWindow() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                FloatWindowManager.showKeyMapWindow(getApplicationContext());
            }
        });
    }

    public void hideKeyMapWindow() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                FloatWindowManager.hideKeyMapWindow(getApplicationContext());
            }
        });
    }

    @Override
    public void onCreate() {
        BluetoothLogger.log(SdkEnvironment.logTag, "FloatWindowService onCreate");
        super.onCreate();
        if (timer == null) {
            timer = new Timer();
            // No initial delay, then a tick every 200 ms at a fixed rate; the null check keeps it
            // to a single timer.
            timer.scheduleAtFixedRate(new WindowSyncTask(), 0, 200);
        }

    }

    @Override
    public boolean onUnbind(Intent intent) {
        BluetoothLogger.log(SdkEnvironment.logTag, "FloatWindowService onUnbind  ");
        // All three windows go here, including the key map window, which the sync task removes
        // only when the app is in the background.
        handler.post(new Runnable() {
            @Override
            public void run() {
                FloatWindowManager.removeSmallWindow(getApplicationContext());
                FloatWindowManager.hideBigWindow(getApplicationContext());
                FloatWindowManager.hideKeyMapWindow(getApplicationContext());
            }
        });
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BluetoothLogger.log(SdkEnvironment.logTag, "FloatWindowService onDestroy  ");
        // Stops future ticks; Runnables already posted to handler still run.
        timer.cancel();
        timer = null;
    }

    /**
     * Three exclusive cases, checked in order. Foreground, nothing showing and enabled adds the
     * icon. Foreground, a window showing and disabled removes icon and panel. Background with a
     * window showing removes all three. isAppInForeground is queried again for each test. Showing
     * state changes only when a posted Runnable runs, so several ticks can post the same add; the
     * null check in showSmallWindow makes the extras do nothing.
     */
    class WindowSyncTask extends TimerTask {
        @Override
        public void run() {
            if (isAppInForeground() && !FloatWindowManager.isWindowShowing() && FloatWindowConfig.enabled) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        FloatWindowManager.showSmallWindow(getApplicationContext());
                    }
                });

            } else if (isAppInForeground() && FloatWindowManager.isWindowShowing() && !FloatWindowConfig.enabled) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        FloatWindowManager.removeSmallWindow(getApplicationContext());
                        FloatWindowManager.hideBigWindow(getApplicationContext());
                    }
                });
            } else if (!isAppInForeground() && FloatWindowManager.isWindowShowing()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        FloatWindowManager.removeSmallWindow(getApplicationContext());
                        FloatWindowManager.hideBigWindow(getApplicationContext());
                        FloatWindowManager.hideKeyMapWindow(getApplicationContext());
                    }
                });
            }
        }
    }

    /**
     * 判断当前应用程序处于前台还是后台
     * 随着Android版本不同,获取正在运行应用程序方法不一样
     */
    private boolean isAppInForeground() {
        // Below API 21 it compares the package of the top task's top activity. From 21 on it looks
        // for a running process whose name equals the package name exactly, with importance
        // FOREGROUND or VISIBLE, so a process with a suffixed name does not match.
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT < 21) {
            ActivityManager.RunningTaskInfo mRunningTasks = am.getRunningTasks(1).get(0); // 获得当前栈顶运行的Activity
            ComponentName curnames = mRunningTasks.topActivity; // 栈顶的Activity对应的ComponentName
            if (curnames != null && getPackageName().equals(curnames.getPackageName())) {
                return true;
            }
        } else {
            List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses(); // 获得所有正在运行的进程
            if (list != null) {
                for (ActivityManager.RunningAppProcessInfo apps : list) { // 遍历所有进程
                    if (apps.processName.equals(getPackageName())) { // 判断是否包含该进程
                        int importance = apps.importance;
                        if (importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                                || importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                            return true; // 返回true,前台
                        }
                    }
                }
            }
        }
        return false; // 后台
    }

}
