/*
 * Reports mute as the voice-call stream volume being 0. The constructor reads the state, reports
 * it, and then registers for the system volume-change broadcast. The receiver compares each new
 * reading with the last reported value, so the callback fires only when the mute state flips, not
 * on every volume step.
 */
package com.h3c.zhdj.app.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * Watches the volume of the stream the call plays on and tells its callback whether the speaker is
 * muted (volume 0): once at once, then on every change, until release().
 */
public class VolumeManager {

    /**
     * The receiver ignores the broadcast's extras and rereads the call stream itself on every
     * broadcast.
     */
    private static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";

    public interface MuteCallback {
        void muteChanged(boolean isMute);
    }

    private final Context context;
    private final MuteCallback callback;
    private final AudioManager audioManager;
    private boolean mute;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean nowMute = isMute();
            if (nowMute != mute) {
                mute = nowMute;
                callback.muteChanged(mute);
            }
        }
    };

    public VolumeManager(Context context, MuteCallback callback) {
        this.context = context;
        this.callback = callback;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The state is reported before registering, so the first callback always comes from here,
        // on the constructor's thread.
        mute = isMute();
        callback.muteChanged(mute);
        context.registerReceiver(receiver, new IntentFilter(VOLUME_CHANGED_ACTION));
    }

    public void release() {
        // The receiver stays registered with the given context until this is called.
        context.unregisterReceiver(receiver);
    }

    private boolean isMute() {
        return audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) == 0;
    }
}
