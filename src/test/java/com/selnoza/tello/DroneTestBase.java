package com.selnoza.tello;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.selnoza.tello.common.aircraft.AppState;
import com.selnoza.tello.common.base.MyApplication;
import com.selnoza.tello.common.config.global.ScreenConfig;
import com.selnoza.tello.gcs.core.task.ThreadPoolManager;
import com.selnoza.tello.gcs.ui.activity.TelloCameraActivity;
import com.xj.gamesir.sdk.floatwindow.FloatWindowService;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.DroneStandIn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that fly the app against the stand-in drone on 127.0.0.1 (surefire sets
 * -Dtello.drone.host=127.0.0.1). Robolectric starts a new MyApplication for every test; after each
 * test its send loop stops and its worker pool is let go, so the next app gets threads of its own.
 */
public abstract class DroneTestBase {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    protected DroneStandIn drone;
    protected ActivityController<TelloCameraActivity> cameraScreen;

    private static final Map<Field, Object> defaults = new HashMap<>();

    /** The app's static state starts each test as it starts the app. */
    private static void resetState() throws Exception {
        for (Class<?> c : new Class<?>[]{AppState.class, ScreenConfig.class}) {
            for (Field f : c.getFields()) {
                // serverPort is the video port this test's app has already bound
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                        && !f.getName().equals("serverPort")) {
                    if (!defaults.containsKey(f)) {
                        defaults.put(f, f.get(null));
                    }
                    f.set(null, defaults.get(f));
                }
            }
        }
        MyApplication.isInitialized = false;
        // The bus outlives each test's main looper: a delivery message the last test's looper
        // dropped would leave its main-thread poster waiting for it forever.
        Field poster = EventBus.class.getDeclaredField("mainThreadPoster");
        poster.setAccessible(true);
        Object mainThreadPoster = poster.get(EventBus.getDefault());
        Field active = mainThreadPoster.getClass().getDeclaredField("handlerActive");
        active.setAccessible(true);
        active.set(mainThreadPoster, false);
    }

    @Before
    public void startDrone() throws Exception {
        resetState();
        drone = DroneStandIn.start(0, temp.newFile("firmware-received.bin"));
        System.setProperty("tello.drone.port", String.valueOf(drone.getPort()));
    }

    @After
    public void stopLink() {
        if (cameraScreen != null) {
            cameraScreen.pause().stop().destroy();
        }
        drone.stop();
        MyApplication.getInstance().cmdSendManager.shutdown();
        ThreadPoolManager.getInstance().shutdownWorkerPool();
    }

    /**
     * Opens the camera screen as the splash leaves it: the send loop woken, and the gamepad
     * service bound as the host would bind it.
     */
    protected TelloCameraActivity openCameraScreen() {
        Application app = RuntimeEnvironment.getApplication();
        FloatWindowService service = Robolectric.setupService(FloatWindowService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FloatWindowService.class),
                service.onBind(new Intent()));
        synchronized (MyApplication.lock) {
            MyApplication.isInitialized = true;
            MyApplication.lock.notifyAll();
        }
        cameraScreen = Robolectric.buildActivity(TelloCameraActivity.class).setup();
        return cameraScreen.get();
    }

    /** Runs the main looper until the condition holds, failing after the timeout. */
    public static void waitFor(String what, long timeoutMillis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }
}
