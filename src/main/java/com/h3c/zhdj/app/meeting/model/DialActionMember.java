/*
 * Plain mutable holder for one called member, filled field by field through its setters.
 */
package com.h3c.zhdj.app.meeting.model;

/**
 * 呼叫会议中的成员（设备或用户）：声网 uid、平台用户 id、名字和设备号。
 */
public class DialActionMember {

    /**
     * Stays 0 until setUid is called; it is an int, unlike the string plateId.
     */
    private int uid;
    private String plateId;
    private String name;
    private String sn;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setPlateId(String plateId) {
        this.plateId = plateId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }
}
