/*
 * Stand-in for the Tencent LiteAV player SDK (not served; its decoder and renderer cannot run here): the
 * playback that TXVodPlayer and TXLivePlayer share. It plays the media that the URL serves as if it ran at
 * 1,000 bytes a second: startPlay fetches the media's length off the main thread (a one-byte Range request
 * with the configured headers), then reports 2004 (begin), 2005 (progress) every second of the main
 * looper's clock while playing, and 2006 (end). A failed connection, or the device going offline while
 * playing, reports 2103 (reconnecting) and tries again; a failed try is known one second after it starts,
 * and after three failed retries it reports -2301 (disconnected). Events reach the listener on the main
 * thread.
 */
package com.tencent.rtmp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

abstract class Playback {

    private static final long BYTES_PER_SECOND = 1000;
    private static final long TICK_MS = 1000;
    private static final int RETRIES = 3;
    private static final OkHttpClient HTTP = new OkHttpClient();

    private final Context mContext;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    Map<String, String> mHeaders = new HashMap<>();
    private String mUrl;
    /** Each start and stop makes the callbacks of earlier ones stale. */
    private int mGeneration;
    private int mFailures;
    private boolean mStarted;
    private boolean mPaused;
    long mDurationMs;
    long mPositionMs;
    long mStartMs;
    private long mLastTick;
    private long mNextTick;

    Playback(Context context) {
        mContext = context.getApplicationContext();
    }

    abstract void onEvent(int event, Bundle param);

    /** The stand-in draws no frames into the view. */
    public void setPlayerView(TXCloudVideoView view) {
    }

    public void setRenderMode(int mode) {
    }

    int play(String url) {
        stopPlay(true);
        mUrl = url;
        mStarted = true;
        mPositionMs = mStartMs;
        mStartMs = 0;
        connect(mGeneration);
        return 0;
    }

    public int stopPlay(boolean clearLastFrame) {
        mGeneration++;
        mStarted = false;
        mPaused = false;
        mFailures = 0;
        mDurationMs = 0;
        mPositionMs = 0;
        return 0;
    }

    public void pause() {
        advance();
        mPaused = true;
    }

    public void resume() {
        advance();
        mPaused = false;
    }

    public boolean isPlaying() {
        return mStarted && !mPaused;
    }

    void advance() {
        long now = SystemClock.uptimeMillis();
        if (mStarted && !mPaused) {
            mPositionMs = Math.min(mDurationMs, mPositionMs + now - mLastTick);
        }
        mLastTick = now;
    }

    private boolean online() {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private void connect(final int generation) {
        final long triedAt = SystemClock.uptimeMillis();
        final String url = mUrl;
        final Map<String, String> headers = new HashMap<>(mHeaders);
        final boolean online = online();
        new Thread("TXPlayer-connect") {
            @Override
            public void run() {
                final long length = online ? length(url, headers) : -1;
                Runnable answer = new Runnable() {
                    @Override
                    public void run() {
                        if (generation == mGeneration) {
                            connected(length);
                        }
                    }
                };
                if (length < 0) {
                    mMain.postAtTime(answer, triedAt + TICK_MS);
                } else {
                    mMain.post(answer);
                }
            }
        }.start();
    }

    /** The media's length in bytes, from a one-byte Range request; -1 when it cannot be had. */
    private static long length(String url, Map<String, String> headers) {
        try {
            Request.Builder request = new Request.Builder().url(url).header("Range", "bytes=0-0");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
            try (Response response = HTTP.newCall(request.build()).execute()) {
                String range = response.header("Content-Range");
                if (response.code() == 206 && range != null && range.contains("/")) {
                    return Long.parseLong(range.substring(range.indexOf('/') + 1).trim());
                }
                return response.isSuccessful() ? response.body().contentLength() : -1;
            }
        } catch (Exception e) {
            return -1;
        }
    }

    private void connected(long length) {
        if (length < 0) {
            lost();
            return;
        }
        mFailures = 0;
        mDurationMs = length * 1000 / BYTES_PER_SECOND;
        mLastTick = SystemClock.uptimeMillis();
        mNextTick = mLastTick;
        schedule(mGeneration);
        onEvent(2004, new Bundle());
    }

    private void lost() {
        if (++mFailures > RETRIES) {
            mStarted = false;
            onEvent(-2301, new Bundle());
            return;
        }
        connect(mGeneration);
        onEvent(2103, new Bundle());
    }

    /** Ticks once a second on the main looper's clock, from when playback began. */
    private void schedule(final int generation) {
        mNextTick += TICK_MS;
        mMain.postAtTime(new Runnable() {
            @Override
            public void run() {
                if (generation == mGeneration) {
                    tick();
                }
            }
        }, mNextTick);
    }

    private void tick() {
        advance();
        if (!online()) {
            lost();
            return;
        }
        int generation = mGeneration;
        if (!mPaused) {
            Bundle progress = new Bundle();
            progress.putInt("EVT_PLAY_PROGRESS_MS", (int) mPositionMs);
            progress.putInt("EVT_PLAY_DURATION_MS", (int) mDurationMs);
            onEvent(2005, progress);
        }
        if (generation != mGeneration) {
            return;
        }
        if (mPositionMs >= mDurationMs) {
            mStarted = false;
            mGeneration++;
            onEvent(2006, new Bundle());
        } else {
            schedule(mGeneration);
        }
    }
}
