/*
 * Backend replacement (test scope): learning summaries, from the seed's "learning" section: the user's
 * organisation and its parent branch, the summary types, summaries (added, edited, read back), shares
 * to the red cloud, the app's cid, and stored records (images uploaded as multipart, and the seed's
 * images in backend/learning/).
 */
package com.h3c.zhdj.app.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;
import okio.ByteString;
import okio.Okio;

class LearningRoutes {

    static void install(final Backend backend) {
        backend.route("GET", "api/user/myself", call -> {
            JSONObject me = new JSONObject(call.user.toString());
            me.remove("token");
            return me.put("orgId", learning(backend).getJSONObject("members").optString(call.user.getString("id")));
        });
        backend.route("GET", "api/org/parent-branch", call -> {
            JSONObject org = find(learning(backend).getJSONArray("orgs"), call.query("orgId"));
            if (org == null) {
                throw new Backend.Fault("组织不存在");
            }
            JSONArray branch = new JSONArray();
            for (; org != null; org = find(learning(backend).getJSONArray("orgs"), org.optString("parentId"))) {
                branch.put(org);
            }
            return branch;
        });
        backend.route("GET", "api/summary/type", call -> learning(backend).getJSONArray("types"));
        backend.route("POST", "api/summary", call -> {
            JSONObject summary = checked(backend, call.json());
            synchronized (backend.data) {
                JSONArray summaries = learning(backend).getJSONArray("summaries");
                summary.put("id", "s" + (summaries.length() + 1)).put("author", call.user.getString("id"));
                summaries.put(summary);
            }
            return withOrgName(backend, summary);
        });
        backend.route("PUT", "api/summary/{id}", call -> {
            JSONObject summary = summary(backend, call.path.get("id"));
            if (!summary.getString("author").equals(call.user.getString("id"))) {
                throw new Backend.Fault("只能修改自己的学习心得");
            }
            JSONObject posted = checked(backend, call.json());
            synchronized (backend.data) {
                summary.remove("orgId");
                for (String key : new String[]{"theme", "content", "type", "isShare", "orgId", "status", "txtType"}) {
                    summary.putOpt(key, posted.opt(key));
                }
            }
            return withOrgName(backend, summary);
        });
        backend.route("GET", "api/summary/{id}", call -> withOrgName(backend, summary(backend, call.path.get("id"))));
        backend.route("POST", "api/rsMessage/add", call -> {
            JSONObject share = call.json();
            summary(backend, share.optString("shareSource"));
            String org = share.optString("belongOrgId");
            if (!org.isEmpty() && find(learning(backend).getJSONArray("orgs"), org) == null) {
                throw new Backend.Fault("组织不存在");
            }
            synchronized (backend.data) {
                JSONArray shares = learning(backend).getJSONArray("shares");
                share.put("id", "m" + (shares.length() + 1)).put("userId", call.user.getString("id"));
                shares.put(share);
            }
            return share;
        });
        backend.route("GET", "api/sys/app/cid", call -> new JSONObject().put("cid", learning(backend).getString("cid")));
        backend.route("POST", "api/storage/record", call -> {
            JSONObject record = upload(call.request.getHeader("Content-Type"), call.request.getBody().clone());
            synchronized (backend.data) {
                JSONArray records = learning(backend).getJSONArray("records");
                record.put("id", "u" + (records.length() + 1));
                records.put(record);
            }
            JSONObject answer = new JSONObject(record.toString());
            answer.remove("data");
            return answer.put("url", backend.url() + "/api/storage/record/" + record.getString("id"));
        });
        backend.route("GET", "api/storage/record/{id}", call -> {
            JSONObject record = find(learning(backend).getJSONArray("records"), call.path.get("id"));
            if (record == null) {
                return new MockResponse().setResponseCode(404);
            }
            Buffer body = new Buffer();
            if (record.has("data")) {
                body.write(Base64.getDecoder().decode(record.getString("data")));
            } else {
                InputStream in = LearningRoutes.class.getResourceAsStream("/backend/learning/" + record.getString("name"));
                body.writeAll(Okio.source(in));
                in.close();
            }
            return new MockResponse().setHeader("Content-Type", record.getString("type")).setBody(body);
        });
    }

    private static JSONObject learning(Backend backend) throws JSONException {
        return backend.data.getJSONObject("learning");
    }

    private static JSONObject find(JSONArray items, String id) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("id").equals(id)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject summary(Backend backend, String id) throws JSONException {
        JSONObject summary = find(learning(backend).getJSONArray("summaries"), id);
        if (summary == null) {
            throw new Backend.Fault("学习心得不存在");
        }
        return summary;
    }

    /** A summary as posted: a theme, a known status, and a known organisation when shared. */
    private static JSONObject checked(Backend backend, JSONObject summary) throws JSONException {
        if (summary.optString("theme").trim().isEmpty()) {
            throw new Backend.Fault("标题不能为空");
        }
        if (!summary.optString("status").matches("DRAFT|RELEASE")) {
            throw new Backend.Fault("状态不正确");
        }
        String org = summary.optString("orgId");
        if (summary.optBoolean("isShare") && !org.isEmpty() && find(learning(backend).getJSONArray("orgs"), org) == null) {
            throw new Backend.Fault("组织不存在");
        }
        return summary;
    }

    private static JSONObject withOrgName(Backend backend, JSONObject summary) throws JSONException {
        JSONObject answer = new JSONObject(summary.toString());
        JSONObject org = find(learning(backend).getJSONArray("orgs"), summary.optString("orgId"));
        return org == null ? answer : answer.put("orgName", org.getString("orgName"));
    }

    /** The first part of a multipart/form-data body: its file name, type and bytes (base64). */
    private static JSONObject upload(String contentType, Buffer body) throws JSONException {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(contentType));
        if (!boundary.find()) {
            throw new Backend.Fault("需要 multipart/form-data");
        }
        ByteString bytes = body.readByteString();
        int start = indexOf(bytes, "--" + boundary.group(1), 0);
        int headersEnd = indexOf(bytes, "\r\n\r\n", start);
        int end = indexOf(bytes, "\r\n--" + boundary.group(1), headersEnd);
        String headers = bytes.substring(start, headersEnd).utf8();
        Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
        Matcher type = Pattern.compile("(?i)Content-Type:\\s*(\\S+)").matcher(headers);
        return new JSONObject()
                .put("name", name.find() ? name.group(1) : "file")
                .put("type", type.find() ? type.group(1) : "application/octet-stream")
                .put("data", Base64.getEncoder().encodeToString(bytes.substring(headersEnd + 4, end).toByteArray()));
    }

    private static int indexOf(ByteString bytes, String text, int from) {
        int at = bytes.indexOf(ByteString.encodeUtf8(text), from);
        if (at < 0) {
            throw new Backend.Fault("multipart 格式不正确");
        }
        return at;
    }
}
