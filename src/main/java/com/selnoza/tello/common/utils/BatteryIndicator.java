/*
 * Shows a battery percentage and level icon in two views and blinks them while the reported level
 * is low. The single instance registers on the default EventBus and takes EventCenter events on
 * the main thread: code 231 carries the level as an Integer for setBatteryLevel, and code 8 only
 * sets charging. setViews must run before the first level event, since setBatteryLevel writes to
 * the views without a null check. A java.util.Timer posts message 1 to blinkHandler every second
 * to toggle visibility, and stopBlink tears the timer down.
 */
package com.selnoza.tello.common.utils;

import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnoza.tello.community.bean.EventCenter;
import com.selnoza.tello.community.defaults.Defaults;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BatteryIndicator
{
    private final static BatteryIndicator INSTANCE;
    private WifiInfo wifiInfo = null; //获得的Wifi信息
    private WifiManager wifiManager = null; //Wifi管理器
    private TimerTask blinkTask;
    private boolean blinkPhase;
    private Timer timer;
    /**
     * Set for levels 0–20 and cleared by showLevelIcon. Ticks toggle visibility only while it
     * holds, so a level above 20 ends the blinking even though the timer keeps running.
     */
    private boolean lowBatteryMode;
    private boolean iconVisible;
    /**
     * Guards scheduleBlink, because scheduling the same TimerTask twice throws
     * IllegalStateException. Only stopBlink clears it.
     */
    private boolean blinkScheduled;
    private boolean blinkAllowed;

    private ImageView batteryIcon;
    private TextView batteryText;
    private boolean charging;
    /**
     * The no-argument Handler binds to the looper of the thread that first loads this class, so
     * view changes posted from the timer thread run there.
     */
    Handler blinkHandler = new Handler()
    {
        @Override
        public void handleMessage(final Message msg)
        {
            if (msg.what == 1)
            {
                // blinkAllowed only picks the branch and decides whether blinkPhase flips. Either
                // way, visibility toggles while lowBatteryMode holds.
                if (lowBatteryMode && blinkAllowed)
                {

                    // Flipping both views on every 1000 ms tick gives one second shown, one second
                    // hidden.
                    if (iconVisible)
                    {
                        iconVisible = false;
                        batteryIcon.setVisibility(View.INVISIBLE);
                        batteryText.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        iconVisible = true;

                        batteryIcon.setVisibility(View.VISIBLE);
                        batteryText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (blinkAllowed)
                    {
                        if (blinkPhase)
                        {
                            blinkPhase = false;
                        }
                        else
                        {
                            blinkPhase = true;
                        }
                    }


                    if (lowBatteryMode)
                    {

                        if (iconVisible)
                        {
                            iconVisible = false;
                            batteryIcon.setVisibility(View.INVISIBLE);
                            batteryText.setVisibility(View.INVISIBLE);
                        }
                        else
                        {
                            iconVisible = true;

                            batteryIcon.setVisibility(View.VISIBLE);
                            batteryText.setVisibility(View.VISIBLE);
                        }

                    }
                }
            }
            super.handleMessage(msg);
        }

    };

    static {
        INSTANCE = new BatteryIndicator();
    }

    private BatteryIndicator()
    {

        iconVisible = true;
        blinkPhase = true;
        charging = false;

        // destroy() unregisters; setViews registers again for the next screen.
        EventBus.getDefault().register(this);

    }

    public static BatteryIndicator getInstance()
    {

        return INSTANCE;
    }

    public void unregister2(){
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventCenter event)
    {
        if(event != null)
        {
            int eventCode = event.getEventCode();
            Object data = event.getData();

            switch (eventCode)
            {
                // The data must be an Integer, or the cast or unboxing throws. The level is also
                // copied to Defaults.counter.
                case 231:
                    charging = false;
                    int batteryLevel = ((Integer) data).intValue();

                    setBatteryLevel(batteryLevel);
                    Defaults.counter = batteryLevel;

                    break;
                case 8:
                    charging = true;
                    break;
            }
        }
    }

    /**
     * Registers again after destroy, then swaps in the views, so later events and ticks act on the
     * new screen.
     */
    public void setViews(ImageView view, TextView text)
    {
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }

        batteryIcon = view;
        batteryText = text;
    }

    /**
     * Bands of 20: 35 shows icon level 4 and 90 shows level 1. Levels 0–20 show level 5 in red and
     * start blinking; values outside 0–100 also show level 5 and start the blink if it is not yet
     * scheduled.
     */
    public void setBatteryLevel(int counter)
    {

        batteryText.setText(counter+"%");
        if(counter>=0 && counter <=20)
        {

            batteryIcon.setImageLevel(5);
            batteryText.setTextColor(Color.parseColor("#ff0000"));
            if (!blinkScheduled)
            {
                scheduleBlink(0, 1000);
            }
            lowBatteryMode = true;


        }else if(counter > 20 && counter <= 40){


            showLevelIcon(4);
        }else if(counter > 40 && counter <= 60){


            showLevelIcon(3);
        }else if(counter > 60 && counter <= 80){

            showLevelIcon(2);
        }else if(counter > 80 && counter <= 100){

            showLevelIcon(1);
        }else
        {

            batteryIcon.setImageLevel(5);
            if (!blinkScheduled)
            {
                scheduleBlink(0, 1000);

                lowBatteryMode = true;
            }

        }


    }

    /**
     * Leaves low mode so ticks stop toggling, then forces both views visible in case a tick had
     * hidden them.
     */
    private void showLevelIcon(int level)
    {

        lowBatteryMode = false;

        batteryIcon.setImageLevel(level);
        batteryIcon.setVisibility(View.VISIBLE);
        batteryText.setVisibility(View.VISIBLE);
        batteryText.setTextColor(Color.parseColor("#ffffff"));
    }

    private void scheduleBlink(long delay, long period)
    {
        blinkScheduled = true;
        if (timer == null)
        {
            timer = new Timer();
        }

        if (blinkTask == null)
        {
            blinkTask = new TimerTask()
            {

                @Override
                public void run()
                {
                    try
                    {
                        // TimerTask runs on the Timer's own thread, so the view work is handed to
                        // blinkHandler as message 1.
                        Message message = new Message();
                        message.what = 1;
                        blinkHandler.sendMessage(message);

                    } catch (Exception e)
                    {
                        LogUtils.log(e.getMessage());
                    }
                }
            };
        }

        if(timer != null && blinkTask != null) {
            timer.schedule(blinkTask, delay, period);
        }
    }

    /**
     * A cancelled Timer can't schedule again, so both references are nulled for scheduleBlink to
     * rebuild. removeMessages drops ticks that are already queued.
     */
    public void stopBlink(){
        blinkScheduled = false;
        if(timer != null) {
            timer.cancel();
            timer = null;
            blinkTask = null;
            blinkHandler.removeMessages(1);
        }
    }

    /**
     * Only unregisters; a running blink timer keeps ticking until stopBlink.
     */
    public void destroy() {

        unregister2();
    }
}
