/*
 * Backend replacement (test scope): the players' endpoints, from the seed's "players" section. It serves
 * the media files (bytes made here, as many as the seed says; a Range request gets 206 with Content-Range),
 * the contents' resume points, which the progress reports move, and the learning records.
 */
package com.h3c.zhdj.app.backend;

import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

class PlayerRoutes {

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    static void install(final Backend backend) {
        final JSONObject players;
        try {
            players = backend.data.getJSONObject("players");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        backend.openRoute("GET", "media/{name}", call -> {
            JSONObject media = players.getJSONObject("media");
            if (!media.has(call.path.get("name"))) {
                return new MockResponse().setResponseCode(404);
            }
            long total = media.getLong(call.path.get("name"));
            long from = 0;
            long to = total - 1;
            String range = call.request.getHeader("Range");
            Matcher m = range == null ? null : RANGE.matcher(range);
            if (m != null && m.matches()) {
                from = Long.parseLong(m.group(1));
                to = m.group(2).isEmpty() ? to : Math.min(to, Long.parseLong(m.group(2)));
                if (from > to) {
                    return new MockResponse().setResponseCode(416).setHeader("Content-Range", "bytes */" + total);
                }
            }
            Buffer body = new Buffer();
            for (long i = from; i <= to; i++) {
                body.writeByte((int) i);
            }
            MockResponse response = new MockResponse().setHeader("Content-Type", "application/octet-stream").setBody(body);
            return m != null && m.matches() ? response.setResponseCode(206)
                    .setHeader("Content-Range", "bytes " + from + "-" + to + "/" + total) : response;
        });
        backend.route("GET", "api/cms/content/sp/{id}", call -> {
            JSONObject content = content(players, call.path.get("id"));
            synchronized (backend.data) {
                return new JSONObject().put("id", call.path.get("id")).put("title", content.getString("title"))
                        .put("url", backend.url() + "/media/" + content.getString("media"))
                        .put("lastTime", mine(players, "progress", call).optInt(call.path.get("id"), 0));
            }
        });
        backend.route("POST", "api/cms/content/sp/{id}/schedule", call -> {
            content(players, call.path.get("id"));
            int learningTime = call.json().getInt("learningTime");
            synchronized (backend.data) {
                mine(players, "progress", call).put(call.path.get("id"), learningTime);
            }
            return new JSONObject().put("lastTime", learningTime);
        });
        backend.route("GET", "api/cms/content/sp/{id}/end", call -> {
            content(players, call.path.get("id"));
            synchronized (backend.data) {
                // Watched to the end: the next play starts from the beginning.
                mine(players, "progress", call).put(call.path.get("id"), 0);
                mine(players, "ended", call).put(call.path.get("id"), true);
            }
            return null;
        });
        backend.route("POST", "api/interactive/learnMystudy/update", call -> {
            JSONObject report = call.json();
            JSONObject record = new JSONObject().put("type", report.getString("type"))
                    .put("learningTime", report.getLong("learningTime"))
                    .put("schedule", report.getDouble("schedule"));
            synchronized (backend.data) {
                mine(players, "study", call).put(report.getString("businessId"), record);
            }
            return record;
        });
    }

    private static JSONObject content(JSONObject players, String id) throws Exception {
        JSONObject contents = players.getJSONObject("contents");
        if (!contents.has(id)) {
            throw new Backend.Fault("课程不存在");
        }
        return contents.getJSONObject(id);
    }

    /** The signed-in user's entries in one of the players' records. */
    private static JSONObject mine(JSONObject players, String record, Backend.Call call) throws Exception {
        JSONObject all = players.has(record) ? players.getJSONObject(record) : new JSONObject();
        players.put(record, all);
        String user = call.user.getString("id");
        if (!all.has(user)) {
            all.put(user, new JSONObject());
        }
        return all.getJSONObject(user);
    }
}
