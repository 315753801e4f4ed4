/*
 * Keeps a few user and splash-screen values in the app's private SharedPreferences through one
 * shared instance. init must receive a Context before any getter or setter runs, because each call
 * opens its preferences file from that stored context. Identity, app id, download flag and cid go
 * in the "user" file; splash type, url and play time go in "splash_info". Setters queue their
 * writes with apply, and getters return a fixed default for a key that was never set.
 */
package com.h3c.zhdj.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.RequiresApi;

public class SharedUtil {

    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static final SharedUtil ourInstance = new SharedUtil();

    public static SharedUtil getInstance() {
        return ourInstance;
    }


    /**
     * Set only by init and null until then; because the singleton is static, whatever Context is
     * passed stays referenced for the life of the process.
     */
    private Context context;

    public void init(Context context) {
        this.context = context;
    }

    private SharedUtil() {

    }

    /**
     * 登录用户身份
     */
    public static final String USER_IDENTITY = "user_identity";

    /**
     * apply, first available at API level 9, writes to disk in the background, while getters in
     * this process see the new value at once; the same holds for every setter below.
     */
    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    public void setUserIdentity(String userIdentity) {
        SharedPreferences.Editor editor = context.getSharedPreferences
                ("user", Context.MODE_PRIVATE).edit();
        editor.putString(USER_IDENTITY, userIdentity);
        editor.apply();
    }

    public String getUserIdentity() {
        SharedPreferences prefs = context.getSharedPreferences
                ("user", Context.MODE_PRIVATE);
        // Returns an empty string when no identity has been stored, so callers cannot tell "never
        // set" from a stored empty value.
        return prefs.getString(USER_IDENTITY, "");
    }

    /**
     * app id
     */
    public static final String APP_ID = "app_id";

    /**
     * Stored in the same "user" file as the identity, under its own key.
     */
    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    public void setAppId(String appId) {
        SharedPreferences.Editor editor = context.getSharedPreferences
                ("user", Context.MODE_PRIVATE).edit();
        editor.putString(APP_ID, appId);
        editor.apply();
    }

    public String getAppId() {
        SharedPreferences prefs = context.getSharedPreferences
                ("user", Context.MODE_PRIVATE);
        return prefs.getString(APP_ID, "");
    }

    /**
     * splash picture type
     */
    public static final String SPLASH_PICTURE_TYPE = "splash_picture_type";

    /**
     * Splash values use a separate "splash_info" file, so a getter must read the same file its
     * setter wrote to or it will only see the default.
     */
    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    public void setSplashPictureType(String type) {
        SharedPreferences.Editor editor = context.getSharedPreferences
                ("splash_info", Context.MODE_PRIVATE).edit();
        editor.putString(SPLASH_PICTURE_TYPE, type);
        editor.apply();
    }

    public String getSplashPictureType() {
        SharedPreferences prefs = context.getSharedPreferences
                ("splash_info", Context.MODE_PRIVATE);
        return prefs.getString(SPLASH_PICTURE_TYPE, "");
    }

    /**
     * splash picture url
     */
    public static final String SPLASH_PICTURE_URL = "splash_picture_url";

    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    public void setSplashPictureUrl(String url) {
        SharedPreferences.Editor editor = context.getSharedPreferences
                ("splash_info", Context.MODE_PRIVATE).edit();
        editor.putString(SPLASH_PICTURE_URL, url);
        editor.apply();
    }

    public String getSplashPictureUrl() {
        SharedPreferences prefs = context.getSharedPreferences
                ("splash_info", Context.MODE_PRIVATE);
        return prefs.getString(SPLASH_PICTURE_URL, "");
    }

    /**
     * splash picture play time
     */
    public static final String SPLASH_PLAY_TIME = "splash_play_time";

    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    public void setSplashPlayTime(int playTime) {
        SharedPreferences.Editor editor = context.getSharedPreferences
                ("splash_info", Context.MODE_PRIVATE).edit();
        // Stored as an int; nothing here fixes the unit, so writer and reader must agree on it.
        editor.putInt(SPLASH_PLAY_TIME, playTime);
        editor.apply();
    }

    public int getSplashPlayTime() {
        SharedPreferences prefs = context.getSharedPreferences
                ("splash_info", Context.MODE_PRIVATE);
        // Returns 0 when no play time has been stored.
        return prefs.getInt(SPLASH_PLAY_TIME, 0);
    }

    public static final String IS_DOWNING_APK = "is_downing_apk";

    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    public void setDownloadingApk(boolean isDownloading) {
        SharedPreferences.Editor editor = context.getSharedPreferences
                ("user", Context.MODE_PRIVATE).edit();
        // This flag is kept in "user", not "splash_info", so getDownloadingStatus reads from
        // "user" too.
        editor.putBoolean(IS_DOWNING_APK, isDownloading);
        editor.apply();
    }

    public boolean getDownloadingStatus() {
        SharedPreferences prefs = context.getSharedPreferences
                ("user", Context.MODE_PRIVATE);
        // Defaults to false, so a fresh install reads as not downloading.
        return prefs.getBoolean(IS_DOWNING_APK, false);
    }

    public static final String CID = "cid";

    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    public void setCid(String cid) {
        SharedPreferences.Editor editor = context.getSharedPreferences
                ("user", Context.MODE_PRIVATE).edit();
        editor.putString(CID, cid);
        editor.apply();
    }

    public String getCid() {
        SharedPreferences prefs = context.getSharedPreferences
                ("user", Context.MODE_PRIVATE);
        // Returns an empty string when no cid has been stored.
        return prefs.getString(CID, "");
    }


}
