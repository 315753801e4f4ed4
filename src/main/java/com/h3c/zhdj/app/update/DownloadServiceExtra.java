/*
 * Downloads an application update package through the system DownloadManager and opens the package
 * installer when it finishes. onStartCommand gets the notification manager, and on API 26 and
 * above creates the channel, before onHandleIntent runs on the worker thread, checks the URL and
 * calls downloadAPK. downloadAPK reuses a file already on disk if its package name and signatures
 * match the installed app. Otherwise it enqueues the download, starts a 500 ms main-thread loop
 * that copies progress into a notification, and registers a completion receiver. checkStatus then
 * checks and installs the file, stops the loop and unregisters the receiver, while a SharedUtil
 * flag records whether a download is running.
 */
package com.h3c.zhdj.app.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.h3c.zhdj.app.R;
import com.h3c.zhdj.app.utils.LogUtils;
import com.h3c.zhdj.app.utils.SharedUtil;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.apache.commons.validator.routines.UrlValidator;

public class DownloadServiceExtra extends IntentService {
    /**
     * The only message code mHandler reacts to; each such message runs one refreshProgress pass.
     */
    private static final int REFRESH_DOWNLOADING_PROGRESS = 1;
    /**
     * Every notify and cancel uses this one id, so each progress update replaces the same
     * notification.
     */
    private static final int NOTIFICATION_ID = 0;
    /**
     * Created in onStartCommand on API 26 and above, and passed to the builder through
     * setChannelId; NotificationUtils defines the same string.
     */
    private static final String CHANNEL_ID = "com.h3c.zhdj.app.notification";
    /**
     * Null until downloadAPK fetches it, and reset to null by checkStatus; downloadAPK starts the
     * refresh loop only while it is null.
     */
    private DownloadManager downloadManager;
    private File mFile;
    /**
     * Id returned by enqueue; refreshProgress filters its query by it.
     */
    private long downloadId;

    private Notification notification;
    private NotificationCompat.Builder mBuilder;
    private NotificationManager notificationManger;
    /**
     * Absolute path of the target file, written in downloadAPK and read back by checkStatus and
     * installAPK.
     */
    private String mApkPath;
    /**
     * Stays 0 when the package manager or package info is null.
     */
    private int mVersionCode;
    private String mApkName;

