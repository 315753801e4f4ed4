/*
 * Stand-in for the xylink video-call SDK (not served; its engine cannot run here): what the SDK
 * reports about the call in progress, on the SDK's own thread.
 */
package com.ainemo.sdk.otf;

import java.util.List;

public interface NemoSDKListener {

    enum CallState { CONNECTED, DISCONNECTED }

    void onCallStateChange(CallState state, String reason);

    /** The meeting's participants changed (joined, left, muted). */
    void onRosterChange(RosterWrapper roster);

    /** The other participants' video sources, in the cloud's order. */
    void onVideoDataSourceChange(List<VideoInfo> videoInfos);

    /** The host muted ("mute") or unmuted ("unmute") this device's microphone. */
    void onConfMgmtStateChanged(int callIndex, String operation, boolean isMuteDisabled);

    /** A recording of the meeting started or stopped (the stand-in's cloud records nothing). */
    void onRecordStatusNotification(int recordId, boolean isRecording, String dataSourceId);

    /** The link's quality, 1 (weak) to 4 (strong); 0 when there is no network. */
    void onNetworkIndicatorLevel(int level);
}
