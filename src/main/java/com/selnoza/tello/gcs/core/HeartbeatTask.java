/*
 * Background loop that sleeps about one second, compares the current time with
 * AppState.lastHeartbeatTime and posts an EventCenter: code 8 when more than 3000 ms have passed,
 * code 2 otherwise. close() sets stopped, which the loop sees only after its current sleep and
 * post.
 */
package com.selnoza.tello.gcs.core;

import com.selnoza.tello.common.aircraft.AppState;
import com.selnoza.tello.community.bean.EventCenter;

import org.greenrobot.eventbus.EventBus;

/**
 * 飞机心跳线程
 */
public class HeartbeatTask extends LoopThread {

    @Override
    public void close() {
        stopped = true;
    }

    @Override
    public void run() {
        while (!stopped) {

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            long dTime = System.currentTimeMillis() - AppState.lastHeartbeatTime;
            // more than 3 s since the last update
            if (dTime > 3000) {
                EventBus.getDefault().post(new EventCenter<>(8));
            } else {
                EventBus.getDefault().post(new EventCenter<>(2));
            }

        }
    }


}
