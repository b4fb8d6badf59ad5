package com.selnoza.tello.gcs.ui.activity;

import android.widget.TextView;

import com.selnoza.tello.DroneTestBase;
import com.selnoza.tello.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DjiTestActivityTest extends DroneTestBase {

    @Test
    public void flipButtonSendsTheFlipAndShowsTheDronesReply() throws Exception {
        ActivityController<DjiTestActivity> controller = Robolectric.buildActivity(DjiTestActivity.class).setup();
        DjiTestActivity screen = controller.get();
        final TextView result = (TextView) screen.findViewById(R.id.tv_reversal);

        screen.findViewById(R.id.reversal3).performClick();

        // the flip ack is claimed by no later handler: the debug screen sees it first
        waitFor("the flip's reply", 10000, () -> result.getText().toString().equals("result:00"));
        assertEquals(1, drone.received(0x5c).size());
        assertArrayEquals(new byte[]{1}, drone.received(0x5c).get(0).payload);
        controller.pause().stop().destroy();
    }
}
