/*
 * Shows a local file by turning its path into a file URI for a WebView, with a title line above
 * it.
 */
package com.h3c.zhdj.app.webview.openfile;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.TextView;

import com.h3c.zhdj.app.R;

import java.io.File;

/**
 * 文档界面：在 extra "title" 的标题下显示 extra "path" 的本地文件。
 */
public class OpenDocumentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_document);
        ((TextView) findViewById(R.id.document_title)).setText(getIntent().getStringExtra("title"));
        WebView webView = findViewById(R.id.document_view);
        // Loading a file URI needs file access allowed on the WebView, so it is set before
        // loadUrl.
        webView.getSettings().setAllowFileAccess(true);
        webView.loadUrl(Uri.fromFile(new File(getIntent().getStringExtra("path"))).toString());
    }
}
