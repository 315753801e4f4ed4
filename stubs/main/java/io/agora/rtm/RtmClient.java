/*
 * Replacement for the Agora RTM SDK's client (the messaging service cannot be reached here): a small
 * in-process message service. Clients log in under a user id (a second login under the same id
 * aborts the first), join channels, see who is in them, send channel messages that reach the other
 * members' channel listeners and peer messages that reach the peer's client listener, leave and are
 * released. Tokens are not checked. Callbacks come on the main thread, after the call, as the SDK's
 * come later from its own thread.
 */
package io.agora.rtm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RtmClient {

    static final Handler CALLBACKS = new Handler(Looper.getMainLooper());
    /** The logged-in clients by user id. */
    static final Map<String, RtmClient> ONLINE = new HashMap<>();
    /** The joined channel objects by channel id, in the order they joined. */
    static final Map<String, List<RtmChannel>> CHANNELS = new HashMap<>();

    private final RtmClientListener mListener;
    String mUserId;
    private boolean mReleased;

    private RtmClient(RtmClientListener listener) {
        mListener = listener;
    }

    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) {
        return new RtmClient(listener);
    }

    public void login(String token, String userId, ResultCallback<Void> callback) {
        synchronized (RtmClient.class) {
            if (mReleased || userId == null || userId.isEmpty()) {
                fail(callback, 1, "login refused");
                return;
            }
            RtmClient before = ONLINE.put(userId, this);
            if (before != null && before != this) {
                before.disconnect(RtmStatusCode.ConnectionState.CONNECTION_STATE_ABORTED,
                        RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_REMOTE_LOGIN);
            }
            mUserId = userId;
        }
        state(RtmStatusCode.ConnectionState.CONNECTION_STATE_CONNECTED,
                RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_LOGIN_SUCCESS);
        succeed(callback, null);
    }

    public void logout(ResultCallback<Void> callback) {
        synchronized (RtmClient.class) {
            if (mUserId == null) {
                fail(callback, 1, "not logged in");
                return;
            }
            ONLINE.remove(mUserId);
            disconnect(RtmStatusCode.ConnectionState.CONNECTION_STATE_DISCONNECTED,
                    RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_LOGOUT);
        }
        succeed(callback, null);
    }

    /** Leaves every channel and goes offline, telling the listener why. */
    private void disconnect(int state, int reason) {
        for (List<RtmChannel> joined : CHANNELS.values()) {
            for (RtmChannel channel : new ArrayList<>(joined)) {
                if (channel.mClient == this) {
                    channel.drop();
                }
            }
        }
        mUserId = null;
        state(state, reason);
    }

    private void state(final int state, final int reason) {
        CALLBACKS.post(() -> mListener.onConnectionStateChanged(state, reason));
    }

    public void release() {
        if (mUserId != null) {
            logout(null);
        }
        mReleased = true;
    }

    public RtmChannel createChannel(String channelId, RtmChannelListener listener) {
        return mReleased ? null : new RtmChannel(this, channelId, listener);
    }

    public RtmMessage createMessage() {
        return new RtmMessage();
    }

    public void sendMessageToPeer(String peerId, RtmMessage message, ResultCallback<Void> callback) {
        final RtmClient peer;
        final String from;
        synchronized (RtmClient.class) {
            peer = ONLINE.get(peerId);
            from = mUserId;
        }
        if (from == null) {
            fail(callback, 1, "not logged in");
        } else if (peer == null) {
            // the app reads 3 as the peer being offline
            fail(callback, 3, "peer offline");
        } else {
            final RtmMessage copy = copy(message);
            CALLBACKS.post(() -> peer.mListener.onMessageReceived(copy, from));
            succeed(callback, null);
        }
    }

    static RtmMessage copy(RtmMessage message) {
        RtmMessage copy = new RtmMessage();
        copy.setText(message.getText());
        return copy;
    }

    static <T> void succeed(final ResultCallback<T> callback, final T value) {
        if (callback != null) {
            CALLBACKS.post(() -> callback.onSuccess(value));
        }
    }

    static void fail(final ResultCallback<?> callback, int code, String description) {
        if (callback != null) {
            final ErrorInfo error = new ErrorInfo(code, description);
            CALLBACKS.post(() -> callback.onFailure(error));
        }
    }
}
