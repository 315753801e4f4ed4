/*
 * Stand-in for the xylink video-call SDK (not served; its engine cannot run here): a plain
 * participant entry with the called members only.
 */
package com.ainemo.sdk.otf;

public class Roster {

    private int participantId;
    private String deviceName;
    private boolean audioMute;

    public void setParticipantId(int participantId) {
        this.participantId = participantId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setAudioMute(boolean audioMute) {
        this.audioMute = audioMute;
    }
}
