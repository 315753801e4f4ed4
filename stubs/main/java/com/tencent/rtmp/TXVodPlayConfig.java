/*
 * Stand-in for the Tencent LiteAV player SDK (not served): the on-demand player's settings, called
 * members only.
 */
package com.tencent.rtmp;

import java.util.HashMap;
import java.util.Map;

public class TXVodPlayConfig {

    Map<String, String> mHeaders = new HashMap<>();

    public void setHeaders(Map<String, String> headers) {
        mHeaders = headers;
    }
}
