/*
 * Builds and parses the JSON text signals that meeting participants exchange. Each builder creates
 * a JSONObject with a fixed type string, the sender's fromUid and, where a signal is addressed,
 * toUid and a value payload, then returns its toString(). The two roster senders walk a
 * uid-to-VideoInfo map and put one element per participant into value. msgToMeetingInfoList turns
 * that array back into such a map, and msgToH3cMessage reads the top-level keys of any signal.
 * Building and parsing share the key constants, so renaming one changes the wire format on both
 * sides.
 */
package com.h3c.zhdj.app.utils;

import com.h3c.zhdj.app.meeting.model.DialActionMember;
import com.h3c.zhdj.app.meeting.model.H3cMessage;
import com.h3c.zhdj.app.meeting.model.Member;
import com.h3c.zhdj.app.meeting.model.VideoInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 各种消息的指令
 */
public class ChannelMessageUtils {

    /**
     * Top-level key for the signal name; msgToH3cMessage copies it into the parsed message's type.
     */
    public static final String TYPE = "type";
    public static final String FROM = "fromUid";
    public static final String TO = "toUid";
    /**
     * Payload key: a 1/0 flag for the mic and video signals, a name string for
     * SWSignal_PostUserName, or the participant array for SWSignal_UpdateRoster.
     */
    public static final String VALUE = "value";
    public static final String CHANNEL_ID = "channel_id";
    public static final String UID = "uid";
    public static final String JOIN_ORDER = "joinOrder";
    public static final String USER_NAME = "userName";
    public static final String IS_MUTE_MIC = "isMuteMic";
    public static final String IS_MUTE_VIDEO = "isMuteVideo";
    public static final String IS_MAIN_IMAGE = "isMainImage";
    public static final String IS_LOCAL = "isLocal";
    public static final String DEVICE_TYPE = "deviceType";
    /**
     * Holds the same text as TYPE but is only written inside roster elements, so the level type
     * never overwrites the top-level signal name.
     */
    public static final String LEVEL_TYPE = "type";
    public static final String IS_HANG_UP = "isHangUp";
    public static final String IS_HANG_UP_PERMITED = "isAgreeHand";


