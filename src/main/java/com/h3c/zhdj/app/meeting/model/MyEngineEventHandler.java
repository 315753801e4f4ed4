/*
 * Fans RTC engine callbacks out to any number of AGEventHandler listeners. Callers register and
 * unregister listeners with addEventHandler and removeEventHandler, and give mRtcEventHandler to
 * the engine as its callback object. Each event it forwards reaches every listener currently
 * registered, with the arguments unchanged. Some events are only logged and others are ignored, so
 * listeners never see them.
 */
package com.h3c.zhdj.app.meeting.model;

import android.content.Context;

import com.h3c.zhdj.app.utils.LogUtils;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 配置创建视频引擎的消息监听集合.
 */
public class MyEngineEventHandler {
    /**
     * Used as a concurrent set: the keys are the listeners, and the value 0 carries no meaning.
     * Registering the same listener twice keeps one entry, and a null listener makes put throw
     * NullPointerException. Dispatch follows hash order, not registration order.
     */
    private final ConcurrentHashMap<AGEventHandler, Integer> mEventHandlerList = new ConcurrentHashMap<>();
    private final Context mContext;
    private final EngineConfig mConfig;

    public MyEngineEventHandler(Context ctx, EngineConfig config) {
        this.mContext = ctx;
        this.mConfig = config;
    }

    public void addEventHandler(AGEventHandler handler) {
        this.mEventHandlerList.put(handler, 0);
    }

    /**
     * Removing a listener that is not registered does nothing. Because the key-set iterator is
     * weakly consistent, a listener may add or remove listeners inside a callback without a
     * ConcurrentModificationException. Such a change may or may not affect the dispatch already in
     * progress.
     */
    public void removeEventHandler(AGEventHandler handler) {
        this.mEventHandlerList.remove(handler);
    }

    //视频引擎中所有关于视频事件的回调，主要为异步返回数据使用
    final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        // Warnings are dropped without being logged or forwarded.
        @Override
        public void onWarning(int warn) {
        }

        // Errors reach only the base class implementation, and listeners are not told.
        @Override
        public void onError(int err) {
            super.onError(err);
        }

        @Override
        public void onJoinChannelSuccess(String channel, final int uid, int elapsed) {
            // Logs the signed uid beside its unsigned form. Masking with 0xFFFFFFFFL widens the
            // value to long without sign extension, so uid -1 is logged as 4294967295. Listeners
            // still get the raw signed int.
            LogUtils.iTagSpaceParams("19919h3c",
                    "uid====" + uid,
                    "uid & 0xFFFFFFFFL====" + (uid & 0xFFFFFFFFL),
                    "uid====" + uid,
                    "uid & 0xFFFFFFFFL====" + (uid & 0xFFFFFFFFL),
                    "uid====" + uid,
                    "uid & 0xFFFFFFFFL====" + (uid & 0xFFFFFFFFL), "uid====" + uid,
                    "uid & 0xFFFFFFFFL====" + (uid & 0xFFFFFFFFL),
                    "uid====" + uid,
                    "uid & 0xFFFFFFFFL====" + (uid & 0xFFFFFFFFL),
                    "uid====" + uid,
                    "uid & 0xFFFFFFFFL====" + (uid & 0xFFFFFFFFL),
                    "elapsed===" + elapsed);

            // An exception thrown by any listener in these loops leaves the callback, and the
            // listeners not yet reached are skipped.
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onJoinChannelSuccess(channel, uid, elapsed);
            }
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {

            // A rejoin is only logged. Listeners get no onJoinChannelSuccess for it.
            LogUtils.i("19919h3c", "onRejoinChannelSuccess  channel-- " + channel + "  uid---  " + uid + "   elapsed--" + elapsed);

        }

        @Override
        public void onClientRoleChanged(int oldRole, int newRole) {
        }

        @Override
        public void onFirstRemoteVideoDecoded(final int uid, final int width, final int height, final int elapsed) {
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
            }
        }

        // First-frame events, local and remote, are not forwarded. Listeners learn of remote video
        // through onFirstRemoteVideoDecoded.
        @Override
        public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
        }

        @Override
        public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
        }


        @Override
        public void onUserJoined(final int uid, int elapsed) {
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onUserJoined(uid, elapsed);
            }
        }

        @Override
        public void onUserOffline(final int uid, int reason) {
            // Listeners run before the log line, so an exception from one of them also skips the
            // log.
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onUserOffline(uid, reason);
            }


            LogUtils.i("19919h3c", "onUserOffline  uid====" + uid
                    + "  reason===" + reason);

        }

        @Override
        public void onUserMuteVideo(final int uid, final boolean muted) {
            // Video mute changes are logged only and never forwarded.
            LogUtils.i("19919h3c", "onUserMuteVideo  uid====" + uid
                    + "  muted===" + muted);
        }

        @Override
        public void onLastmileQuality(final int quality) {
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onLastmileQuality(quality);
            }
        }

        @Override
        public void onLastmileProbeResult(final IRtcEngineEventHandler.LastmileProbeResult result) {
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onLastmileProbeResult(result);
            }


        }

        // Overall call stats are ignored.
        @Override
        public void onRtcStats(IRtcEngineEventHandler.RtcStats stats) {
        }

        @Override
        public void onNetworkQuality(int uid, int txQ, int rxQ) {
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onNetworkQuality(uid, txQ, rxQ);
            }
        }

        // Leaving the channel produces no listener call, so listeners cannot learn of it through
        // this object.
        @Override
        public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
        }

        @Override
        public void onLocalVideoStats(IRtcEngineEventHandler.LocalVideoStats s) {
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onLocalVideoStats(s);
            }
        }

        @Override
        public void onRemoteVideoStats(IRtcEngineEventHandler.RemoteVideoStats s) {
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onRemoteVideoStats(s);
            }
        }

        @Override
        public void onRemoteAudioStats(IRtcEngineEventHandler.RemoteAudioStats s) {
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onRemoteAudioStats(s);
            }
        }

        @Override
        public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
            // speakers may be null. Each entry is logged only and never forwarded.
            if (speakers != null) {
                for (IRtcEngineEventHandler.AudioVolumeInfo speaker : speakers) {

                    LogUtils.i("onAudioVolumeIndication", "uid是  " + speaker.uid + "  音量是--" + speaker.volume + "  totalVolume--" + totalVolume);
                }
            }
        }

        // The token-expiry notice is ignored, and nothing here renews the token.
        @Override
        public void onTokenPrivilegeWillExpire(String token) {
        }

        // Per-uid delay, loss and received bit rate are passed on exactly as the engine reports
        // them.
        @Override
        public void onRemoteVideoTransportStats(int uid, int delay, int lost, int rxKBitRate) {
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onRemoteVideoTransportStats(uid, delay, lost, rxKBitRate);
            }
        }

        @Override
        public void onRemoteAudioTransportStats(int uid, int delay, int lost, int rxKBitRate) {
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onRemoteAudioTransportStats(uid, delay, lost, rxKBitRate);
            }
        }
    };
}
