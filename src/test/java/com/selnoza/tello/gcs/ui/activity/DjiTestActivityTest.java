package com.selnoza.tello.gcs.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import com.selnoza.tello.DroneTestBase;
import com.selnoza.tello.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DjiTestActivityTest extends DroneTestBase {

    @Test
    public void flipButtonSendsTheFlipAndShowsTheDronesReply() throws Exception {
        ActivityController<DjiTestActivity> controller = Robolectric.buildActivity(DjiTestActivity.class).setup();
        DjiTestActivity screen = controller.get();
        final TextView result = (TextView) screen.findViewById(R.id.tv_reversal);

        // A single click should send exactly one 0x5c packet, checked below.
        screen.findViewById(R.id.reversal3).performClick();

        // the flip ack is claimed by no later handler: the debug screen sees it first
        waitFor("the flip's reply", 10000, () -> result.getText().toString().equals("result:00"));
        assertEquals(1, drone.received(0x5c).size());
        assertArrayEquals(new byte[]{1}, drone.received(0x5c).get(0).payload);
        controller.pause().stop().destroy();
    }

    @Test
    public void errorLogListsEveryEntryTheDroneSends() throws Exception {
        ActivityController<DjiTestActivity> controller = Robolectric.buildActivity(DjiTestActivity.class).setup();
        // This only arms the log; the dialog appears once the first entry arrives.
        controller.get().findViewById(R.id.bt_error_tips).performClick();
        // the drone learns where the app is from its first command
        controller.get().findViewById(R.id.bt_get_version).performClick();
        waitFor("the version request", 10000, () -> drone.received(0x45).size() == 1);

        // Entries are plain UTF-8 text pushed as 0x44 packets.
        drone.push(0x44, "E01 motor".getBytes("UTF-8"));
        waitFor("the error log", 10000, () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        drone.push(0x44, "E02 imu".getBytes("UTF-8"));
        // The list is read from the dialog opened by the first entry; the second entry has to
        // reach the same list.
        final RecyclerView list = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        waitFor("both entries", 10000, () -> list.getChildCount() == 2);
        // the newest entry is listed first
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.md_title)).getText().toString().endsWith(" E02 imu"));
        assertTrue(((TextView) list.getChildAt(1).findViewById(R.id.md_title)).getText().toString().endsWith(" E01 motor"));
        controller.pause().stop().destroy();
    }
}
