/*
 * Backend replacement (test scope): the published update APK, named in the seed's "update" section;
 * its bytes are the app's build signed with its release key (console.HostPackages).
 */
package com.h3c.zhdj.app.backend;

import com.h3c.zhdj.app.console.HostPackages;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

class UpdateRoutes {

    static void install(final Backend backend) {
        backend.openRoute("GET", "download/{file}", call -> {
            if (!call.path.get("file").equals(backend.data.getJSONObject("update").getString("apk"))) {
                return new MockResponse().setResponseCode(404);
            }
            return new MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive")
                    .setBody(new Buffer().write(HostPackages.signedBuild()));
        });
    }
}
