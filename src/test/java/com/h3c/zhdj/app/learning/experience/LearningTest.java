package com.h3c.zhdj.app.learning.experience;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.widget.CheckBox;
import android.widget.TextView;

import com.h3c.zhdj.app.backend.Backend;
import com.h3c.zhdj.app.console.AppHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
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

    /** The editor for "add", as RTModule.RNOpenLearnEdit starts it. */
    private void openEditor() {
        host.top().startActivity(new Intent(host.top(), LearningExperienceActivity.class).putExtra("type", "add"));
        host.settle();
    }

    private JSONObject get(String path) throws Exception {
        Request request = new Request.Builder().url(backend.url() + "/" + path).header("Authorization", "token-1001").build();
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string()).getJSONObject("data");
    }

    /** The org picker's answer after the user taps the org_item rows given, then 完成. */
    private Intent pick(int... rows) {
        host.tap("shared_org");
        Activity picker = host.top();
        for (int row : rows) {
            host.tap("org_item", row);
        }
        host.tap("finish");
        return shadowOf(picker).getResultIntent();
    }

    @Test
    public void editorSavesANewSummaryAndReopensItAsADraft() throws Exception {
        openEditor();
        host.type("theme_edit", "学习心得一");
        host.type("content_edit", "第一段");
        host.tap("summary_type");
        host.tap("publish_type", 1);
        host.tap("save_draft");

        assertEquals("已存草稿", host.toast());
        String id = backend.data.getJSONObject("learning").getJSONArray("summaries").getJSONObject(0).getString("id");
        JSONObject saved = get("api/summary/" + id);
        assertEquals("学习心得一", saved.getString("theme"));
        assertEquals("DKTH", saved.getString("type"));
        assertEquals("DRAFT", saved.getString("status"));
        assertEquals("第一段", Html.fromHtml(saved.getString("content")).toString().trim());

        // DRAFT reopens the editor, as RTModule.RNOpenLearnEdit starts it
        host.top().startActivity(new Intent(host.top(), LearningExperienceActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("summary_id", id).putExtra("summary_title", "学习心得一")
                .putExtra("org_id", "").putExtra("push_status", "DRAFT").putExtra("type", "show"));
        host.settle();
        assertEquals("第一段", ((TextView) host.find("content_edit", 0)).getText().toString().trim());
        assertEquals("党课体会", ((TextView) host.find("summary_type", 0)).getText().toString());
        host.type("theme_edit", "学习心得二");
        host.tap("release");

        JSONObject released = get("api/summary/" + id);
        assertEquals("学习心得二", released.getString("theme"));
        assertEquals("RELEASE", released.getString("status"));
        assertEquals(1, backend.data.getJSONObject("learning").getJSONArray("summaries").length());
    }

    @Test
    public void orgPickerLoadsTheUsersOrganisationsAndReturnsTheOneTapped() throws Exception {
        openEditor();
        host.tap("shared_org");
        assertEquals(Arrays.asList("选择组织", "完成", "默认组织", "第一党支部", "示范区党工委", "中共示范市委"), host.texts());
        host.back();

        Intent result = pick(2);

        assertEquals("org-2", result.getStringExtra("org_id"));
        assertEquals("示范区党工委", ((TextView) host.find("shared_org", 0)).getText().toString());
        assertTrue(((CheckBox) host.find("share_check", 0)).isChecked());
    }

    @Test
    public void orgPickerSelectsByNameAndTheDefaultEntryReturnsAnEmptyId() throws Exception {
        backend.data.getJSONObject("learning").getJSONArray("orgs").getJSONObject(0).put("orgName", "第一党支部");
        openEditor();

        Intent untouched = pick();
        assertEquals("", untouched.getStringExtra("org_id"));
        assertEquals("默认组织", untouched.getStringExtra("org_name"));

        Intent sameName = pick(3);
        assertEquals("org-3", sameName.getStringExtra("org_id"));

        Intent byDefault = pick(0);
        assertEquals("", byDefault.getStringExtra("org_id"));
        assertEquals("默认组织", byDefault.getStringExtra("org_name"));
    }

    @Test
    public void imageViewerOpensAtTheGivenImage() throws Exception {
        ArrayList<String> urls = new ArrayList<>();
        for (String id : new String[]{"r1", "r2", "r3"}) {
            urls.add(backend.url() + "/api/storage/record/" + id);
        }
        // as LearningExperienceDetailActivity starts it for a tapped image
        host.top().startActivity(new Intent(host.top(), ViewPagerImageActivity.class)
                .putStringArrayListExtra("image_list", urls).putExtra("position", 1));
        host.settle();

        assertEquals(1, ((ViewPager) host.find("img_viewpager", 0)).getCurrentItem());
        assertEquals(Arrays.asList("2/3"), host.texts());
    }
}
