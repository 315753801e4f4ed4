/*
 * Returns the current time formatted with the given SimpleDateFormat pattern, using the default
 * locale and time zone.
 */
package com.h3c.zhdj.app.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
    public static String getSystemTime(String pattern) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        return formatter.format(curDate);
    }

}
