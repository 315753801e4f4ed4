/*
 * Exposes to React Native JavaScript one method that asks the system for a single runtime
 * permission, with a caller-chosen request code, against the current activity.
 */
package com.h3c.zhdj.app.permission;

import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class PermissionModule extends ReactContextBaseJavaModule {

    public static final int CAMERA_PERMISSION = 100;

    public PermissionModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript looks the module up under this name.
        return "PermissionModule";
    }

    @ReactMethod
    public void checkPermission(String type, int requestCode) {
        // Below API 23 nothing is requested; the grant result is delivered to the activity, and
        // nothing is returned to JavaScript.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(getCurrentActivity(), new String[]{type},
                    requestCode);
        }
    }
}
