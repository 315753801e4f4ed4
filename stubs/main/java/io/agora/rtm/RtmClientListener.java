/*
 * Part of the Agora RTM replacement (in-process messaging, see RtmClient): a client's events.
 */
package io.agora.rtm;

public interface RtmClientListener {
    void onConnectionStateChanged(int state, int reason);

    /** A peer message from the user peerId. */
    void onMessageReceived(RtmMessage message, String peerId);

    void onTokenExpired();
}
