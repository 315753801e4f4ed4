/*
 * Stand-in for the xylink video-call SDK (not served; its engine cannot run here): one participant
 * of a meeting, as the cloud (NemoCloud) holds it.
 */
package com.ainemo.sdk.otf;

public class Roster {

    private int participantId;
    private String deviceName;
    private boolean audioMute;
    private String externalUserId;

    public int getParticipantId() {
        return participantId;
    }

    public void setParticipantId(int participantId) {
        this.participantId = participantId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public boolean isAudioMute() {
        return audioMute;
    }

    public void setAudioMute(boolean audioMute) {
        this.audioMute = audioMute;
    }

    /** The app's own id of the account that logged in (the user id). */
    public String getExternalUserId() {
        return externalUserId;
    }

    void setExternalUserId(String externalUserId) {
        this.externalUserId = externalUserId;
    }
}
