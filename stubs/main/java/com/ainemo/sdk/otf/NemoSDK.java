/*
 * Stand-in for the xylink video-call SDK (not served; its media engine cannot run here): it logs an
 * external account in to the cloud (NemoCloud, in this process), calls a meeting number, and reports
 * the call's state, roster, video sources, the host's mute controls and the network level to the
 * listener, on the SDK's own thread. No camera, microphone or speaker is driven.
 */
package com.ainemo.sdk.otf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NemoSDK {

    /** Login refused: init was not called. */
    public static final int LOGIN_NOT_INITIALISED = 1;
    /** Login refused: no external account id. */
    public static final int LOGIN_NO_ACCOUNT = 2;

    private static final NemoSDK INSTANCE = new NemoSDK();

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "NemoSDK");
        thread.setDaemon(true);
        return thread;
    });
    private volatile Context context;
    private volatile NemoSDKListener listener;
    private volatile String account;
    private volatile String displayName;
    /** The number of the meeting in call, or null. */
    private volatile String meeting;
    private volatile boolean micMuted;

    public static NemoSDK getInstance() {
        return INSTANCE;
    }

    /** Done once by the app, before any login. */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setNemoSDKListener(NemoSDKListener listener) {
        this.listener = listener;
    }

    public void loginExternalAccount(final String displayName, final String externalUserId, final ConnectNemoCallback callback) {
        worker.execute(() -> {
            if (context == null) {
                callback.onFailed(LOGIN_NOT_INITIALISED);
                return;
            }
            if (TextUtils.isEmpty(externalUserId)) {
                callback.onFailed(LOGIN_NO_ACCOUNT);
                return;
            }
            account = externalUserId;
            this.displayName = displayName;
            LoginResponseData data = new LoginResponseData(NemoCloud.account(externalUserId));
            callback.onSuccess(data, true);
            callback.onNetworkTopologyDetectionFinished(data);
        });
    }

    /** Calls the meeting; the cloud stand-in keeps no meeting passwords, so none is checked. */
    public void makeCall(final String number, String password) {
        worker.execute(() -> {
            NemoSDKListener l = listener;
            if (account == null || TextUtils.isEmpty(number)) {
                if (l != null) {
                    l.onCallStateChange(NemoSDKListener.CallState.DISCONNECTED, account == null ? "not logged in" : "no number");
                }
                return;
            }
            meeting = number;
            if (l != null) {
                l.onCallStateChange(NemoSDKListener.CallState.CONNECTED, "");
                l.onNetworkIndicatorLevel(networkLevel());
            }
            NemoCloud.join(number, account, displayName);
            if (micMuted) {
                NemoCloud.setAudioMute(number, NemoCloud.account(account), true, false);
            }
        });
    }

    /** Asks for the meeting's recording address; the cloud stand-in records nothing, so there is none. */
    public void getRecordingUri(String number) {
    }

    /** Mutes or unmutes the microphone; byUser: the user's own change, which the meeting hears of. */
    public void enableMic(final boolean mute, boolean byUser) {
        micMuted = mute;
        if (byUser) {
            worker.execute(() -> {
                if (meeting != null) {
                    NemoCloud.setAudioMute(meeting, NemoCloud.account(account), mute, false);
                }
            });
        }
    }

    public boolean isMicMuted() {
        return micMuted;
    }

    /** No speaker is driven here. */
    public void setSpeakerMute(boolean mute) {
    }

    /** No camera is driven here. */
    public void setVideoMute(boolean mute) {
    }

    /** No camera is driven here. */
    public void switchCamera(int cameraId) {
    }

    /** Asks for this participant's video in full size; no video streams here. */
    public void forceLayout(int participantId) {
    }

    public void hangup() {
        worker.execute(() -> {
            String number = meeting;
            if (number == null) {
                return;
            }
            meeting = null;
            NemoCloud.leave(number, account);
            NemoSDKListener l = listener;
            if (l != null) {
                l.onCallStateChange(NemoSDKListener.CallState.DISCONNECTED, "hangup");
            }
        });
    }

    /** Ends the call's media; no engine runs here, and the SDK stays initialised for the next call. */
    public void shutdown() {
    }

    public void logout() {
        worker.execute(() -> {
            account = null;
            displayName = null;
        });
    }

    /** From the cloud: the meeting's participants changed. */
    void meetingChanged(final String number) {
        worker.execute(() -> {
            if (!number.equals(meeting)) {
                return;
            }
            NemoSDKListener l = listener;
            List<Roster> people = NemoCloud.roster(number);
            List<VideoInfo> sources = new ArrayList<>();
            boolean inMeeting = false;
            for (Roster roster : people) {
                if (roster.getExternalUserId().equals(account)) {
                    inMeeting = true;
                    continue;
                }
                VideoInfo source = new VideoInfo();
                source.setLayoutVideoState("kLayoutStateReceived");
                source.setDataSourceID("source-" + roster.getParticipantId());
                source.setRemoteName(roster.getDeviceName());
                source.setRemoteID(roster.getParticipantId() + "@SOFT");
                source.setParticipantId(roster.getParticipantId());
                sources.add(source);
            }
            if (!inMeeting) {
                meeting = null;
                if (l != null) {
                    l.onCallStateChange(NemoSDKListener.CallState.DISCONNECTED, "out of the meeting");
                }
                return;
            }
            if (l != null) {
                l.onRosterChange(new RosterWrapper(people));
                l.onVideoDataSourceChange(sources);
            }
        });
    }

    /** From the cloud: the host muted or unmuted a participant. */
    void hostMuted(final String number, final int participantId, final boolean mute) {
        worker.execute(() -> {
            NemoSDKListener l = listener;
            if (number.equals(meeting) && participantId == NemoCloud.account(account) && l != null) {
                l.onConfMgmtStateChanged(0, mute ? "mute" : "unmute", false);
            }
        });
    }

    /** 4 on Wi-Fi, 3 on mobile data, 0 without a network. */
    private int networkLevel() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 4 : 3;
    }
}
