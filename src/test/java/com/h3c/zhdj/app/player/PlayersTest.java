package com.h3c.zhdj.app.player;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

import com.h3c.zhdj.app.R;
import com.h3c.zhdj.app.backend.Backend;
import com.h3c.zhdj.app.console.AppHost;
import com.h3c.zhdj.app.netsubscribe.MeetingSubscribe;
import com.h3c.zhdj.app.netutils.HttpMethods;
import com.tencent.rtmp.TXLivePlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import io.reactivex.observers.DisposableObserver;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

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

    private String lastPath() {
        return backend.requests.get(backend.requests.size() - 1).getPath();
    }

    @Test
    public void liveScreenPlaysTheUrlPausesAndShowsTheReconnectHint() {
        AppHost host = AppHost.start();
        // As RTModule.RNOpenLiveVideo starts it.
        host.top().startActivity(new Intent(host.top(), LivePlayerActivity.class)
                .putExtra("playUrl", backend.url() + "/media/live.flv").putExtra("playTitle", "党课直播"));
        host.settle();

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
        host.waitMs(1000);
        assertTrue(host.texts().contains(hint));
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
        host.tap("iv_fullscreen");
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, host.top().getResources().getConfiguration().orientation);
        host.tap("iv_fullscreen");
        assertEquals(Configuration.ORIENTATION_PORTRAIT, host.top().getResources().getConfiguration().orientation);
    }

    @Test
    public void progressReportsComeBackAsTheResumePoint() throws Exception {
        HttpMethods.getInstance().init(app, backend.url() + "/");
        SynchroPlayProgress.getInstance(app).updatePlayProgressToService("sp-1", 8);

        int lastTime = 0;
        for (int i = 0; i < 50 && lastTime != 8; i++) {
            Thread.sleep(100);
            lastTime = resumePoint("sp-1");
        }
        assertEquals(8, lastTime);
        assertEquals("token-1001", backend.requests.get(0).getHeader("Authorization"));
    }

    /** The resume point as VideoPlayerActivity reads it. */
    private static int resumePoint(String id) throws Exception {
        final String[] body = new String[1];
        MeetingSubscribe.getDramaLastPlayTime(id, new DisposableObserver<ResponseBody>() {
            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    body[0] = responseBody.string();
                } catch (Exception e) {
                    body[0] = e.toString();
                }
            }

            @Override
            public void onError(Throwable e) {
                body[0] = e.toString();
            }

            @Override
            public void onComplete() {
            }
        });
        for (int i = 0; i < 500 && body[0] == null; i++) {
            shadowMainLooper().idle();
            Thread.sleep(10);
        }
        return new JSONObject(body[0]).getJSONObject("data").getInt("lastTime");
    }
}
