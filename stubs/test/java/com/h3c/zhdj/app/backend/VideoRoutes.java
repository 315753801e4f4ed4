/*
 * Backend replacement (test scope): the video service settings, from the seed's "video" section.
 */
package com.h3c.zhdj.app.backend;

import org.json.JSONObject;

class VideoRoutes {

    static void install(final Backend backend) {
        backend.route("GET", "api/app/video/toggle",
                call -> new JSONObject().put("provider", backend.data.getJSONObject("video").getString("provider")));
        backend.route("GET", "api/app/video/agora/info",
                call -> new JSONObject().put("appId", backend.data.getJSONObject("video").getString("agoraAppId")));
        backend.route("GET", "api/app/video/xylink/info",
                call -> new JSONObject().put("extendId", backend.data.getJSONObject("video").getString("xylinkExtendId")));
    }
}
