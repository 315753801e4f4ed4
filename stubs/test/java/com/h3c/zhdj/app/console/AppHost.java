/*
 * Test-scope host for the console start and the tests: under Robolectric it plays React Native's bridge
 * (JavaScript's calls to @ReactMethods on the native-modules thread, the events sent to JavaScript) and
 * Android's system (it launches the activities and services that the app starts, finishes them, hands
 * results back, turns the screen, and acts on the screen on top as a finger would).
 */
package com.h3c.zhdj.app.console;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.h3c.zhdj.app.MainActivity;
import com.h3c.zhdj.app.utils.FastClickUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

public class AppHost {

    /** Background work (network, the bridge) counts as done after this long without a change. */
    private static final long QUIET_MS = 400;

    /** Events sent to JavaScript, as "name payload". */
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /** Intents for other apps (share, install, settings), which the system would hand on. */
    public final List<Intent> otherIntents = new ArrayList<>();
    /** What promises handed to the app were resolved with. */
    public final List<Object> resolved = Collections.synchronizedList(new ArrayList<>());
    /** What promises handed to the app were rejected with, as "code: message". */
    public final List<String> rejected = Collections.synchronizedList(new ArrayList<>());

    private final List<Started> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private final Handler bridge;
    private final Set<SurfaceHolder> surfaces = Collections.newSetFromMap(new WeakHashMap<SurfaceHolder, Boolean>());
    /** The activity that handed the latest intent to another app. */
    private Activity otherStarter;

    private static class Started {
        ActivityController<? extends Activity> controller;
        Intent intent;
        int requestCode;
    }

    /** Starts the app as the launcher does: MainActivity with the React context. */
    public static AppHost start() {
        return new AppHost();
    }

    private AppHost() {
        try {
            HostPackages.installSigned();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // A fresh process: no click accepted yet, on Wi-Fi.
        ReflectionHelpers.setStaticField(FastClickUtils.class, "lastClickTime", -1000L);
        // nor file-provider roots (each test has its own storage directories)
        ReflectionHelpers.setStaticField(android.support.v4.content.FileProvider.class, "sCache", new java.util.HashMap<>());
        network("wifi");
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        HandlerThread thread = new HandlerThread("mqt_native_modules");
        thread.start();
        bridge = new Handler(thread.getLooper());
        reactContext().setJSEventListener((name, data) -> events.add(name + " " + data));
        Started main = new Started();
        main.controller = Robolectric.buildActivity(MainActivity.class).setup();
        main.requestCode = -1;
        stack.add(main);
        settle();
    }

    /** Puts the device on "wifi", "mobile" data or "offline". */
    public void network(String kind) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = kind.equals("offline") ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                kind.equals("wifi") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(manager).setActiveNetworkInfo(info);
    }

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** The open camera delivers this picture as its next preview frame (NV21, at its preview size). */
    public void cameraFrame(Bitmap picture) {
        Camera camera = HostCamera.opened;
        if (camera == null || shadowOf(camera).isReleased()) {
            throw new IllegalStateException("no open camera");
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        Bitmap frame = Bitmap.createScaledBitmap(picture, size.width, size.height, true);
        int w = size.width;
        int h = size.height;
        int[] argb = new int[w * h];
        frame.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] nv21 = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = argb[y * w + x];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                nv21[y * w + x] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if (y % 2 == 0 && x % 2 == 0) {
                    int uv = w * h + (y / 2) * w + x;
                    nv21[uv] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    nv21[uv + 1] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        shadowOf(camera).invokePreviewCallback(nv21);
        // The app may handle the frame on its own looper threads: let them finish it first.
        Collection<Looper> loopers = ReflectionHelpers.callStaticMethod(ShadowPausedLooper.class, "getLoopers");
        for (Looper looper : loopers) {
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                try {
                    shadowOf(looper).idle();
                } catch (IllegalStateException quitting) {
                    // the thread is ending
                }
            }
        }
        settle();
    }

