/*
 * Holds one meeting participant's state for display and control: uid, name, video surface, level,
 * role, mute flags, hand-raise state, main and local video flags, device type and join order. The
 * no-argument constructor starts a participant as an audience member on Android, with an empty
 * name and the mic muted. The full constructor overwrites every field, including those defaults.
 */
package com.h3c.zhdj.app.meeting.model;

import android.view.SurfaceView;

import java.io.Serializable;

public class VideoInfo implements Serializable {
    /**
     * Level codes for levelType are HOST 0, COMMITTEE 1, TEMP_BROADCAST 2, AUDIENCE 3 and ADMIN 4.
     * ADMIN is declared after AUDIENCE yet has the higher value, so numeric order does not follow
     * declaration order.
     */
    public static final int HOST = 0;
    public static final int COMMITTEE = 1;
    public static final int TEMP_BROADCAST = 2;
    public static final int ADMIN = 4;
    public static final int AUDIENCE = 3;
    //设备类型
    public static final int IOS = 0;
    /**
     * Device codes for deviceType are IOS 0, ANDROID 1 and TV 2. They reuse the same numbers as
     * the level codes, so a bare int does not show which set it belongs to.
     */
    public static final int ANDROID = 1;
    public static final int TV = 2;
    /**
     * Kept as a signed int, so uids above Integer.MAX_VALUE appear negative here.
     */
    private int uid;//用户在声网视频库中的uid
    private String userName = "";//用户昵称
    private SurfaceView surfaceView; //设备传输的画面

    /**
     * An instance built without arguments counts as AUDIENCE until a level is set.
     */
    private int levelType = AUDIENCE;  // 主持人，委员，旁听者
    /**
     * Separate from levelType, and no constants here constrain its values.
     */
    private int roleType;//身份类型
    /**
     * Starts true, so a new participant is treated as muted until told otherwise. videoMuted
     * starts false.
     */
    private boolean micMuted = true;//是否禁麦
    private boolean videoMuted;//是否关闭视频
    private boolean raiseHand;//是否举手
    private boolean raiseHandPermited;//是否允许举手
    private boolean isMainVideo;//是否为主图像
    private boolean isLocalVideo;//是否为本地视频
    private int deviceType = ANDROID;
    /**
     * A plain int set by callers. Nothing here assigns or checks it, so uniqueness and ordering
     * depend on the callers of setJoinOrder.
     */
    private int joinOrder;//会议中加入顺序

    public VideoInfo() {
    }

    /**
     * Stores every argument as given. A null userName replaces the empty-string default.
     */
    public VideoInfo(int uid, String userName, SurfaceView surfaceView, int levelType, int roleType, boolean micMuted, boolean videoMuted, boolean raiseHand, boolean raiseHandPermited, boolean isMainVideo, boolean isLocalVideo, int deviceType, int joinOrder) {
        this.uid = uid;
        this.userName = userName;
        this.surfaceView = surfaceView;
        this.levelType = levelType;
        this.roleType = roleType;
        this.micMuted = micMuted;
        this.videoMuted = videoMuted;
        this.raiseHand = raiseHand;
        this.raiseHandPermited = raiseHandPermited;
        this.isMainVideo = isMainVideo;
        this.isLocalVideo = isLocalVideo;
        this.deviceType = deviceType;
        this.joinOrder = joinOrder;
    }

    public int getJoinOrder() {
        return joinOrder;
    }

    public void setJoinOrder(int joinOrder) {
        this.joinOrder = joinOrder;
    }

    public boolean isRaiseHandPermited() {
        return raiseHandPermited;
    }

    public void setRaiseHandPermited(boolean raiseHandPermited) {
        this.raiseHandPermited = raiseHandPermited;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public boolean isMainVideo() {
        return isMainVideo;
    }

    public void setMainVideo(boolean mainVideo) {
        isMainVideo = mainVideo;
    }

    public boolean isLocalVideo() {
        return isLocalVideo;
    }

    public void setLocalVideo(boolean localVideo) {
        isLocalVideo = localVideo;
    }

    public boolean isRaiseHand() {
        return raiseHand;
    }

    public void setRaiseHand(boolean raiseHand) {
        this.raiseHand = raiseHand;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    /**
     * Stores only the reference, so the view's lifecycle and parent stay with the caller.
     */
    public void setSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    public int getLevelType() {
        return levelType;
    }

    public void setLevelType(int levelType) {
        this.levelType = levelType;
    }

    public int getRoleType() {
        return roleType;
    }

    public void setRoleType(int roleType) {
        this.roleType = roleType;
    }

    public boolean isMicMuted() {
        return micMuted;
    }

    public void setMicMuted(boolean micMuted) {
        this.micMuted = micMuted;
    }

    public boolean isVideoMuted() {
        return videoMuted;
    }

    public void setVideoMuted(boolean videoMuted) {
        this.videoMuted = videoMuted;
    }
}
