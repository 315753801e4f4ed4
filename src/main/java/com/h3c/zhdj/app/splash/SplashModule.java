/*
 * Exposes a hide call to React Native JavaScript under the name "Splash". The call leaves
 * full-screen mode and then hides the splash through the SplashUtil singleton.
 */
package com.h3c.zhdj.app.splash;

import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.h3c.zhdj.app.utils.SplashUtil;

public class SplashModule extends ReactContextBaseJavaModule {

    public static final String TAG = "SplashModule";

    public SplashModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void hide() {
        try {
            SplashUtil.getInstance().cancelFullScreen();
            SplashUtil.getInstance().hideSplash();
        } catch (Exception e) {
            Log.e(TAG, "an error occured when hide splash", e);
        }
    }

    @Override
    public String getName() {
        return "Splash";
    }
}
