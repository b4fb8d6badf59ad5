/*
 * Runs a clock on a TextView and two optional mirror views, in one of five modes picked by
 * start(state). Mode 1 shows minutes:seconds. Modes 2–4 show seconds and tenths and post
 * EventCenter code 69 while the display reads 10.0, 30.0 or 60.0 respectively. Mode 5 shows
 * minutes:seconds and posts 69 at 0:40. start records the time and runs a worker on
 * ThreadPoolManager's cached pool that sends the handler a message every 100 ms; the handler
 * computes elapsed time and writes the views. A generation number, raised by start and stop and
 * carried by workers and messages, retires old workers and queued messages.
 */
package com.selnoza.tello.common.utils;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.selnoza.tello.community.bean.EventCenter;
import com.selnoza.tello.gcs.core.task.ThreadPoolManager;

import org.greenrobot.eventbus.EventBus;

public class Stopwatch
{
    /**
     * Set by each start, and every tick measures elapsed time from it. That is why ticks from an
     * older worker must be discarded once start resets it.
     */
    private long              startTime;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the Stopwatch. It must
     * therefore be built on a thread with a looper, the one owning the views, since every view
     * write happens here.
     */
    private Handler           handler   = new Handler()
                                        {

                                            @Override
                                            public void handleMessage(
                                                    Message msg)
                                            {
                                                super.handleMessage(msg);
                                                // Tick messages carry their worker's generation in
                                                // arg1, and one from before the latest start or stop
                                                // is dropped. Message 0 has no generation set and
                                                // always passes this check.
                                                if (msg.what != 0
                                                        && msg.arg1 != generation)
                                                {
                                                    return;
                                                }
                                                // Mode 1: 125300 ms reads 2:05.
                                                if (msg.what == 1)
                                                {

                                                    elapsedMillis = System
                                                            .currentTimeMillis()
                                                            - startTime;
                                                    // Mode 1 never posts an event; it just keeps
                                                    // counting.
                                                    updateDisplay(formatMinutesSeconds(
                                                            elapsedMillis));
                                                }
                                                else if (msg.what == 2)
                                                {

                                                    elapsedMillis = System
                                                            .currentTimeMillis()
                                                            - startTime;
                                                    // For example, 10300 ms formats as 10.3 and is shown
                                                    // as 10.0.
                                                    String displayText = formatSecondsTenths(
                                                            elapsedMillis);

                                                    // Readings just past the target snap back to the target value
                                                    if (displayText
                                                            .equals("10.1")
                                                            || displayText
                                                                    .equals(
                                                                            "10.2")
                                                            || displayText
                                                                    .equals(
                                                                            "10.3")
                                                            || displayText
                                                                    .equals(
                                                                            "10.4")
                                                            || displayText
                                                                    .equals(
                                                                            "10.5"))
                                                    {
                                                        updateDisplay("10.0");
                                                    }
                                                    else
                                                    {
                                                        updateDisplay(
                                                                formatSecondsTenths(
                                                                        elapsedMillis));
                                                    }

                                                    // The display reads 10.0 from 10000 to 10599 ms, so
                                                    // code 69 is posted on each tick in that window,
                                                    // about six times. The count then carries on past
                                                    // 10.6.
                                                    if (display.getText()
                                                            .toString()
                                                            .equals("10.0"))
                                                    {
                                                        // A fresh EventCenter holding only the code is
                                                        // posted on the default bus each time.
                                                        EventBus.getDefault()
                                                                .post(new EventCenter<>(
                                                                        69));
                                                    }

                                                }
                                                else if (msg.what == 3)
                                                {

                                                    elapsedMillis = System
                                                            .currentTimeMillis()
                                                            - startTime;
                                                    String displayText = formatSecondsTenths(
                                                            elapsedMillis);

                                                    // Same snap as mode 2, for 30.1 to 30.5.
                                                    if (displayText
                                                            .equals("30.1")
                                                            || displayText
                                                                    .equals(
                                                                            "30.2")
                                                            || displayText
                                                                    .equals(
                                                                            "30.3")
                                                            || displayText
                                                                    .equals(
                                                                            "30.4")
                                                            || displayText
                                                                    .equals(
                                                                            "30.5"))
                                                    {
                                                        updateDisplay("30.0");
                                                    }
                                                    else
                                                    {
                                                        updateDisplay(
                                                                formatSecondsTenths(
                                                                        elapsedMillis));
                                                    }
                                                    // As in mode 2, code 69 repeats on each tick from
                                                    // 30000 to 30599 ms.
                                                    if (display.getText()
                                                            .toString()
                                                            .equals("30.0"))
                                                    {
                                                        EventBus.getDefault()
                                                                .post(new EventCenter<>(
                                                                        69));
                                                    }
                                                }
                                                else if (msg.what == 4)
                                                {

                                                    elapsedMillis = System
                                                            .currentTimeMillis()
                                                            - startTime;
                                                    String displayText = formatSecondsTenths(
                                                            elapsedMillis);

                                                    // Same for 60: readings 60.1 to 60.5 show as 60.0,
                                                    // and code 69 repeats on each tick from 60000 to
                                                    // 60599 ms.
                                                    if (displayText
                                                            .equals("60.1")
                                                            || displayText
                                                                    .equals(
                                                                            "60.2")
                                                            || displayText
                                                                    .equals(
                                                                            "60.3")
                                                            || displayText
                                                                    .equals(
                                                                            "60.4")
                                                            || displayText
                                                                    .equals(
                                                                            "60.5"))
                                                    {
                                                        updateDisplay("60.0");
                                                    }
                                                    else
                                                    {
                                                        updateDisplay(
                                                                formatSecondsTenths(
                                                                        elapsedMillis));
                                                    }
                                                    if (display.getText()
                                                            .toString()
                                                            .equals("60.0"))
                                                    {
                                                        EventBus.getDefault()
                                                                .post(new EventCenter<>(
                                                                        69));
                                                    }
                                                }

                                                else if (msg.what == 5)
                                                {

                                                    elapsedMillis = System
                                                            .currentTimeMillis()
                                                            - startTime;

                                                    if (formatMinutesSeconds(
                                                            elapsedMillis)
                                                                    .equals(
                                                                            "0:40"))
                                                    {
                                                        updateDisplay("0:40");
                                                    }
                                                    else
                                                    {
                                                        updateDisplay(
                                                                formatMinutesSeconds(
                                                                        elapsedMillis));
                                                    }
                                                    // 0:40 is shown from 40000 to 40999 ms, so code 69
                                                    // is posted on each tick in that second, about ten
                                                    // times.
                                                    if (display.getText()
                                                            .toString()
                                                            .equals("0:40"))
                                                    {
                                                        EventBus.getDefault()
                                                                .post(new EventCenter<>(
                                                                        69));
                                                    }
                                                }
                                                else
                                                {
                                                    // Message 0 flips blinkState and re-posts itself
                                                    // after 1000 ms, so the loop runs once a second
                                                    // until stop removes it. start doesn't clear a
                                                    // pending message 0, so a second start without a
                                                    // stop in between adds another loop.
                                                    if (toggleBlink())
                                                    {

                                                    }
                                                    handler.sendEmptyMessageDelayed(
                                                            0, 1000);
                                                }
                                            }

                                            // Writes the main display and, only while mirrorViewA
                                            // is set and visible, both mirrors. mirrorViewB is
                                            // expected to be set whenever mirrorViewA is.
                                            private void updateDisplay(
                                                    final String text)
                                            {

                                                display.setText(text);
                                                if (mirrorViewA != null
                                                        && mirrorViewA
                                                                .getVisibility() == View.VISIBLE)
                                                {
                                                    mirrorViewA.setText(text);
                                                    mirrorViewB.setText(text);
                                                }
                                            }

                                        };
    /**
     * Written by start and stop and read by the workers, which loop only while it is true.
     */
    public boolean            running   = false;
    /**
     * Starts true and is flipped once a second by the message 0 loop.
     */
    boolean                   blinkState;
    /**
     * The last computed elapsed time, written by the handler just before formatting.
     */
    private long              elapsedMillis;
    /**
     * Volatile because workers on pool threads compare their captured value against it on every
     * pass.
     */
    private volatile int      generation;
    private TextView          display;
    /**
     * Optional; set together with mirrorViewB through setMirrorViews.
     */
    private TextView          mirrorViewA;
    private TextView          mirrorViewB;

