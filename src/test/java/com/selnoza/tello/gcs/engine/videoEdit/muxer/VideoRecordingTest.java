/*
 * Records the live video through the camera screen onto a fake phone encoder whose output is easy
 * to recognize. Each test finishes the recording in a different way: the record button, a dropped
 * link, or leaving the screen. All of them check the same end state: a numbered MP4 of 16-byte
 * samples closed by "EOS", which was also passed to the media scanner. One more test stops a
 * MuxerWriter before any sample and expects its file to be gone.
 */
package com.selnoza.tello.gcs.engine.videoEdit.muxer;

import android.media.MediaFormat;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selnoza.tello.R;
import com.selnoza.tello.common.aircraft.AppState;
import com.selnoza.tello.common.config.global.ScreenConfig;
import com.selnoza.tello.gcs.engine.callback.EngineCallbacks;
import com.selnoza.tello.gcs.engine.video.VideoTestBase;
import com.selnoza.tello.gcs.ui.activity.TelloCameraActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoRecordingTest extends VideoTestBase {

    /** The phone's encoder: each frame gives a sample of 16 bytes, the end of the stream "EOS". */
    @Before
    public void setUpEncoder() {
        // The encoder is registered before each test opens the camera screen, so recording picks
        // it up.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(1280 * 720 * 3 / 2, 16, (in, out) -> {
                    // An input buffer with nothing left to read is the end-of-stream signal; every
                    // other buffer is consumed in full.
                    boolean end = !in.hasRemaining();
                    in.position(in.limit());
                    out.put(end ? "EOS".getBytes() : new byte[16]);
                }));
    }

    /** Switches to video mode and presses record, as the user does, until frames are written. */
    private File record(TelloCameraActivity screen) throws Exception {
        click(screen, R.id.changeCameraMode);
        // Both conditions must hold: the record button shows and the stream has been decoded at
        // 1280x720.
        waitFor("video mode", 20000, () -> screen.findViewById(R.id.video_recording).getVisibility() == View.VISIBLE
                && "1280x720".equals(decoder.size));
        click(screen, R.id.video_recording);
        // The recording's file name is whatever the app put in AppState when recording began.
        File file = new File(ScreenConfig.getVideoStoragePath(), AppState.videoFileName);
        waitFor("frames recorded", 20000, () -> file.length() > 0);
        // files of 1.5 s or less are dropped
        long first = System.currentTimeMillis();
        // Waits past 2 s so the recording is not dropped for being too short.
        waitFor("2 s of video", 10000, () -> System.currentTimeMillis() - first > 2000);
        return file;
    }

    private static void assertFinished(File file) throws Exception {
        // Stored under TelloVideo, named only by digits.
        assertTrue(file.getPath().matches(".*/TelloVideo/\\d+\\.mp4"));
        byte[] bytes = Files.readAllBytes(file.toPath());
        // frames as they came, then the end of the stream: the encoder was drained before the muxer stopped
        assertTrue(bytes.length > 5 * 16);
        // n samples of 16 bytes plus 3 bytes of "EOS": for example, 6 samples make 99 bytes, and
        // 99 % 16 = 3.
        assertEquals(3, bytes.length % 16);
        assertEquals("EOS", new String(bytes, bytes.length - 3, 3, "US-ASCII"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getAbsolutePath()));
    }

    @Test
    public void theRecordButtonRecordsTheLiveVideoIntoAnMp4AndStopsIt() throws Exception {
        TelloCameraActivity screen = openWithVideo();
        File file = record(screen);

        click(screen, R.id.video_recording);

        assertFinished(file);
        // The record button's drawable is back at level 1 after the second click.
        assertEquals(1, ((ImageView) screen.findViewById(R.id.video_recording)).getDrawable().getLevel());
    }

    @Test
    public void recordingStopsWhenTheLinkDrops() throws Exception {
        TelloCameraActivity screen = openWithVideo();
        File file = record(screen);

        drone.stop();

        // The media scan is the last step of a finished recording, so the test waits for it before
        // checking the file.
        waitFor("the recording stopped", 20000,
                () -> ShadowMediaScannerConnection.getSavedPaths().contains(file.getAbsolutePath()));
        assertFinished(file);
    }

    @Test
    public void leavingTheScreenWhileRecordingStopsTheRecordingFirst() throws Exception {
        TelloCameraActivity screen = openWithVideo();
        File file = record(screen);

        // the double back key's leave path (it then calls System.exit, which no test can take)
        ((EngineCallbacks.ControllerCallback) field(screen, "presenter")).onBackPressed();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        assertTrue(screen.isFinishing());
        assertFinished(file);
    }

    @Test
    public void aMuxerStoppedBeforeAnySampleLeavesNoFile() throws Exception {
        File file = new File(temp.getRoot(), "empty.mp4");
        // The constructor already creates the file.
        MuxerWriter writer = new MuxerWriter(file.getPath(), 0);
        assertTrue(file.exists());

        writer.stop();
        // A second stop must not fail.
        writer.stop();

        // With no sample written, stopping removes the file.
        assertFalse(file.exists());
    }
}
