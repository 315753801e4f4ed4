/*
 * Application entry point: it starts the shared preferences helper, the alert helper and NemoSDK
 * once per process before any activity is created, and gives React Native a host whose only
 * package is AppReactPackage.
 */
package com.h3c.zhdj.app;

import android.app.Application;

import com.ainemo.sdk.otf.NemoSDK;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.h3c.zhdj.app.utils.AlertUtil;
import com.h3c.zhdj.app.utils.SharedUtil;

import java.util.Collections;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            // The returned list is immutable and holds exactly this one package.
            return Collections.<ReactPackage>singletonList(new AppReactPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SharedUtil.getInstance().init(this);
        AlertUtil.init(this);
        // The single SDK instance started here is the one CallActivity later sets its listener on.
        NemoSDK.getInstance().init(this);
    }
}