    /**
     * display must be non-null, since every tick writes to it.
     */
    public Stopwatch(
            final TextView display)
    {

        blinkState = true;
        this.display = display;
    }

    /**
     * Pass both views or neither, because updateDisplay writes mirrorViewB whenever mirrorViewA is
     * visible.
     */
    public void setMirrorViews(
            TextView mirrorViewA,
            TextView mirrorViewB)
    {
        this.mirrorViewA = mirrorViewA;
        this.mirrorViewB = mirrorViewB;
    }

    /**
     * Each call counts from zero again in the given mode. An earlier worker is retired by the
     * generation bump below, not by stop.
     */
    public void start(
            int state)
    {

        // Resetting startTime here means a restart counts from zero rather than resuming.
        startTime = System.currentTimeMillis();
        running = true;
        // Done before creating the runner, so its gen field captures the new value; the old worker
        // sees the change at its next loop check.
        generation++;
        // A state outside 1 to 5 starts no worker, yet running is set and the message 0 loop still
        // starts.
        if (state == 1)
        {

            ThreadPoolManager.getInstance()
                    .executeCached(new SecondTickRunner());
        }
        else if (state == 2)
        {

            ThreadPoolManager.getInstance()
                    .executeCached(new CountdownTenRunner());
        }
        else if (state == 3)
        {

            ThreadPoolManager.getInstance()
                    .executeCached(new CountdownThirtyRunner());
        }
        else if (state == 4)
        {

            ThreadPoolManager.getInstance()
                    .executeCached(new CountdownSixtyRunner());
        }
        else if (state == 5)
        {

            ThreadPoolManager.getInstance()
                    .executeCached(new CountdownFortyRunner());
        }

        handler.sendEmptyMessage(0);
    }

