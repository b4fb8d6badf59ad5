/*
 * Drives the crop screen end to end over clips that the system's ffmpeg generates. The screen then
 * crops them with ffmpeg, and ffprobe checks the result. The first test drags the region, waits
 * for the cropped preview, and checks its size, playback range and cancel path. The second reaches
 * the same screen from the gallery and the video viewer, checking the intent extras passed along.
 * Setup creates /sdcard if needed and fixes a time zone. Teardown restores the zone and removes
 * the preview, the ffmpeg log and any /sdcard it made.
 */
package com.selnoza.tello.gcs.engine.videoEdit;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.selnoza.tello.DroneTestBase;
import com.selnoza.tello.R;
import com.selnoza.tello.common.config.global.ScreenConfig;
import com.selnoza.tello.gcs.ui.activity.HandleVidActivity;
import com.selnoza.tello.gcs.ui.activity.SmallpicActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.TimeZone;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The crop screen over a real clip made with ffmpeg, cropped by the system's ffmpeg into /sdcard as
 * the code names it. /sdcard is made when missing (CI runs as root) and left as found.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class VideoCropActivityTest extends DroneTestBase {

    /**
     * Cropped output and ffmpeg's av_log.txt land here, so the directory must exist before any
     * crop runs.
     */
    private static final File SDCARD = new File("/sdcard");
    /**
     * Set only when this run created /sdcard, so that cleanUp removes only a directory it made
     * itself.
     */
    private boolean madeSdcard;
    private TimeZone zone;
    private ActivityController<VideoCropActivity> crop;

    @Before
    public void sdcard() {
        // This must be read before mkdirs, or the directory would always look pre-existing.
        madeSdcard = !SDCARD.exists();
        assertTrue("/sdcard can't be made", SDCARD.isDirectory() || SDCARD.mkdirs());
        // a zone half an hour off UTC shows whether lengths are formatted as times of day
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
    }

    @After
    public void cleanUp() {
        // The default zone is JVM-wide, so it is put back before anything else to keep later tests
        // unaffected.
        TimeZone.setDefault(zone);
        if (crop != null) {
            // The output path is read before destroy, while the activity still holds it; after the
            // screen closes, that file is deleted.
            String out = ReflectionHelpers.getField(crop.get(), "previewPath");
            crop.pause().stop().destroy();
            if (out != null) {
                new File(out).delete();
            }
        }
        new File(SDCARD, "av_log.txt").delete();
        if (madeSdcard) {
            SDCARD.delete();
        }
    }

    @Test
    public void cropsThePickedRegionAndPreviewsItBetweenStartAndEnd() throws Exception {
        // A 4-second 960x720 clip at 10 frames a second, made in the test's temporary folder.
        File clip = new File(temp.getRoot(), "clip.mp4");
        run("ffmpeg", "-nostdin", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=960x720:rate=10", "-t", "4",
                "-pix_fmt", "yuv420p", clip.getPath());
        // The shadow retriever decodes no files, so the still at 1 s (the start_time) is supplied
        // by hand.
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 1000000L, Bitmap.createBitmap(960, 720, Bitmap.Config.ARGB_8888));
        // The extras ask for a crop from 1 s to 3 s of a 4000 ms clip, opened at position 1000 ms.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCropActivity.class)
                .putExtra("videoPath", clip.getPath()).putExtra("videoPosition", 1000)
                .putExtra("videoDuration", 4000).putExtra("start_time", 1).putExtra("end_time", 3);
        crop = Robolectric.buildActivity(VideoCropActivity.class, intent).setup();
        VideoCropActivity screen = crop.get();
        // Runs the main looper 600 ms forward so that layout and posted work finish before any
        // touch.
        settle();

        // the top-left corner dragged to x=128 of the 640 wide view: 512 of 640 view pixels, which are
        // 768 of the 960 video pixels, from x=192; the presenter makes it 16:9
        View region = screen.findViewById(R.id.cr_region);
        // The region is drawn once onto a throwaway bitmap of its own size before the drag begins.
        region.draw(new Canvas(Bitmap.createBitmap(region.getWidth(), region.getHeight(), Bitmap.Config.ARGB_8888)));
        // Down at (1, 1) picks the top-left corner; the move and up at (128, 100) finish the drag
        // there.
        touch(region, MotionEvent.ACTION_DOWN, 1, 1);
        touch(region, MotionEvent.ACTION_MOVE, 128, 100);
        touch(region, MotionEvent.ACTION_UP, 128, 100);
        screen.findViewById(R.id.crop_complete).performClick();
        // Read from the progress dialog that the crop button opens; after the wait it must read
        // 100%.
        TextView percent = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_upgrade_percent);
        final VideoView preview = (VideoView) screen.findViewById(R.id.crop_video);
        // A real ffmpeg run can take a while, hence the 60 s limit before the preview appears.
        waitFor("the cropped preview", 60000, () -> preview.getVisibility() == View.VISIBLE);
        assertEquals("100%", percent.getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // the progress reader has let go of ffmpeg's log
        for (File fd : new File("/proc/self/fd").listFiles()) {
            // Any open descriptor whose target is the log means the reader still holds it.
            assertFalse(fd.getCanonicalPath().startsWith("/sdcard/av_log.txt"));
        }
        ShadowVideoView player = shadowOf(preview);
        String out = player.getVideoPath();
        assertTrue(out.startsWith("/sdcard/SKYCAM_"));
        // csv=p=0 prints just "width,height"; 768 by 432 is 16:9, since 768 * 9 / 16 = 432.
        assertEquals("768,432", run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height", "-of", "csv=p=0", out));

        // plays from start, and at the end goes back to start
        assertEquals(1000, preview.getCurrentPosition());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        player.getOnPreparedListener().onPrepared(null);
        SeekBar bar = (SeekBar) screen.findViewById(R.id.video_play_progress);
        // The bar counts whole seconds of the range: 3 - 1 = 2.
        assertEquals(2, bar.getMax());
        // With the clock five and a half hours off UTC, any time-of-day formatting of 2000 ms
        // would not read 00:02.
        assertEquals("00:02", ((TextView) screen.findViewById(R.id.video_totaltime_txt)).getText().toString());
        // 2600 ms is 1.6 s into the range; after the settle the screen has treated the clip as
        // ended: the bar is full, the player is paused back at start, and the play button shows.
        preview.seekTo(2600);
        settle();
        assertEquals(2, bar.getProgress());
        assertEquals(1000, preview.getCurrentPosition());
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cutting_video_play).getVisibility());

        // cancel goes back to the region; then Back leaves
        screen.findViewById(R.id.tv_crop_cancel).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_cropregion).getVisibility());
        assertEquals(View.INVISIBLE, preview.getVisibility());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryVideoViewerCropsTheVideoShown() throws Exception {
        // The clip goes into the app's video storage so that the gallery lists it.
        File clip = new File(ScreenConfig.getVideoStoragePath(), "clip.mp4");
        clip.getParentFile().mkdirs();
        // 0.1 MB: the gallery drops files it shows as 0.0 MB
        run("ffmpeg", "-nostdin", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=480x360:rate=10", "-t", "4",
                "-pix_fmt", "yuv420p", "-b:v", "2M", clip.getPath());
        // The shadow retriever reads nothing from the file, so duration and size are given as
        // metadata.
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), METADATA_KEY_DURATION, "4000");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), METADATA_KEY_VIDEO_WIDTH, "480");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), METADATA_KEY_VIDEO_HEIGHT, "360");
        // the gallery's thumbnail is the middle frame, the crop screen's still the first
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 2000000L, Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888));
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 0L, Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888));
        ActivityController<SmallpicActivity> gallery = Robolectric.buildActivity(SmallpicActivity.class).setup();
        gallery.get().findViewById(R.id.tv_video).performClick();
        // Read by reflection to reach the grid of the video tab just opened.
        Fragment videos = ReflectionHelpers.getField(gallery.get(), "videoFragment");
        final RecyclerView grid = (RecyclerView) videos.getView().findViewById(R.id.recyclerview_fragment_photo_gallery);
        // The gallery fills its adapter later, so this waits until exactly the one clip is listed.
        waitFor("the clip listed", 20000, () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1);
        settle();
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        ActivityController<HandleVidActivity> viewer =
                Robolectric.buildActivity(HandleVidActivity.class, shadowOf(gallery.get()).getNextStartedActivity()).setup();
        settle();

        viewer.get().findViewById(R.id.crop).performClick();
        Intent intent = shadowOf(viewer.get()).getNextStartedActivity();
        assertEquals(clip.getPath(), intent.getStringExtra("videoPath"));
        assertEquals(4000, intent.getIntExtra("videoDuration", 0));
        // end_time is in seconds: 4000 ms gives 4.
        assertEquals(4, intent.getIntExtra("end_time", 0));
        crop = Robolectric.buildActivity(VideoCropActivity.class, intent).setup();
        settle();
        // No drag this time, so the crop runs on the region the screen starts with.
        crop.get().findViewById(R.id.crop_complete).performClick();
        final VideoView preview = (VideoView) crop.get().findViewById(R.id.crop_video);
        waitFor("the cropped preview", 60000, () -> preview.getVisibility() == View.VISIBLE);
        assertTrue(new File(shadowOf(preview).getVideoPath()).length() > 0);
        // Only the crop screen is closed by cleanUp, so the other two screens are destroyed here.
        viewer.pause().stop().destroy();
        gallery.pause().stop().destroy();
    }

    /**
     * Down time and event time are both now, with no meta keys, enough for the view's own touch
     * handling.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Runs a program to its end and gives its output. */
    private static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            out.append(line);
        }
        assertEquals(out.toString(), 0, process.waitFor());
        return out.toString().trim();
    }

    private static void settle() {
        // Moves the main looper's clock 600 ms forward, running every task that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }
}
