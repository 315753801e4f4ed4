/*
 * Test scope: another participant's client in an Agora meeting, played through the RTC stand-in
 * (its uid joins and leaves the channel) and the RTM replacement (it logs in as "<channel>_<uid>",
 * joins the message channel, sends channel messages and keeps those it receives), for the console
 * and the tests.
 */
package com.h3c.zhdj.app.console;

import com.h3c.zhdj.app.meeting.model.Worker;
import com.h3c.zhdj.app.meeting.ui.AgoraBaseActivity;
import com.h3c.zhdj.app.meeting.ui.MeetingActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.agora.rtc.RtcEngine;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;

/**
 * Plays another meeting client against the RTC and RTM classes: join announces the uid to
 * RtcEngine, logs in as channel_uid and, once login succeeds, creates and joins the message
 * channel; leave undoes these steps. Messages received land in received, which types() locks while
 * parsing each one's type field; freshProcess resets static state of the meeting, RTC and RTM
 * classes between tests.
 */
public class Participant {

    public final String channel;
    public final int uid;
    /** The channel messages received, in order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private final boolean print;
    private RtmClient client;
    private RtmChannel rtm;

    public Participant(String channel, int uid, boolean print) {
        this.channel = channel;
        this.uid = uid;
        this.print = print;
    }

    /** Joins the meeting's media channel and message channel. */
    public void join() {
        RtcEngine.userJoined(channel, uid);
        client = RtmClient.createInstance(RuntimeEnvironment.getApplication(), "", new RtmClientListener() {
            @Override
            public void onConnectionStateChanged(int state, int reason) {
            }

            @Override
            public void onMessageReceived(RtmMessage message, String peerId) {
                got("peer " + peerId, message.getText());
            }

            @Override
            public void onTokenExpired() {
            }
        });
        client.login(null, channel + "_" + uid, new Done() {
            @Override
            public void onSuccess(Void v) {
                rtm = client.createChannel(channel, new RtmChannelListener() {
                    @Override
                    public void onMessageReceived(RtmMessage message, RtmChannelMember from) {
                        got(from.getUserId(), message.getText());
                    }

                    @Override
                    public void onMemberJoined(RtmChannelMember member) {
                    }

                    @Override
                    public void onMemberLeft(RtmChannelMember member) {
                    }
                });
                rtm.join(null);
            }
        });
    }

    private void got(String from, String text) {
        received.add(text);
        if (print) {
            System.out.println("participant " + uid + " got from " + from + ": " + text);
        }
    }

    public void send(String text) {
        RtmMessage message = client.createMessage();
        message.setText(text);
        rtm.sendMessage(message, null);
    }

    public void leave() {
        rtm.leave(null);
        client.logout(null);
        client.release();
        RtcEngine.userOffline(channel, uid);
    }

    /** The types of the channel messages received, in order. */
    public List<String> types() throws JSONException {
        List<String> types = new ArrayList<>();
        synchronized (received) {
            for (String text : received) {
                types.add(new JSONObject(text).optString("type"));
            }
        }
        return types;
    }

    /** Clears what a previous test left in the meeting classes' and stand-ins' process-wide state. */
    public static void freshProcess() {
        ReflectionHelpers.setStaticField(Worker.class, "sWorker", null);
        ReflectionHelpers.setStaticField(AgoraBaseActivity.class, "sRtmClientManager", null);
        ReflectionHelpers.setStaticField(MeetingActivity.class, "mUidList", new HashMap<>());
        ReflectionHelpers.setStaticField(MeetingActivity.class, "mMemberList", new HashMap<>());
        ReflectionHelpers.setStaticField(MeetingActivity.class, "NO_CLICKED", true);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(RtcEngine.class, "CHANNELS")).clear();
        ((List<?>) ReflectionHelpers.getStaticField(RtcEngine.class, "JOINED")).clear();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(RtmClient.class, "ONLINE")).clear();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(RtmClient.class, "CHANNELS")).clear();
    }

    /**
     * A failed RTM call answered through Done throws from its callback rather than reporting back
     * to join.
     */
    private abstract static class Done implements ResultCallback<Void> {
        @Override
        public void onFailure(ErrorInfo errorInfo) {
            throw new IllegalStateException(errorInfo.getErrorDescription());
        }
    }
}