    public boolean toggleBlink()
    {

        blinkState = !blinkState;
        return blinkState;
    }

    /**
     * Raising generation ends each worker at its next loop check and makes the handler drop any
     * tick it still sends. Removing messages 1 to 5 clears ticks already queued, and removing 0
     * ends the blink loop.
     */
    public void stop()
    {

        running = false;
        generation++;
        handler.removeMessages(0);
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        handler.removeMessages(4);
        handler.removeMessages(5);
    }

    /**
     * 125300 ms gives 125 s, that is 2 minutes and 5 seconds, shown as 2:05. Minutes wrap at 60,
     * so 3725000 ms also reads 2:05.
     */
    private String formatMinutesSeconds(
            long elapsedMillis)
    {
        long decimal = (elapsedMillis % 1000) / 100;
        long seconds = elapsedMillis / 1000;
        long minutes = seconds / 60;
        seconds = seconds % 60;

        return String.format("%01d:%02d", minutes % 60, seconds);
    }

    /**
     * 9876 ms gives 09.8: two-digit seconds and one tenths digit, truncated rather than rounded.
     * Minutes are not split out, so 75000 ms reads 75.0.
     */
    private String formatSecondsTenths(
            long elapsedMillis)
    {
        long decimal = (elapsedMillis % 1000) / 100;
        long seconds = elapsedMillis / 1000;

        return String.format("%02d.%01d", seconds, decimal);
    }

    /**
     * Mode 1 worker: sleeps 100 ms, then sends message 1 tagged with its generation, until stop or
     * a newer start changes generation or clears running.
     */
    public class SecondTickRunner
            implements Runnable
    {

        /**
         * Captured when the runner is constructed, which start does right after raising
         * generation.
         */
        private final int gen = generation;

        public SecondTickRunner()
        {

        }

        @Override
        public void run()
        {

            // Checked before the sleep, so one tick can still be sent after stop; the handler's
            // generation check drops it.
            while (running && gen == generation)
            {
                try
                {
                    // An interrupt is caught and logged and the loop goes on, so only stop() or a
                    // later start() ends it.
                    Thread.sleep(100);

                    // obtainMessage takes a pooled Message already targeted at this handler.
                    Message message = handler.obtainMessage();
                    message.what = 1;
                    // arg1 carries gen so the handler can tell stale ticks from current ones.
                    message.arg1 = gen;
                    handler.sendMessage(message);
                }
                catch (Exception e)
                {
                    LogUtils.log(e.getMessage());
                }
            }
        }
    }

    /**
     * Mode 2 worker; the same as SecondTickRunner except that it sends message 2.
     */
    public class CountdownTenRunner
            implements Runnable
    {

        private final int gen = generation;

        public CountdownTenRunner()
        {

        }

        @Override
        public void run()
        {

            while (running && gen == generation)
            {
                try
                {
                    Thread.sleep(100);

                    Message message = handler.obtainMessage();
                    message.what = 2;
                    message.arg1 = gen;
                    handler.sendMessage(message);
                }
                catch (Exception e)
                {
                    LogUtils.log(e.getMessage());
                }
            }
        }
    }

    /**
     * Mode 3 worker; sends message 3.
     */
    public class CountdownThirtyRunner
            implements Runnable
    {

        private final int gen = generation;

        public CountdownThirtyRunner()
        {

        }

        @Override
        public void run()
        {

            while (running && gen == generation)
            {
                try
                {
                    Thread.sleep(100);

                    Message message = handler.obtainMessage();
                    message.what = 3;
                    message.arg1 = gen;
                    handler.sendMessage(message);
                }
                catch (Exception e)
                {
                    LogUtils.log(e.getMessage());
                }
            }
        }
    }

    /**
     * Mode 4 worker; sends message 4.
     */
    public class CountdownSixtyRunner
            implements Runnable
    {

        private final int gen = generation;

        public CountdownSixtyRunner()
        {

        }

        @Override
        public void run()
        {

            while (running && gen == generation)
            {
                try
                {
                    Thread.sleep(100);

                    Message message = handler.obtainMessage();
                    message.what = 4;
                    message.arg1 = gen;
                    handler.sendMessage(message);
                }
                catch (Exception e)
                {
                    LogUtils.log(e.getMessage());
                }
            }
        }
    }

    /**
     * Mode 5 worker; sends message 5.
     */
    public class CountdownFortyRunner
            implements Runnable
    {

        private final int gen = generation;

        public CountdownFortyRunner()
        {

        }

        @Override
        public void run()
        {

            while (running && gen == generation)
            {
                try
                {
                    Thread.sleep(100);

                    Message message = handler.obtainMessage();
                    message.what = 5;
                    message.arg1 = gen;
                    handler.sendMessage(message);
                }
                catch (Exception e)
                {
                    LogUtils.log(e.getMessage());
                }
            }
        }
    }

}
