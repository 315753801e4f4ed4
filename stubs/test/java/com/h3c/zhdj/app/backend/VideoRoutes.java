/*
 * Backend replacement (test scope): the video service settings, from the seed's "video" section.
 */
package com.h3c.zhdj.app.backend;

import org.json.JSONObject;

/**
 * Serves three GET routes from the seed's "video" section; absent agoraAppId raises a Fault.
 */
class VideoRoutes {

    static void install(final Backend backend) {
        backend.route("GET", "api/app/video/toggle",
                call -> new JSONObject().put("provider", backend.data.getJSONObject("video").getString("provider")));
        backend.route("GET", "api/app/video/agora/info", call -> {
            JSONObject video = backend.data.getJSONObject("video");
            if (!video.has("agoraAppId")) {
                throw new Backend.Fault("声网未配置");
            }
            return new JSONObject().put("appId", video.getString("agoraAppId"));
        });
        backend.route("GET", "api/app/video/xylink/info",
                call -> new JSONObject().put("extendId", backend.data.getJSONObject("video").getString("xylinkExtendId")));
    }
}
