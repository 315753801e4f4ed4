/*
 * Stores and reads single values in the private preferences file app_share_data. The typed
 * SharedPreferences call is chosen from the runtime class name of the value or default, and
 * String, Integer, Boolean, Float and Long are handled. ISharedSaveKeys holds the key names used
 * with it.
 */
package com.h3c.zhdj.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

 public class SharedPrefUtils {

    private static final String FILE_NAME = "app_share_data"; 

    /**
     * A null context, key or value is ignored. A value of any other type puts nothing, yet the
     * editor is still committed, and commit writes synchronously.
     */
    public static void setParam(Context context, String key, Object object) {  
          
        if (context == null || key == null || object == null) {
            return;
        }
        String type = object.getClass().getSimpleName();
        SharedPreferences sp = context  
                .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);  
        SharedPreferences.Editor editor = sp.edit();  
  
        if ("String".equals(type)) {  
            editor.putString(key, (String) object);  
        }  
        else if ("Integer".equals(type)) {  
            editor.putInt(key, (Integer) object);  
        }  
        else if ("Boolean".equals(type)) {  
            editor.putBoolean(key, (Boolean) object);  
        }  
        else if ("Float".equals(type)) {  
            editor.putFloat(key, (Float) object);  
        }  
        else if ("Long".equals(type)) {  
            editor.putLong(key, (Long) object);  
        }  
  
        editor.commit();  
    }  
  
    /**
     * defaultObject must be non-null, because its class picks both the getter and the returned
     * type; any other type returns null. Reading a key stored under a different type makes
     * SharedPreferences throw ClassCastException.
     */
    public static Object getParam(Context context, String key, Object defaultObject) {  
        String type = defaultObject.getClass().getSimpleName();  
        SharedPreferences sp = context  
                .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);  
  
        if ("String".equals(type)) {  
            return sp.getString(key, (String) defaultObject);  
        }  
        else if ("Integer".equals(type)) {  
            return sp.getInt(key, (Integer) defaultObject);  
        }  
        else if ("Boolean".equals(type)) {  
            return sp.getBoolean(key, (Boolean) defaultObject);  
        }  
        else if ("Float".equals(type)) {  
            return sp.getFloat(key, (Float) defaultObject);  
        }  
        else if ("Long".equals(type)) {  
            return sp.getLong(key, (Long) defaultObject);  
        }  
  
        return null;  
    }

    public interface ISharedSaveKeys {
        String SAVE_KEY_TOKEN = "token";
        String SAVE_KEY_USER_ID = "userId";
        String SAVE_KEY_DEFAULT_URL = "defaultUrl";
        String SAVE_KEY_USER_NAME = "userName";
        String MEETING_VIDEO_SERVICE = "meeting_video_service";
    }
}
