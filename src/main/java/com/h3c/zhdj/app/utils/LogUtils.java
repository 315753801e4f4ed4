/*
 * Wraps android.util.Log at info level behind one switch, mOpenLog, which starts off and is
 * changed only through openLogout. Each print is framed by a dashed line before and after it,
 * under the given tag, or under TAG when the tag is empty. The parameter variants join their
 * strings with spaces or with newlines. ifOpenLogout only reports whether calls came quickly
 * enough; turning logging on is left to the caller via openLogout.
 */
package com.h3c.zhdj.app.utils;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

public class LogUtils {
    private static final String DELIMITER = "    ";
    private static final String TAG = "19919h3c";
    private static boolean mOpenLog = false;
    private static int COUNTS = 8;
    private static long DURATION = 2000L;
    /**
     * Sliding window holding the last COUNTS call times for ifOpenLogout. It is zero-filled at
     * start and again after each trigger.
     */
    private static long[] mHits = new long[COUNTS];

    /**
     * 开启或关闭log打印
     */
    public static void openLogout(boolean open) {
        mOpenLog = open;
    }

    public static void i(String tag, String msg) {
        if (TextUtils.isEmpty(tag)) {
            tag = TAG;
        }
        if (TextUtils.isEmpty(msg)) {
            msg = "Log is empty, no log output";
        }
        if (mOpenLog) {
            logoutBefore(tag);
            Log.i(tag, msg);
            logoutAfter(tag);
        }
    }

    public static void iSpaceParams(String... params) {
        if (mOpenLog) {
            logoutBefore(TAG);
            StringBuffer buffer = new StringBuffer();
            // Each param is followed by DELIMITER, so the text ends with a trailing delimiter.
            // With null params, only the two frame lines are printed.
            if(params != null) {
                for (String param:params) {
                    buffer.append(param + DELIMITER);
                }
                Log.i(TAG, buffer.toString());
            }
            logoutAfter(TAG);
        }
    }

    public static void iLineParams(String... params) {
        if (mOpenLog) {
            logoutBefore(TAG);
            StringBuffer buffer = new StringBuffer();
            if(params != null) {
                for (String param:params) {
                    buffer.append(param + "\n");
                }
                Log.i(TAG, buffer.toString());
            }
            logoutAfter(TAG);
        }
    }

    public static void iTagSpaceParams(String tag,String... params) {
        if (TextUtils.isEmpty(tag)) {
            tag = TAG;
        }
        if (mOpenLog) {
            logoutBefore(tag);
            StringBuffer buffer = new StringBuffer();
            if(params != null) {
                for (String param:params) {
                    buffer.append(param + DELIMITER);
                }
                Log.i(tag, buffer.toString());
            }
            logoutAfter(tag);
        }
    }

    public static void iTagLineParams(String tag, String... params) {
        if (TextUtils.isEmpty(tag)) {
            tag = TAG;
        }
        if (mOpenLog) {
            logoutBefore(tag);
            StringBuffer buffer = new StringBuffer();
            if(params != null) {
                for (String param:params) {
                    buffer.append(param + "\n");
                }
                Log.i(tag, buffer.toString());
            }
            logoutAfter(tag);
        }
    }

    private static void logoutBefore(String tag) {
        Log.i(tag,
                "--------------------------------------------------------------------------------------------------------------");
    }

    private static void logoutAfter(String tag) {
        Log.i(tag,
                "--------------------------------------------------------------------------------------------------------------");
    }

    public static String getLogLine() {
        // Index 0 is this method's own frame, so index 1 is the caller whose file name and line
        // number are returned.
        StackTraceElement stackTraceElement = (new Throwable()).getStackTrace()[1];
        return stackTraceElement.getFileName() + DELIMITER + "Line:"
                + stackTraceElement.getLineNumber() + DELIMITER;
    }

    /**
     * 是否打开打印：在DURATION毫秒内连续调用COUNTS次时返回true
     */
    public static boolean ifOpenLogout() {
        boolean isOpen = false;
        // 将记录的时间整体左移一位
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        // 获取当前系统开机到现在所经过的毫秒数
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
        // Example: eight calls at 0, 200, ..., 1400 ms leave mHits[0] at 0, which is not below
        // 1400 - 2000, so the result is true. Resetting the array means eight new calls are needed
        // before the next true.
        if (mHits[0] >= (SystemClock.uptimeMillis() - DURATION)) {
            isOpen = true;
            mHits = new long[COUNTS];
        }
        return isOpen;
    }

}
