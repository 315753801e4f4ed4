/*
 * Runs each RTModule job through AppHost, as JavaScript calls it, against a local Backend with
 * user 1001 signed in and a new AppHost for each test. Assertions read what the job leaves behind:
 * stored preferences, the screen on top, the texts and view ids shown, the events sent to
 * JavaScript, and the requests the backend received. The provider helper changes the server's
 * video service before pushing a session, so the calls that follow read that provider.
 */
package com.h3c.zhdj.app.player;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.ainemo.sdk.otf.NemoCloud;
import com.citic.openbank.sdk.partypay.PartyPayInitActivity;
import com.citic.openbank.sdk.partypay.PartyPayInitData;
import com.facebook.react.bridge.Promise;
import com.h3c.zhdj.app.CallActivity;
import com.h3c.zhdj.app.MainActivity;
import com.h3c.zhdj.app.R;
import com.h3c.zhdj.app.backend.Backend;
import com.h3c.zhdj.app.console.AppHost;
import com.h3c.zhdj.app.console.Participant;
import com.h3c.zhdj.app.meeting.ui.DialingActivity;
import com.h3c.zhdj.app.utils.SharedPrefUtils;
import com.h3c.zhdj.app.utils.SharedUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The RTModule jobs, each called from MainActivity through the bridge as JavaScript calls it. */
@RunWith(RobolectricTestRunner.class)
public class RTModuleTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;
    private AppHost host;

    @Before
    public void start() throws Exception {
        backend = Backend.start();
        backend.signIn(app, "1001");
        host = AppHost.start();
    }

    @After
    public void stop() throws Exception {
        backend.stop();
    }

    /** The server's video service is set to this provider and JavaScript hands the app user 1001's session. */
    public static void provider(Backend backend, AppHost host, String provider) throws Exception {
        // The provider is changed before RNUpdateUserMsg, because that call reads the provider
        // from the server.
        backend.data.getJSONObject("video").put("provider", provider);
        host.call("RTModule", "RNUpdateUserMsg", new JSONObject().put("token", "token-1001")
                .put("defaultUrl", backend.url()).put("userId", "1001").put("userName", "张三").toString());
    }

    @Test
    public void updateUserMsgStoresTheSessionThenReadsTheProviderAndTheAppId() throws Exception {
        // Using user 1002 while 1001 is signed in shows that the call overwrites every stored
        // session value.
        JSONObject user = backend.user("1002");
        host.call("RTModule", "RNUpdateUserMsg", new JSONObject().put("token", user.getString("token"))
                .put("defaultUrl", backend.url()).put("userId", "1002").put("userName", user.getString("name")).toString());

        assertEquals(user.getString("token"), SharedPrefUtils.getParam(app, "token", ""));
        assertEquals(backend.url(), SharedPrefUtils.getParam(app, "defaultUrl", ""));
        assertEquals("1002", SharedPrefUtils.getParam(app, "userId", ""));
        assertEquals(user.getString("name"), SharedPrefUtils.getParam(app, "userName", ""));
        assertEquals("agora", SharedPrefUtils.getParam(app, "meeting_video_service", ""));
        assertEquals("agora-app-0001", SharedUtil.getInstance().getAppId());
        // The first request must already carry the token this call just stored.
        assertEquals(user.getString("token"), backend.requests.get(0).getHeader("Authorization"));
    }

    @Test
    public void adInputAlertSendsEachInputWithItsIndexAndRefusesAnEmptyOne() {
        // The index given to the dialog is sent back with the typed content.
        host.call("RTModule", "RNOpenADInputAlert", "{\"index\":2,\"placeHolder\":\"此次的推送内容\"}");
        assertTrue(host.texts().contains("此次的推送内容"));
        host.type("input", "第一条");
        host.tap("confirm");
        host.call("RTModule", "RNOpenADInputAlert", "{\"index\":3,\"placeHolder\":\"再推一条\"}");
        // Content containing quotes must arrive escaped inside the event's JSON.
        host.type("input", "\"第二条\"");
        host.tap("confirm");
        host.call("RTModule", "RNOpenADInputAlert", "{\"index\":4,\"placeHolder\":\"空的\"}");
        // Confirming an empty input shows a toast and keeps the dialog open, so no third event is
        // sent.
        host.tap("confirm");

        assertEquals(app.getString(R.string.can_not_input_empty_content), host.toast());
        assertTrue(host.ids().contains("input"));
        assertEquals(Arrays.asList("NativeEvent_ADInputAlertSure {\"index\":2,\"content\":\"第一条\"}",
                "NativeEvent_ADInputAlertSure {\"index\":3,\"content\":\"\\\"第二条\\\"\"}"), host.events);
    }

    @Test
    public void openWebviewLoadsTheUrl() {
        host.call("RTModule", "RNOpenWebview", "{\"url\":\"https://example.org/notice\"}");

        assertEquals("https://example.org/notice", shadowOf((WebView) host.find("webview", 0)).getLastLoadedUrl());
    }

    @Test
    public void watermarkOfTheStoredUserIsAddedOverTheScreenAndRemoved() {
        // The watermark should read the user name, four spaces, then the last four characters of
        // this identity, "EFGH".
        SharedUtil.getInstance().setUserIdentity("ABCDEFGH");

        host.call("RTModule", "RNAddWaterMark");
        // The mark must be the last view added, so it lies over everything else on the screen.
        assertEquals("water_mark", host.ids().get(host.ids().size() - 1));
        View mark = host.find("water_mark", 0);
        Canvas canvas = new Canvas(Bitmap.createBitmap(mark.getWidth(), mark.getHeight(), Bitmap.Config.ARGB_8888));
        mark.draw(canvas);
        assertEquals("张三    EFGH", shadowOf(canvas).getDrawnTextEvent(0).text);

        host.call("RTModule", "RNRemoveWaterMark");
        assertFalse(host.ids().contains("water_mark"));
    }

    @Test
    public void waterMarkBitmapResolvesThePathOfTheMarkedCopy() throws Exception {
        File picture = new File(app.getCacheDir(), "picture.png");
        // The marked copy is saved under a path given in the resolved JSON, and it keeps the
        // source's 400×300 size.
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picture));
        host.call("RTModule", "RNgetWaterMarkBitmap", picture.getPath(), (Promise) host.resolved::add);

        Bitmap saved = BitmapFactory.decodeFile(new JSONObject(host.resolved.get(0).toString()).getString("path"));
        assertEquals(400, saved.getWidth());
        assertEquals(300, saved.getHeight());
    }

    @Test
    public void openPayHandsTheOrderToTheBankSdkWhichAnswersUnpaid() {
        // The order's merchant and id number must reach the SDK's PartyPayInitData. The SDK's
        // screen shows the merchant, app, business type and an unpaid result, and back returns to
        // MainActivity.
        host.call("RTModule", "RNOpenPay", "{\"appID\":\"app-01\",\"sysCode\":\"SYS9\",\"merCode\":\"M100\",\"merName\":\"第一党支部\","
                + "\"cerId\":\"110101199001010011\",\"busiType\":\"DF\",\"chl\":\"APP\",\"dfType\":\"1\"}");

        assertTrue(host.top() instanceof PartyPayInitActivity);
        PartyPayInitData order = PartyPayInitData.getInstance();
        assertEquals("M100", order.getOPENMERCODE());
        assertEquals("110101199001010011", order.getPartyPayUser().getCerId());
        assertTrue(host.texts().contains("商户：第一党支部（M100）"));
        assertTrue(host.texts().contains("应用：app-01  业务类型：DF"));
        assertTrue(host.texts().contains("支付结果：未支付"));
        host.back();
        assertTrue(host.top() instanceof MainActivity);
    }

    /**
     * Polls up to 100 × 100 ms = 10 s until the splash image has a drawable.
     */
    private static ImageView splash(AppHost next) {
        ImageView splash = (ImageView) next.top().findViewById(R.id.first_screen);
        for (int i = 0; i < 100 && splash.getDrawable() == null; i++) {
            next.waitMs(100); // Glide fetches and decodes the picture in the background
        }
        return splash;
    }

    @Test
    public void storedAdvertShowsInTheNextStartsSplashUntilItIsCleared() {
        assertNull(((ImageView) host.top().findViewById(R.id.first_screen)).getDrawable());
        host.call("RTModule", "RNStorageAdvert", "{\"data\":{\"pictureType\":\"IMAGE\",\"picture\":\""
                + backend.url() + "/web/pictures/advert.png\",\"playtime\":3}}");

        // A second AppHost.start is the next launch. Its splash must show the stored advert,
        // fetched from the backend as the first request.
        AppHost next = AppHost.start();
        assertTrue(splash(next).getDrawable() instanceof BitmapDrawable);
        assertEquals("/web/pictures/advert.png", backend.requests.get(0).getPath());

        next.call("RTModule", "RNStorageAdvert", "{\"data\":{}}");
        // Clearing the advert with empty data means the following launch shows no picture and
        // makes no new request, so the count stays at 1.
        assertNull(((ImageView) AppHost.start().top().findViewById(R.id.first_screen)).getDrawable());
        assertEquals(1, backend.requests.size());
    }

    @Test
    public void openFileShowsTheDocumentUnderItsName() throws Exception {
        File file = File.createTempFile("plan", ".txt");
        new FileWriter(file).append("plan").close();

        host.call("RTModule", "RNOpenFile", file.getPath());

        assertTrue(host.texts().contains(file.getName()));
        assertEquals("file://" + file.getAbsolutePath(),
                shadowOf((WebView) host.find("document_view", 0)).getLastLoadedUrl());
    }

    @Test
    public void openCallMeetingDialsInAndWaitsForTheHost() {
        Participant.freshProcess();
        host.call("RTModule", "RNOpenCallMeeting", "{\"activityDetail\":{\"id\":\"4001\",\"meetingNumber\":\"880001\","
                + "\"password\":\"123456\",\"subject\":\"党建工作视频会\",\"createdBy\":\"1002\"}}");
        host.waitMs(500);
        host.waitMs(500);

        // The meeting's creator is 1002, not the signed-in 1001, and the dialing screen shows the
        // waiting-for-host layout.
        assertTrue(host.top() instanceof DialingActivity);
        assertTrue(host.texts().contains("党建工作视频会"));
        assertTrue(host.ids().contains("waiting_host_layout"));
    }

    @Test
    public void openOnlineWithXylinkCallsTheMeeting() throws Exception {
        // The activity JSON is the backend's own seeded meeting, so the numbers the call uses
        // match the server.
        provider(backend, host, "xylink");
        host.call("RTModule", "RNOpenOnline", backend.data.getJSONObject("xylink").getJSONObject("activities")
                .getJSONObject("xy-meeting-1").toString());

        assertTrue(host.top() instanceof CallActivity);
        assertTrue(host.texts().contains("支部党员大会"));
        // The roster of meeting 9100001 must list the signed-in user 1001.
        assertEquals("1001", NemoCloud.roster("9100001").get(0).getExternalUserId());
        // Closing the meeting and settling lets the app handle the end of the call before the test
        // finishes.
        NemoCloud.close("9100001");
        host.settle();
    }
}
