/*
 * Throttles clicks with one static timestamp, so the window covers all callers in the process.
 */
package com.h3c.zhdj.app.utils;

import android.os.SystemClock;

/**
 * 防止重复点击：上一次被接受的点击之后 MIN_DELAY_TIME 毫秒内的再次点击视为快速点击。
 */
public class FastClickUtils {

    private static final long MIN_DELAY_TIME = 500;

    /**
     * Starts at -500, so even a first click at elapsed time 0 gives 0-(-500)=500, which is not
     * below 500, and is accepted.
     */
    private static long lastClickTime = -MIN_DELAY_TIME;

    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_DELAY_TIME) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
