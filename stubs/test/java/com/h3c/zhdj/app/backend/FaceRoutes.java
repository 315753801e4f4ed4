/*
 * Backend replacement (test scope): face recognition and activity sign-in, from the seed's "face"
 * section. The enrolled users' faces are the pictures Faces.of(id) draws; a posted picture is
 * recognised as the enrolled user whose picture has the nearest perceptual hash (16 x 16 cells, each
 * lighter or darker than the mean), if near enough.
 */
package com.h3c.zhdj.app.backend;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.h3c.zhdj.app.face.Faces;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Base64;
import java.util.BitSet;

class FaceRoutes {

    private static final int CELLS = 16;
    /** Differing cells (of 256) up to which two pictures show the same person. */
    private static final int SAME_PERSON = 12;

    static void install(final Backend backend) {
        backend.route("POST", "api/zhdjSmUserFace/recogniseSingle2",
                call -> recognise(backend, call.json().getString("data"), section(backend).getJSONArray("enrolled")));
        backend.route("POST", "api/zhdjSmUserFace/recogniseActivity2", call -> {
            JSONObject body = call.json();
            return recognise(backend, body.getString("data"), activity(backend, body.optString("activityId")).getJSONArray("members"));
        });
        backend.route("POST", "api/amUser2activity/signin", call -> sign(backend, call));
        backend.route("PUT", "api/amUser2activity/repSignIn", call -> sign(backend, call));
    }

    private static JSONObject section(Backend backend) throws JSONException {
        return backend.data.getJSONObject("face");
    }

    private static JSONObject activity(Backend backend, String id) throws JSONException {
        JSONObject activity = section(backend).getJSONObject("activities").optJSONObject(id);
        if (activity == null) {
            throw new Backend.Fault("活动不存在");
        }
        return activity;
    }

    private static boolean contains(JSONArray ids, String id) throws JSONException {
        for (int i = 0; i < ids.length(); i++) {
            if (ids.getString(i).equals(id)) {
                return true;
            }
        }
        return false;
    }

    /** The enrolled user among candidates whose face is nearest to the posted picture's. */
    private static JSONObject recognise(Backend backend, String base64, JSONArray candidates) throws JSONException {
        byte[] jpeg = Base64.getDecoder().decode(base64);
        Bitmap posted = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (posted == null) {
            throw new Backend.Fault("图片无法识别");
        }
        BitSet hash = hash(posted);
        JSONArray enrolled = section(backend).getJSONArray("enrolled");
        String match = null;
        int nearest = SAME_PERSON + 1;
        for (int i = 0; i < candidates.length(); i++) {
            String id = candidates.getString(i);
            if (!contains(enrolled, id)) {
                continue;
            }
            BitSet differing = hash(Faces.of(id));
            differing.xor(hash);
            if (differing.cardinality() < nearest) {
                nearest = differing.cardinality();
                match = id;
            }
        }
        if (match == null) {
            throw new Backend.Fault("未识别到该人员");
        }
        return new JSONObject().put("uuid", match).put("name", backend.user(match).getString("name"));
    }

    static BitSet hash(Bitmap picture) {
        int w = picture.getWidth();
        int h = picture.getHeight();
        int[] pixels = new int[w * h];
        picture.getPixels(pixels, 0, w, 0, 0, w, h);
        long[] sum = new long[CELLS * CELLS];
        long total = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = pixels[y * w + x];
                int luma = (((c >> 16) & 0xff) * 299 + ((c >> 8) & 0xff) * 587 + (c & 0xff) * 114) / 1000;
                sum[(y * CELLS / h) * CELLS + x * CELLS / w] += luma;
                total += luma;
            }
        }
        BitSet hash = new BitSet(CELLS * CELLS);
        for (int i = 0; i < sum.length; i++) {
            // Every cell holds about the same number of pixels, so cell sums compare with the mean sum.
            if (sum[i] * CELLS * CELLS > total) {
                hash.set(i);
            }
        }
        return hash;
    }

    /** Records the recognised user's sign-in for the activity. */
    private static JSONObject sign(Backend backend, Backend.Call call) throws JSONException {
        JSONObject body = call.json();
        String uuid = body.optString("uuid");
        synchronized (backend.data) {
            JSONObject activity = activity(backend, body.optString("activityId"));
            if (!contains(activity.getJSONArray("members"), uuid)) {
                throw new Backend.Fault("不是本活动的参与人员");
            }
            JSONArray signed = activity.getJSONArray("signed");
            for (int i = 0; i < signed.length(); i++) {
                if (signed.getJSONObject(i).getString("uuid").equals(uuid)) {
                    throw new Backend.Fault("已签到，请勿重复签到");
                }
            }
            JSONObject record = new JSONObject().put("uuid", uuid).put("type", body.optString("type"))
                    .put("by", call.user.getString("id"));
            signed.put(record);
            return record;
        }
    }
}
