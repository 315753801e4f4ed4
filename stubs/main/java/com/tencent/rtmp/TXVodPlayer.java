/*
 * Stand-in for the Tencent LiteAV player SDK (not served): the on-demand player, called members only.
 * Playback (beside it) does the work; times are in seconds.
 */
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;

public class TXVodPlayer extends Playback {

    private ITXVodPlayListener mListener;

    public TXVodPlayer(Context context) {
        super(context);
    }

    public void setVodListener(ITXVodPlayListener listener) {
        mListener = listener;
    }

    /** The headers go with the media requests. */
    public void setConfig(TXVodPlayConfig config) {
        mHeaders = config.mHeaders;
    }

    public int startPlay(String playUrl) {
        return play(playUrl);
    }

    /** Where the next startPlay begins. */
    public void setStartTime(float seconds) {
        mStartMs = (long) (seconds * 1000);
    }

    public int seek(int seconds) {
        advance();
        mPositionMs = Math.max(0, Math.min(mDurationMs, seconds * 1000L));
        return 0;
    }

    public float getDuration() {
        return mDurationMs / 1000f;
    }

    @Override
    void onEvent(int event, Bundle param) {
        if (mListener != null) {
            mListener.onPlayEvent(this, event, param);
        }
    }
}
