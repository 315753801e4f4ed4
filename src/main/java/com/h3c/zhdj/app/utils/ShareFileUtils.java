/*
 * Sends a saved image file to a fixed share screen of another app by naming its package and
 * activity class directly. Each public method only chooses the target. shareImage turns the path
 * into a content URI from the app's FileProvider, grants read access through the intent, and
 * reports failures by toast instead of throwing.
 */
package com.h3c.zhdj.app.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.h3c.zhdj.app.R;

import java.io.File;

/**
 * 把保存好的图片交给微信、朋友圈、QQ、微博的分享界面
 */
public class ShareFileUtils {

    public static void shareImageToWeChat(Activity activity, String path) {
        shareImage(activity, path, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
    }

    /**
     * 分享到朋友圈
     */
    public static void shareImageToWeChatFriend(Activity activity, String path) {
        shareImage(activity, path, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
    }

    public static void shareImageToQQ(Activity activity, String path) {
        shareImage(activity, path, "com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
    }

    public static void shareImageToWeibo(Activity activity, String path) {
        shareImage(activity, path, "com.sina.weibo", "com.sina.weibo.composerinde.ComposerDispatchActivity");
    }

    private static void shareImage(Activity activity, String path, String packageName, String className) {
        try {
            // handed on through the app's FileProvider, as DownloadServiceExtra hands on the APK
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(path));
            Intent intent = new Intent(Intent.ACTION_SEND);
            // An explicit component skips the system chooser. If that app or class is missing,
            // startActivity throws ActivityNotFoundException, which is caught below.
            intent.setComponent(new ComponentName(packageName, className));
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // Without this grant the target app could not open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AlertUtil.toastText(activity.getResources().getString(R.string.share_app_not_installed));
        } catch (Exception e) {
            e.printStackTrace();
            AlertUtil.toastText(activity.getResources().getString(R.string.share_failed));
        }
    }
}
