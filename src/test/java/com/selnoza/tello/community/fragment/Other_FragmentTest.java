/*
 * Covers the "other" settings tab: the versions and activation date it asks the drone for, the
 * pages its buttons open, and how telemetry enables or disables the calibration and upgrade
 * buttons. Tests open the tab through the more-settings screen. They read the next intent from the
 * application's shadow, and they drive state with EventBus posts or real drone commands.
 */
package com.selnoza.tello.community.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.selnoza.tello.R;
import com.selnoza.tello.common.base.MyApplication;
import com.selnoza.tello.common.config.global.ScreenConfig;
import com.selnoza.tello.community.activity.WebViewActivity;
import com.selnoza.tello.community.bean.EventCenter;
import com.selnoza.tello.gcs.ui.activity.IMUCalibrationActivity;
import com.selnoza.tello.gcs.ui.activity.MoreSettingActivity;
import com.selnoza.tello.gcs.ui.activity.SettingsTestBase;
import com.selnoza.tello.gcs.ui.activity.firmware.FirmwareUpgradeActivity;
import com.selnoza.tello.gcs.ui.bean.ActivityDateBean;
import com.selnoza.tello.gcs.ui.bean.FlyControllerEntity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class Other_FragmentTest extends SettingsTestBase {

    private MoreSettingActivity more;

    /**
     * The tab's views are built after the click, so the wait for the activation button is what
     * shows the tab is ready.
     */
    private MoreSettingActivity openOtherTab() throws Exception {
        more = openMoreSettings();
        more.findViewById(R.id.img_other).performClick();
        waitFor("the other tab", 5000, () -> more.findViewById(R.id.bt_activate_time) != null);
        return more;
    }

    private String text(int id) {
        return ((TextView) more.findViewById(id)).getText().toString().trim();
    }

    /** Clicks the view and returns the intent of the activity it started. */
    private Intent started(int id) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Each call pops one started intent, so the empty loop drains every start made before the
        // click. The intent returned next is then the clicked view's own.
        while (app.getNextStartedActivity() != null) {
            // drop what the screens started before
        }
        more.findViewById(id).performClick();
        return app.getNextStartedActivity();
    }

    @Test
    public void versionsAndActivationDateComeFromTheDronesReplies() throws Exception {
        openOtherTab();
        waitFor("the firmware version", 10000, () -> text(R.id.tv_firwmare_version).equals("01.04.92.01"));
        waitFor("the loader version", 10000, () -> text(R.id.tv_loader_version).equals("01.00.01.00"));
        // The app version comes from the build, not from the drone.
        assertEquals("1.0.0", text(R.id.tv_version));

        Calendar today = Calendar.getInstance();
        // Calendar months start at 0, hence the +1. Date parts are not zero-padded, for example
        // 2/3 for February 3rd.
        more.findViewById(R.id.bt_activate_time).performClick();
        waitFor("the activation date", 10000, () -> text(R.id.bt_activate_time).equals(today.get(Calendar.YEAR)
                + "/" + (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.DAY_OF_MONTH)));

        // a drone that was never activated answers with both status bytes 1 (a null bean)
        EventBus.getDefault().post(new EventCenter<>(260, null));
        assertEquals(more.getString(R.string.Setting_More_NotActivated), text(R.id.bt_activate_time));
        // An empty bean shows "not activated" just as null does.
        EventBus.getDefault().post(new EventCenter<>(260, new ActivityDateBean()));
        assertEquals(more.getString(R.string.Setting_More_NotActivated), text(R.id.bt_activate_time));
    }

    @Test
    public void buttonsFollowTelemetryAndOpenTheirPages() throws Exception {
        openOtherTab();
        // on the ground: IMU calibration and firmware upgrade, no gravity calibration
        waitFor("ground telemetry", 10000, () -> text(R.id.tv_imu_state).equals(more.getString(R.string.normal)));
        // On the ground the IMU state reads normal, and only the IMU and firmware buttons are
        // enabled.
        assertTrue(more.findViewById(R.id.btn_imu_calibration).isEnabled());
        assertTrue(more.findViewById(R.id.bt_firmware_upgrade).isEnabled());
        assertFalse(more.findViewById(R.id.btn_centergravity_calibration).isEnabled());

        assertEquals(IMUCalibrationActivity.class.getName(),
                started(R.id.btn_imu_calibration).getComponent().getClassName());
        assertEquals(FirmwareUpgradeActivity.class.getName(),
                started(R.id.bt_firmware_upgrade).getComponent().getClassName());
        Intent chat = started(R.id.tv_getsupport);
        assertEquals(WebViewActivity.class.getName(), chat.getComponent().getClassName());
        // The support page's URL carries the language as lan=en and is opened as type 1. Privacy
        // and terms are opened as local asset pages.
        assertTrue(chat.getStringExtra("url").endsWith("lan=en"));
        assertEquals(1, chat.getIntExtra("type", 0));
        assertEquals("file:///android_asset/RYZE_Privacy_Policy.htm", started(R.id.privacy_policy).getStringExtra("url"));
        assertEquals("file:///android_asset/RYZE_Terms_of_Use.html", started(R.id.terms_of_use).getStringExtra("url"));
        // Opening and closing each asset proves the pages these URLs name exist in the assets.
        more.getAssets().open("RYZE_Privacy_Policy.htm").close();
        more.getAssets().open("RYZE_Terms_of_Use.html").close();

        // the disclaimer is copied out of the assets and handed to a PDF viewer
        File pdf = new File(ScreenConfig.filesRoot + "file:///android_asset/Tello_Disclaimer.pdf");
        Intent view = new Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_DEFAULT)
                .setDataAndType(Uri.fromFile(pdf), "application/pdf");
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "pdf.viewer";
        viewer.activityInfo.name = "pdf.viewer.Main";
        // Registering a PDF viewer for this exact intent lets the package manager resolve it, so
        // the tab can start the viewer.
        shadowOf(more.getPackageManager()).addResolveInfoForIntent(view, viewer);
        Intent opened = started(R.id.disclaimer);
        assertEquals("application/pdf", opened.getType());
        assertEquals(Uri.fromFile(pdf), opened.getData());
        // A non-empty file proves the disclaimer was copied before the viewer was opened.
        assertTrue(pdf.length() > 0);

        // in the air: gravity calibration only, and it reaches the drone from its popup
        MyApplication.getInstance().cmdSendManager.takeOff();
        // Takeoff makes the drone's telemetry report flight, and that swaps which buttons are
        // enabled.
        waitFor("flying telemetry", 10000, () -> more.findViewById(R.id.btn_centergravity_calibration).isEnabled());
        assertFalse(more.findViewById(R.id.btn_imu_calibration).isEnabled());
        assertFalse(more.findViewById(R.id.bt_firmware_upgrade).isEnabled());
        more.findViewById(R.id.btn_centergravity_calibration).performClick();
        // The gravity calibration goes out from the popup's tv_cancel view. The drone then records
        // the calibration command 0x1054 with first payload byte 1.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_cancel).performClick();
        waitFor("the gravity calibration", 10000, () -> !drone.received(0x1054).isEmpty());
        assertEquals(1, drone.received(0x1054).get(0).payload[0]);

        FlyControllerEntity abnormal = new FlyControllerEntity();
        abnormal.imuState = 1;
        // An imuState of 1 in a flight-state event turns the IMU text to abnormal.
        EventBus.getDefault().post(new EventCenter<>(35, abnormal));
        assertEquals(more.getString(R.string.Setting_More_IMUAbnormal), text(R.id.tv_imu_state));
    }
}
