/*
 * Stand-in for the xylink video-call SDK (not served; its engine cannot run here): the answer to a
 * login, delivered on the SDK's thread.
 */
package com.ainemo.sdk.otf;

public interface ConnectNemoCallback {

    /** The login was refused; code is one of NemoSDK's LOGIN_ codes. */
    void onFailed(int code);

    /** Logged in; networkDetecting: the network check still runs and onNetworkTopologyDetectionFinished follows. */
    void onSuccess(LoginResponseData data, boolean networkDetecting);

    void onNetworkTopologyDetectionFinished(LoginResponseData data);
}
