/*
 * The console start (test-scope): runs the app in Robolectric and reads lines from standard input,
 * playing the JavaScript side and the user's finger through AppHost:
 *   Module.method [json array of arguments]   calls that @ReactMethod as the bridge would
 *   tap ID [N] | type ID TEXT | back | wait MS acts on the screen on top (ID = resource id name)
 *   tap-image ID N                            taps the N-th image of the page in that web view
 *   grant | deny                              answers the latest permission request
 *   frame IMAGE_FILE                          the open camera delivers that picture as a preview frame
 *   network wifi|mobile|offline               puts the device on that network (it starts on Wi-Fi)
 *   view NAME {json props}                    renders that React view (e.g. LivePlayerView) in the React root view
 *   video FILE IMAGE_FILE                     the device's media decoder finds that picture at the start of the video FILE
 *   start CLASS [json extras]                 the screen on top starts that activity for a result (printed)
 *   card front NUMBER FILE | card back AUTHORITY PERIOD FILE   writes an ID-card picture for frame
 *   xy join|leave|mute|unmute USER            that backend user as another participant of the xylink call
 *   download-complete                         the system's DownloadManager finishes the enqueued downloads
 *   pick FILE                                 the other app (a picker) answers the latest request with that file
 *   peer join CHANNEL UID | say UID JSON | hand UID | leave UID   another meeting participant's client
 *   provider agora|xylink|none                the server's video-service setting; restart: the app starts again
 * It first starts the backend replacement on 127.0.0.1 and stores user 1001's session in the app, as
 * RTModule.RNUpdateUserMsg does. After each line it prints the activity on top, its visible texts, the events sent to JavaScript and the intents handed to other apps.
 */
package com.h3c.zhdj.app.console;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.ainemo.sdk.otf.NemoCloud;
import com.ainemo.sdk.otf.Roster;
import com.h3c.zhdj.app.backend.Backend;
import com.h3c.zhdj.app.bean.ActivityParam;
import com.h3c.zhdj.app.utils.GlobalData;

