/*
 * Immutable pair of a learning-experience type code and its display name, both fixed by the
 * constructor since there are no setters.
 */
package com.h3c.zhdj.app.learning.experience.bean;

/**
 * 学习心得类型 (api/summary/type)
 */
public class PushType {
    private String pushTypeCode;
    private String pushTypeName;

    public PushType(String pushTypeCode, String pushTypeName) {
        this.pushTypeCode = pushTypeCode;
        this.pushTypeName = pushTypeName;
    }

    public String getPushTypeCode() {
        return pushTypeCode;
    }

    public String getPushTypeName() {
        return pushTypeName;
    }
}
