package com.selnoza.tello;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.VideoView;

import com.xj.gamesir.sdk.floatwindow.FloatWindowService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import standin.DroneStandIn;
import standin.VideoStreamer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its users start it, with Robolectric as the phone: the manifest's launcher
 * activity first, then each screen the app starts, against the stand-in drone (with video) on
 * 127.0.0.1. The host does its own part only: it creates the activities the app starts, binds the
 * services it binds, plays the splash video to its end, gives the H.264 decoder a frame's room and
 * runs the main looper. After
 * -Dapp.seconds (20) on the last screen it saves what it shows to target/screenshot.png.
 * Start: mvn -B test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void run() throws Exception {
        DroneStandIn drone = DroneStandIn.start(0, new File("target/firmware-received.bin"));
        drone.streamVideo(new VideoStreamer());
        System.setProperty("tello.drone.port", String.valueOf(drone.getPort()));
        // the phone's decoder: up to 1280x720 in, one I420 picture out per frame
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 20, 1280 * 720 * 3 / 2,
                (in, out) -> out.position(out.limit())));
        Application app = RuntimeEnvironment.getApplication();
        FloatWindowService service = Robolectric.setupService(FloatWindowService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FloatWindowService.class),
                service.onBind(new Intent()));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        long end = System.currentTimeMillis() + Long.getLong("app.seconds", 20) * 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                System.out.println("AppHost: " + next.getComponent().getShortClassName());
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                playSplashVideo(screen.getWindow().getDecorView());
            }
            Thread.sleep(50);
        }
        save(screen, new File("target/screenshot.png"));
        drone.stop();
    }

    /** Plays any splash video to its end, as the phone's media player would. */
    private static void playSplashVideo(View view) {
        if (view instanceof VideoView && shadowOf((VideoView) view).getOnCompletionListener() != null) {
            shadowOf((VideoView) view).getOnCompletionListener().onCompletion(null);
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                playSplashVideo(group.getChildAt(i));
            }
        }
    }

    /** Draws the screen and the windows over it (popups) into one PNG. */
    private static void save(Activity screen, File file) throws Exception {
        View decor = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        @SuppressWarnings("unchecked")
        List<View> windows = (List<View>) global.getClass().getMethod("getWindowViews").invoke(global);
        for (View window : windows) {
            // placed as the phone's window manager places it: by its gravity and offset
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            Rect at = new Rect();
            Gravity.apply(params.gravity == 0 ? Gravity.TOP | Gravity.START : params.gravity, window.getWidth(),
                    window.getHeight(), new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), params.x, params.y, at);
            canvas.save();
            canvas.translate(at.left, at.top);
            window.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("AppHost: saved " + file);
    }
}
