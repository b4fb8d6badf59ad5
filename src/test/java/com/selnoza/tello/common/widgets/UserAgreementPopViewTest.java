/*
 * Follows the camera screen's first start. The agreement dialog loads a bundled page and can only
 * be accepted after its check box is tapped. After that comes either the guide fragment, when the
 * drone is connected, or the connect guide, when it is not. The helpers fetch the showing dialog
 * after running posted work and perform the check-then-accept sequence. The last test opens the
 * safety PDF and the two policy pages from links in the dialog and checks the intents they start.
 */
package com.selnoza.tello.common.widgets;

import android.app.Dialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.selnoza.tello.DroneTestBase;
import com.selnoza.tello.R;
import com.selnoza.tello.common.aircraft.AppState;
import com.selnoza.tello.common.config.global.ScreenConfig;
import com.selnoza.tello.common.utils.SettingsPrefs;
import com.selnoza.tello.community.activity.ConnectGuideActivity;
import com.selnoza.tello.community.activity.WebViewActivity;
import com.selnoza.tello.gcs.ui.activity.TelloCameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;

import standin.DroneStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first run of the camera screen: the user agreement, then the home guide or the connect guide. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class UserAgreementPopViewTest extends DroneTestBase {

    private static Dialog agreement() {
        // The dialog is shown through posted work, so the looper runs first; the test then fails
        // if the newest dialog is not showing.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void accept(Dialog agreement) {
        // The accept button has the id tv_cancel; it stays unclickable until the check box
        // user_check_off is tapped.
        View accept = agreement.findViewById(R.id.tv_cancel);
        assertFalse(accept.isClickable());
        agreement.findViewById(R.id.user_check_off).performClick();
        assertTrue(accept.isClickable());
        accept.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void agreementShowsUntilAcceptedThenTheGuideRunsWhenConnected() throws Exception {
        TelloCameraActivity camera = openCameraScreen();
        waitFor("connection", 20000, () -> AppState.isConnected);
        Dialog agreement = agreement();
        assertEquals("file:///android_asset/home_user_agreement.html",
                shadowOf((WebView) agreement.findViewById(R.id.wb_user_agreement)).getLastLoadedUrl());

        accept(agreement);
        assertFalse(agreement.isShowing());
        // Acceptance is stored as state 1, the same value FirmwareUpgradeUtilTest sets to skip the
        // dialog.
        assertEquals(1, SettingsPrefs.getDisclaimerShowState());
        // A later global layout must not bring the dialog back once it has been accepted.
        camera.findViewById(R.id.rl_container).getViewTreeObserver().dispatchOnGlobalLayout();
        assertFalse(agreement.isShowing());

        Fragment guide = camera.getFragmentManager().findFragmentById(R.id.fl_root);
        ViewPager pages = (ViewPager) guide.getView().findViewById(R.id.vp_guide);
        // Measured and laid out at 640 by 360 so the pager has a width and the tap at x 600 falls
        // in its right half (600 > 320).
        pages.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY));
        pages.layout(0, 0, 640, 360);
        // Five pages: Skip shows on the first page, and Done replaces it on the last, index 4.
        assertEquals(5, pages.getAdapter().getCount());
        View skip = guide.getView().findViewById(R.id.btn_skip);
        View done = guide.getView().findViewById(R.id.btn_done);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals(View.GONE, done.getVisibility());
        // a tap on the right half turns the page
        long t = SystemClock.uptimeMillis();
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 100, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 600, 100, 0));
        assertEquals(1, pages.getCurrentItem());
        pages.setCurrentItem(4, false);
        assertEquals(View.GONE, skip.getVisibility());
        assertEquals(View.VISIBLE, done.getVisibility());

        done.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Done removes the guide fragment and stores the guide as shown, state 1.
        assertNull(camera.getFragmentManager().findFragmentById(R.id.fl_root));
        assertEquals(1, SettingsPrefs.getNewGuideShowState());
    }

    @Test
    public void acceptingWhileTheDroneIsAwayOpensTheConnectGuideAndTheGuideRunsOnConnecting() throws Exception {
        // The port is kept so the drone can be started again where the app already sends.
        int port = drone.getPort();
        drone.stop();
        TelloCameraActivity camera = openCameraScreen();

        accept(agreement());

        assertEquals(ConnectGuideActivity.class.getName(),
                shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
        assertNull(camera.getFragmentManager().findFragmentById(R.id.fl_root));

        // Starting the drone on the same port lets the app connect, which is expected to add the
        // guide without another tap.
        drone = DroneStandIn.start(port, temp.newFile("firmware.bin"));
        waitFor("the guide", 20000, () -> camera.getFragmentManager().findFragmentById(R.id.fl_root) != null);
    }

    @Test
    public void safetyPdfAndPolicyPagesOpenFromTheAgreement() throws Exception {
        TelloCameraActivity camera = openCameraScreen();
        // A PDF viewer is registered with the package manager so that a VIEW intent for a PDF
        // resolves and the screen starts it.
        ComponentName viewer = new ComponentName("org.example.pdf", "org.example.pdf.Viewer");
        IntentFilter pdfs = new IntentFilter(Intent.ACTION_VIEW);
        pdfs.addCategory(Intent.CATEGORY_DEFAULT);
        pdfs.addDataType("application/pdf");
        shadowOf(camera.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(camera.getPackageManager()).addIntentFilterForActivity(viewer, pdfs);
        Dialog agreement = agreement();

        // opened twice: the copy is overwritten, not appended to
        agreement.findViewById(R.id.tv_tello_safety_guideliness).performClick();
        agreement.findViewById(R.id.tv_tello_safety_guideliness).performClick();
        // The copy's path is filesRoot followed by the whole asset URL text, as this assertion
        // expects.
        File copy = new File(ScreenConfig.filesRoot + "file:///android_asset/Tello_Disclaimer.pdf");
        // The asset's size is counted byte by byte; a copy appended to on the second open would be
        // twice this length.
        long size = 0;
        try (InputStream asset = camera.getAssets().open("Tello_Disclaimer.pdf")) {
            while (asset.read() != -1) {
                size++;
            }
        }
        assertEquals(size, copy.length());
        Intent pdf = shadowOf(camera).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());
        assertEquals(Uri.fromFile(copy), pdf.getData());
        // Cleared so the next getNextStartedActivity returns the policy page's intent rather than
        // the PDF one.
        shadowOf(camera).clearNextStartedActivities();

        agreement.findViewById(R.id.tv_privacypolicy).performClick();
        Intent privacy = shadowOf(camera).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("file:///android_asset/RYZE_Privacy_Policy.htm", privacy.getStringExtra("url"));
        agreement.findViewById(R.id.tv_userpolicy).performClick();
        assertEquals("file:///android_asset/RYZE_Terms_of_Use.html",
                shadowOf(camera).getNextStartedActivity().getStringExtra("url"));
        // Opening these pages leaves the agreement showing, so it must still be accepted.
        assertTrue(agreement.isShowing());
    }
}
