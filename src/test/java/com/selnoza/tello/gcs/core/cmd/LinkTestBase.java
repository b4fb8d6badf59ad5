package com.selnoza.tello.gcs.core.cmd;

import android.os.Looper;

import com.selnoza.tello.DroneTestBase;
import com.selnoza.tello.common.base.MyApplication;
import com.selnoza.tello.common.config.global.ScreenConfig;
import com.selnoza.tello.community.bean.EventCenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Link tests: the send loop woken as the splash wakes it, with the camera screen's isAppActive
 * cleared, and every event the app posts recorded on the thread that posts it.
 */
public abstract class LinkTestBase extends DroneTestBase {

    protected final List<EventCenter<?>> events = new CopyOnWriteArrayList<>();
    protected ZOCmdSendManager sender;

    @Subscribe
    public void onEvent(EventCenter<?> event) {
        events.add(event);
    }

    @Before
    public void startLink() throws Exception {
        EventBus.getDefault().register(this);
        sender = MyApplication.getInstance().cmdSendManager;
        ScreenConfig.isAppActive = false;
        synchronized (MyApplication.lock) {
            MyApplication.isInitialized = true;
            MyApplication.lock.notifyAll();
        }
        waitFor("the app's first packets", 20000, () -> drone.getAppAddress() != null);
    }

    @After
    public void stopEvents() {
        EventBus.getDefault().unregister(this);
    }

    /** The first event with this code, waited for. */
    protected EventCenter<?> awaitEvent(int code) throws Exception {
        waitFor("event " + code, 30000, () -> find(code) != null);
        return find(code);
    }

    private EventCenter<?> find(int code) {
        for (EventCenter<?> event : events) {
            if (event.getEventCode() == code) {
                return event;
            }
        }
        return null;
    }

    /**
     * Lets the retry timer (Robolectric's clock) run 2 s on, one 500 ms step at a time, then waits
     * until a packet queued after any resend has reached the drone.
     */
    protected void runRetriesOut() throws Exception {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("sendCommand".equals(looper.getThread().getName())) {
                for (int i = 0; i < 4; i++) {
                    ShadowSystemClock.advanceBy(Duration.ofMillis(500));
                    shadowOf(looper).idle();
                }
            }
        }
        int markers = drone.received(0x35).size();
        sender.queryLightStrength();
        waitFor("a packet after the resends", 20000, () -> drone.received(0x35).size() > markers);
    }
}
