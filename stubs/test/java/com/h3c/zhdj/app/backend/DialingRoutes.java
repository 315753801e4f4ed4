/*
 * Backend replacement (test scope): the dial-in meeting endpoints (netapi/DialingHttpApi), from the
 * seed's "dialing" section: a meeting is entered with its number and password, its host controls are
 * taken with its control password, and it lists its devices and its users (with the host).
 */
package com.h3c.zhdj.app.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DialingRoutes {

    static void install(final Backend backend) throws JSONException {
        final JSONArray meetings = backend.data.getJSONObject("dialing").getJSONArray("meetings");
        backend.route("GET", "api/dial/auth/normal", call -> {
            JSONObject meeting = byNumber(meetings, call.query("meeting_number"));
            if (!meeting.getString("password").equals(call.query("password"))) {
                throw new Backend.Fault("会议密码错误");
            }
            String id = meeting.getString("id");
            int uid = MeetingRoutes.uid(call.user.getString("id"));
            int host = MeetingRoutes.uid(meeting.getString("compereId"));
            return new JSONObject().put("agoraInfo", MeetingRoutes.tokens(id, uid).put("rtmUid", id + "_" + uid))
                    .put("uid", host).put("rtmUid", id + "_" + host);
        });
        backend.route("GET", "api/dial/auth/control", call -> {
            JSONObject meeting = byNumber(meetings, call.query("meeting_number"));
            if (!meeting.getString("controlPassword").equals(call.query("control_password"))) {
                throw new Backend.Fault("主持密码错误");
            }
            synchronized (backend.data) {
                meeting.put("controllerId", call.user.getString("id"));
            }
            return true;
        });
        backend.route("GET", "api/dial/interaction/device/{dialId}",
                call -> MeetingRoutes.meeting(backend, call.path.get("dialId")).getJSONArray("devices"));
        backend.route("GET", "api/dial/interaction/user/{dialId}", call -> {
            JSONObject meeting = MeetingRoutes.meeting(backend, call.path.get("dialId"));
            JSONArray users = meeting.getJSONArray("users");
            JSONArray interactions = new JSONArray();
            for (int i = 0; i < users.length(); i++) {
                interactions.put(new JSONObject().put("agoraUID", MeetingRoutes.uid(users.getString(i)))
                        .put("platUID", users.getString(i)).put("name", backend.user(users.getString(i)).getString("name")));
            }
            return new JSONObject().put("host", new JSONObject().put("agoraUID", MeetingRoutes.uid(meeting.getString("compereId"))))
                    .put("interactions", interactions);
        });
    }

    private static JSONObject byNumber(JSONArray meetings, String number) throws JSONException {
        for (int i = 0; i < meetings.length(); i++) {
            if (meetings.getJSONObject(i).getString("meetingNumber").equals(number)) {
                return meetings.getJSONObject(i);
            }
        }
        throw new Backend.Fault("会议号不存在");
    }
}
