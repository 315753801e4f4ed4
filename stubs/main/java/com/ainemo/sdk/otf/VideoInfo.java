/*
 * Stand-in for the xylink video-call SDK (not served; its engine cannot run here): one video source
 * of the call's layout (a participant's camera, or the local preview).
 */
package com.ainemo.sdk.otf;

public class VideoInfo {

    private String layoutVideoState;
    private String dataSourceID;
    private String remoteName;
    private String remoteID;
    private int participantId;

    public void setLayoutVideoState(String layoutVideoState) {
        this.layoutVideoState = layoutVideoState;
    }

    public String getDataSourceID() {
        return dataSourceID;
    }

    public void setDataSourceID(String dataSourceID) {
        this.dataSourceID = dataSourceID;
    }

    public String getRemoteName() {
        return remoteName;
    }

    public void setRemoteName(String remoteName) {
        this.remoteName = remoteName;
    }

    /** The source's device number with the cloud's "@SOFT" suffix of app devices. */
    public String getRemoteID() {
        return remoteID;
    }

    void setRemoteID(String remoteID) {
        this.remoteID = remoteID;
    }

    public int getParticipantId() {
        return participantId;
    }

    void setParticipantId(int participantId) {
        this.participantId = participantId;
    }

    @Override
    public String toString() {
        return "VideoInfo{" + dataSourceID + ", " + remoteName + ", " + remoteID + ", " + layoutVideoState + "}";
    }
}