    private String mDownloadingUrl;
    public DownloadServiceExtra() {
        super("DownloadServiceExtra");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        try {
            // The caller passes the package URL under the "downloadUrl" extra.
            mDownloadingUrl = intent.getStringExtra("downloadUrl");
            PackageManager pm = getPackageManager();
            if (pm != null) {
                PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
                if (pi != null) {
                    mVersionCode = pi.versionCode;
                }
            }
            // The file is named after the installed version, for example versionCode 12 gives
            // "zhdj12android.apk".
            mApkName = "zhdj" + mVersionCode + "android.apk";
            // UrlValidator returns false for null or malformed strings, so only a valid URL
            // reaches the DownloadManager.
            if (UrlValidator.getInstance().isValid(mDownloadingUrl)) {
                downloadAPK(mDownloadingUrl, mApkName);
            } else {
                //当更新地址不合法，给出提示
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The toast is posted to the main looper because onHandleIntent runs on
                        // the IntentService worker thread.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (Exception e) {
            // Any failure clears the downloading flag, stops the refresh loop and hands the URL to a
            // browser instead.
            SharedUtil.getInstance().setDownloadingApk(false);
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            downloadByWeb(this, mDownloadingUrl);
            e.printStackTrace();
        }
    }

    /**
     * Either installs a matching file that is already on disk, or clears that path and enqueues a
     * fresh download with a progress notification and a completion receiver.
     */
    @SuppressLint("NewApi")
    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    private void downloadAPK(String appURL, String name)
            throws Exception {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(appURL));
        //漫游状态下不下载
        request.setAllowedOverRoaming(false);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        //允许移动网络和WiFi下载
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setTitle(getApplicationContext().getString(R.string.update_notify_title));
        request.setVisibleInDownloadsUi(true);
        request.allowScanningByMediaScanner();
        // The destination is in the app's external files Downloads directory; the same path is
        // later read back through mApkPath.
        mFile = new File(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
        request.setDestinationUri(Uri.fromFile(mFile));
        if (mFile != null) {
            mApkPath = mFile.getAbsolutePath();
        }
        // A leftover file from an earlier run is installed directly when isUpdateApk accepts it;
        // otherwise it is deleted, so the download starts on an empty path.
        if (mFile != null && mFile.exists()) {
            if (isUpdateApk(mFile)) {
                installAPK();
                return;
            }
            mFile.delete();
        }
        //下载管理器
        if (null == downloadManager) {
            // Only the first call on this instance fetches the manager and starts the refresh
            // loop, so a second intent does not start a second loop.
            downloadManager = (DownloadManager) getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
            //启动更新通知被栏的定时刷新
            Message msg = Message.obtain();
            msg.what = REFRESH_DOWNLOADING_PROGRESS;
            // obj carries the progress percent; handleMessage checks only what.
            msg.obj = 0;
            // The first refresh runs after 500 ms. refreshProgress then reschedules itself every
            // 500 ms until checkStatus clears the handler, or a failure below stops it.
            mHandler.sendMessageDelayed(msg, 500);
        }
        if (downloadManager != null) {
            // enqueue returns the id that refreshProgress queries.
            downloadId = downloadManager.enqueue(request);
        }
        //监听
        getApplicationContext().registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Posts the first notification, which refreshProgress then updates. The receiver
        // registered above is on the application context, so it stays registered after this
        // IntentService stops itself, until checkStatus unregisters it.
        displayNotificationMessage();

        // Set only after enqueue succeeds; an exception earlier in this method goes to the catch
        // in onHandleIntent, which clears the flag.
        SharedUtil.getInstance().setDownloadingApk(true);
    }

    //通知栏更新进度
    private void displayNotificationMessage() {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            final PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
            // The one-argument builder gets its channel through setChannelId below; on API 26 and
            // above a notification with no existing channel is not shown.
            mBuilder = new NotificationCompat.Builder(this);
            mBuilder.setWhen(System.currentTimeMillis())
                    .setContentTitle(getString(R.string.update_notify_ticker))
                    .setContentText(getString(R.string.update_notify_title))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .setChannelId(CHANNEL_ID);
            notification = mBuilder.build();
            if (notification != null) {
                // FLAG_ONGOING_EVENT keeps the notification from being swiped away while the
                // download runs.
                notification.flags |= Notification.FLAG_ONGOING_EVENT;
            }
            // notificationManger is set in onStartCommand. If it is null, no notification is
            // posted, and refreshProgress neither updates nor reschedules.
            if (notificationManger != null) {
                notificationManger.cancelAll();
                //放入的时候由于id值相同，会更新原有通知栏
                notificationManger.notify(NOTIFICATION_ID, notification);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    //处理Handler
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        // A Handler built with no looper binds to the thread that constructs the service, the main
        // thread, so refreshProgress runs there and not on the worker thread.
        @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == REFRESH_DOWNLOADING_PROGRESS) {
                synchronized (this) {
                    refreshProgress();
                }
            }
        }
    };
    //获取下载进度，更新通知栏
    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    private void refreshProgress() {
        try {
            // When the manager is null, no new message is scheduled, so the loop ends here.
            if (null != notificationManger) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor cursor = downloadManager.query(query);
                int progress = 0;
                if (cursor != null && cursor.moveToFirst()) {
                    // If a column is missing, this throws into the catch below, which also ends
                    // the loop because no message is rescheduled.
                    int downloadedColumn = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                    int totalColumn = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                    // Percent of bytes so far. For example, 2,500,000 of 10,000,000 gives 25. An
                    // unknown total (-1 or 0) gives 0.
                    if (cursor.getLong(totalColumn) > 0) {
                        progress = (int) (cursor.getLong(downloadedColumn) * 100 / cursor.getLong(totalColumn));
                    }
                    if (notification != null) {
                        notification.flags = Notification.FLAG_ONGOING_EVENT;
                    }
                    if (mBuilder != null) {
                        // setOngoing(true) makes each rebuilt notification non-dismissible, since
                        // the flag set in displayNotificationMessage applied only to the first
                        // built instance.
                        mBuilder.setProgress(100, progress, false).setContentInfo(progress +"%").setOngoing(true);
                    }
                    notificationManger.notify(NOTIFICATION_ID, mBuilder.build());
                }
                if (cursor != null) {
                    cursor.close();
                }
                // Rescheduled even when the query finds no row, so polling goes on until
                // checkStatus removes the pending messages.
                Message msg = Message.obtain();
                msg.what = REFRESH_DOWNLOADING_PROGRESS;
                msg.obj = progress;
                mHandler.sendMessageDelayed(msg, 500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread. The fields set here are ready before super.onStartCommand queues
     * the intent for onHandleIntent, so downloadAPK can post notifications.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            notificationManger = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // NotificationChannel exists from API 26. Creating a channel again with the same id is
            // allowed and keeps the existing channel's importance.
            if (Build.VERSION.SDK_INT >= 26) {
                String title = getResources().getString(R.string.update_notify_title);
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, title,
                        NotificationManager.IMPORTANCE_LOW);
                String ticker = getResources().getString(R.string.update_notify_ticker);
                if (channel != null) {
                    channel.setDescription(ticker);
                    // Low importance and no sound keep the frequent progress updates silent.
                    channel.setSound(null, null);
                }
                if (notificationManger != null) {
                    notificationManger.createNotificationChannel(channel);
                }
            }

        } catch (Exception e) {
            SharedUtil.getInstance().setDownloadingApk(false);
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }
    //监听更新
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        // Each ACTION_DOWNLOAD_COMPLETE broadcast delivered while the receiver is registered leads
        // to checkStatus.
        @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
        @Override
        public void onReceive(Context context, Intent intent) {
            checkStatus();
        }
    };

