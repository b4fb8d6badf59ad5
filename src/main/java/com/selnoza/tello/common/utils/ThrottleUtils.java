/*
 * One global rate limiter: the trigger time is static, so every caller shares the same window.
 */
package com.selnoza.tello.common.utils;

public class ThrottleUtils {

    private static long lastCheckTime = 0;
    private static long lastTriggerTime = 0;

    /**
     * 是否大于时间限制的触发
     * @param duration 限制时间，单位毫秒
     * @return true 频率过高没有触发  false 触发了
     */
    public static boolean isRateLimited(long duration) {
        long currentTime = System.currentTimeMillis();
        // Blocked calls do not move the window: with a 500 ms duration, calls at 1000, 1300 and
        // 1500 pass, block and pass.
        if (currentTime - lastTriggerTime < duration) {
            return true;
        }
        lastTriggerTime = currentTime;
        return false;
    }
}