    /**
     * The device's media decoder finds this picture at the start of the video file at path: Robolectric's
     * MediaMetadataRetriever shadow hands it out for times 0 and 1 µs (its getFrameAtTime() asks for 1 µs).
     */
    public void videoFrame(String path, Bitmap frame) {
        ShadowMediaMetadataRetriever.addFrame(path, 0, frame);
        ShadowMediaMetadataRetriever.addFrame(path, 1, frame);
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }

    public ReactApplicationContext reactContext() {
        return ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactContext();
    }

    /** The activity on top, or null when the app has no activity left. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Calls a @ReactMethod on the native-modules thread, as JavaScript does, then lets the app settle. */
    public void call(String module, String method, Object... args) {
        final NativeModule target = reactContext().getNativeModule(module);
        if (target == null) {
            throw new IllegalArgumentException("no native module " + module);
        }
        final Method m = reactMethod(target, method);
        onThread(bridge, () -> m.invoke(target, args));
        settle();
    }

    /** The console's form of call: arguments as a JSON array, converted to the method's types. */
    public void callJson(String module, String method, JSONArray json) throws Exception {
        NativeModule target = reactContext().getNativeModule(module);
        if (target == null) {
            throw new IllegalArgumentException("no native module " + module);
        }
        Class<?>[] types = reactMethod(target, method).getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0, j = 0; i < types.length; i++) {
            Class<?> t = types[i];
            if (t == Promise.class) {
                args[i] = new Promise() {
                    @Override
                    public void resolve(Object value) {
                        resolved.add(value);
                    }

                    @Override
                    public void reject(String code, Throwable throwable) {
                        rejected.add(code + ": " + throwable.getMessage());
                    }
                };
                continue;
            }
            Object v = json.get(j++);
            if (t == String.class) {
                args[i] = v == org.json.JSONObject.NULL ? null : v.toString();
            } else if (t == int.class) {
                args[i] = ((Number) v).intValue();
            } else if (t == double.class) {
                args[i] = ((Number) v).doubleValue();
            } else if (t == boolean.class) {
                args[i] = (Boolean) v;
            } else {
                throw new IllegalArgumentException("cannot pass " + t.getSimpleName());
            }
        }
        call(module, method, args);
    }

    /**
     * Renders the React view that JavaScript names, as React Native does: the view manager creates it with a
     * ThemedReactContext over the current activity, its @ReactProp setters get the props, and it goes into
     * the React root view. Returns the view.
     */
    public View render(String name, JSONObject props) throws Exception {
        ViewManager manager = reactContext().getViewManager(name);
        if (manager == null) {
            throw new IllegalArgumentException("no view manager " + name);
        }
        Activity activity = reactContext().getCurrentActivity();
        View view = manager.createView(new ThemedReactContext(reactContext(), activity));
        for (Iterator<String> keys = props.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = props.get(key);
            Method setter = reactProp(manager, key);
            setter.invoke(manager, view, value == JSONObject.NULL ? null
                    : setter.getParameterTypes()[1] == String.class ? value.toString() : value);
        }
        // The React root view is the content's first child (the splash lies over it).
        ViewGroup content = activity.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        settle();
        return view;
    }

    private static Method reactProp(Object manager, String prop) {
        for (Method m : manager.getClass().getMethods()) {
            ReactProp annotation = m.getAnnotation(ReactProp.class);
            if (annotation != null && annotation.name().equals(prop)) {
                return m;
            }
        }
        throw new IllegalArgumentException("no @ReactProp " + prop);
    }

    private static Method reactMethod(Object module, String name) {
        for (Method m : module.getClass().getMethods()) {
            if (m.getName().equals(name) && m.isAnnotationPresent(ReactMethod.class)) {
                return m;
            }
        }
        throw new IllegalArgumentException("no @ReactMethod " + name);
    }

    /**
     * Runs the main looper, launches what the app started, finishes what it finished, and waits for
     * background work (IntentServices until they stop themselves), until nothing changes any more.
     */
    public void settle() {
        long quietSince = System.currentTimeMillis();
        while (true) {
            shadowMainLooper().idle();
            boolean changed = launchStarted() | removeFinished() | runServices() | turnScreen() | createSurfaces();
            long now = System.currentTimeMillis();
            if (changed || intentServiceWorking() || appThreadWorking()) {
                quietSince = now;
            } else if (now - quietSince > QUIET_MS) {
                return;
            } else {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * The system's DownloadManager (Robolectric's shadow holds the requests) finishes the downloads the app
     * enqueued: it fetches each URL into its destination, marks it successful (or failed) and broadcasts
     * ACTION_DOWNLOAD_COMPLETE with its id.
     */
    public void downloadComplete() {
        Map<Long, DownloadManager.Request> requests =
                ReflectionHelpers.getStaticField(ShadowDownloadManager.class, "requestMap");
        for (Map.Entry<Long, DownloadManager.Request> e : new ArrayList<>(requests.entrySet())) {
            ShadowDownloadManager.ShadowRequest request = Shadow.extract(e.getValue());
            if (request.getStatus() == DownloadManager.STATUS_SUCCESSFUL || request.getStatus() == DownloadManager.STATUS_FAILED) {
                continue;
            }
            File file = new File(request.getDestination().getPath());
            try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                file.getParentFile().mkdirs();
                long size = Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                request.setTotalSize(size);
                request.setBytesSoFar(size);
                request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            } catch (IOException failed) {
                request.setStatus(DownloadManager.STATUS_FAILED);
            }
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, (long) e.getKey()));
        }
        settle();
    }

    /** Lets time pass on the main looper's clock, as the user waits. */
    public void waitMs(long ms) {
        shadowMainLooper().idleFor(Duration.ofMillis(ms));
        settle();
    }

    private boolean launchStarted() {
        Activity top = top();
        if (top == null) {
            return false;
        }
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(top).getNextStartedActivityForResult()) != null) {
            started.add(0, next);
        }
        for (ShadowActivity.IntentForResult s : started) {
            Class<? extends Activity> type = ownClass(s.intent, Activity.class);
            if (type == null) {
                otherIntents.add(s.intent);
                otherStarter = top;
                continue;
            }
            Started below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (below != null) {
                below.controller.pause();
            }
            Started launched = new Started();
            launched.intent = s.intent;
            launched.requestCode = s.requestCode;
            launched.controller = Robolectric.buildActivity(type, s.intent);
            stack.add(launched);
            launched.controller.setup();
            if (below != null) {
                below.controller.stop();
            }
        }
        return !started.isEmpty();
    }

    private boolean removeFinished() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Started s = stack.get(i);
            Activity activity = s.controller.get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                continue;
            }
            changed = true;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            if (activity.isDestroyed()) {
                continue;
            }
            if (!wasTop) {
                s.controller.destroy();
                continue;
            }
            s.controller.pause();
            Started below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (below != null) {
                if (s.requestCode >= 0) {
                    ShadowActivity finished = shadowOf(activity);
                    shadowOf(below.controller.get()).receiveResult(s.intent, finished.getResultCode(),
                            finished.getResultIntent());
                }
                below.controller.restart().resume();
            }
            s.controller.stop().destroy();
        }
        return changed;
    }

    private boolean runServices() {
        boolean changed = false;
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            changed = true;
            Class<? extends Service> type = ownClass(intent, Service.class);
            if (type == null) {
                continue;
            }
            ServiceController<? extends Service> controller = services.get(type.getName());
            if (controller == null) {
                controller = Robolectric.buildService(type, intent).create();
                services.put(type.getName(), controller);
            } else {
                controller.withIntent(intent);
            }
            controller.startCommand(0, 1);
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            changed = true;
            ServiceController<? extends Service> controller =
                    services.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
        }
        for (String name : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                services.remove(name).destroy();
                changed = true;
            }
        }
        return changed;
    }

    /** A thread of the app's own code (a Thread subclass in its package, not a daemon) works until it ends. */
    private static boolean appThreadWorking() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!thread.isDaemon() && thread.isAlive() && thread.getClass().getName().startsWith("com.h3c.zhdj.app.")) {
                return true;
            }
        }
        return false;
    }

    /** An IntentService is alive until its worker has handled every intent and it stops itself. */
    private boolean intentServiceWorking() {
        for (ServiceController<? extends Service> controller : services.values()) {
            if (controller.get() instanceof IntentService && !shadowOf(controller.get()).isStoppedBySelf()) {
                return true;
            }
        }
        return false;
    }

    /** Turns the screen when the top activity asks for another orientation, as the system does. */
    private boolean turnScreen() {
        Activity top = top();
        if (top == null) {
            return false;
        }
        int requested = top.getRequestedOrientation();
        int now = top.getResources().getConfiguration().orientation;
        String qualifier;
        if (requested == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && now != Configuration.ORIENTATION_LANDSCAPE) {
            qualifier = "+land";
        } else if (requested == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && now != Configuration.ORIENTATION_PORTRAIT) {
            qualifier = "+port";
        } else {
            return false;
        }
        RuntimeEnvironment.setQualifiers(qualifier);
        stack.get(stack.size() - 1).controller.configurationChange();
        return true;
    }

    /** Creates the surface of each shown SurfaceView once, as the system does when it shows one. */
    private boolean createSurfaces() {
        boolean changed = false;
        for (View window : windows()) {
            changed |= createSurfaces(window);
        }
        return changed;
    }

    private boolean createSurfaces(View view) {
        boolean changed = false;
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
            if (surfaces.add(holder)) {
                for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                    callback.surfaceCreated(holder);
                }
                holder.emitSurfaceChanged(PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
                changed = true;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                changed |= createSurfaces(group.getChildAt(i));
            }
        }
        return changed;
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<? extends T> ownClass(Intent intent, Class<T> kind) {
        if (intent.getComponent() == null
                || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            return null;
        }
        try {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            return kind.isAssignableFrom(type) ? (Class<? extends T>) type : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** The windows over the top activity, its own first, topmost last. */
    public List<View> windows() {
        List<View> all = WindowManagerGlobal.getInstance().getWindowViews();
        List<View> shown = new ArrayList<>();
        Activity top = top();
        int from = top == null ? 0 : Math.max(0, all.indexOf(top.getWindow().getDecorView()));
        for (View window : all.subList(from, all.size())) {
            if (window.isShown()) {
                shown.add(window);
            }
        }
        return shown;
    }

    /** The texts that the user sees, topmost window last. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View window : windows()) {
            collectTexts(window, texts);
        }
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        collectTexts(view, texts, true);
    }

    /** Texts of the visible views; a view not in a window (a toast's) counts as shown unless hidden. */
    private static void collectTexts(View view, List<String> texts, boolean inWindow) {
        if (inWindow ? !view.isShown() : view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0 && view instanceof EditText && ((EditText) view).getHint() != null) {
                text = "[" + ((EditText) view).getHint() + "]";
            }
            if (text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof WebView && page((WebView) view) != null) {
            // the text of a page that the app handed to the web view
            String text = android.text.Html.fromHtml(page((WebView) view).replaceAll("(?s).*<body>|</body>.*", ""))
                    .toString().replace("\uFFFC", "").replaceAll("\\s+", " ").trim();
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts, inWindow);
            }
        }
    }

    /** The id names of the shown views, topmost window last. */
    public List<String> ids() {
        List<String> ids = new ArrayList<>();
        for (View window : windows()) {
            collectIds(window, ids);
        }
        return ids;
    }

    private static void collectIds(View view, List<String> ids) {
        if (!view.isShown()) {
            return;
        }
        String name = idName(view);
        if (name != null && !ids.contains(name)) {
            ids.add(name);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectIds(group.getChildAt(i), ids);
            }
        }
    }

    /** The view's id name in the app's resources, or null. */
    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            android.content.res.Resources res = view.getResources();
            return res.getResourcePackageName(view.getId()).equals("android") ? null : res.getResourceEntryName(view.getId());
        } catch (android.content.res.Resources.NotFoundException e) {
            return null;
        }
    }

    /** The latest toast's text (that of its own view's texts when it has one), or null. */
    public String toast() {
        String text = ShadowToast.getTextOfLatestToast();
        android.widget.Toast latest = ShadowToast.getLatestToast();
        if (text != null && text.isEmpty() && latest.getView() != null) {
            List<String> texts = new ArrayList<>();
            collectTexts(latest.getView(), texts, false);
            text = String.join(" ", texts);
        }
        return text;
    }

    /** The index-th shown view with this id name, searched from the topmost window down. */
    public View find(String idName, int index) {
        List<View> found = new ArrayList<>();
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            collectById(windows.get(i), idName, found);
        }
        if (found.size() <= index) {
            throw new IllegalArgumentException("no shown view " + idName + (index > 0 ? " #" + index : ""));
        }
        return found.get(index);
    }

    private static void collectById(View view, String idName, List<View> found) {
        if (!view.isShown()) {
            return;
        }
        if (idName.equals(idName(view))) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectById(group.getChildAt(i), idName, found);
            }
        }
    }

    public void tap(String idName) {
        tap(idName, 0);
    }

    /** Taps the index-th shown view with this id, on the thread that owns its window. */
    public void tap(String idName, int index) {
        final View view = find(idName, index);
        onThread(view.getHandler(), () -> view.performClick());
        settle();
    }

    /** The HTML that the app handed to the web view (loadData / loadDataWithBaseURL), or null. */
    private static String page(WebView view) {
        ShadowWebView shadow = Shadow.extract(view);
        return shadow.getLastLoadDataWithBaseURL() != null ? shadow.getLastLoadDataWithBaseURL().data
                : shadow.getLastLoadData() != null ? shadow.getLastLoadData().data : null;
    }

    /** Taps the index-th image (<img src>) of the page in the shown web view with this id, as a finger would. */
    public void tapImage(String idName, int index) {
        final WebView view = (WebView) find(idName, 0);
        Matcher img = Pattern.compile("<img[^>]*?\\ssrc=\"([^\"]*)\"").matcher(String.valueOf(page(view)));
        for (int i = 0; i <= index; i++) {
            if (!img.find()) {
                throw new IllegalArgumentException("no image #" + index + " in " + idName);
            }
        }
        ((ShadowWebView) Shadow.extract(view)).setHitTestResult(
                ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, img.group(1)));
        onThread(view.getHandler(), () -> view.performClick());
        settle();
    }

    public void type(String idName, final String text) {
        final TextView view = (TextView) find(idName, 0);
        onThread(view.getHandler(), () -> {
            view.setText(text);
            return null;
        });
        settle();
    }

    /** Presses the back key on the topmost window. */
    public void back() {
        List<View> windows = windows();
        final View window = windows.get(windows.size() - 1);
        onThread(window.getHandler(), () -> {
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            return window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        });
        settle();
    }

    /** The other app answers the latest intent handed to it for a result (e.g. a picker with the picked file). */
    public void answerOther(int resultCode, Intent data) {
        shadowOf(otherStarter).receiveResult(otherIntents.get(otherIntents.size() - 1), resultCode, data);
        settle();
    }

    /** The user answers the system's dialog for the top activity's latest permission request. */
    public void answerPermissions(boolean grant) {
        Activity top = top();
        ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        if (request == null) {
            throw new IllegalStateException("no permission request");
        }
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settle();
    }

    interface Work {
        Object run() throws Exception;
    }

    /** Runs work on the handler's thread (the caller's when that is the main thread) and waits for it. */
    private static void onThread(Handler handler, final Work work) {
        if (handler == null || handler.getLooper() == Looper.getMainLooper()) {
            run(work);
            return;
        }
        final Throwable[] failure = new Throwable[1];
        final CountDownLatch done = new CountDownLatch(1);
        handler.post(() -> {
            try {
                run(work);
            } catch (Throwable t) {
                failure[0] = t;
            } finally {
                done.countDown();
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        if (failure[0] instanceof RuntimeException) {
            throw (RuntimeException) failure[0];
        } else if (failure[0] != null) {
            throw new RuntimeException(failure[0]);
        }
    }

    private static void run(Work work) {
        try {
            work.run();
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
