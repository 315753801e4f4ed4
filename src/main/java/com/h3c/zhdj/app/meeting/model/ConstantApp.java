/*
 * Holds shared constants for the meeting screens: permission request codes, string keys, a peer
 * limit, and a table of encoder resolutions selected by a profile index.
 */
package com.h3c.zhdj.app.meeting.model;

import io.agora.rtc.video.VideoEncoderConfiguration;

public class ConstantApp {
    /**
     * The request codes are distinct (2, 3, 4), so a permission result can be matched back to the
     * request that raised it.
     */
    public static final int PERMISSION_REQ_ID_RECORD_AUDIO = 2;
    public static final int PERMISSION_REQ_ID_CAMERA = 3;
    public static final int PERMISSION_REQ_ID_WRITE_EXTERNAL_STORAGE = 4;

    public static final String ACTIVITY_ID = "activity_id";
    public static final int BASE_VALUE_PERMISSION = 0x1;
    public static final String AGORA_SDK_TOKEN = "agora_sdk_token";
    public static final String INTENT_KEY_POSITION = "position";
    public static final String MEMBER_LIST = "member_list";
    public static final String UID_LIST = "uid_list";
    public static final String RTM_MSG_SDK_TOKEN = "rtm_msg_sdk_token";
    public static final int MAX_PEER_COUNT = 3;
    public static final String MEETING_MEMBER_ADAPTER = "meeting_member_adapter";
    public static final String RAISE_HAND_ADAPTER = "raise_hand_adapter";
    public static final String BROADCAST_FROM = "broadcast_from";
    public static final String MEETING_SUBJECT = "meeting_subject";
    public static final String MEETING_LOCK_STATUS = "meeting_lock_status";
    public static final String HAND_UP_STATUS = "hand_up_status";
    public static final String HOST_UID = "host_uid";
    public static final String LOCAL_UID = "local_uid";
    /**
     * Index into VIDEO_DIMENSIONS, where 4 selects VD_640x360, the fifth entry.
     */
    public static final int DEFAULT_PROFILE_IDX = 4;

    /**
     * Entries run from the smallest resolution to the largest. A profile index must lie in 0..6,
     * and any other value throws ArrayIndexOutOfBoundsException on lookup.
     */
    public static VideoEncoderConfiguration.VideoDimensions[] VIDEO_DIMENSIONS = new VideoEncoderConfiguration.VideoDimensions[]{
            VideoEncoderConfiguration.VD_160x120,
            VideoEncoderConfiguration.VD_320x180,
            VideoEncoderConfiguration.VD_320x240,
            VideoEncoderConfiguration.VD_480x360,
            VideoEncoderConfiguration.VD_640x360,
            VideoEncoderConfiguration.VD_640x480,
            VideoEncoderConfiguration.VD_1280x720};
    public static final String APP_BUILD_DATE = "today";

    /**
     * Property names used as preference keys. Changing either string makes entries saved under the
     * old name unreachable through these keys.
     */
    public static class PrefManager {
        public final static String PREF_PROPERTY_PROFILE_IDX = "pref_profile_index";
        public final static String PREF_PROPERTY_UID = "pOCXx_uid";
    }
}
