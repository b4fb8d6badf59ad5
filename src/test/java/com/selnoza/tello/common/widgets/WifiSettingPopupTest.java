/*
 * Tests the Wi-Fi popup reached from the settings panel that SettingsTestBase opens. The first
 * test covers the input rules for the name and password, the confirmations before sending, and the
 * packets and restart the drone receives. The second covers the video figures shown while a stream
 * runs, the locking of both fields while the motors run, and the channel refresh. The helpers keep
 * the Wi-Fi popup's content view, so field lookups still reach it while a confirmation popup
 * opened on top is the newest one.
 */
package com.selnoza.tello.common.widgets;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.selnoza.tello.R;
import com.selnoza.tello.common.aircraft.AppState;
import com.selnoza.tello.common.base.MyApplication;
import com.selnoza.tello.common.config.global.ScreenConfig;
import com.selnoza.tello.community.bean.EventCenter;
import com.selnoza.tello.gcs.core.queue.BytePacketQueue;
import com.selnoza.tello.gcs.engine.video.VideoManager;
import com.selnoza.tello.gcs.engine.video.VideoTestBase;
import com.selnoza.tello.gcs.ui.activity.SettingsTestBase;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.DatagramSocket;

import standin.VideoStreamer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class WifiSettingPopupTest extends SettingsTestBase {

    /**
     * Content view of the Wi-Fi popup, set by openWifi; field() reads from it even while a
     * confirmation popup is showing.
     */
    private View wifi;

    private View latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The Wi-Fi popup as the settings panel's Wi-Fi row shows it. */
    private View openWifi() throws Exception {
        panel.findViewById(R.id.rl_wifi_setting).performClick();
        wifi = latestPopup();
        return wifi;
    }

    private EditText field(int id) {
        return (EditText) wifi.findViewById(id);
    }

    /** Types into the field as the user does: the field takes the focus first. */
    private void type(int id, String text) {
        EditText field = field(id);
        field.requestFocus();
        field.setText(text);
    }

    private void done() {
        // Pressing Done on the password field is what submits both fields.
        field(R.id.edt_wifi_pwd).onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private String popupText() {
        return ((TextView) latestPopup().findViewById(R.id.tv_content)).getText().toString();
    }

    @Test
    public void nameAndPasswordAreCheckedThenSentAndTheDroneRestartsWithThem() throws Exception {
        openSettingsPanel();
        openWifi();
        // The popup fills the name field with the SSID the drone reports.
        waitFor("the drone's SSID", 10000, () -> field(R.id.edt_wifi_ssid).getText().toString().equals("TELLO-STANDIN"));

        // the drone's refusals are shown
        EventBus.getDefault().post(new EventCenter<>(500, null));
        assertEquals(string(R.string.Setting_WIFI_GetSSIDError), ShadowToast.getTextOfLatestToast());
        EventBus.getDefault().post(new EventCenter<>(503, 1));
        assertEquals(string(R.string.Setting_WIFI_SetSSIDError), ShadowToast.getTextOfLatestToast());
        EventBus.getDefault().post(new EventCenter<>(504, 1));
        assertEquals(string(R.string.Setting_WIFI_SetPasswordError), ShadowToast.getTextOfLatestToast());

        type(R.id.edt_wifi_ssid, "");
        done();
        assertEquals(string(R.string.Setting_WIFI_TipSSIDLength), ShadowToast.getTextOfLatestToast());
        // A 40-character name is cut to 32 as it is typed.
        type(R.id.edt_wifi_ssid, "0123456789012345678901234567890123456789");
        assertEquals(32, field(R.id.edt_wifi_ssid).length());
        // Spaces and '!' are dropped from the name while '-' is kept.
        type(R.id.edt_wifi_ssid, "my tello-2!");
        assertEquals("mytello-2", field(R.id.edt_wifi_ssid).getText().toString());
        // In the password '-' is dropped too, leaving six characters.
        type(R.id.edt_wifi_pwd, "se-cret");
        assertEquals("secret", field(R.id.edt_wifi_pwd).getText().toString());
        // Six characters are too few: the length tip shows and the password field is emptied.
        done();
        assertEquals(string(R.string.Setting_WIFI_TipPasswordLength), ShadowToast.getTextOfLatestToast());
        assertEquals("", field(R.id.edt_wifi_pwd).getText().toString());

        // an empty password is asked about first, then the reset itself
        done();
        assertEquals(string(R.string.Setting_WIFI_TipIsPasswordNil), popupText());
        latestPopup().findViewById(R.id.tv_ok).performClick();
        assertEquals(string(R.string.Setting_WIFI_TipIsReset), popupText());
        latestPopup().findViewById(R.id.tv_cancel).performClick();
        assertTrue(drone.received(0x12).isEmpty());

        // Eight characters pass the check and go straight to the reset confirmation.
        type(R.id.edt_wifi_pwd, "secret12");
        done();
        assertEquals(string(R.string.Setting_WIFI_TipIsReset), popupText());
        latestPopup().findViewById(R.id.tv_ok).performClick();
        // The password success toast is taken as the sign that both replies have arrived.
        waitFor("both acks", 10000, () -> string(R.string.Setting_WIFI_SetPasswordSuccess)
                .equals(ShadowToast.getTextOfLatestToast()));
        // The payloads are the name and the password, read back as plain text.
        assertEquals("mytello-2", new String(drone.received(0x12).get(0).payload));
        assertEquals("secret12", new String(drone.received(0x14).get(0).payload));
        waitFor("the restart", 10000, () -> !drone.received(0x75).isEmpty());
        // Exactly one restart packet 0x75 follows.
        assertEquals(1, drone.received(0x75).size());

        // the back key closes the popup and brings back the panel; opened again it reads the new name
        cameraScreen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(panel.isShown());
        openWifi();
        waitFor("the new SSID", 10000, () -> field(R.id.edt_wifi_ssid).getText().toString().equals("mytello-2"));
    }

    @Test
    public void channelRefreshVideoFiguresAndTheLockWhileMotorsRun() throws Exception {
        // Registers a FakeDecoder from VideoTestBase as the decoder for this test's stream.
        VideoTestBase.FakeDecoder.register(new VideoTestBase.FakeDecoder());
        // the app's start state, which the test before may have left: the video link's flag on, no
        // packets queued, and the drone told the port this app's video socket holds (DroneTestBase puts
        // back 6038, which the last test's app may still hold)
        MyApplication.isNetworkEnabled = true;
        BytePacketQueue.getInstance().clear();
        // The socket field is private, so it is read by reflection to learn the local port the
        // app's video engine has bound.
        Field socket = VideoManager.class.getDeclaredField("socket");
        socket.setAccessible(true);
        ScreenConfig.serverPort = ((DatagramSocket) socket.get(MyApplication.getInstance().videoEngine)).getLocalPort();
        drone.streamVideo(new VideoStreamer());
        // Set before the popup opens; the test then expects the figure area rl_test_view to be
        // visible.
        AppState.enabled = true;
        openSettingsPanel();
        openWifi();
        assertEquals(View.VISIBLE, wifi.findViewById(R.id.rl_test_view).getVisibility());
        TextView fps = (TextView) wifi.findViewById(R.id.frameRateData);
        // Waits up to 30 seconds until all three figures are filled: a frame rate, a bit rate
        // ending in " bps" and a loss ending in "%".
        waitFor("video figures", 30000, () -> fps.getText().length() > 0
                && ((TextView) wifi.findViewById(R.id.bitRateData)).getText().toString().endsWith(" bps")
                && ((TextView) wifi.findViewById(R.id.lostFrameRateData)).getText().toString().endsWith("%"));
        assertTrue(Integer.parseInt(fps.getText().toString()) > 0);

        // Take-off is sent through the app's command manager directly; once the motors run, both
        // text fields are expected to be disabled.
        MyApplication.getInstance().cmdSendManager.takeOff();
        waitFor("motors on", 10000, () -> !field(R.id.edt_wifi_ssid).isEnabled());
        assertFalse(field(R.id.edt_wifi_pwd).isEnabled());

        // Channel packets are counted before the refresh, so the first new one sits at index
        // channels.
        int channels = drone.received(0x10).size();
        wifi.findViewById(R.id.btn_refresh_xindao).performClick();
        latestPopup().findViewById(R.id.tv_ok).performClick();
        // Confirming closes the Wi-Fi popup and returns to the panel.
        assertFalse(wifi.isShown());
        assertTrue(panel.isShown());
        waitFor("the channel refresh", 10000, () -> drone.received(0x10).size() > channels);
        assertEquals(0, drone.received(0x10).get(channels).payload[0]);
    }
}
