/*
 * Tests the learning-summary screens opened through RTModule.RNOpenLearnEdit, with a Backend
 * signed in as 1001. It covers the detail view of a released summary, sharing to an org or as an
 * image, the editor's draft and release flow, and the org picker. The helpers build the JSON that
 * JavaScript sends, seed the backend's learning data, and read results back either from
 * backend.data or over HTTP with the user's token. Each test gets a fresh backend and host, and
 * the backend is stopped afterwards.
 */
package com.h3c.zhdj.app.learning.experience;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.h3c.zhdj.app.MainActivity;
import com.h3c.zhdj.app.backend.Backend;
import com.h3c.zhdj.app.console.AppHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LearningTest {

    private Backend backend;
    private AppHost host;

    @Before
    public void start() throws Exception {
        backend = Backend.start();
        backend.signIn(RuntimeEnvironment.getApplication(), "1001");
        host = AppHost.start();
    }

    @After
    public void stop() throws Exception {
        backend.stop();
    }

    private JSONObject learning() throws Exception {
        // The backend's live learning data; tests change it before opening screens and read it
        // after actions.
        return backend.data.getJSONObject("learning");
    }

    private JSONObject get(String path) throws Exception {
        // Sends the same Authorization value the app uses for 1001 and returns the "data" object
        // of the JSON reply. Tests use it to read a saved summary the way a client would.
        Request request = new Request.Builder().url(backend.url() + "/" + path).header("Authorization", "token-1001").build();
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string()).getJSONObject("data");
    }

    /** RTModule.RNOpenLearnEdit as JavaScript calls it; data null for "add". */
    private void openLearnEdit(String type, JSONObject data) throws Exception {
        // putOpt leaves "data" out when data is null, which is the shape of an "add" call.
        host.call("RTModule", "RNOpenLearnEdit", new JSONObject().put("type", type).putOpt("data", data).toString());
    }

    /** A summary of user 1001 with two images, released on the backend, opened from JavaScript as "show". */
    private void showReleased(String id) throws Exception {
        // Both images point at the backend's storage route, so the screen's image requests go to
        // the backend.
        String content = "第一段<img src=\"" + backend.url() + "/api/storage/record/r1\"><img src=\""
                + backend.url() + "/api/storage/record/r2\">";
        // The backend always stores the summary as s1, whatever id is opened. That makes
        // showReleased("s9") open a summary the backend does not know.
        learning().getJSONArray("summaries").put(new JSONObject().put("id", "s1").put("theme", "学习心得一")
                .put("content", content).put("status", "RELEASE").put("author", "1001"));
        openLearnEdit("show", new JSONObject().put("id", id).put("theme", "学习心得一").put("content", content)
                .put("orgId", "").put("status", "RELEASE"));
    }

    /** The org picker's answer after the user taps the org_item rows given, then 完成. */
    private Intent pick(int... rows) {
        host.tap("shared_org");
        // The picker is captured before the taps because finish closes it; its result intent is
        // then read from its shadow.
        Activity picker = host.top();
        for (int row : rows) {
            host.tap("org_item", row);
        }
        host.tap("finish");
        return shadowOf(picker).getResultIntent();
    }

    @Test
    public void detailShowsTheSummaryAndSharesItToTheRedCloudOnceThenSaysAlreadyShared() throws Exception {
        showReleased("s1");
        assertTrue(host.top() instanceof LearningExperienceDetailActivity);
        assertTrue(host.texts().contains("学习心得一 第一段"));

        host.tap("sharing");
        host.tap("shared_to_red");
        // The picker lists its title, the finish button, the default entry at row 0, and then the
        // backend's orgs; here row 2 maps to org-2.
        assertEquals(Arrays.asList("选择组织", "完成", "默认组织", "第一党支部", "示范区党工委", "中共示范市委"), host.texts());
        host.tap("org_item", 2);
        host.tap("finish");

        JSONObject share = learning().getJSONArray("shares").getJSONObject(0);
        // shareSource is the summary id, shareTitle its theme and belongOrgId the picked org, all
        // read back from the backend's shares list.
        assertEquals("s1 学习心得一 org-2", share.getString("shareSource") + " " + share.getString("shareTitle")
                + " " + share.getString("belongOrgId"));
        assertEquals("分享成功", host.toast());
        // A successful share sends exactly one NativeEvent_LearnAddEnd.
        assertEquals(Arrays.asList("NativeEvent_LearnAddEnd {}"), host.events);

        host.tap("sharing");
        host.tap("shared_to_red");
        // Sharing the same summary again shows the already-shared message instead of storing a new
        // share. After 2000 ms the picker is on top again.
        assertTrue(host.texts().contains("已成功分享到红云，请重新选择组织"));
        host.waitMs(2000);
        assertTrue(host.top() instanceof SelectSharedOrgActivity);
    }

    @Test
    public void aRefusedShareSendsNoEventAndTheNextShareAsksNothing() throws Exception {
        // Id s9 is unknown to the backend, so the share is refused: nothing is stored, no event is
        // sent, and the next share goes straight to the picker.
        showReleased("s9");
        host.tap("sharing");
        host.tap("shared_to_red");
        // Finishing without tapping a row picks the default entry.
        host.tap("finish");

        assertEquals(0, learning().getJSONArray("shares").length());
        assertTrue(host.events.isEmpty());
        host.tap("sharing");
        host.tap("shared_to_red");
        assertTrue(host.top() instanceof SelectSharedOrgActivity);
    }

    @Test
    public void tappingAnImageOpensTheViewerAtItAndLookPortraitTellsJavaScript() throws Exception {
        showReleased("s1");
        // Taps the second image (index 1). The viewer opens on page 1 and its counter reads 2/2.
        host.tapImage("content_editor", 1);

        assertEquals(1, ((ViewPager) host.find("img_viewpager", 0)).getCurrentItem());
        assertEquals(Arrays.asList("2/2"), host.texts());
        host.back();
        // see_portrait sends NativeEvent_LookPortrait and leaves MainActivity on top.
        host.tap("see_portrait");
        assertEquals(Arrays.asList("NativeEvent_LookPortrait {}"), host.events);
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void shareAsImageSavesThePictureAndHandsItToTheShareApps() throws Exception {
        showReleased("s1");
        host.tap("sharing");
        host.tap("image_sharing");
        // Grants the permissions the image share asks for, which save_image needs before it can
        // write the picture.
        host.answerPermissions(true);
        host.tap("save_image");

        // The toast is the save prefix followed by the file path; decoding that file proves a real
        // image was written.
        String path = host.toast().substring("已保存到:".length());
        assertNotNull(BitmapFactory.decodeFile(path));
        List<String> apps = new ArrayList<>();
        for (String button : new String[]{"sharing_to_wechat_layout", "sharing_to_wechat_moments_layout",
                "sharing_to_qq_layout", "sharing_to_weibo_layout", "sharing_to_red_layout"}) {
            host.tap("sharing");
            host.tap(button);
        }
        // Only ACTION_SEND intents are counted, and each must carry the image as EXTRA_STREAM.
        // Five buttons yield four apps, because the red-cloud button sends no such intent.
        for (Intent intent : host.otherIntents) {
            if (Intent.ACTION_SEND.equals(intent.getAction())) {
                assertNotNull(intent.getParcelableExtra(Intent.EXTRA_STREAM));
                apps.add(intent.getComponent().getClassName());
            }
        }
        assertEquals(Arrays.asList("com.tencent.mm.ui.tools.ShareImgUI", "com.tencent.mm.ui.tools.ShareToTimeLineUI",
                "com.tencent.mobileqq.activity.JumpActivity", "com.sina.weibo.composerinde.ComposerDispatchActivity"), apps);
        // Across all five buttons exactly one LearnAddEnd event is sent.
        assertEquals(Arrays.asList("NativeEvent_LearnAddEnd {}"), host.events);
    }

    @Test
    public void editorAddsASummaryThatShowReopensAsADraftAndReleases() throws Exception {
        openLearnEdit("add", null);
        assertEquals("", ((TextView) host.find("theme_edit", 0)).getText().toString());
        host.type("theme_edit", "学习心得一");
        host.type("content_edit", "第一段");
        host.tap("summary_type");
        // Row 1 of the type list is the type the backend stores as DKTH, which the editor later
        // shows again by name.
        host.tap("publish_type", 1);
        // Picking row 2 fills shared_org with that org's name, and the draft is saved with org-2
        // and isShare true.
        pick(2);
        assertEquals("示范区党工委", ((TextView) host.find("shared_org", 0)).getText().toString());
        host.tap("save_draft");

        assertEquals("已存草稿", host.toast());
        String id = learning().getJSONArray("summaries").getJSONObject(0).getString("id");
        JSONObject saved = get("api/summary/" + id);
        // Theme, type code, status, org and share flag go into one string, so a mismatch shows
        // every field at once.
        assertEquals("学习心得一 DKTH DRAFT org-2 true", saved.getString("theme") + " " + saved.getString("type") + " "
                + saved.getString("status") + " " + saved.getString("orgId") + " " + saved.getBoolean("isShare"));
        // The content is saved as HTML; Html.fromHtml turns it back into the typed text.
        assertEquals("第一段", Html.fromHtml(saved.getString("content")).toString().trim());

        // A DRAFT opened with "show" brings up the editor, not the detail. The content is not in
        // this JSON, so what the editor shows comes from the backend.
        openLearnEdit("show", new JSONObject().put("id", id).put("theme", "学习心得一").put("status", "DRAFT"));
        assertTrue(host.top() instanceof LearningExperienceActivity);
        assertEquals("第一段", ((TextView) host.find("content_edit", 0)).getText().toString().trim());
        assertEquals("党课体会", ((TextView) host.find("summary_type", 0)).getText().toString());
        host.type("theme_edit", "学习心得二");
        host.tap("release");

        JSONObject released = get("api/summary/" + id);
        assertEquals("学习心得二 RELEASE", released.getString("theme") + " " + released.getString("status"));
        // Releasing updates the same summary rather than adding a second one.
        assertEquals(1, learning().getJSONArray("summaries").length());
    }

    @Test
    public void learnEditOpensTheDetailForReleaseInAnyCaseAndNothingForOtherStatusesOrTypes() throws Exception {
        // Status is matched ignoring case ("release" opens) but type is not ("Show" opens
        // nothing). Empty content gives the theme plus two breaks; an empty theme gives only the
        // content.
        String[][] cases = {
                // type, theme, content, status, the detail's html (null: nothing opens)
                {"show", "标题", "", "release", "标题<br><br>"},
                {"show", "", "正文", "RELEASE", "正文"},
                {"show", "标题", "正文", "PUBLISHED", null},
                {"Show", "标题", "正文", "RELEASE", null},
        };
        for (String[] c : cases) {
            openLearnEdit(c[0], new JSONObject().put("id", "s1").put("theme", c[1]).put("content", c[2]).put("status", c[3]));
            Activity top = host.top();
            // The case array is the assertion message, so a failure names its row.
            assertEquals(Arrays.toString(c), c[4] == null, top instanceof MainActivity);
            if (c[4] != null) {
                assertEquals(c[4], top.getIntent().getStringExtra("html"));
                // Returns to MainActivity before the next case opens.
                host.back();
            }
        }
    }

    @Test
    public void orgPickerSelectsTheTappedEntryAndTheDefaultEntryReturnsAnEmptyId() throws Exception {
        // Renames the first org and drops the second org's name, then checks which id each tapped
        // row returns.
        learning().getJSONArray("orgs").getJSONObject(0).put("orgName", "第一党支部");
        learning().getJSONArray("orgs").getJSONObject(1).remove("orgName");
        openLearnEdit("add", null);

        // With no row tapped, the result has an empty id and the default entry's name.
        Intent untouched = pick();
        assertEquals("", untouched.getStringExtra("org_id"));
        assertEquals("默认组织", untouched.getStringExtra("org_name"));

        Intent sameName = pick(3);
        assertEquals("org-1", sameName.getStringExtra("org_id"));
        assertEquals("org-2", pick(2).getStringExtra("org_id"));

        // Tapping row 0, the default entry, gives the same result as tapping nothing.
        Intent byDefault = pick(0);
        assertEquals("", byDefault.getStringExtra("org_id"));
        assertEquals("默认组织", byDefault.getStringExtra("org_name"));
    }

    @Test
    public void orgPickerClosesItsDialogWhenALookupFails() throws Exception {
        // Without orgs on the backend the picker lists only its title, button and default entry,
        // and its loading dialog must already be closed.
        learning().remove("orgs");
        openLearnEdit("add", null);
        host.tap("shared_org");
        assertEquals(Arrays.asList("选择组织", "完成", "默认组织"), host.texts());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        host.back();
        // This time the lookup fails at the network, and the dialog must close in that case too.
        host.network("offline");
        host.tap("shared_org");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void summaryImagesFromAnotherHostGetNoToken() throws Exception {
        MockWebServer other = new MockWebServer();
        // Two queued responses: one for the intercepted request and one for the image viewer
        // opened by tapImage.
        other.enqueue(new MockResponse().setHeader("Content-Type", "image/png"));
        other.enqueue(new MockResponse().setHeader("Content-Type", "image/png"));
        String image = other.url("/a.png").toString();
        openLearnEdit("show", new JSONObject().put("id", "s1").put("theme", "学习心得一")
                .put("content", "<img src=\"" + image + "\">").put("status", "RELEASE"));
        WebView page = (WebView) host.find("content_editor", 0);
        for (final String url : new String[]{image, backend.url() + "/api/storage/record/r1"}) {
            // Calls the WebView client's interceptor directly for each URL, as the page would when
            // it loads the image.
            shadowOf(page).getWebViewClient().shouldInterceptRequest(page, new WebResourceRequest() {
                public Uri getUrl() { return Uri.parse(url); }
                public boolean isForMainFrame() { return false; }
                public boolean isRedirect() { return false; }
                public boolean hasGesture() { return false; }
                public String getMethod() { return "GET"; }
                public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
            });
        }
        // The other host gets no Authorization header, while the backend's own storage request
        // carries token-1001.
        assertNull(other.takeRequest().getHeader("Authorization"));
        assertEquals("token-1001", backend.requests.get(backend.requests.size() - 1).getHeader("Authorization"));
        host.tapImage("content_editor", 0);
        // The image viewer also fetches from the other host without the token. The 5 s limit stops
        // the test from hanging if no request arrives.
        assertNull(other.takeRequest(5, TimeUnit.SECONDS).getHeader("Authorization"));
        other.shutdown();
    }
}
