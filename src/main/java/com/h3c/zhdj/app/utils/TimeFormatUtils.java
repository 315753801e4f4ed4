/*
 * Turns a time span into zero-padded "mm:ss", or "hh:mm:ss" once it reaches one hour.
 */
package com.h3c.zhdj.app.utils;

public class TimeFormatUtils {
    /**
     * 将单位为秒的时间转换成时分秒
     */
    public static String formattedTime(long seconds) {
        // Example: 3725 seconds gives hour 1, left 125, min 2, sec 5, so "01:02:05"; 65 seconds
        // gives "01:05". Hours above 99 keep all their digits.
        long hour = seconds/3600;
        long left = seconds%3600;
        long min = left / 60;
        long sec = left % 60;

        String hourStr = hour < 10 ? "0" + hour : hour + "";
        String minStr = min < 10 ? "0" + min : min + "";
        String secStr = sec < 10 ? "0" + sec : sec + "";
        if (hour > 0) {
            return hourStr + ":" + minStr + ":" + secStr;
        } else {
            return minStr + ":" + secStr;
        }
    }

    public static String duration(long duration) {
        // Input is in milliseconds and the part below one second is dropped, so 3725999 also gives
        // "01:02:05".
        long time = duration / 1000;
        long hour = time / 3600;
        long hourLeft = time - (hour * 3600);
        long minute = hourLeft / 60;
        long secondLeft = time - (hour * 3600) - (minute * 60);
        String res;
        if (hour == 0) {
            res = asTwoDigit(minute) + ":" + asTwoDigit(secondLeft);
        } else {
            res = asTwoDigit(hour) + ":" + asTwoDigit(minute) + ":" + asTwoDigit(secondLeft);
        }
        return res;
    }

    public static String asTwoDigit(long num) {
        // Pads only values below 10.
        return (num < 10 ? "0" : "") + String.valueOf(num);
    }
}
