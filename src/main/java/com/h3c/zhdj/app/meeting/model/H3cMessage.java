/*
 * Carries one parsed channel message as a type string, sender and receiver uids, and a payload
 * typed only as Object, so callers cast the value themselves.
 */
package com.h3c.zhdj.app.meeting.model;

/**
 * 频道消息，由 ChannelMessageUtils.msgToH3cMessage 解析得到。
 */
public class H3cMessage {

    private String type;
    private int fromUid;
    private int toUid;
    /**
     * Null until setValue is called.
     */
    private Object value;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getFromUid() {
        return fromUid;
    }

    public void setFromUid(int fromUid) {
        this.fromUid = fromUid;
    }

    public int getToUid() {
        return toUid;
    }

    public void setToUid(int toUid) {
        this.toUid = toUid;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
