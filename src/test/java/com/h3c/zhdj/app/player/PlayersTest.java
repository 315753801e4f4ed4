/*
 * Drives the video screens by making RTModule bridge calls on an AppHost against a local Backend.
 * The backend serves the media files and keeps per-user player records such as progress and ended
 * flags. Each test signs in user 1001 first, builds its call with vod, advances time with waitMs,
 * and then checks texts, taps and the backend's records. The tests cover on-demand playback and
 * its progress reports, long durations, hide-timer threads, network prompts, seek-bar rules, the
 * episode list, the live player, first-frame extraction and the LivePlayerView component.
 */
package com.h3c.zhdj.app.player;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.react.bridge.Promise;
import com.h3c.zhdj.app.R;
import com.h3c.zhdj.app.backend.Backend;
import com.h3c.zhdj.app.console.AppHost;
import com.h3c.zhdj.app.player.bean.Drama;
import com.tencent.rtmp.TXLivePlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;

    @Before
    public void signIn() throws Exception {
        backend = Backend.start();
        backend.signIn(app, "1001");
    }

    @After
    public void stop() throws Exception {
        backend.stop();
    }

    /**
     * Returns the path of the most recent backend request, which shows which media file a player
     * fetched last.
     */
    private String lastPath() {
        return backend.requests.get(backend.requests.size() - 1).getPath();
    }

    /** RNOpenVod's argument as JavaScript builds it: sp-1 (lesson.mp4, 12 s) in a two-item list with sp-2. */
    private String vod(String type, String media, int lastTime) throws Exception {
        JSONArray list = new JSONArray()
                .put(new JSONObject().put("id", "sp-1").put("title", "党课第一讲").put("file", "/media/lesson.mp4"))
                .put(new JSONObject().put("id", "sp-2").put("title", "党课第二讲").put("file", "/media/course.mp4"));
        return new JSONObject().put("id", "sp-1").put("type", type).put("url", backend.url() + "/media/" + media)
                .put("title", "党课第一讲").put("lastTime", lastTime).put("videoList", list).toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private JSONObject record(String name) throws Exception {
        return record(name, "1001");
    }

    private JSONObject record(String name, String user) throws Exception {
        // Reads while holding backend.data's monitor, so the read does not interleave with any
        // code that synchronises on the same object. A missing record throws JSONException.
        synchronized (backend.data) {
            return backend.data.getJSONObject("players").getJSONObject(name).getJSONObject(user);
        }
    }

    @Test
    public void vodOnWifiPlaysFromTheResumePointReportsProgressEndsAndPlaysTheNextEpisode() throws Exception {
        AppHost host = AppHost.start();
        host.call("RTModule", "RNOpenVod", vod("XXSP", "lesson.mp4", 4));
        Activity screen = host.top();
        assertTrue(screen instanceof VideoPlayerActivity);
        assertEquals("党课第一讲", text(screen, R.id.tv_video_title));

        // Starting at 4 s, four seconds of play reach 8 s, both on screen and in the server's
        // progress record.
        host.waitMs(4000);
        assertEquals("00:08", text(screen, R.id.tv_current));
        assertEquals(8, record("progress").getInt("sp-1"));

        // Four more seconds would pass 12 s, the lesson's length, so playback ends: an end event,
        // an ended record and the end layout.
        host.waitMs(4000);
        assertTrue(host.events.toString().contains("NativeEvent_PlayEnd"));
        assertTrue(record("ended").getBoolean("sp-1"));
        assertTrue(host.ids().contains("play_end_displays_layout"));
        host.tap("play_next");
        assertEquals("党课第二讲", text(screen, R.id.tv_video_title));
        host.waitMs(1000);
        // sp-2 resumes where the server says (the seed: 6 s).
        assertEquals("00:07", text(screen, R.id.tv_current));
    }

    @Test
    public void progressReportsCarryTheLatestSignInAndFreeTheirConnection() throws Exception {
        // The singleton is created while 1001 is signed in. The report must still be filed under
        // 1002, the later sign-in, with 4 s (from 0 plus 4 s of play).
        SynchroPlayProgress.getInstance(app);
        backend.signIn(app, "1002");
        AppHost host = AppHost.start();
        host.call("RTModule", "RNOpenVod", vod("XXSP", "lesson.mp4", 0));
        host.waitMs(4000);

        assertEquals(4, record("progress", "1002").getInt("sp-1"));
        // progressClient is read by reflection. The loop waits up to 50 × 20 ms = 1 s for the
        // connection to return to the pool. One idle connection means the report's response was
        // fully released.
        OkHttpClient client = ReflectionHelpers.getField(SynchroPlayProgress.getInstance(app), "progressClient");
        for (int i = 0; i < 50 && client.connectionPool().idleConnectionCount() == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(1, client.connectionPool().idleConnectionCount());
    }

    @Test
    public void aVideoOverTwoHoursShowsItsWholeLengthAndItsShareOnTheBar() throws Exception {
        // The 9,000,000 registered for long.mp4 must show as 02:30:00, which is 9,000 s. Resuming
        // at 4,500 s is exactly half of that, so progress must be half of the bar's maximum.
        backend.data.getJSONObject("players").getJSONObject("media").put("long.mp4", 9000000);
        AppHost host = AppHost.start();
        host.call("RTModule", "RNOpenVod", vod("XXSP", "long.mp4", 4500));
        Activity screen = host.top();
        host.waitMs(1000);

        assertEquals("02:30:00", text(screen, R.id.tv_duration));
        SeekBar bar = screen.findViewById(R.id.seekbar);
        assertEquals(bar.getMax() / 2, bar.getProgress());
    }

    @Test
    public void closingThePlayersEndsTheirHideTimers() throws Exception {
        AppHost host = AppHost.start();
        host.call("RTModule", "RNOpenVod", vod("XXSP", "lesson.mp4", 0));
        // The timer thread is captured before closing, because the screen is gone after back.
        Thread vodTimer = ReflectionHelpers.getField(host.top(), "mCountTimeThread");
        host.back();
        // The 600 ms wait lets the player screen finish closing before the live screen opens.
        host.waitMs(600);
        host.call("RTModule", "RNOpenLiveVideo", new JSONObject().put("url", backend.url() + "/media/live.flv").toString());
        Thread liveTimer = ReflectionHelpers.getField(host.top(), "mCountTimeThread");
        host.back();

        vodTimer.join(2000);
        liveTimer.join(2000);
        assertFalse(vodTimer.isAlive());
        assertFalse(liveTimer.isAlive());
    }

    @Test
    public void vodOnMobileDataAsksWithTheSizeAndOfflineSaysThereIsNoNetwork() throws Exception {
        AppHost host = AppHost.start();
        // On mobile data the player does not open at once. It first asks, showing course.mp4's
        // size as served, "3.00MB", in data_hint, and only opens after confirm.
        host.network("mobile");
        host.call("RTModule", "RNOpenVod", vod("XXSP", "course.mp4", 0));
        assertTrue(host.texts().contains(app.getString(R.string.data_hint, "3.00MB")));
        host.tap("confirm");
        assertTrue(host.top() instanceof VideoPlayerActivity);

        host.back();
        host.waitMs(600);
        host.network("offline");
        host.call("RTModule", "RNOpenVod", vod("XXSP", "lesson.mp4", 0));
        assertTrue(host.texts().contains(app.getString(R.string.none_net_connect)));
    }

    @Test
    public void vodWhoseHostCannotBeReachedWarnsAsOffline() throws Exception {
        AppHost host = AppHost.start();
        String params = vod("XXSP", "lesson.mp4", 0);
        // The params are built before stopping, since vod reads backend.url(). After the stop the
        // address refuses connections, and the app must give the same warning as when offline.
        backend.stop();
        host.call("RTModule", "RNOpenVod", params);
        assertTrue(host.texts().contains(app.getString(R.string.none_net_connect)));
    }

    /** The user drags the seek bar's thumb to that fraction of its length, and lifts the finger unless held. */
    private static void drag(AppHost host, Activity screen, float to, boolean lift) {
        SeekBar bar = screen.findViewById(R.id.seekbar);
        int length = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float[] xs = {bar.getPaddingLeft() + length * bar.getProgress() / (float) bar.getMax(), bar.getPaddingLeft() + length * to};
        long t = SystemClock.uptimeMillis();
        for (int action : lift ? new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}
                : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, xs[Math.min(action, 1)], 1, 0));
        }
        host.settle();
    }

    @Test
    public void xxwkRefusesAForwardDragAndSeeksABackwardOne() throws Exception {
        AppHost host = AppHost.start();
        host.call("RTModule", "RNOpenVod", vod("XXWK", "lesson.mp4", 6));
        Activity screen = host.top();
        // The video resumes at 6 s, so after 2 s it is at 8 s. A drag to 90% would be forward,
        // while a drag to 30% goes back.
        host.waitMs(2000);

        drag(host, screen, 0.9f, true);
        assertEquals(app.getString(R.string.xxwk_cannot_drag_hint), host.toast());
        host.waitMs(1000);
        // The refused drag leaves playback running from 8 s, so it reads 9 s one second later.
        assertEquals("00:09", text(screen, R.id.tv_current));

        drag(host, screen, 0.3f, true);
        host.waitMs(1000);
        // Back to about 3.6 s of 12, sought in whole seconds (3 s), then played for under a second up to the next report.
        assertTrue(text(screen, R.id.tv_current).matches("00:0[34]"));
    }

    @Test
    public void progressTicksLeaveTheSeekBarUnderAHeldThumb() throws Exception {
        AppHost host = AppHost.start();
        host.call("RTModule", "RNOpenVod", vod("XXSP", "lesson.mp4", 0));
        Activity screen = host.top();
        host.waitMs(1000);

        // The finger is not lifted, so the thumb stays held while progress ticks keep arriving for
        // 2 s.
        drag(host, screen, 0.75f, false);
        SeekBar bar = screen.findViewById(R.id.seekbar);
        int held = bar.getProgress();
        host.waitMs(2000);
        assertEquals(held, bar.getProgress());
    }

    @Test
    public void pickingAnotherEpisodeSelectsItAlonePlaysItAndHidesTheList() throws Exception {
        AppHost host = AppHost.start();
        host.call("RTModule", "RNOpenVod", vod("XXSP", "lesson.mp4", 0));
        Activity screen = host.top();
        // The list is taken before tapping, so the selection flags are checked on the same objects
        // the screen changes.
        List<Drama> dramas = ReflectionHelpers.getField(screen, "mDramasData");
        host.tap("select_a_drama");
        // The short wait lets the episode list appear before its rows are tapped.
        host.waitMs(20);

        // Tapping the episode that is already playing keeps its title.
        host.tap("drama_name", 0);
        assertEquals("党课第一讲", text(screen, R.id.tv_video_title));
        host.tap("drama_name", 1);
        assertTrue(dramas.get(1).isSelected());
        assertFalse(dramas.get(0).isSelected());
        assertEquals("党课第二讲", text(screen, R.id.tv_video_title));
        // The list stays visible right after a pick and must be hidden within 1.5 s.
        assertTrue(host.ids().contains("drama_list_layout"));
        host.waitMs(1500);
        assertFalse(host.ids().contains("drama_list_layout"));
        assertEquals("/media/course.mp4", lastPath());
        // The second episode resumes from its 6 s seed on the server. Shortly after the pick it
        // reads 7 s, and its file was the last one fetched.
        assertEquals("00:07", text(screen, R.id.tv_current));
    }

    @Test
    public void pickingAnEpisodeWithoutAnIdPlaysIt() throws Exception {
        JSONObject params = new JSONObject(vod("XXSP", "lesson.mp4", 0));
        // Removing the second entry's id checks that picking an episode does not depend on the id.
        params.getJSONArray("videoList").getJSONObject(1).remove("id");
        AppHost host = AppHost.start();
        host.call("RTModule", "RNOpenVod", params.toString());
        host.tap("select_a_drama");
        host.waitMs(20);

        host.tap("drama_name", 1);
        assertEquals("党课第二讲", text(host.top(), R.id.tv_video_title));
    }

    @Test
    public void liveVideoPlaysPausesAndShowsTheReconnectHint() throws Exception {
        AppHost host = AppHost.start();
        host.call("RTModule", "RNOpenLiveVideo",
                new JSONObject().put("url", backend.url() + "/media/live.flv").put("title", "党课直播").toString());

        // mLivePlayer is read by reflection. Each tap on iv_live_pause flips whether it is
        // playing.
        TXLivePlayer player = ReflectionHelpers.getField(host.top(), "mLivePlayer");
        assertTrue(player.isPlaying());
        assertEquals("/media/live.flv", lastPath());
        assertTrue(host.texts().contains("党课直播"));
        String hint = app.getString(R.string.live_disconnect_hint);
        assertFalse(host.texts().contains(hint));
        host.tap("iv_live_pause");
        assertFalse(player.isPlaying());
        host.tap("iv_live_pause");
        assertTrue(player.isPlaying());

        host.network("offline");
        // Going offline must bring up the reconnect hint within a second.
        host.waitMs(1000);
        assertTrue(host.texts().contains(hint));
    }

    @Test
    public void firstFrameWithVideoUrlSavesTheFirstFrameOfALocalVideo() throws Exception {
        AppHost host = AppHost.start();
        File video = new File(app.getFilesDir(), "lesson.mp4");
        // The file only has to exist. The frame comes from host.videoFrame, which sets the 64×48
        // bitmap returned for that path.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        host.videoFrame(video.getPath(), Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));

        final List<Object> resolved = new ArrayList<>();
        host.call("RTModule", "FirstFrameWithVideoURL", "file://" + video.getPath(), (Promise) resolved::add);

        JSONObject frame = new JSONObject(resolved.get(0).toString());
        assertEquals(64, frame.getInt("width"));
        assertEquals(48, frame.getInt("height"));
        Bitmap saved = BitmapFactory.decodeFile(frame.getString("path").substring("file://".length()));
        assertEquals(64, saved.getWidth());
    }

    @Test
    public void firstFrameWithVideoUrlRejectsAVideoItCannotReadOrWithNoFrame() {
        AppHost host = AppHost.start();
        String path = new File(app.getFilesDir(), "broken.mp4").getPath();
        // Registering an exception for broken.mp4's path makes reading it throw "unreadable",
        // which must reach reject unchanged.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(path), new IllegalArgumentException("unreadable"));

        final List<Object> settled = new ArrayList<>();
        Promise promise = new Promise() {
            @Override
            public void resolve(Object value) {
                settled.add(value);
            }

            @Override
            public void reject(String code, Throwable throwable) {
                settled.add(throwable);
            }
        };
        host.call("RTModule", "FirstFrameWithVideoURL", "file://" + path, promise);
        // audio.mp3 has no frame registered, and that call must reject with an IOException. The
        // indexes rely on each call settling before the next one starts.
        host.call("RTModule", "FirstFrameWithVideoURL", "file://" + app.getFilesDir() + "/audio.mp3", promise);
        assertEquals("unreadable", ((Throwable) settled.get(0)).getMessage());
        assertTrue(settled.get(1) instanceof IOException);
    }

    @Test
    public void livePlayerViewPlaysItsUrlAndItsFullScreenButtonTurnsTheActivity() throws Exception {
        AppHost host = AppHost.start();
        host.call("Splash", "hide");
        View view = host.render("LivePlayerView",
                new JSONObject().put("url", backend.url() + "/media/live.flv").put("title", "支部直播"));

        TXLivePlayer player = ReflectionHelpers.getField(view, "mLivePlayer");
        assertTrue(player.isPlaying());
        assertEquals("/media/live.flv", lastPath());
        assertTrue(host.texts().contains("支部直播"));
        // Each tap on iv_fullscreen flips the activity's orientation, first to landscape and then
        // back to portrait.
        host.tap("iv_fullscreen");
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, host.top().getResources().getConfiguration().orientation);
        host.tap("iv_fullscreen");
        assertEquals(Configuration.ORIENTATION_PORTRAIT, host.top().getResources().getConfiguration().orientation);
    }

    @Test
    public void livePlayerViewEndsItsTimerWhenDetachedAndPlaysAgainWhenReattached() throws Exception {
        AppHost host = AppHost.start();
        host.call("Splash", "hide");
        View view = host.render("LivePlayerView", new JSONObject().put("url", backend.url() + "/media/live.flv"));
        // The timer thread is captured while the view is attached. Detaching must end the thread
        // within 2 s.
        Thread timer = ReflectionHelpers.getField(view, "mCountTimeThread");
        ViewGroup root = (ViewGroup) view.getParent();
        root.removeView(view);
        timer.join(2000);
        assertFalse(timer.isAlive());

        root.addView(view);
        host.settle();
        // After reattaching, one tap on iv_live_pause must leave the player playing.
        host.tap("iv_live_pause");
        TXLivePlayer player = ReflectionHelpers.getField(view, "mLivePlayer");
        assertTrue(player.isPlaying());
    }
}