    /**
     * Clears the flag and installs the file if isUpdateApk accepts it, or else deletes it. It then
     * stops the refresh loop, removes the notification and unregisters the receiver. A download
     * that fails leaves no matching file, so nothing is installed.
     */
    private void checkStatus() {
        try {
            SharedUtil.getInstance().setDownloadingApk(false);
            File apkFile = mApkPath != null ? new File(mApkPath) : null;
            if (apkFile != null && isUpdateApk(apkFile)) {
                installAPK();
            } else if (apkFile != null && apkFile.exists()) {
                apkFile.delete();
            }
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
            if (notificationManger != null) {
                notificationManger.cancel(NOTIFICATION_ID);
                notificationManger.cancelAll();
            }
            downloadManager = null;
            // Unregistering here means a single completion broadcast ends the listening.
            getApplicationContext().unregisterReceiver(receiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    //安装升级APK
    @RequiresApi(api = Build.VERSION_CODES.FROYO)
    private void installAPK() {
        // chmod 644 makes the downloaded file readable by the installer process.
        setPermission(mApkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is required to start an activity from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (Build.VERSION.SDK_INT >= 24) {
            File apkFile = new File(mApkPath);
            Uri apkUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext()
                    .getPackageName() + ".provider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(getApkUri(new File(mApkPath)), "application/vnd.android.package-archive");
        }
        getApplicationContext().startActivity(intent);
    }

    /**
     * True only if the file parses as a package with this app's package name and with signatures
     * equal to the installed copy's. A corrupt or half-written file makes getPackageArchiveInfo
     * return null, which gives false, and any exception also gives false; version numbers are not
     * compared.
     */
    private boolean isUpdateApk(File file) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return archive != null && installed != null
                    && getPackageName().equals(archive.packageName)
                    && archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            return false;
        }
    }

    private Uri getApkUri(File file) {
        try {
            String[] command = {"chmod", "644", file.getAbsolutePath()};
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command);
        } catch (Exception e) {

        }
        return Uri.fromFile(file);
    }

    /**
     * Opens the system screen where the user can allow this app to install unknown apps, available
     * from API 26.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (getApplicationContext() != null && getApplicationContext() instanceof Activity) {
            ((Activity) getApplicationContext()).startActivityForResult(intent, 1, null);
        } else {
            if (getApplicationContext() != null) {
                getApplicationContext().startActivity(intent);
            }
        }
    }


    /**
     * Starts chmod as a separate process and does not wait for it to finish; an IOException from
     * starting the process is only printed.
     */
    private void setPermission(String absolutePath) {
        String command = "chmod 644 " + absolutePath;
        Runtime runtime = Runtime.getRuntime();
        try {
            runtime.exec(command);
            LogUtils.iSpaceParams("downloading", "runtime");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the URL with whichever app handles ACTION_VIEW for it; NEW_TASK lets a service context
     * start the activity.
     */
    public static void downloadByWeb(Context context, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
