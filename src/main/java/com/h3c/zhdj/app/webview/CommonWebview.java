/*
 * Opens one page in a WebView with JavaScript on; all setup happens in onCreate and nothing else
 * is kept.
 */
package com.h3c.zhdj.app.webview;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.h3c.zhdj.app.R;

/**
 * 网页界面：显示 extra "url" 的网页，页内链接在本界面打开。
 */
public class CommonWebview extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_webview);
        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient is what keeps followed links inside this WebView rather than
        // passing them to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        // A missing extra loads an empty string, never null.
        webView.loadUrl(url == null ? "" : url);
    }
}
