/*
 * The console start (test-scope): runs the app in Robolectric and reads lines from standard input,
 * playing the JavaScript side and the user's finger through AppHost:
 *   Module.method [json array of arguments]   calls that @ReactMethod as the bridge would
 *   tap ID [N] | type ID TEXT | back | wait MS acts on the screen on top (ID = resource id name)
 *   grant | deny                              answers the latest permission request
 *   frame IMAGE_FILE                          the open camera delivers that picture as a preview frame
 *   network wifi|mobile|offline               puts the device on that network (it starts on Wi-Fi)
 *   start CLASS {extras}                      starts that screen with these extras
 *   peer join CHANNEL UID | say UID JSON | hand UID | leave UID   another meeting participant's client
 * It first starts the backend replacement on 127.0.0.1 and stores user 1001's session in the app, as
 * RTModule.RNUpdateUserMsg does. After each line it prints the activity on top, its visible texts and the events sent to JavaScript.
 */
package com.h3c.zhdj.app.console;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.h3c.zhdj.app.backend.Backend;
import com.h3c.zhdj.app.utils.ChannelMessageUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class Console {

    private int eventsShown;
    private int toastsShown;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Console.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Backend backend = Backend.start();
        backend.signIn(RuntimeEnvironment.getApplication(), "1001");
        System.out.println("backend: " + backend.url() + " (signed in as user 1001, token "
                + backend.user("1001").getString("token") + ")");
        AppHost host = AppHost.start();
        print(host);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                execute(host, line);
            } catch (Throwable t) {
                System.out.println("error: " + t);
            }
            print(host);
        }
    }

    private void execute(AppHost host, String line) throws Exception {
        String[] words = line.split("\\s+", 3);
        switch (words[0]) {
            case "tap":
                host.tap(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 0);
                break;
            case "type":
                host.type(words[1], words.length > 2 ? words[2] : "");
                break;
            case "back":
                host.back();
                break;
            case "grant":
            case "deny":
                host.answerPermissions(words[0].equals("grant"));
                break;
            case "network":
                host.network(words[1]);
                break;
            // [players]

            // [learning]

            // [face]

            // [idcard]

            // [web]

            // [pay]

            // [update]

            // [meeting]
            case "start":
                startScreen(host, words[1], new JSONObject(words.length > 2 ? words[2] : "{}"));
                break;
            case "peer":
                peer(host, line.split("\\s+", 4));
                break;

            // [dialing]

            // [xylink]

            case "frame":
                host.cameraFrame(BitmapFactory.decodeFile(words[1]));
                break;
            case "wait":
                host.waitMs(Long.parseLong(words[1]));
                break;
            default:
                String[] call = line.split("\\s+", 2);
                int dot = call[0].indexOf('.');
                if (dot < 0) {
                    throw new IllegalArgumentException("unknown line: " + line);
                }
                host.callJson(call[0].substring(0, dot), call[0].substring(dot + 1),
                        new JSONArray(call.length > 1 ? call[1] : "[]"));
        }
    }

    /** start CLASS {extras}: starts that screen with these extras (objects given as their JSON text). */
    private static void startScreen(AppHost host, String className, JSONObject extras) throws Exception {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), className);
        for (java.util.Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
            String key = keys.next();
            intent.putExtra(key, extras.get(key).toString());
        }
        host.top().startActivity(intent);
        host.settle();
    }

    private final Map<Integer, Participant> peers = new HashMap<>();

    /**
     * Another meeting participant: peer join CHANNEL UID | peer say UID JSON | peer hand UID |
     * peer leave UID.
     */
    private void peer(AppHost host, String[] words) {
        if (words[1].equals("join")) {
            Participant joining = new Participant(words[2], Integer.parseInt(words[3]), true);
            peers.put(joining.uid, joining);
            joining.join();
            host.settle();
            return;
        }
        int uid = Integer.parseInt(words[2]);
        switch (words[1]) {
            case "say":
                peers.get(uid).send(words[3]);
                break;
            case "hand":
                peers.get(uid).send(ChannelMessageUtils.raiseHandMsg(uid));
                break;
            case "leave":
                peers.remove(uid).leave();
                break;
            default:
                throw new IllegalArgumentException("unknown peer action " + words[1]);
        }
        host.settle();
    }

    private void print(AppHost host) {
        Activity top = host.top();
        System.out.println("top: " + (top == null ? "(none)" : top.getClass().getName()));
        System.out.println("texts: " + host.texts());
        System.out.println("ids: " + host.ids());
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("toast: " + host.toast());
        }
        synchronized (host.events) {
            for (; eventsShown < host.events.size(); eventsShown++) {
                System.out.println("event: " + host.events.get(eventsShown));
            }
        }
        synchronized (host.resolved) {
            for (Object value : host.resolved) {
                System.out.println("resolved: " + value);
            }
            host.resolved.clear();
        }
    }
}