    /**
     * Every builder follows this pattern. For example, changeHostMsg(5, 9) gives an object with
     * type SWSignal_ChangeHost, fromUid 5 and toUid 9.
     */
    public static String changeHostMsg(int fromId, int toID) {
        String str = "";
        JSONObject jObj = null;
        try {
            jObj = new JSONObject();
            jObj.put(TYPE, "SWSignal_ChangeHost");
            jObj.put(FROM, fromId);
            jObj.put(TO, toID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jObj != null) {
            str = jObj.toString();
        }
        return str;
    }

    /**
     * Carries no toUid, so a message parsed by msgToH3cMessage leaves toUid unset.
     */
    public static String raiseHandMsg(int fromId) {
        String str = "";
        JSONObject jObj = null;
        try {
            jObj = new JSONObject();
            jObj.put(TYPE, "SWSignal_HandUp_On");
            jObj.put(FROM, fromId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jObj != null) {
            str = jObj.toString();
        }
        return str;
    }

    public static String passRaiseHandMsg(int fromId, int toID) {
        String str = "";
        JSONObject jObj = null;
        try {
            jObj = new JSONObject();
            jObj.put(TYPE, "SWSignal_Handle_HandUp_Pass");
            jObj.put(FROM, fromId);
            jObj.put(TO, toID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jObj != null) {
            str = jObj.toString();
        }
        return str;
    }

    public static String changeToAudienceMsg(int fromId, int toID) {
        String str = "";
        JSONObject jObj = null;
        try {
            jObj = new JSONObject();
            jObj.put(TYPE, "SWSignal_HandUp_Down");
            jObj.put(FROM, fromId);
            jObj.put(TO, toID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jObj != null) {
            str = jObj.toString();
        }
        return str;
    }

    public static String cleanHandUpMsg(int fromId) {
        String str = "";
        JSONObject jObj = null;
        try {
            jObj = new JSONObject();
            jObj.put(TYPE, "SWSignal_ClearUpHand");
            jObj.put(FROM, fromId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jObj != null) {
            str = jObj.toString();
        }
        return str;
    }

    public static String forbidHandUpMsg(int fromId) {
        String str = "";
        JSONObject jObj = null;
        try {
            jObj = new JSONObject();
            jObj.put(TYPE, "SWSignal_HandUp_Forbid");
            jObj.put(FROM, fromId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jObj != null) {
            str = jObj.toString();
        }
        return str;
    }

    public static String allowHandUpMsg(int fromId) {
        String str = "";
        JSONObject jObj = null;
        try {
            jObj = new JSONObject();
            jObj.put(TYPE, "SWSignal_HandUp_Allow");
            jObj.put(FROM, fromId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jObj != null) {
            str = jObj.toString();
        }
        return str;
    }

    /**
     * Like the clear, forbid and allow hand-up signals, this names only the sender and has no
     * target or value.
     */
    public static String muteAllMsg(int fromId) {
        String str = "";
        JSONObject jObj = null;
        try {
            jObj = new JSONObject();
            jObj.put(TYPE, "SWSignal_Mic_MuteAll");
            jObj.put(FROM, fromId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jObj != null) {
            str = jObj.toString();
        }
        return str;
    }

    /**
     * A null channelId leaves channel_id out, because JSONObject.put with a null value removes the
     * name.
     */
    public static String kickOutMsg(int fromId, int toID, String channelId) {
        String str = "";
        JSONObject jObj = null;
        try {
            jObj = new JSONObject();
            jObj.put(TYPE, "SWSignal_KickOut");
            jObj.put(FROM, fromId);
            jObj.put(TO, toID);
            jObj.put(CHANNEL_ID, channelId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jObj != null) {
            str = jObj.toString();
        }
        return str;
    }

    /**
     * Pairs with openMicMsg: the same addressing, with value 1 here and 0 there. For example,
     * muteMicMsg(2, 7) asks uid 7 to mute, with value 1.
     */
    public static String muteMicMsg(int fromId, int toID) {
        String str = "";
        JSONObject jObj = null;
        try {
            jObj = new JSONObject();
            jObj.put(TYPE, "SWSignal_Mic_Mute");
            jObj.put(FROM, fromId);
            jObj.put(TO, toID);
            jObj.put(VALUE, 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jObj != null) {
            str = jObj.toString();
        }
        return str;
    }

    public static String openMicMsg(int fromId, int toID) {
        String str = "";
        JSONObject jObj = null;
        try {
            jObj = new JSONObject();
            jObj.put(TYPE, "SWSignal_Mic_Open");
            jObj.put(FROM, fromId);
            jObj.put(TO, toID);
            jObj.put(VALUE, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jObj != null) {
            str = jObj.toString();
        }
        return str;
    }

    /**
     * Mirrors the mic pair: pause sends value 1 and start sends value 0.
     */
    public static String videoPauseMsg(int fromId, int toID) {
        String str = "";
        JSONObject jObj = null;
        try {
            jObj = new JSONObject();
            jObj.put(TYPE, "SWSignal_Video_Pause");
            jObj.put(FROM, fromId);
            jObj.put(TO, toID);
            jObj.put(VALUE, 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jObj != null) {
            str = jObj.toString();
        }
        return str;
    }

    public static String startVideoMsg(int fromId, int toID) {
        String str = "";
        JSONObject jObj = null;
        try {
            jObj = new JSONObject();
            jObj.put(TYPE, "SWSignal_Video_Start");
            jObj.put(FROM, fromId);
            jObj.put(TO, toID);
            jObj.put(VALUE, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jObj != null) {
            str = jObj.toString();
        }
        return str;
    }

    /**
     * Carries only the type key, with no sender or target.
     */
    public static String endMeetingMsg() {
        String str = "";
        JSONObject jObj = null;
        try {
            jObj = new JSONObject();
            jObj.put(TYPE, "SWSignal_EndMeeting");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jObj != null) {
            str = jObj.toString();
        }
        return str;
    }

    public static String setMainImageMsg(int fromId, int toID) {
        String str = "";
        JSONObject jObj = null;
        try {
            jObj = new JSONObject();
            jObj.put(TYPE, "SWSignal_MainImage_Install");
            jObj.put(FROM, fromId);
            jObj.put(TO, toID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jObj != null) {
            str = jObj.toString();
        }
        return str;
    }

    public static String cancelMainImageMsg(int fromId, int toID) {
        String str = "";
        JSONObject jObj = null;
        try {
            jObj = new JSONObject();
            jObj.put(TYPE, "SWSignal_MainImage_Cancel");
            jObj.put(FROM, fromId);
            jObj.put(TO, toID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jObj != null) {
            str = jObj.toString();
        }
        return str;
    }

    /**
     * Its type string lacks the SWSignal_ prefix, so any match on type must use this text exactly.
     */
    public static String userOfflineMsg(int fromId, int toID) {
        String str = "";
        JSONObject jObj = null;
        try {
            jObj = new JSONObject();
            jObj.put(TYPE, "user_offline_dropped");
            jObj.put(FROM, fromId);
            jObj.put(TO, toID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jObj != null) {
            str = jObj.toString();
        }
        return str;
    }

    /**
     * The name travels as a string under value, not under the userName key that roster elements
     * use.
     */
    public static String postUserNameMsg(int fromId, int toID, String userName) {
        String str = "";
        JSONObject jObj = null;
        try {
            jObj = new JSONObject();
            jObj.put(TYPE, "SWSignal_PostUserName");
            jObj.put(FROM, fromId);
            jObj.put(TO, toID);
            jObj.put(VALUE, userName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jObj != null) {
            str = jObj.toString();
        }
        return str;
    }

    /**
     * Carries only addressing. The roster itself travels in the SWSignal_UpdateRoster message that
     * sendMeetingInfoMsg builds.
     */
    public static String getMeetingInfoMsg(int fromId, int toID) {
        String str = "";
        JSONObject jObj = null;
        try {
            jObj = new JSONObject();
            jObj.put(TYPE, "SWSignal_GetRoster");
            jObj.put(FROM, fromId);
            jObj.put(TO, toID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jObj != null) {
            str = jObj.toString();
        }
        return str;
    }

    /**
     * Builds the roster reply: one element per sessionRecorder entry except the recipient.
     * sessionRecorder must not be null; memList may be null.
     */
    public static String sendMeetingInfoMsg(int fromId, int toID, HashMap<Integer, VideoInfo> sessionRecorder, Map<Integer, Member> memList) {
        String str = "";
        JSONObject jObj = null;
        JSONArray arrayList;
        try {
            jObj = new JSONObject();
            jObj.put(TYPE, "SWSignal_UpdateRoster");
            jObj.put(FROM, fromId);
            jObj.put(TO, toID);
            arrayList = new JSONArray();
            // HashMap iteration order is arbitrary, so the array is unordered; joinOrder in each
            // element is what preserves the order.
            for (Map.Entry<Integer, VideoInfo> entry : sessionRecorder.entrySet()) {
                int uid = entry.getKey();
                // Compares the map key, not VideoInfo's uid, with the recipient. With toID 7, the
                // entry stored under key 7 is left out.
                if (toID != uid) {
                    JSONObject jo = new JSONObject();
                    VideoInfo videoInfo = entry.getValue();
                    // The element's uid comes from the VideoInfo itself, and msgToMeetingInfoList
                    // keys its result by this value.
                    jo.put(UID, videoInfo.getUid());
                    // The name comes from VideoInfo first, then from memList under the same key.
                    // If neither has one, userName is omitted.
                    if (null != videoInfo.getUserName()) {
                        jo.put(USER_NAME, videoInfo.getUserName());
                    } else if (null != memList && null != memList.get(uid)) {
                        jo.put(USER_NAME, memList.get(uid).getName());
                    }
                    // Flags go out as 1 or 0 to match the == 1 tests in msgToMeetingInfoList.
                    jo.put(IS_MUTE_MIC, videoInfo.isMicMuted() ? 1 : 0);
                    jo.put(IS_MUTE_VIDEO, videoInfo.isVideoMuted() ? 1 : 0);
                    jo.put(IS_MAIN_IMAGE, videoInfo.isMainVideo() ? 1 : 0);
                    jo.put(IS_HANG_UP, videoInfo.isRaiseHand() ? 1 : 0);
                    jo.put(IS_HANG_UP_PERMITED, videoInfo.isRaiseHandPermited() ? 1 : 0);
                    jo.put(DEVICE_TYPE, videoInfo.getDeviceType());
                    jo.put(LEVEL_TYPE, videoInfo.getLevelType());
                    jo.put(JOIN_ORDER, videoInfo.getJoinOrder());
                    arrayList.put(jo);
                }
            }
            jObj.put(VALUE, arrayList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jObj != null) {
            str = jObj.toString();
        }
        // Logs the full roster JSON under a fixed tag.
        LogUtils.i("19919h3c", str);
        return str;
    }

    /**
     * Parses a roster message into a map from uid to VideoInfo. It never returns null; bad input
     * gives an empty or partial map.
     */
    public static HashMap<Integer, VideoInfo> msgToMeetingInfoList(String message) {
        HashMap<Integer, VideoInfo> videoInfoList = new HashMap<>();
        JSONObject jObj;
        try {
            jObj = new JSONObject(message);
            JSONArray jArrays = null;
            if (jObj.has(VALUE)) {
                // Value is read as text and then parsed again as an array.
                String values = jObj.getString(VALUE);
                jArrays = new JSONArray(values);
            }
            if (null != jArrays) {
                for (int i = 0; i < jArrays.length(); i++) {
                    VideoInfo videoInfo = new VideoInfo();
                    // jObj is reused for each element; the outer object is no longer needed.
                    jObj = jArrays.getJSONObject(i);
                    // Each field is set only when its key is present, so a missing field keeps
                    // VideoInfo's default.
                    if (jObj.has(UID) && null != jObj.get(UID)) {
                        videoInfo.setUid(jObj.getInt(UID));
                    }
                    if (jObj.has(USER_NAME) && null != jObj.get(USER_NAME)) {
                        videoInfo.setUserName(jObj.getString(USER_NAME));
                    }
                    if (jObj.has(LEVEL_TYPE) && null != jObj.get(LEVEL_TYPE)) {
                        videoInfo.setLevelType(jObj.getInt(LEVEL_TYPE));
                    }
                    if (jObj.has(IS_MUTE_MIC) && null != jObj.get(IS_MUTE_MIC)) {
                        // Only the number 1 gives true. 0, or any other integer such as 2, gives
                        // false.
                        videoInfo.setMicMuted(jObj.getInt(IS_MUTE_MIC) == 1);
                    }
                    if (jObj.has(IS_MUTE_VIDEO) && null != jObj.get(IS_MUTE_VIDEO)) {
                        videoInfo.setVideoMuted(jObj.getInt(IS_MUTE_VIDEO) == 1);
                    }
                    if (jObj.has(IS_MAIN_IMAGE) && null != jObj.get(IS_MAIN_IMAGE)) {
                        videoInfo.setMainVideo(jObj.getInt(IS_MAIN_IMAGE) == 1);
                    }
                    if (jObj.has(IS_LOCAL) && null != jObj.get(IS_LOCAL)) {
                        videoInfo.setLocalVideo(jObj.getInt(IS_LOCAL) == 1);
                    }
                    if (jObj.has(IS_HANG_UP) && null != jObj.get(IS_HANG_UP)) {
                        videoInfo.setRaiseHand(jObj.getInt(IS_HANG_UP) == 1);
                    }
                    if (jObj.has(IS_HANG_UP_PERMITED) && null != jObj.get(IS_HANG_UP_PERMITED)) {
                        videoInfo.setRaiseHandPermited(jObj.getInt(IS_HANG_UP_PERMITED) == 1);
                    }
                    if (jObj.has(DEVICE_TYPE) && null != jObj.get(DEVICE_TYPE)) {
                        videoInfo.setDeviceType(jObj.getInt(DEVICE_TYPE));
                    }
                    if (jObj.has(JOIN_ORDER) && null != jObj.get(JOIN_ORDER)) {
                        videoInfo.setJoinOrder(jObj.getInt(JOIN_ORDER));
                    }
                    // Elements are stored by uid. An element without uid is parsed but dropped,
                    // and a later element with the same uid replaces an earlier one.
                    if (jObj.has(UID) && null != jObj.get(UID)) {
                        videoInfoList.put(jObj.getInt(UID), videoInfo);
                    }
                }
            }
        } catch (JSONException e) {
            // A JSONException ends parsing. Entries stored before the failing element are kept,
            // and non-JSON input gives an empty map.
            e.printStackTrace();
        }
        // Logs the raw incoming text, not the parsed result.
        LogUtils.iTagSpaceParams("19919h3c",message);
        return videoInfoList;
    }

    /**
     * Reads the top-level keys of any signal into a new message object. It never returns null.
     */
    public static H3cMessage msgToH3cMessage(String message) {
        H3cMessage h3cMessage = new H3cMessage();
        JSONObject jObj;
        try {
            jObj = new JSONObject(message);
            // Each field is copied only when present. If a later key fails to convert, for example
            // a non-numeric fromUid, the fields set before it stay and the rest stay unset.
            if (jObj.has(TYPE) && null != jObj.getString(TYPE)) {
                h3cMessage.setType(jObj.getString(TYPE));
            }
            if (jObj.has(FROM) && null != jObj.get(FROM)) {
                h3cMessage.setFromUid(jObj.getInt(FROM));
            }
            if (jObj.has(TO) && null != jObj.get(TO)) {
                h3cMessage.setToUid(jObj.getInt(TO));
            }
            if (jObj.has(VALUE) && null != jObj.get(VALUE)) {
                // Value is stored as the raw parsed object, so its type depends on the signal: a
                // number, a string, or a JSONArray for the roster.
                h3cMessage.setValue(jObj.get(VALUE));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return h3cMessage;
    }

    /**
     * Screen sharing uses a start/stop pair that carries only addressing, with no value.
     */
    public static String screenShareStartMsg(int fromId, int toID) {
        String str = "";
        JSONObject jObj = null;
        try {
            jObj = new JSONObject();
            jObj.put(TYPE, "SWSignal_Start_Screen_Sharing");
            jObj.put(FROM, fromId);
            jObj.put(TO, toID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jObj != null) {
            str = jObj.toString();
        }
        return str;
    }

    public static String screenShareStopMsg(int fromId, int toID) {
        String str = "";
        JSONObject jObj = null;
        try {
            jObj = new JSONObject();
            jObj.put(TYPE, "SWSignal_Stop_Screen_Sharing");
            jObj.put(FROM, fromId);
            jObj.put(TO, toID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jObj != null) {
            str = jObj.toString();
        }
        return str;
    }


    /**
     * Produces the same SWSignal_UpdateRoster format as sendMeetingInfoMsg; only the map used for
     * the name fallback differs. A receiver cannot tell the two apart, and msgToMeetingInfoList
     * parses both.
     */
    public static String sendDialMeetingInfoMsg(int fromId, int toID, HashMap<Integer, VideoInfo> sessionRecorder, Map<Integer, DialActionMember> memList) {
        String str = "";
        JSONObject jObj = null;
        JSONArray arrayList;
        try {
            jObj = new JSONObject();
            jObj.put(TYPE, "SWSignal_UpdateRoster");
            jObj.put(FROM, fromId);
            jObj.put(TO, toID);
            arrayList = new JSONArray();
            for (Map.Entry<Integer, VideoInfo> entry : sessionRecorder.entrySet()) {
                int uid = entry.getKey();
                if (toID != uid) {
                    JSONObject jo = new JSONObject();
                    VideoInfo videoInfo = entry.getValue();
                    jo.put(UID, videoInfo.getUid());
                    if (null != videoInfo.getUserName()) {
                        jo.put(USER_NAME, videoInfo.getUserName());
                    } else if (null != memList && null != memList.get(uid)) {
                        jo.put(USER_NAME, memList.get(uid).getName());
                    }
                    jo.put(IS_MUTE_MIC, videoInfo.isMicMuted() ? 1 : 0);
                    jo.put(IS_MUTE_VIDEO, videoInfo.isVideoMuted() ? 1 : 0);
                    jo.put(IS_MAIN_IMAGE, videoInfo.isMainVideo() ? 1 : 0);
                    jo.put(IS_HANG_UP, videoInfo.isRaiseHand() ? 1 : 0);
                    jo.put(IS_HANG_UP_PERMITED, videoInfo.isRaiseHandPermited() ? 1 : 0);
                    jo.put(DEVICE_TYPE, videoInfo.getDeviceType());
                    jo.put(LEVEL_TYPE, videoInfo.getLevelType());
                    jo.put(JOIN_ORDER, videoInfo.getJoinOrder());
                    arrayList.put(jo);
                }
            }
            jObj.put(VALUE, arrayList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jObj != null) {
            str = jObj.toString();
        }
        LogUtils.i("19919h3c", str);
        return str;
    }
}
