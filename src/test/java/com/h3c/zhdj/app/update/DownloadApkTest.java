/*
 * Tests the app-update download flow, driven through the app host's "download" call. A reachable
 * URL puts exactly one request on Robolectric's shadow DownloadManager and sets the shared
 * downloading flag. Simulated completion then clears the flag and leaves an install intent as the
 * host's latest other intent. A URL that cannot be parsed toasts the failure text and leaves the
 * flag false. A second call while one download runs toasts the already-downloading text and adds
 * no request. Each test starts its own host, plus a backend only when the URL must point at it.
 */
package com.h3c.zhdj.app.update;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import com.h3c.zhdj.app.R;
import com.h3c.zhdj.app.backend.Backend;
import com.h3c.zhdj.app.console.AppHost;
import com.h3c.zhdj.app.utils.SharedUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadApkTest {

    /**
     * Reads the text from the Robolectric application's resources, so toast checks compare against
     * the same string the app shows rather than a copy in the test.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void downloadEnqueuesAndTheCompletedUpdateIsInstalledThroughTheFileProvider() {
        Backend backend = Backend.start();
        AppHost host = AppHost.start();

        host.call("DownloadApk", "download", backend.url() + "/download/zhdj.apk", 2);

        ShadowDownloadManager downloads = shadowOf((DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        // The flag is already true before completion; the completion step below must be what
        // clears it.
        assertTrue(SharedUtil.getInstance().getDownloadingStatus());

        host.downloadComplete();

        assertFalse(SharedUtil.getInstance().getDownloadingStatus());
        // Only the most recent of the host's other intents is checked, so intents fired earlier in
        // the flow do not affect the assertions.
        Intent install = host.otherIntents.get(host.otherIntents.size() - 1);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.h3c.zhdj.app.provider/downloads/zhdj0android.apk", install.getData().toString());
        // Without the read-grant flag the installer could not open a content URI owned by the
        // app's provider.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void anInvalidUrlToastsDownloadFailed() {
        // No backend is started, because the malformed URL never reaches the network.
        AppHost host = AppHost.start();

        host.call("DownloadApk", "download", "not a url", 2);

        assertEquals(text(R.string.download_failed), host.toast());
        // A failed start must leave the flag false, or later downloads would be refused as already
        // running.
        assertFalse(SharedUtil.getInstance().getDownloadingStatus());
    }

    @Test
    public void aSecondDownloadWhileOneRunsToastsAlreadyDownloading() {
        Backend backend = Backend.start();
        AppHost host = AppHost.start();
        host.call("DownloadApk", "download", backend.url() + "/download/zhdj.apk", 2);

        host.call("DownloadApk", "download", backend.url() + "/download/zhdj.apk", 2);

        assertEquals(text(R.string.already_downloading), host.toast());
        // The request count stays at 1, so the refused second call enqueued nothing.
        assertEquals(1, shadowOf((DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }
}
