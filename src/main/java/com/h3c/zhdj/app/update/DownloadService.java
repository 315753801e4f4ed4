/*
 * Runs on an IntentService worker thread to download an APK into the cache directory, showing a
 * progress notification as bytes arrive. The APK is installed only when its signatures equal those
 * of the running app. An invalid URL shows a failure toast and returns before any network work.
 * The SharedUtil downloading flag is set for the transfer and cleared in finally, on success or
 * failure. The progress notification is cancelled once the download ends, whether it succeeded or
 * failed.
 */
package com.h3c.zhdj.app.update;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.h3c.zhdj.app.R;
import com.h3c.zhdj.app.utils.SharedUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.apache.commons.validator.routines.UrlValidator;

public class DownloadService extends IntentService {

    private static final String TAG = "DownloadService";
    /**
     * This is the size of each read chunk. A single read may return fewer bytes.
     */
    private static final int BUFFER_SIZE = 10 * 1024; // 10k

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        String downloadUrl = intent.getStringExtra("downloadUrl");
        if (!UrlValidator.getInstance().isValid(downloadUrl)) {
            // onHandleIntent runs off the main thread, so the toast is posted to the main looper.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        // This runs before the first progress notification is posted.
        NotificationUtils.createNotificationChannel(this);
        FileOutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            // Set before connecting, so download requests that arrive during the transfer see it
            // as busy.
            SharedUtil.getInstance().setDownloadingApk(true);
            long completeSize = 0;
            URL url = new URL(downloadUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(false);
            urlConnection.setConnectTimeout(10 * 1000);
            urlConnection.setReadTimeout(10 * 1000);
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            urlConnection.setRequestProperty("Charset", "UTF-8");
            // Asking for identity encoding keeps the body uncompressed, so the content length
            // matches the bytes actually read.
            urlConnection.setRequestProperty("Accept-Encoding", "identity");
            urlConnection.connect();
            // The value is -1 when the server sends no length, and also for bodies over
            // Integer.MAX_VALUE bytes, because getContentLength returns an int.
            long totalSize = urlConnection.getContentLength();
            inputStream = urlConnection.getInputStream();
            // The fixed name means each download overwrites the previous APK.
            File downloadFile = new File(getCacheDir(), "zhdj.apk");
            outputStream = new FileOutputStream(downloadFile);
            byte[] buffer = new byte[BUFFER_SIZE];
            int length;
            int lastProgress = 0;
            while ((length = inputStream.read(buffer)) != -1) {
                completeSize += length;
                outputStream.write(buffer, 0, length);
                // This is the whole percent of bytes received. For example, 5,242,880 of
                // 10,485,760 bytes gives 50. An unknown length (-1 or 0) gives 0.
                final int progress = totalSize > 0 ? (int) ((completeSize * 100L) / totalSize) : 0;
                // Notifies only when the whole percent changes. For example, a 10,485,760-byte
                // file takes 1,024 reads of 10,240 bytes but posts at most 100 updates.
                if (progress != lastProgress) {
                    NotificationUtils.notify(this, NotificationUtils.getNotificationBuilder(this, getString(R.string.download_progress, progress)).setProgress(100, progress, false).build());
                }
                lastProgress = progress;
            }
            // An archive whose signatures don't match is deleted and never handed to the
            // installer.
            if (isSignedLikeThisApp(downloadFile)) {
                ApkUtils.installAPk(this, downloadFile);
            } else {
                downloadFile.delete();
                Log.e(TAG, "download apk file error: signature does not match");
            }
            // Removes the progress notification after the APK is handed to the installer or
            // rejected.
            NotificationUtils.cancel(this);
        } catch (Exception e) {
            // Failures only reset state and log, and the user is shown nothing.
            SharedUtil.getInstance().setDownloadingApk(false);
            NotificationUtils.cancel(this);
            Log.e(TAG, "download apk file error:" + e.getMessage());
        } finally {
            SharedUtil.getInstance().setDownloadingApk(false);
            // Errors while closing are ignored, so cleanup cannot throw out of finally.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ioe) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioe) {
                }
            }
        }
    }

    /**
     * Returns false if the archive can't be parsed, carries no signatures, or this app's own
     * package info is missing.
     */
    private boolean isSignedLikeThisApp(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares signature by signature in order, so the signer sets must
            // match in both length and order.
            return own.signatures != null && Arrays.equals(own.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
