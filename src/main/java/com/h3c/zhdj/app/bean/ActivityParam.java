/*
 * Holds one meeting or live broadcast's settings as plain fields with getters and setters. Nothing
 * is checked or converted: each value is returned exactly as it was set, and every field keeps its
 * Java default (null, 0 or false) until its setter is called.
 */
package com.h3c.zhdj.app.bean;

/**
 * 活动（会议/直播）参数，由 JSONUtils.paramToActivityParam 填充，小鱼通话界面读取。
 */
public class ActivityParam {

    /**
     * Null until setId is called, like every String field here; callers must handle null
     * themselves.
     */
    private String id;
    private String displayName;
    private String compereName;
    private String compereId;
    private String userId;
    private String callNumber;
    /**
     * Kept as free text; this class attaches no meaning to its values.
     */
    private String type;
    /**
     * Stored and returned as given, as plain text in memory.
     */
    private String password;
    private String param;
    private String subject;
    private String createdBy;
    private String domain;
    /**
     * A String rather than a boolean, so it carries whatever text the source gave; getIsRecord
     * returns it unchanged.
     */
    private String isRecord;//自动录制
    /**
     * Reads 0 until set; no unit or range is enforced here.
     */
    private int countDownTime;
    private String liveRecord;//录播
    /**
     * Defaults to false, so a param whose source never set it reads as not live.
     */
    private boolean xyLive;//小鱼直播
    private String liveNumber;
    /**
     * Like password, kept and returned exactly as given.
     */
    private String livePassword;
    private String liveFlvUrl;
    private String liveHlsUrl;

    /**
     * Returns the stored reference directly; there is no copy or default value.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getCompereName() {
        return compereName;
    }

    public void setCompereName(String compereName) {
        this.compereName = compereName;
    }

    public void setCompereId(String compereId) {
        this.compereId = compereId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public void setCallNumber(String callNumber) {
        this.callNumber = callNumber;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getIsRecord() {
        return isRecord;
    }

    public void setIsRecord(String isRecord) {
        this.isRecord = isRecord;
    }

    public int getCountDownTime() {
        return countDownTime;
    }

    public void setCountDownTime(int countDownTime) {
        this.countDownTime = countDownTime;
    }

    public String getLiveRecord() {
        return liveRecord;
    }

    public void setLiveRecord(String liveRecord) {
        this.liveRecord = liveRecord;
    }

    public boolean isXyLive() {
        return xyLive;
    }

    public void setXyLive(boolean xyLive) {
        this.xyLive = xyLive;
    }

    public String getLiveNumber() {
        return liveNumber;
    }

    public void setLiveNumber(String liveNumber) {
        this.liveNumber = liveNumber;
    }

    public String getLivePassword() {
        return livePassword;
    }

    public void setLivePassword(String livePassword) {
        this.livePassword = livePassword;
    }

    public void setLiveFlvUrl(String liveFlvUrl) {
        this.liveFlvUrl = liveFlvUrl;
    }

    public void setLiveHlsUrl(String liveHlsUrl) {
        this.liveHlsUrl = liveHlsUrl;
    }
}
