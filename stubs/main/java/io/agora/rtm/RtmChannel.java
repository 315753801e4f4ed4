/*
 * Part of the Agora RTM replacement (in-process messaging, see RtmClient): one client's handle on a
 * channel.
 */
package io.agora.rtm;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel's members are the RtmChannel objects of this process, listed in RtmClient.CHANNELS
 * under the channel id. Joins, leaves and messages reach only those objects and never go through a
 * server, unlike the SDK.
 */
public class RtmChannel {

    final RtmClient mClient;
    private final String mId;
    private final RtmChannelListener mListener;

    RtmChannel(RtmClient client, String id, RtmChannelListener listener) {
        mClient = client;
        mId = id;
        mListener = listener;
    }

    public String getId() {
        return mId;
    }

    private List<RtmChannel> joined() {
        List<RtmChannel> joined = RtmClient.CHANNELS.get(mId);
        if (joined == null) {
            joined = new ArrayList<>();
            RtmClient.CHANNELS.put(mId, joined);
        }
        return joined;
    }

    private RtmChannelMember member() {
        return new RtmChannelMember(mClient.mUserId, mId);
    }

    public void join(ResultCallback<Void> callback) {
        synchronized (RtmClient.class) {
            // Every failure here carries code 1 and a fixed text, whereas the SDK reports a
            // separate error code for each cause.
            if (mClient.mUserId == null || joined().contains(this)) {
                RtmClient.fail(callback, 1, "cannot join");
                return;
            }
            tellOthers(member(), true);
            joined().add(this);
        }
        RtmClient.succeed(callback, null);
    }

    public void leave(ResultCallback<Void> callback) {
        synchronized (RtmClient.class) {
            if (!joined().contains(this)) {
                RtmClient.fail(callback, 1, "not in the channel");
                return;
            }
            drop();
        }
        RtmClient.succeed(callback, null);
    }

    /** Leaves the channel, telling the others. */
    void drop() {
        joined().remove(this);
        tellOthers(member(), false);
    }

    private void tellOthers(final RtmChannelMember member, final boolean joinedNow) {
        for (RtmChannel other : joined()) {
            if (other != this) {
                final RtmChannelListener listener = other.mListener;
                RtmClient.CALLBACKS.post(() -> {
                    if (joinedNow) {
                        listener.onMemberJoined(member);
                    } else {
                        listener.onMemberLeft(member);
                    }
                });
            }
        }
    }

    public void sendMessage(RtmMessage message, ResultCallback<Void> callback) {
        synchronized (RtmClient.class) {
            if (!joined().contains(this)) {
                RtmClient.fail(callback, 1, "not in the channel");
                return;
            }
            final RtmChannelMember from = member();
            for (RtmChannel other : joined()) {
                if (other != this) {
                    final RtmChannelListener listener = other.mListener;
                    final RtmMessage copy = RtmClient.copy(message);
                    RtmClient.CALLBACKS.post(() -> listener.onMessageReceived(copy, from));
                }
            }
        }
        RtmClient.succeed(callback, null);
    }

    public void getMembers(ResultCallback<List<RtmChannelMember>> callback) {
        List<RtmChannelMember> members = new ArrayList<>();
        synchronized (RtmClient.class) {
            if (!joined().contains(this)) {
                RtmClient.fail(callback, 1, "not in the channel");
                return;
            }
            for (RtmChannel channel : joined()) {
                members.add(channel.member());
            }
        }
        RtmClient.succeed(callback, members);
    }

    public void release() {
        synchronized (RtmClient.class) {
            if (joined().contains(this)) {
                drop();
            }
        }
    }
}
