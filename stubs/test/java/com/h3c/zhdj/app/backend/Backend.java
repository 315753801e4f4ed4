/*
 * Replacement for the app's backend server (test scope): a small in-memory HTTP server on 127.0.0.1,
 * carried by okhttp's MockWebServer. It starts from the seed data in backend/seed.json, checks the
 * Authorization token against its users (401 otherwise), stores what is posted and answers from what
 * it holds, in the server's envelope {"success":…,"data":…,"message":…}. Each area of the app adds its
 * endpoints in its own *Routes class, installed in start().
 */
package com.h3c.zhdj.app.backend;

import android.content.Context;

import com.h3c.zhdj.app.utils.SharedPrefUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class Backend extends Dispatcher {

    /** Answers one request: the data of a successful answer, or a MockResponse as it stands. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** A refused request: answered with success false and this message. */
    public static class Fault extends RuntimeException {
        public Fault(String message) {
            super(message);
        }
    }

    /** One request as a handler sees it. */
    public static class Call {
        public final RecordedRequest request;
        public final Map<String, String> path = new HashMap<>();
        /** The signed-in user, or null on open routes. */
        public JSONObject user;
        private final HttpUrl url;

        Call(RecordedRequest request) {
            this.request = request;
            this.url = request.getRequestUrl();
        }

        public String query(String name) {
            return url.queryParameter(name);
        }

        public String text() {
            return request.getBody().clone().readString(StandardCharsets.UTF_8);
        }

        public JSONObject json() throws JSONException {
            String text = text();
            return text.isEmpty() ? new JSONObject() : new JSONObject(text);
        }
    }

    private static class Route {
        String method;
        String[] segments;
        boolean open;
        Handler handler;
    }

    /** The data the server holds: the seed, then what was posted. Guard changes with synchronized (data). */
    public final JSONObject data;
    /** Every request received, in order. */
    public final List<RecordedRequest> requests = Collections.synchronizedList(new ArrayList<RecordedRequest>());

    private final List<Route> routes = new ArrayList<>();
    private final MockWebServer server = new MockWebServer();

    private Backend() throws JSONException {
        InputStream seed = Backend.class.getResourceAsStream("/backend/seed.json");
        data = new JSONObject(new Scanner(seed, "UTF-8").useDelimiter("\\A").next());
    }

    /** The running server: a new start replaces it at the same address, as a restarted server keeps its own. */
    private static Backend running;
    private static int port;

    /** Starts the server on 127.0.0.1 with every area's endpoints and the seed data. */
    public static synchronized Backend start() {
        try {
            if (running != null) {
                running.stop();
            }
            Backend backend = new Backend();
            VideoRoutes.install(backend);
            PlayerRoutes.install(backend);
            LearningRoutes.install(backend);
            FaceRoutes.install(backend);
            WebRoutes.install(backend);
            UpdateRoutes.install(backend);
            MeetingRoutes.install(backend);
            DialingRoutes.install(backend);
            XylinkRoutes.install(backend);
            backend.server.setDispatcher(backend);
            if (port == 0) {
                // A port given explicitly is bound with SO_REUSEADDR, which its connections inherit: a later
                // start rebinds it while the closed connections of this one linger in TIME_WAIT.
                try (java.net.ServerSocket free = new java.net.ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
                    port = free.getLocalPort();
                }
            }
            backend.server.start(InetAddress.getByName("127.0.0.1"), port);
            port = backend.server.getPort();
            running = backend;
            return backend;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() throws IOException {
        if (running == this) {
            running = null;
        }
        server.shutdown();
    }

    /** The server's address as the app stores it (defaultUrl: no trailing slash). */
    public String url() {
        return "http://127.0.0.1:" + server.getPort();
    }

    /** Adds an endpoint that needs a user's token; pattern like "api/cms/content/sp/{id}". */
    public void route(String method, String pattern, Handler handler) {
        add(method, pattern, handler, false);
    }

    /** Adds an endpoint that anyone may call (files). */
    public void openRoute(String method, String pattern, Handler handler) {
        add(method, pattern, handler, true);
    }

    private void add(String method, String pattern, Handler handler, boolean open) {
        Route route = new Route();
        route.method = method;
        route.segments = trim(pattern).split("/");
        route.open = open;
        route.handler = handler;
        routes.add(route);
    }

    private static String trim(String path) {
        return path.replaceAll("^/+|/+$", "");
    }

    /** The seed's user with this id. */
    public JSONObject user(String id) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("id").equals(id)) {
                return users.getJSONObject(i);
            }
        }
        throw new IllegalArgumentException("no user " + id);
    }

    private JSONObject userByToken(String token) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("token").equals(token)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    /** Stores the user's session in the app as RTModule.RNUpdateUserMsg does. */
    public void signIn(Context context, String userId) throws JSONException {
        JSONObject user = user(userId);
        SharedPrefUtils.setParam(context, "token", user.getString("token"));
        SharedPrefUtils.setParam(context, "defaultUrl", url());
        SharedPrefUtils.setParam(context, "userId", user.getString("id"));
        SharedPrefUtils.setParam(context, "userName", user.getString("name"));
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        requests.add(request);
        String[] segments = trim(request.getRequestUrl().encodedPath()).split("/");
        for (Route route : routes) {
            Call call = new Call(request);
            if (!route.method.equals(request.getMethod()) || !matches(route.segments, segments, call.path)) {
                continue;
            }
            try {
                if (!route.open) {
                    call.user = userByToken(String.valueOf(request.getHeader("Authorization")));
                    if (call.user == null) {
                        return envelope(false, null, "登录已失效").setResponseCode(401);
                    }
                }
                Object result = route.handler.handle(call);
                return result instanceof MockResponse ? (MockResponse) result : envelope(true, result, null);
            } catch (Fault fault) {
                return envelope(false, null, fault.getMessage());
            } catch (Exception e) {
                return envelope(false, null, String.valueOf(e)).setResponseCode(500);
            }
        }
        return envelope(false, null, "no such endpoint").setResponseCode(404);
    }

    private static boolean matches(String[] pattern, String[] path, Map<String, String> params) {
        if (pattern.length != path.length) {
            return false;
        }
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i].startsWith("{") && pattern[i].endsWith("}")) {
                params.put(pattern[i].substring(1, pattern[i].length() - 1), HttpUrl.parse("http://x/" + path[i]).pathSegments().get(0));
            } else if (!pattern[i].equals(path[i])) {
                return false;
            }
        }
        return true;
    }

    private static MockResponse envelope(boolean success, Object data, String message) {
        try {
            JSONObject body = new JSONObject().put("success", success);
            if (data != null) {
                body.put("data", data);
            }
            if (message != null) {
                body.put("message", message);
            }
            return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
