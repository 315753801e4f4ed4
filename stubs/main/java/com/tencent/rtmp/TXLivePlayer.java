/*
 * Stand-in for the Tencent LiteAV player SDK (not served): the live player, called members only.
 * Playback (beside it) does the work.
 */
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;

public class TXLivePlayer extends Playback {

    private ITXLivePlayListener mListener;

    public TXLivePlayer(Context context) {
        super(context);
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        mListener = listener;
    }

    /** The stream type (RTMP, FLV, …) changes nothing here: the URL is fetched over HTTP. */
    public int startPlay(String playUrl, int playType) {
        return play(playUrl);
    }

    @Override
    void onEvent(int event, Bundle param) {
        if (mListener != null) {
            mListener.onPlayEvent(event, param);
        }
    }
}
