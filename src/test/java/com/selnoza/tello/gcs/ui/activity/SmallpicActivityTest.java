/*
 * Exercises the gallery, SmallpicActivity, over files written into ScreenConfig's photo and video
 * folders, with video durations, sizes and frames supplied through ShadowMediaMetadataRetriever.
 * folders empties both folders before each test. file and video create entries whose modification
 * times lie some seconds in the past, which fixes the newest-first order the grids are checked
 * against. The tests reach the tab fragments, grids and refresh listener by reflection on field
 * names, and use listed to wait for a tab's scan before reading its adapter. They drive the photo,
 * video, VR and playback screens by replaying the intents each screen starts.
 */
package com.selnoza.tello.gcs.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.selnoza.tello.DroneTestBase;
import com.selnoza.tello.R;
import com.selnoza.tello.common.config.global.ScreenConfig;
import com.selnoza.tello.common.vr360.VRPlayerActivity;
import com.selnoza.tello.community.activity.ZOPlayVideoActivity;
import com.selnoza.tello.gcs.ui.adapter.ImageListAdapter;
import com.selnoza.tello.gcs.ui.adapter.holder.CountItemViewHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The gallery opened from the camera screen over photos and videos put in ScreenConfig's folders.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class SmallpicActivityTest extends DroneTestBase {

    private File photos;
    private File videos;
    private ActivityController<SmallpicActivity> gallery;

    @Before
    public void folders() {
        // The folder paths come from ScreenConfig and are reused by every test in one JVM.
        photos = new File(ScreenConfig.getPhotoStoragePath());
        videos = new File(ScreenConfig.getVideoStoragePath());
        // the folders are named once per test JVM: each test starts them empty
        for (File dir : new File[]{photos, videos}) {
            // A folder not yet created has nothing to clear. Asserting on each delete makes a
            // leftover file fail the setup rather than leak into the next test's counts.
            for (File f : dir.exists() ? dir.listFiles() : new File[0]) {
                assertTrue(f.delete());
            }
        }
    }

    @After
    public void closeGallery() {
        if (gallery != null) {
            gallery.pause().stop().destroy();
        }
    }

    @Test
    public void tabsListFilesNewestFirstWithSizesAndDurationsAndRefresh() throws Exception {
        // Ages set the order: new.jpg (10 s) sorts before old.jpg (20 s). The sizes of 160000 and
        // 60000 bytes show as 0.2M and 0.1M.
        File oldPhoto = file(photos, "old.jpg", 60000, 20);
        File newPhoto = file(photos, "new.jpg", 160000, 10);
        File junk = file(photos, "notes.txt", 10, 5);
        File oldVideo = video("old.mp4", 60000, 30, 4000);
        File newVideo = video("new.mp4", 160000, 20, 65000);
        File newThumb = file(videos, "new_thumb.jpg", 100, 20);
        File broken = file(videos, "broken.mp4", 60000, 10);
        // empty.mp4 has the same metadata and frame as the listed videos and differs only by its
        // 1000-byte size.
        File empty = video("empty.mp4", 1000, 10, 4000);
        // A thumbnail with no video named like it.
        File orphan = file(videos, "gone_thumb.jpg", 100, 10);
        // no frame to make a thumbnail of: left out of the list, which stays in step
        File noFrame = file(videos, "noframe.mp4", 60000, 5);
        ShadowMediaMetadataRetriever.addMetadata(noFrame.getPath(), METADATA_KEY_DURATION, "4000");

        TelloCameraActivity camera = openCameraScreen();
        // With isPaused set, the camera button must not open the gallery; the flag is reset and
        // the looper settled before the real click.
        ScreenConfig.isPaused = true;
        camera.findViewById(R.id.img_camera).performClick();
        assertNull("no gallery while recording", shadowOf(camera).getNextStartedActivity());
        ScreenConfig.isPaused = false;
        settle();
        camera.findViewById(R.id.img_camera).performClick();
        Intent next = shadowOf(camera).getNextStartedActivity();
        assertEquals(SmallpicActivity.class.getName(), next.getComponent().getClassName());
        gallery = Robolectric.buildActivity(SmallpicActivity.class, next).setup();

        ImageListAdapter shown = listed("pictureFragment", 2);
        assertEquals(Arrays.asList(newPhoto.getPath(), oldPhoto.getPath()), shown.bigPaths);
        assertEquals(Arrays.asList("0.2M", "0.1M"), shown.titles);
        // The scan deletes files that are not photos from the photo folder, rather than only
        // hiding them.
        assertFalse(junk.exists());

        gallery.get().findViewById(R.id.tv_video).performClick();
        shown = listed("videoFragment", 2);
        assertEquals(Arrays.asList(newVideo.getPath(), oldVideo.getPath()), shown.bigPaths);
        // new.mp4 keeps its existing new_thumb.jpg, while old.mp4's thumbnail is written beside it
        // as old_thumb.jpg and must not be empty.
        assertEquals(Arrays.asList(newThumb.getPath(), new File(videos, "old_thumb.jpg").getPath()), shown.thumbPaths);
        assertTrue(new File(videos, "old_thumb.jpg").length() > 0);
        assertEquals(Arrays.asList("0.2M", "0.1M"), shown.titles);
        // Durations show as minutes and seconds: 65000 ms gives 01:05 and 4000 ms gives 00:04.
        assertEquals("01:05", cell("videoFragment", 0).durationText.getText().toString());
        assertEquals("00:04", cell("videoFragment", 1).durationText.getText().toString());
        // The scan deletes the video with no metadata, the undersized video and the orphan
        // thumbnail.
        assertFalse(broken.exists() || empty.exists() || orphan.exists());

        // pull to refresh on each tab shows what changed in its folder
        assertTrue(oldVideo.delete());
        // The refresh is fired on this tab's listener, so only this tab rescans, and the deleted
        // video drops out of its list.
        pull("videoFragment");
        assertEquals(Arrays.asList(newVideo.getPath()), listed("videoFragment", 1).bigPaths);
        gallery.get().findViewById(R.id.tv_photo).performClick();
        // Age 0 makes this the newest photo, so after the photo tab refreshes it heads a list of
        // three.
        File newest = file(photos, "newest.jpg", 60000, 0);
        pull("pictureFragment");
        assertEquals(newest.getPath(), listed("pictureFragment", 3).bigPaths.get(0));
    }

    @Test
    public void selectSelectAllAndDeleteWithConfirmOnBothTabs() throws Exception {
        // Ages 30, 20 and 10 give the grid order c, b, a, so cell 0 is c, cell 1 is b and cell 2
        // is a.
        File a = file(photos, "a.jpg", 60000, 30);
        File b = file(photos, "b.jpg", 60000, 20);
        File c = file(photos, "c.jpg", 60000, 10);
        video("v1.mp4", 60000, 20, 4000);
        video("v2.mp4", 60000, 10, 4000);
        gallery = Robolectric.buildActivity(SmallpicActivity.class).setup();
        SmallpicActivity screen = gallery.get();
        TextView count = (TextView) screen.findViewById(R.id.select_num);
        listed("pictureFragment", 3);

        click(R.id.tv_gallery_select);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.select_all).getVisibility());
        // Delete with nothing selected only shows a toast and removes nothing.
        click(R.id.delete_pic);
        assertEquals(screen.getString(R.string.delete_info_empty), ShadowToast.getTextOfLatestToast());
        cell("pictureFragment", 0).itemView.performClick();
        assertEquals("Selected 1 photos", count.getText().toString());
        // the marks stay with the selected files when the grid binds again
        grid("pictureFragment").getAdapter().notifyDataSetChanged();
        settle();
        assertEquals(View.VISIBLE, cell("pictureFragment", 0).selectLayout.getVisibility());
        assertEquals(View.GONE, cell("pictureFragment", 1).selectLayout.getVisibility());
        // Select-all toggles: the first press selects all three, the second clears them all and
        // hides the count, and the third selects all again.
        click(R.id.select_all);
        assertEquals("Selected 3 photos", count.getText().toString());
        click(R.id.select_all);
        assertEquals(View.GONE, count.getVisibility());
        assertEquals(View.GONE, cell("pictureFragment", 0).selectLayout.getVisibility());
        click(R.id.select_all);
        assertEquals(View.VISIBLE, cell("pictureFragment", 2).selectLayout.getVisibility());
        // Tapping a selected cell in select mode deselects it, leaving c and a selected.
        cell("pictureFragment", 1).itemView.performClick();
        assertEquals("Selected 2 photos", count.getText().toString());
        settle();
        assertEquals(View.GONE, cell("pictureFragment", 1).selectLayout.getVisibility());
        // Delete first shows the confirm bar; only the confirm button removes the files.
        click(R.id.delete_pic);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_delete_cancel).getVisibility());
        click(R.id.rl_delete);
        assertEquals(Arrays.asList(b.getPath()), listed("pictureFragment", 1).bigPaths);
        assertFalse(a.exists() || c.exists());
        // Select mode ends after deleting: the count hides and the select button returns.
        assertEquals(View.GONE, count.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_gallery_select).getVisibility());

        click(R.id.tv_video);
        listed("videoFragment", 2);
        click(R.id.tv_gallery_select);
        click(R.id.select_all);
        assertEquals("Selected 2 videos", count.getText().toString());
        click(R.id.delete_pic);
        click(R.id.rl_delete);
        listed("videoFragment", 0);
        // Deleting videos also removes their thumbnails, so the folder ends empty and the empty
        // view shows.
        assertEquals(0, videos.list().length);
        assertEquals(View.VISIBLE, fragment("videoFragment").getView().findViewById(R.id.ll_empty).getVisibility());
    }

    @Test
    public void photoAndVideoViewersPageDeleteGoBackAndPlay() throws Exception {
        File a = file(photos, "a.jpg", 60000, 30);
        File b = file(photos, "b.jpg", 60000, 20);
        File c = file(photos, "c.jpg", 60000, 10);
        File v1 = video("v1.mp4", 60000, 20, 4000);
        // v2 (age 10, 160000 bytes) sorts first and shows as 0.2M; v1 (age 20) comes second.
        File v2 = video("v2.mp4", 160000, 10, 4000);
        gallery = Robolectric.buildActivity(SmallpicActivity.class).setup();
        listed("pictureFragment", 3);

        // Cell 1 is b. The gallery is paused and stopped as when the viewer covers it, so it later
        // goes through restart.
        cell("pictureFragment", 1).itemView.performClick();
        gallery.pause().stop();
        ActivityController<HandlePicActivity> pic = viewer(HandlePicActivity.class);
        ViewPager pages = (ViewPager) pic.get().findViewById(R.id.han_pic_img);
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());
        RecyclerView strip = (RecyclerView) pic.get().findViewById(R.id.recyclerView_big);
        // Tapping the strip's third thumbnail moves the pager to page 2, which is a.
        strip.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(2, pages.getCurrentItem());
        tap(pic.get(), R.id.delete);
        tap(pic.get(), R.id.rl_delete);
        assertFalse(a.exists());
        assertEquals(2, pages.getAdapter().getCount());
        // After the last page is deleted, the pager stays on the new last page, index 1 of two.
        assertEquals(1, pages.getCurrentItem());
        tap(pic.get(), R.id.hand_act_back);
        assertTrue(pic.get().isFinishing());
        pic.pause().stop().destroy();
        // the gallery reloads on its way back
        gallery.restart().resume();
        assertEquals(Arrays.asList(c.getPath(), b.getPath()), listed("pictureFragment", 2).bigPaths);

        click(R.id.tv_video);
        listed("videoFragment", 2);
        cell("videoFragment", 0).itemView.performClick();
        ActivityController<HandleVidActivity> vid = viewer(HandleVidActivity.class);
        ViewPager reel = (ViewPager) vid.get().findViewById(R.id.han_pic_img);
        // Page 1 is v1. Deleting it removes both the video and its thumbnail and leaves only v2's
        // size in the viewer's list.
        reel.setCurrentItem(1);
        tap(vid.get(), R.id.delete);
        tap(vid.get(), R.id.rl_delete);
        assertFalse(v1.exists() || new File(videos, "v1_thumb.jpg").exists());
        assertEquals(Arrays.asList("0.2M"), ReflectionHelpers.getField(vid.get(), "sizeList"));
        settle();

        // The VR button starts VRPlayerActivity with the shown video's path under pathVR; the
        // first view in its title bar closes it.
        tap(vid.get(), R.id.vr_play);
        Intent vr = shadowOf(vid.get()).getNextStartedActivity();
        assertEquals(v2.getPath(), vr.getStringExtra("pathVR"));
        ActivityController<VRPlayerActivity> player = Robolectric.buildActivity(VRPlayerActivity.class, vr).setup();
        settle();
        assertEquals(v2.getPath(), shadowOf((VideoView) player.get().findViewById(R.id.player)).getVideoPath());
        ((ViewGroup) player.get().findViewById(R.id.mediacontroller_title)).getChildAt(0).performClick();
        assertTrue(player.get().isFinishing());
        player.pause().stop().destroy();

        ((ViewGroup) reel.getChildAt(0)).getChildAt(1).performClick();
        assertTrue(vid.get().isFinishing());
        Intent play = shadowOf(vid.get()).getNextStartedActivity();
        vid.pause().stop().destroy();
        ActivityController<ZOPlayVideoActivity> zo = Robolectric.buildActivity(ZOPlayVideoActivity.class, play).setup();
        // The playback screen's content root holds the VideoView as its first child.
        VideoView view = (VideoView) ((ViewGroup) zo.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(v2.getPath(), shadowOf(view).getVideoPath());
        zo.pause().stop().destroy();

        cell("videoFragment", 0).itemView.performClick();
        vid = viewer(HandleVidActivity.class);
        tap(vid.get(), R.id.hand_act_back);
        assertTrue(vid.get().isFinishing());
        vid.pause().stop().destroy();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void viewersShareTheFileShown() throws Exception {
        File photo = file(photos, "a.jpg", 60000, 10);
        File clip = video("v.mp4", 60000, 10, 4000);
        gallery = Robolectric.buildActivity(SmallpicActivity.class).setup();
        listed("pictureFragment", 1);
        cell("pictureFragment", 0).itemView.performClick();
        ActivityController<HandlePicActivity> pic = viewer(HandlePicActivity.class);
        // The crop button stays hidden in the photo viewer.
        assertEquals(View.GONE, pic.get().findViewById(R.id.crop).getVisibility());
        assertShared(pic.get(), photo, "image/*");
        pic.pause().stop().destroy();

        click(R.id.tv_video);
        listed("videoFragment", 1);
        cell("videoFragment", 0).itemView.performClick();
        ActivityController<HandleVidActivity> vid = viewer(HandleVidActivity.class);
        assertShared(vid.get(), clip, "video/*");
        vid.pause().stop().destroy();
    }

    /** Taps the viewer's share button: a chooser over ACTION_SEND with the file shown. */
    private static void assertShared(Activity viewer, File shown, String type) {
        tap(viewer, R.id.share);
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT, and the file travels as a file Uri in
        // EXTRA_STREAM.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        assertEquals(Uri.fromFile(shown), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Opens the viewer the gallery started, as the system would. */
    private <T extends Activity> ActivityController<T> viewer(Class<T> type) {
        // Takes the intent the gallery started and checks that it targets the expected viewer
        // before building it.
        Intent next = shadowOf(gallery.get()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
        settle();
        return controller;
    }

    private void click(int id) {
        tap(gallery.get(), id);
    }

    /**
     * Each tap is followed by settle, so work a click posts is done before the next assertion.
     */
    private static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        settle();
    }

    private static File file(File dir, String name, int bytes, int ageSeconds) throws IOException {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[bytes]);
        }
        // The current time is cut to whole seconds before the age is subtracted, so ages compare
        // at second precision. setLastModified returns false on failure, hence the assertion.
        assertTrue(f.setLastModified((System.currentTimeMillis() / 1000 - ageSeconds) * 1000));
        return f;
    }

    /** A video the retriever reads as durationMs long, with the middle frame its thumbnail is made of. */
    private File video(String name, int bytes, int ageSeconds, int durationMs) throws IOException {
        File f = file(videos, name, bytes, ageSeconds);
        String path = f.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_VIDEO_HEIGHT, "240");
        // The frame time is in microseconds: durationMs * 500 is half the duration, so 4000 ms
        // puts the frame at 2000000 µs.
        ShadowMediaMetadataRetriever.addFrame(path, durationMs * 500L, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        return f;
    }

    private Fragment fragment(String name) {
        // Reads the activity's fragment field by name.
        return ReflectionHelpers.getField(gallery.get(), name);
    }

    private RecyclerView grid(String fragment) {
        return (RecyclerView) fragment(fragment).getView().findViewById(R.id.recyclerview_fragment_photo_gallery);
    }

    /** Waits for the tab's scan to end with count files, and lays the grid out. */
    private ImageListAdapter listed(final String fragment, final int count) throws Exception {
        // Waits until the adapter exists, holds count items and the fragment's isRefreshing
        // reports false, then settles so that cell finds view holders.
        waitFor(count + " files in " + fragment, 20000, () -> grid(fragment).getAdapter() != null
                && grid(fragment).getAdapter().getItemCount() == count
                && !(Boolean) ReflectionHelpers.callInstanceMethod(fragment(fragment), "isRefreshing"));
        settle();
        return (ImageListAdapter) grid(fragment).getAdapter();
    }

    private CountItemViewHolder cell(String fragment, int position) {
        // Null until the grid has laid out that position, which the settle in listed ensures for
        // visible cells.
        return (CountItemViewHolder) grid(fragment).findViewHolderForAdapterPosition(position);
    }

    private void pull(String fragment) {
        // Calls SwipeRefreshLayout's private listener as a pull gesture would, without performing
        // the gesture.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) fragment(fragment).getView().findViewById(R.id.swipe_container);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    /** Runs the frames due, so the views are laid out and bound. */
    private static void settle() {
        // Idles the main looper for 100 ms of clock time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
