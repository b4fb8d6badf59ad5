/*
 * Checks which locale a newly started screen receives, from the device qualifiers and from a
 * stored language choice.
 */
package com.selnoza.tello.common.utils;

import com.selnoza.tello.gcs.ui.activity.IMUCalibrationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LocaleUtilsTest {

    /** The locale a screen of the app gets when it starts. */
    private static Locale screenLocale() {
        // setup() takes the activity through create, start and resume, so the locale read
        // afterwards is the one applied on start. Tearing the activity down lets the next call
        // start a fresh screen that picks up a newly stored choice.
        ActivityController<IMUCalibrationActivity> screen = Robolectric.buildActivity(IMUCalibrationActivity.class).setup();
        Locale locale = screen.get().getResources().getConfiguration().locale;
        screen.pause().stop().destroy();
        return locale;
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void theStoredLanguageWinsAndAnUnlistedCountryGetsEnglish() {
        // With nothing stored, a German device in Germany is expected to get US English; storing 2
        // under "language" then gives Japanese.
        assertEquals(Locale.US, screenLocale());
        SpUtils.put(null, "language", 2);
        assertEquals(Locale.JAPAN, screenLocale());
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    public void aKoreanDeviceGetsKorean() {
        assertEquals(Locale.KOREA, screenLocale());
    }
}
