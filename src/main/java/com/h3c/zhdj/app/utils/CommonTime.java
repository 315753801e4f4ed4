/*
 * Formats a millisecond duration as two-digit hours:minutes:seconds and drops leftover
 * milliseconds. For example, 3725000 ms gives 3725 s, which is 1 h, 62 min, then 2 min after the
 * modulo, and 5 s, printed as "01:02:05".
 */
package com.h3c.zhdj.app.utils;

public class CommonTime {
    /**
     * 传入毫秒，返回 00:00:00
     */
    public static String formatDuration(long time) {
        int totalSeconds = (int) time / 1000;
        /**秒*/
        int seconds = totalSeconds % 60;
        /**分*/
        int minutes = totalSeconds / 60;
        /**时*/
        int hours = minutes / 60;

        StringBuffer sb = new StringBuffer();

        if (hours > 0) {
            minutes %= 60;
        }

        sb.append((hours < 10) ? "0" + hours : hours)
                .append(":")
                .append((minutes < 10) ? "0" + minutes : minutes)
                .append(":")
                .append((seconds < 10) ? "0" + seconds : seconds);

        return sb.toString();
    }
}
