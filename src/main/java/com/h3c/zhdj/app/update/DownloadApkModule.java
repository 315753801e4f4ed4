/*
 * Gives React Native JavaScript a "DownloadApk" module whose download call starts a background
 * service with the URL and version code. If SharedUtil reports a download already running, it
 * shows a toast and starts nothing. After starting the service, it checks whether the app's
 * notifications are enabled. If they are not, it shows a dialog whose confirm button opens the
 * system notification settings for this app.
 */
package com.h3c.zhdj.app.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.Toast;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.h3c.zhdj.app.R;
import com.h3c.zhdj.app.utils.SharedUtil;
import com.h3c.zhdj.app.widget.CommonDialogEtra;

public class DownloadApkModule extends ReactContextBaseJavaModule {

    /**
     * Holds the React application context. It is used for the notification check and for launching
     * settings, neither of which needs an activity.
     */
    private Context mContext;

    public DownloadApkModule(ReactApplicationContext context) {
        super(context);
        this.mContext = context;
    }

    @ReactMethod
    public void download(String url, int versionCode) {
        Activity activity = getCurrentActivity();
        // Only reads the shared downloading flag, so a second call during a transfer is refused.
        if (SharedUtil.getInstance().getDownloadingStatus()) {
            if (activity != null) {
                Toast.makeText(activity, activity.getResources().getString(R.string.already_downloading), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // With no current activity, nothing is started and no toast is shown, so the call does
        // nothing.
        if (activity != null) {
            Intent intent = new Intent(getCurrentActivity(), DownloadServiceExtra.class);
            intent.putExtra("downloadUrl", url);
            intent.putExtra("versionCode", versionCode);
            activity.startService(intent);
        }
        if (activity != null) {
            // Runs after the service has started, so the download goes on even if the user cancels
            // the dialog.
            checkNotification(activity);
        }
    }

    /***
     * 判断通知栏权限是否打开
     */
    private void checkNotification(Activity activity) {
        // An exception during the check is printed and swallowed, and no dialog appears.
        try {
            NotificationManagerCompat notification = NotificationManagerCompat.from(mContext);
            boolean isOpened = notification.areNotificationsEnabled();
            if (!isOpened) {
                showOpenNotifyDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 打开通知弹框
     */
    private void showOpenNotifyDialog() {
        // The dialog is built on the current activity because it needs an activity window. The
        // settings screen is launched from mContext instead.
        final CommonDialogEtra dialog = new CommonDialogEtra(getCurrentActivity());
        dialog.setTitle(getCurrentActivity().getString(R.string.friend_title));
        dialog.setMessage(getCurrentActivity().getString(R.string.open_notification_notify));
        dialog.setCancelListener(getCurrentActivity().getString(R.string.common_cancel), new CommonDialogEtra.OnCancelClickListener() {
            @Override
            public void onCancelClick() {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        dialog.setConfirmListener(getCurrentActivity().getString(R.string.common_confirm), new CommonDialogEtra.OnConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The dialog is dismissed first, then the app leaves for the settings screen.
                goSetting();
            }
        });
        dialog.show();
    }

    /***
     * 跳转到系统设置页面
     */
    private void goSetting() {
        if (mContext == null) return;
        Intent intent = new Intent();
        // API 26 and above use the documented package extra. API 21 to 25 pass the package and uid
        // under plain string keys for the same action. Older versions fall back to the app details
        // screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, mContext.getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", mContext.getPackageName());
            intent.putExtra("app_uid", mContext.getApplicationInfo().uid);
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
            intent.setData(uri);
        }
        // NEW_TASK is required because mContext is not an activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @Override
    public String getName() {
        return "DownloadApk";
    }
}
