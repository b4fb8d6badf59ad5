/*
 * Checks two tabs of MoreSettingActivity, reached through the settings panel from
 * SettingsTestBase. The guide test opens New_Guide_Fragment into fr_container, pages through it,
 * checks that the indicator dots follow the current page, and closes it with its own back button.
 * The about test checks that the title follows the tab, shows the app and drone firmware versions,
 * and presses both upgrade buttons. It then checks that the aircraft tab restores the title and
 * that the back button finishes the screen.
 */
package com.selnoza.tello.gcs.ui.activity;

import android.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnoza.tello.R;
import com.selnoza.tello.community.fragment.New_Guide_Fragment;
import com.selnoza.tello.gcs.ui.activity.firmware.FirmwareUpgradeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class MoreSettingActivityTest extends SettingsTestBase {

    /**
     * Resource id the i-th dot's drawable was created from; red marks the current page and white
     * marks the others.
     */
    private static int dot(LinearLayout dots, int i) {
        return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void newUserGuideShowsItsPagesWithDotsAndGoesBack() throws Exception {
        MoreSettingActivity more = openMoreSettings();

        more.findViewById(R.id.img_new_guide).performClick();
        waitFor("the guide", 5000, () -> more.getFragmentManager().findFragmentById(R.id.fr_container) != null);
        Fragment guide = more.getFragmentManager().findFragmentById(R.id.fr_container);
        assertTrue(guide instanceof New_Guide_Fragment);
        ViewPager pages = (ViewPager) guide.getView().findViewById(R.id.vp_guide);
        LinearLayout dots = (LinearLayout) guide.getView().findViewById(R.id.ll_indicator);
        // One dot per guide page, five of each.
        assertEquals(5, pages.getAdapter().getCount());
        assertEquals(5, dots.getChildCount());
        assertEquals(R.drawable.shape_round_rect_red, dot(dots, 0));

        // Paging keeps five dots, so the indicator is updated in place rather than added to, and
        // the red mark moves from index 0 to index 3.
        pages.setCurrentItem(3);
        assertEquals(5, dots.getChildCount());
        assertEquals(R.drawable.shape_round_rect_white, dot(dots, 0));
        assertEquals(R.drawable.shape_round_rect_red, dot(dots, 3));

        guide.getView().findViewById(R.id.img_back).performClick();
        waitFor("the guide to close", 5000, () -> more.getFragmentManager().findFragmentById(R.id.fr_container) == null);
        // Back removes only the fragment; the activity stays open.
        assertTrue(!more.isFinishing());
    }

    @Test
    public void aboutShowsTheAppAndFirmwareVersions() throws Exception {
        MoreSettingActivity more = openMoreSettings();
        TextView title = (TextView) more.findViewById(R.id.tv_setting_title);
        assertEquals(more.getString(R.string.Setting_More_Aircraft), title.getText().toString());

        more.findViewById(R.id.img_about).performClick();
        waitFor("the about tab", 5000, () -> more.findViewById(R.id.tv_version) != null);
        assertEquals(more.getString(R.string.about), title.getText().toString());
        assertEquals("1.0.0", ((TextView) more.findViewById(R.id.tv_version)).getText().toString());
        TextView firmware = (TextView) more.findViewById(R.id.tv_firwmare_version);
        // The firmware version comes from the drone after the tab opens, so the test waits for it
        // and trims the text before comparing.
        waitFor("the firmware version", 10000, () -> firmware.getText().toString().trim().equals("01.04.92.01"));

        more.findViewById(R.id.bt_app_upgrade).performClick();
        assertEquals("upgrade", ShadowToast.getTextOfLatestToast());
        // A wait whose condition already holds, used, as its label says, to let the click debounce
        // pass so the next click is taken.
        waitFor("the click debounce", 5000, () -> true);
        more.findViewById(R.id.bt_firmware_upgrade).performClick();
        // The firmware button starts FirmwareUpgradeActivity, read from the intents recorded on
        // the application.
        assertEquals(FirmwareUpgradeActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());

        // Going back to the aircraft tab puts its title back.
        more.findViewById(R.id.img_aircraft_controll).performClick();
        assertEquals(more.getString(R.string.Setting_More_Aircraft), title.getText().toString());
        more.findViewById(R.id.img_back).performClick();
        assertTrue(more.isFinishing());
    }
}
