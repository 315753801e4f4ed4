/*
 * Plain mutable holder for one meeting participant, filled through setters, with only the name
 * readable back.
 */
package com.h3c.zhdj.app.meeting.model;

/**
 * 参会人员：声网 uid、平台用户 id 和名字。
 */
public class Member {

    private int uid;
    private String plateId;
    private String name;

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
}
