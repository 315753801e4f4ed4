/*
 * Stand-in for the xylink video-call SDK's log helper (android.log.L, shipped in the SDK, not served):
 * the called members only, written to Android's log.
 */
package android.log;

import android.util.Log;

public class L {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
