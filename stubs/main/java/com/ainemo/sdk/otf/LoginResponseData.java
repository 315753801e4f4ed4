/*
 * Stand-in for the xylink video-call SDK (not served; its engine cannot run here): the account a
 * login got from the cloud.
 */
package com.ainemo.sdk.otf;

public class LoginResponseData {

    private final long userId;

    LoginResponseData(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }

    /** The number other devices call this one at: its cloud id. */
    public String getCallNumber() {
        return String.valueOf(userId);
    }
}