import com.google.gson.Gson;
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
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import static org.robolectric.Shadows.shadowOf;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class Console {

    private int eventsShown;
    private int toastsShown;
    /** The screen that the start verb opened, whose result is printed when it closes. */
    private Activity started;
    private Backend backend;
    private int intentsShown;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Console.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        backend = Backend.start();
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
                if (line.equals("restart")) { // the launcher starts the app again, its stored settings kept
                    host = AppHost.start();
                    android.widget.ImageView splash = host.top().findViewById(com.h3c.zhdj.app.R.id.first_screen);
                    for (int i = 0; i < 30 && splash.getDrawable() == null; i++) {
                        host.waitMs(100); // the advert picture is fetched in the background
                    }
                    System.out.println("splash: " + (splash.getDrawable() == null ? "(no picture)" : "picture "
                            + splash.getDrawable().getIntrinsicWidth() + "x" + splash.getDrawable().getIntrinsicHeight()));
                } else {
                    execute(host, line);
                }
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
            case "view":
                host.render(words[1], new JSONObject(words.length > 2 ? words[2] : "{}"));
                break;
            case "video": // video FILE IMAGE_FILE: the device's decoder finds that picture at the start of the video FILE
                host.videoFrame(words[1], BitmapFactory.decodeFile(words[2]));
                break;

            case "tap-image": // tap-image ID N: taps the N-th image of the page in that web view
                host.tapImage(words[1], Integer.parseInt(words[2]));
                break;
            case "pick":
                // pick FILE: the other app (a picker) answers the latest request with that file
                host.answerOther(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(words[1]))));
                break;

            case "faces":
                for (String id : new String[]{"1001", "1002", "stranger"}) {
                    try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(words[1], id + ".png"))) {
                        com.h3c.zhdj.app.face.Faces.of(id).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
                    }
                }
                break;

            case "start":
                start(host, line.split("\\s+", 3));
                break;
            case "card":
                String[] card = line.split("\\s+");
                Cards.write(card[1].equals("front") ? Cards.front(card[2]) : Cards.back(card[2], card[3]),
                        card[card.length - 1]);
                System.out.println("wrote " + card[card.length - 1]);
                break;

            case "wechat": { // wechat ERRCODE [TRANSACTION]: WeChat returns to the app with a share's answer
                com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Resp resp = new com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Resp();
                resp.errCode = Integer.parseInt(words[1]);
                resp.transaction = words.length > 2 ? words[2] : null;
                host.top().startActivity(WeChatApp.answer(host.top(), com.h3c.zhdj.app.wxapi.WXEntryActivity.class, resp));
                host.settle();
                break;
            }

            case "download-complete":
                host.downloadComplete();
                break;

            case "peer":
                peer(host, line.split("\\s+", 4));
                break;

            case "xy": {
                // xy join|leave|mute|unmute USER: that backend user as another participant of the app's xylink call
                ActivityParam param = GlobalData.getInstance().getParam();
                String number = param.isXyLive() ? param.getLiveNumber() : param.getCallNumber();
                String[] act = words[2].split("\\s+");
                if (words[1].equals("join")) {
                    NemoCloud.join(number, act[0], backend.user(act[0]).getString("name"));
                } else if (words[1].equals("leave")) {
                    NemoCloud.leave(number, act[0]);
                } else {
                    for (Roster roster : NemoCloud.roster(number)) {
                        if (roster.getExternalUserId().equals(act[0])) {
                            NemoCloud.setAudioMute(number, roster.getParticipantId(), words[1].equals("mute"), false);
                        }
                    }
                }
                host.settle();
                break;
            }

            // [rtjobs]
            case "provider": // provider agora|xylink|none: the server's video-service setting (read by RNUpdateUserMsg)
                synchronized (backend.data) {
                    backend.data.getJSONObject("video").put("provider", words[1]);
                }
                break;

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

    /**
     * start CLASS [json extras]: the screen on top starts that activity for a result (request code 1001);
     * string arrays become string-list extras, objects their JSON text.
     */
    private void start(AppHost host, String[] words) throws Exception {
        Intent intent = new Intent(host.top(),
                Class.forName(words[1].startsWith(".") ? "com.h3c.zhdj.app" + words[1] : words[1]));
        JSONObject extras = new JSONObject(words.length > 2 ? words[2] : "{}");
        for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = extras.get(key);
            if (value instanceof JSONArray) {
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0; i < ((JSONArray) value).length(); i++) {
                    list.add(((JSONArray) value).getString(i));
                }
                intent.putStringArrayListExtra(key, list);
            } else if (value instanceof Integer) {
                intent.putExtra(key, (Integer) value);
            } else if (value instanceof Boolean) {
                intent.putExtra(key, (Boolean) value);
            } else {
                intent.putExtra(key, value.toString());
            }
        }
        host.top().startActivityForResult(intent, 1001);
        host.settle();
        started = host.top();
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
        if (started != null && started.isFinishing()) {
            Intent data = shadowOf(started).getResultIntent();
            Map<String, Object> extras = new TreeMap<>();
            if (data != null && data.getExtras() != null) {
                for (String key : data.getExtras().keySet()) {
                    extras.put(key, data.getExtras().get(key));
                }
            }
            System.out.println("result: " + shadowOf(started).getResultCode() + " " + new Gson().toJson(extras));
            started = null;
        }
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("toast: " + host.toast());
        }
        synchronized (host.events) {
            for (; eventsShown < host.events.size(); eventsShown++) {
                System.out.println("event: " + host.events.get(eventsShown));
            }
        }
        for (; intentsShown < host.otherIntents.size(); intentsShown++) {
            System.out.println("other app: " + host.otherIntents.get(intentsShown));
        }
        synchronized (host.resolved) {
            for (Object value : host.resolved) {
                System.out.println("resolved: " + value);
            }
            host.resolved.clear();
        }
        synchronized (host.rejected) {
            for (String reason : host.rejected) {
                System.out.println("rejected: " + reason);
            }
            host.rejected.clear();
        }
    }
}
