/*
 * Owns one lazily created real-time messaging client and fans each of its connection, message and
 * token-expiry events out to every registered listener. getRtmClient builds the client on first
 * call with the stored app id and a private Forwarder as its sole listener. The Forwarder loops
 * over a copy-on-write list, so listeners can register or unregister inside a callback. A logout
 * clears the client under the same lock getRtmClient takes.
 */
package com.h3c.zhdj.app.meeting.model;

import android.content.Context;

import com.h3c.zhdj.app.utils.SharedUtil;

import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.RtmStatusCode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 实时消息客户端：用声网 app id 创建 RtmClient，把它的事件转给注册的监听者。
 * Once the client has logged out (the screens log out and release it when they leave), the next
 * getRtmClient() makes a new one.
 */
public class RtmClientManager {

    private final Context mContext;
    /**
     * Copy-on-write, so each loop in Forwarder walks a snapshot and never throws
     * ConcurrentModificationException when a listener changes the list mid-dispatch.
     */
    private final List<RtmClientListener> mListenerList = new CopyOnWriteArrayList<>();
    private RtmClient mRtmClient;

    public RtmClientManager(Context context) {
        // Only the application context is kept, so this manager, held in a static field by
        // AgoraBaseActivity, does not pin an activity.
        mContext = context.getApplicationContext();
    }

    public synchronized RtmClient getRtmClient() {
        if (mRtmClient == null) {
            mRtmClient = RtmClient.createInstance(mContext, SharedUtil.getInstance().getAppId(), new Forwarder());
        }
        return mRtmClient;
    }

    public void registerListener(RtmClientListener listener) {
        mListenerList.add(listener);
    }

    public void unregisterListener(RtmClientListener listener) {
        mListenerList.remove(listener);
    }

    private class Forwarder implements RtmClientListener {

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            // The client is cleared before listeners are told, so a listener that reacts to the
            // logout by calling getRtmClient gets a new client, not the logged-out one.
            if (reason == RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_LOGOUT) {
                synchronized (RtmClientManager.this) {
                    mRtmClient = null;
                }
            }
            for (RtmClientListener listener : mListenerList) {
                listener.onConnectionStateChanged(state, reason);
            }
        }

        @Override
        public void onMessageReceived(RtmMessage message, String peerId) {
            for (RtmClientListener listener : mListenerList) {
                listener.onMessageReceived(message, peerId);
            }
        }

        @Override
        public void onTokenExpired() {
            for (RtmClientListener listener : mListenerList) {
                listener.onTokenExpired();
            }
        }
    }
}
