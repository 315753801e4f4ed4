/*
 * Declares the subset of RTC engine callbacks that listeners registered with MyEngineEventHandler
 * receive. That class forwards each matching IRtcEngineEventHandler callback to every registered
 * implementation with the same arguments, so a method added here also needs a forwarding override
 * there.
 */
package com.h3c.zhdj.app.meeting.model;

import io.agora.rtc.IRtcEngineEventHandler;

public interface AGEventHandler {

	void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

	void onJoinChannelSuccess(String channel, int uid, int elapsed);

	void onUserOffline(int uid, int reason);

	void onUserJoined(int uid, int elapsed);

	void onLastmileQuality(int quality);

	void onLastmileProbeResult(IRtcEngineEventHandler.LastmileProbeResult result);

	void onNetworkQuality(int uid, int txQ, int rxQ);

	void onLocalVideoStats(IRtcEngineEventHandler.LocalVideoStats s);

	void onRemoteVideoStats(IRtcEngineEventHandler.RemoteVideoStats s);

	void onRemoteAudioStats(IRtcEngineEventHandler.RemoteAudioStats s);

	void onRemoteVideoTransportStats(int uid, int delay, int lost, int rxKBitRate);

	void onRemoteAudioTransportStats(int uid, int delay, int lost, int rxKBitRate);
}
