/*
 * Stand-in for React Native's host (the served react-native AAR needs its JNI library and a JavaScript
 * engine, which cannot load on the JVM): called members only.
 */
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

/** Holds the application's React context, made once with the modules of every package. */
public abstract class ReactNativeHost {

    private final Application mApplication;
    private ReactApplicationContext mReactContext;

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    protected abstract List<ReactPackage> getPackages();

    public synchronized ReactApplicationContext getReactContext() {
        if (mReactContext == null) {
            mReactContext = new ReactApplicationContext(mApplication);
            for (ReactPackage reactPackage : getPackages()) {
                for (NativeModule module : reactPackage.createNativeModules(mReactContext)) {
                    mReactContext.addNativeModule(module);
                }
                for (ViewManager manager : reactPackage.createViewManagers(mReactContext)) {
                    mReactContext.addViewManager(manager);
                }
            }
        }
        return mReactContext;
    }
}
