/*
 * Backend replacement (test scope): the Agora meeting endpoints (netapi/MeetingHttpApi) that the
 * meeting screens call, from the seed's "meeting" section: the meetings with their compere, members
 * and interaction (committee) list, the channel status (lock, no hand-up) that the compere sets, the
 * agora uids and tokens (a user's uid is its numeric id), and the cloud recording state. The
 * dial-in meetings of the "dialing" section share the channel status and screen share endpoints.
 */
package com.h3c.zhdj.app.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MeetingRoutes {

    /** The uid of a meeting's screen share, and of its recorder (uids 1000000-1001000 are monitors). */
    static final int SCREEN_UID = 2000001;
    static final int RECORD_UID = 1000001;

    static void install(final Backend backend) throws JSONException {
        final JSONObject area = backend.data.getJSONObject("meeting");
        final JSONObject recordings = new JSONObject();
        backend.route("GET", "api/sys/info", call -> area.getJSONObject("platform"));
        backend.route("GET", "api/setting/bykey", call -> {
            if (!area.getJSONObject("settings").has(call.query("key"))) {
                throw new Backend.Fault("没有该设置");
            }
            return area.getJSONObject("settings").getString(call.query("key"));
        });
        backend.route("GET", "api/video/agora/status/{channelName}", call -> {
            JSONObject meeting = meeting(backend, call.path.get("channelName"));
            return new JSONObject().put("lock", meeting.getString("lock")).put("nohandup", meeting.getString("nohandup"));
        });
        backend.route("POST", "api/video/agora/status/{channelName}", call -> {
            JSONObject meeting = meeting(backend, call.path.get("channelName"));
            JSONObject body = call.json();
            String type = body.optString("type");
            String user = call.user.getString("id");
            if (!meeting.getString("compereId").equals(user) && !user.equals(meeting.optString("controllerId"))) {
                throw new Backend.Fault("只有主持人可以设置");
            }
            if (!type.equals("lock") && !type.equals("nohandup")) {
                throw new Backend.Fault("未知的状态 " + type);
            }
            synchronized (backend.data) {
                meeting.put(type, body.getString("value"));
            }
            return null;
        });
        backend.route("GET", "api/amActivity/agora/interaction/{activityId}", call -> {
            JSONObject meeting = meeting(backend, call.path.get("activityId"));
            JSONArray interactions = new JSONArray();
            JSONArray ids = meeting.getJSONArray("interactions");
            for (int i = 0; i < ids.length(); i++) {
                interactions.put(new JSONObject().put("agoraUID", uid(ids.getString(i))));
            }
            return new JSONObject().put("host", new JSONObject().put("agoraUID", uid(meeting.getString("compereId"))))
                    .put("interactions", interactions);
        });
        backend.route("GET", "api/amActivity/agora/members/{activityId}", call -> {
            JSONArray ids = meeting(backend, call.path.get("activityId")).getJSONArray("members");
            JSONArray members = new JSONArray();
            for (int i = 0; i < ids.length(); i++) {
                members.put(new JSONObject().put("agoraUID", uid(ids.getString(i))).put("platUID", ids.getString(i))
                        .put("platName", backend.user(ids.getString(i)).getString("name")));
            }
            return members;
        });
        backend.route("GET", "api/video/agora/uid/{activityId}", call -> {
            String id = call.path.get("activityId");
            JSONObject meeting = meeting(backend, id);
            String user = call.user.getString("id");
            if (!contains(meeting.getJSONArray("members"), user)) {
                throw new Backend.Fault("您不是本会议的参会人员");
            }
            return tokens(id, uid(user)).put("rtmUid", id + "_" + uid(user));
        });
        backend.route("GET", "api/video/agora/uid/screen/{activityId}",
                call -> tokens(meeting(backend, call.path.get("activityId")).getString("id"), SCREEN_UID));
        backend.route("GET", "api/video/agora/uid/monitor/{activityId}",
                call -> tokens(meeting(backend, call.path.get("activityId")).getString("id"), RECORD_UID));
        backend.route("GET", "api/app/record/toggle", call -> new JSONObject().put("status", area.getString("record")));
        backend.route("GET", "api/video/agora/record/inspect", call -> {
            meeting(backend, call.query("channelName"));
            return new JSONObject().put("recordingSample",
                    new JSONObject().put("state", recordings.has(call.query("channelName")) ? 1 : 0));
        });
        backend.route("GET", "api/video/agora/record/start", call -> {
            String channel = meeting(backend, call.query("channelName")).getString("id");
            synchronized (recordings) {
                if (recordings.has(channel)) {
                    throw new Backend.Fault("会议正在录制");
                }
                recordings.put(channel, new JSONObject().put("uid", call.query("uid"))
                        .put("maxResolutionUid", call.query("maxResolutionUid")));
            }
            return null;
        });
        backend.route("GET", "api/video/agora/record/maxresolution", call -> {
            synchronized (recordings) {
                JSONObject recording = recordings.optJSONObject(String.valueOf(call.query("channelName")));
                if (recording == null) {
                    throw new Backend.Fault("会议没有在录制");
                }
                recording.put("maxResolutionUid", call.query("maxResolutionUid"));
            }
            return null;
        });
    }

    /** The meeting or dial-in meeting with this id. */
    static JSONObject meeting(Backend backend, String id) throws Exception {
        for (String section : new String[]{"meeting", "dialing"}) {
            JSONArray meetings = backend.data.getJSONObject(section).getJSONArray("meetings");
            for (int i = 0; i < meetings.length(); i++) {
                if (meetings.getJSONObject(i).getString("id").equals(id)) {
                    return meetings.getJSONObject(i);
                }
            }
        }
        throw new Backend.Fault("会议不存在");
    }

    static int uid(String userId) {
        return Integer.parseInt(userId);
    }

    static boolean contains(JSONArray ids, String id) throws Exception {
        for (int i = 0; i < ids.length(); i++) {
            if (ids.getString(i).equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each token in this stub is a plain string built from the channel and uid. Real Agora tokens
     * are different: a token server signs them with the project's app certificate, and they carry
     * an expiry.
     */
    static JSONObject tokens(String channel, int uid) throws Exception {
        return new JSONObject().put("uid", uid).put("accessToken", "rtc-" + channel + "-" + uid)
                .put("rtmToken", "rtm-" + channel + "-" + uid);
    }
}
