/*
 * Stand-in for the Agora RTC SDK's engine (the media engine cannot run here): it sends and renders
 * no media, but keeps who is in which channel in this process, so joining calls back
 * onJoinChannelSuccess and onUserJoined for those already there, and the others in the channel hear
 * of each join and leave. userJoined / userOffline let the console and tests play another
 * participant's client. Callbacks come on the main thread, after the call, as the SDK's come later
 * from its own thread; the answers to a join come JOIN_MS later, as they come from the SDK once its
 * server has answered.
 */
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RtcEngine {

    private static final Handler CALLBACKS = new Handler(Looper.getMainLooper());
    private static final long JOIN_MS = 300;
    /** The uids in each channel, this process's engines and the played participants alike. */
    private static final Map<String, Set<Integer>> CHANNELS = new HashMap<>();
    private static final List<RtcEngine> JOINED = new ArrayList<>();

    private final IRtcEngineEventHandler mHandler;
    private String mChannel;
    private int mUid;

    private RtcEngine(IRtcEngineEventHandler handler) {
        mHandler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngine(handler);
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public static String getSdkVersion() {
        return "stand-in";
    }

    public static synchronized void destroy() {
        for (RtcEngine engine : new ArrayList<>(JOINED)) {
            engine.leaveChannel();
        }
    }

    public synchronized int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        leaveChannel();
        mChannel = channelName;
        mUid = uid;
        final Set<Integer> present = new LinkedHashSet<>(members(channelName));
        members(channelName).add(uid);
        JOINED.add(this);
        CALLBACKS.postDelayed(() -> {
            mHandler.onJoinChannelSuccess(channelName, uid, (int) JOIN_MS);
            for (int other : present) {
                mHandler.onUserJoined(other, 0);
            }
        }, JOIN_MS);
        tellOthers(channelName, uid, true);
        return 0;
    }

    public synchronized int leaveChannel() {
        if (mChannel == null) {
            return 0;
        }
        String channel = mChannel;
        members(channel).remove(mUid);
        JOINED.remove(this);
        mChannel = null;
        tellOthers(channel, mUid, false);
        CALLBACKS.post(() -> mHandler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats()));
        return 0;
    }

    /** Another participant's client joins the channel. */
    public static synchronized void userJoined(String channel, int uid) {
        if (members(channel).add(uid)) {
            tellOthers(channel, uid, true);
        }
    }

    /** Another participant's client leaves the channel. */
    public static synchronized void userOffline(String channel, int uid) {
        if (members(channel).remove(uid)) {
            tellOthers(channel, uid, false);
        }
    }

    private static Set<Integer> members(String channel) {
        Set<Integer> members = CHANNELS.get(channel);
        if (members == null) {
            members = new LinkedHashSet<>();
            CHANNELS.put(channel, members);
        }
        return members;
    }

    private static void tellOthers(String channel, int uid, boolean joined) {
        for (RtcEngine engine : JOINED) {
            if (channel.equals(engine.mChannel) && engine.mUid != uid) {
                final IRtcEngineEventHandler handler = engine.mHandler;
                CALLBACKS.post(() -> {
                    if (joined) {
                        handler.onUserJoined(uid, 0);
                    } else {
                        handler.onUserOffline(uid, Constants.USER_OFFLINE_QUIT);
                    }
                });
            }
        }
    }

    public int enableVideo() {
        return 0;
    }

    public int setClientRole(int role) {
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        return 0;
    }

    public int setParameters(String parameters) {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        return 0;
    }

    public int setRemoteVideoStreamType(int uid, int streamType) {
        return 0;
    }

    public int startPreview() {
        return 0;
    }

    public int stopPreview() {
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        return 0;
    }

    public int switchCamera() {
        return 0;
    }
}
