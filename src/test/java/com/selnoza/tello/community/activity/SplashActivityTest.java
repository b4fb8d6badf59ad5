/*
 * Checks the start-up path: the launcher splash prepares the app and moves on, to the splash video
 * or to a stored language-matched ad page first, and the video's end opens the camera screen. Each
 * test builds its activity through Robolectric and reads the intent that activity started.
 */
package com.selnoza.tello.community.activity;

import android.content.Intent;
import android.widget.VideoView;

import com.selnoza.tello.R;

import com.selnoza.tello.common.base.MyApplication;
import com.selnoza.tello.common.config.global.ScreenConfig;
import com.selnoza.tello.common.utils.SpUtils;
import com.selnoza.tello.gcs.ui.activity.TelloCameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launcherStartsTheAppAndGoesOnToTheSplashVideo() {
        // setup() takes the activity through create, start and resume, so the app's start-up work
        // and the choice of the next screen have both run before any assertion.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        MyApplication app = MyApplication.getInstance();
        assertNotNull(app.cmdSendManager);
        assertNotNull(app.videoEngine);
        // The photo folder must exist as a directory after start-up, not merely be named.
        assertTrue(new File(ScreenConfig.getPhotoStoragePath()).isDirectory());
        // getNextStartedActivity removes the intent it returns, so each call sees the next start
        // in order.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SplashVideoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void storedAdForTheLanguageOpensTheWebPage() {
        // One entry per language, with "fr" listed first: getting the "en" URL back shows the
        // entry is chosen by the default locale's language, not by its position.
        SpUtils.put(null, "dataEntityList", "{\"data\":[{\"lang\":\"fr\",\"url\":\"file:///android_asset/fr.html\"},"
                + "{\"lang\":\"en\",\"url\":\"file:///android_asset/ad.html\"}]}");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("file:///android_asset/ad.html", next.getStringExtra("url"));
        assertEquals(2, next.getIntExtra("type", 0));
        // Starting the ad page from the splash's own intent and then finishing it checks that
        // closing the ad hands over to the video splash.
        WebViewActivity ad = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        ad.finish();
        assertEquals(SplashVideoActivity.class.getName(),
                shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashVideoEndsOnTheCameraScreenAndWakesTheSendLoop() {
        SplashVideoActivity splash = Robolectric.buildActivity(SplashVideoActivity.class).setup().get();
        VideoView videoView = (VideoView) splash.findViewById(R.id.vv_splash);

        // Calling the VideoView's completion listener directly plays out the end of the video; the
        // listener is not given a player object.
        shadowOf(videoView).getOnCompletionListener().onCompletion(null);

        // The completion must also set the flag that lets the command send loop start.
        assertTrue(MyApplication.isInitialized);
        assertEquals(TelloCameraActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
