package com.h3c.zhdj.app.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;

/**
 * Hands a downloaded update APK to the system installer, as DownloadServiceExtra.installAPK does.
 */
public class ApkUtils {

    /**
     * chmod 644 lets the installer, another user, read the file. From API 24 the file goes through
     * the app's FileProvider; NEW_TASK because the context may be a Service.
     */
    public static void installAPk(Context context, File apkFile) {
        try {
            Runtime.getRuntime().exec(new String[]{"chmod", "644", apkFile.getAbsolutePath()});
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (Build.VERSION.SDK_INT >= 24) {
            Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }
}
