/*
 * Holds the channel, client role and encoder dimensions for an engine session. reset clears only
 * the channel and keeps the role and dimensions.
 */
package com.h3c.zhdj.app.meeting.model;

import io.agora.rtc.video.VideoEncoderConfiguration;

public class EngineConfig {
    public String mChannel;
    public int mClientRole;
    public VideoEncoderConfiguration.VideoDimensions mVideoDimension;

    public void reset() {
        mChannel = null;
    }

    EngineConfig() {
    }
}
