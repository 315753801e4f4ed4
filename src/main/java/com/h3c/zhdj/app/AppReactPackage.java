/*
 * Registers the app's six native modules and one view manager with React Native. MainApplication's
 * host returns this package as its only one, so every module JavaScript calls natively is built
 * here against the React context it is given.
 */
package com.h3c.zhdj.app;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.h3c.zhdj.app.liveview.LivePlayerViewManager;
import com.h3c.zhdj.app.jump.JumpModule;
import com.h3c.zhdj.app.permission.PermissionModule;
import com.h3c.zhdj.app.player.RNCommonModule;
import com.h3c.zhdj.app.splash.SplashModule;
import com.h3c.zhdj.app.update.DownloadApkModule;
import com.h3c.zhdj.app.wechat.WeChatModule;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's native modules and views, as JavaScript reaches them.
 */
public class AppReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call makes a new list with a new instance of every module, each bound to the given
        // context; a module left out of this list is not visible to JavaScript.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new SplashModule(reactContext));
        modules.add(new PermissionModule(reactContext));
        modules.add(new WeChatModule(reactContext));
        modules.add(new DownloadApkModule(reactContext));
        modules.add(new RNCommonModule(reactContext));
        modules.add(new JumpModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The view manager takes no context; React Native hands a themed context to it each time
        // it creates a view.
        List<ViewManager> managers = new ArrayList<>();
        managers.add(new LivePlayerViewManager());
        return managers;
    }
}
