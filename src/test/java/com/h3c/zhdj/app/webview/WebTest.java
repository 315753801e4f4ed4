package com.h3c.zhdj.app.webview;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;

import com.h3c.zhdj.app.R;
import com.h3c.zhdj.app.backend.Backend;
import com.h3c.zhdj.app.console.AppHost;
import com.h3c.zhdj.app.utils.SharedUtil;
import com.h3c.zhdj.app.webview.openfile.OpenDocumentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens that RTModule.RNOpenWebview / RNOpenFile start, with the extras they build, and the splash advert. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

    @Test
    public void webScreenLoadsTheUrl() {
        AppHost host = AppHost.start();
        Intent intent = new Intent(host.top(), CommonWebview.class);
        intent.putExtra("url", "https://example.org/notice");
        host.top().startActivity(intent);
        host.settle();

        assertEquals("https://example.org/notice",
                shadowOf((WebView) host.find("webview", 0)).getLastLoadedUrl());
    }

    @Test
    public void documentScreenShowsTheFileUnderItsTitle() throws Exception {
        File file = File.createTempFile("plan", ".txt");
        new FileWriter(file).append("plan").close();
        AppHost host = AppHost.start();
        Intent intent = new Intent(host.top(), OpenDocumentActivity.class);
        intent.putExtra("title", file.getName());
        intent.putExtra("path", file.getPath());
        intent.putExtra("isOpenFile", true);
        host.top().startActivity(intent);
        host.settle();

        assertTrue(host.texts().contains(file.getName()));
        assertEquals("file://" + file.getAbsolutePath(),
                shadowOf((WebView) host.find("document_view", 0)).getLastLoadedUrl());
    }

    @Test
    public void storedAdvertPictureShowsInTheSplashOfTheNextStart() {
        Backend backend = Backend.start();
        AppHost first = AppHost.start();
        assertNull(((ImageView) first.top().findViewById(R.id.first_screen)).getDrawable());
        // as RTModule.RNStorageAdvert stores {"data":{"pictureType":"IMAGE","picture":URL,"playtime":3}}
        SharedUtil.getInstance().setSplashPictureType("IMAGE");
        SharedUtil.getInstance().setSplashPictureUrl(backend.url() + "/web/pictures/advert.png");
        SharedUtil.getInstance().setSplashPlayTime(3);

        AppHost next = AppHost.start();
        ImageView splash = (ImageView) next.top().findViewById(R.id.first_screen);
        for (int i = 0; i < 100 && splash.getDrawable() == null; i++) {
            next.waitMs(100); // Glide fetches and decodes the picture in the background
        }

        assertTrue(splash.getDrawable() instanceof BitmapDrawable);
        assertEquals("/web/pictures/advert.png", backend.requests.get(0).getPath());
    }
}
