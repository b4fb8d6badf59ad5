/*
 * Robolectric test that sends system broadcasts through the application and checks how the app
 * reacts, both in shared static state and on the event bus. It registers itself as an EventBus
 * subscriber to collect event codes. It runs the main looper after each broadcast so that the
 * receivers get to run. It ends by checking that the manifest routes the shutdown broadcast to
 * PowerOffReceiver.
 */
package com.selnoza.tello.common.receiver;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.selnoza.tello.common.config.global.ScreenConfig;
import com.selnoza.tello.community.bean.EventCenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SystemInfoReceiverTest {

    /**
     * Codes from every EventCenter posted while this test is registered; the test only looks for
     * 96 after the home key.
     */
    private final List<Integer> events = new ArrayList<>();

    @Subscribe
    public void onEvent(EventCenter event) {
        events.add(event.getEventCode());
    }

    @Test
    public void homeKeyAndCallsPauseTheAppAndShutdownIsHeard() {
        Application app = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(this);

        // A close-dialogs reason other than homekey must leave isResumed true.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ScreenConfig.isResumed);

        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ScreenConfig.isResumed);
        assertTrue(events.contains(96));

        // Set back to true so the ringing-call check starts from the resumed state; otherwise the
        // next assert would pass even if the call had no effect.
        ScreenConfig.isResumed = true;
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ScreenConfig.isResumed);

        // Resolves ACTION_SHUTDOWN against the manifest and takes the first match, so the check
        // fails if another receiver is listed ahead of PowerOffReceiver.
        assertEquals(PowerOffReceiver.class.getName(), app.getPackageManager()
                .queryBroadcastReceivers(new Intent(Intent.ACTION_SHUTDOWN), 0).get(0).activityInfo.name);
        EventBus.getDefault().unregister(this);
    }
}
