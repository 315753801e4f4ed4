/*
 * Backend replacement (test scope): the xylink meetings and lives, from the seed's "xylink" section
 * (activities by id), with their rosters and host controls answered from the meeting the xylink cloud
 * stand-in (NemoCloud) holds for the activity's number.
 */
package com.h3c.zhdj.app.backend;

import com.ainemo.sdk.otf.NemoCloud;
import com.ainemo.sdk.otf.Roster;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers routes that read activities from the seed's "xylink" section and, for rosters and host
 * controls, act on the NemoCloud meeting for the activity's number. Control and live routes first
 * check through hosted that the signed-in user created the activity, and changes to an activity's
 * mainImage or liveStatus are made while holding backend.data's lock.
 */
class XylinkRoutes {

    static void install(final Backend backend) {
        backend.route("GET", "api/amActivity/detail/{id}", call -> activity(backend, call.path.get("id")));
        backend.route("GET", "api/amUser2activity/roster", call -> {
            JSONObject activity = activity(backend, call.query("activityId"));
            JSONArray list = new JSONArray();
            for (Roster roster : NemoCloud.roster(number(activity))) {
                list.put(new JSONObject().put("name", roster.getDeviceName())
                        .put("muteStatus", roster.isAudioMute() ? "1" : "0")
                        .put("device", new JSONObject().put("id", String.valueOf(roster.getParticipantId()))
                                .put("externalUserId", roster.getExternalUserId())
                                .put("participantId", roster.getParticipantId())));
            }
            JSONObject answer = new JSONObject().put("deviceStatusList", list);
            if (activity.has("mainImage")) {
                answer.put("mainImage", new JSONObject().put("id", activity.getString("mainImage")));
            }
            return answer;
        });
        backend.route("PUT", "api/amUser2activity/meetingUserControl", call -> {
            JSONObject body = call.json();
            JSONObject activity = hosted(backend, call, body.optString("activityId"));
            String number = number(activity);
            int participantId = participant(number, body.optString("participantId"));
            String status = body.optString("status");
            switch (status) {
                case "MUTE":
                case "UNMUTE":
                    NemoCloud.setAudioMute(number, participantId, status.equals("MUTE"), true);
                    break;
                case "KICK":
                    NemoCloud.kick(number, participantId);
                    break;
                case "MAINIMAGE":
                    synchronized (backend.data) {
                        activity.put("mainImage", String.valueOf(participantId));
                    }
                    break;
                case "MAINIMAGE_CANCEL":
                    synchronized (backend.data) {
                        activity.remove("mainImage");
                    }
                    break;
                default:
                    throw new Backend.Fault("不支持的操作：" + status);
            }
            return null;
        });
        backend.route("PUT", "api/amUser2activity/meetingControl", call -> {
            JSONObject body = call.json();
            JSONObject activity = hosted(backend, call, body.optString("activityId"));
            String number = number(activity);
            if ("MUTE_ALL".equals(body.optString("status"))) {
                for (Roster roster : NemoCloud.roster(number)) {
                    // MUTE_ALL skips the roster entry whose externalUserId equals the activity's
                    // createdBy, so the host stays unmuted.
                    if (!roster.getExternalUserId().equals(activity.getString("createdBy"))) {
                        NemoCloud.setAudioMute(number, roster.getParticipantId(), true, true);
                    }
                }
            } else if ("CLOSE".equals(body.optString("status"))) {
                NemoCloud.close(number);
            } else {
                throw new Backend.Fault("不支持的操作：" + body.optString("status"));
            }
            return null;
        });
        backend.route("PUT", "api/live/start/{id}", call -> {
            JSONObject activity = hosted(backend, call, call.path.get("id"));
            synchronized (backend.data) {
                activity.put("liveStatus", "LIVE");
            }
            return null;
        });
        backend.route("PUT", "api/live/pause/{id}", call -> {
            JSONObject activity = hosted(backend, call, call.path.get("id"));
            synchronized (backend.data) {
                activity.put("liveStatus", "PAUSED");
            }
            return null;
        });
    }

    private static JSONObject activity(Backend backend, String id) throws Exception {
        JSONObject activities = backend.data.getJSONObject("xylink").getJSONObject("activities");
        if (id == null || !activities.has(id)) {
            throw new Backend.Fault("活动不存在");
        }
        return activities.getJSONObject(id);
    }

    /** The activity, when the signed-in user is its host. */
    private static JSONObject hosted(Backend backend, Backend.Call call, String id) throws Exception {
        JSONObject activity = activity(backend, id);
        if (!activity.getString("createdBy").equals(call.user.getString("id"))) {
            throw new Backend.Fault("只有主持人可以操作");
        }
        return activity;
    }

    /** The number the activity's devices call: the live's meeting number, else the call number. */
    private static String number(JSONObject activity) throws Exception {
        JSONObject live = activity.optJSONObject("liveXylinkInfoVO");
        return live != null ? live.getString("meetingNumber") : activity.getString("callNumber");
    }

    private static int participant(String number, String participantId) {
        for (Roster roster : NemoCloud.roster(number)) {
            if (String.valueOf(roster.getParticipantId()).equals(participantId)) {
                return roster.getParticipantId();
            }
        }
        throw new Backend.Fault("参会者不在会中");
    }
}
