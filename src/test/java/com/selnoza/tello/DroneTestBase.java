package com.selnoza.tello;

import android.os.Looper;

import com.selnoza.tello.common.base.MyApplication;
import com.selnoza.tello.gcs.core.task.ThreadPoolManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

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

    @Before
    public void startDrone() throws Exception {
        drone = DroneStandIn.start(0, temp.newFile("firmware-received.bin"));
        System.setProperty("tello.drone.port", String.valueOf(drone.getPort()));
    }

    @After
    public void stopLink() {
        drone.stop();
        MyApplication.getInstance().cmdSendManager.shutdown();
        ThreadPoolManager.getInstance().shutdownWorkerPool();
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
