/*
 * Test-scope stand-in for the WeChat app (not on this machine): the intent with which it returns to an app,
 * starting the app's wxapi.WXEntryActivity with its answer (token, message content, sender, checksum and
 * the answer's fields), as the WeChat open SDK reads it.
 */
package com.h3c.zhdj.app.console;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WeChatApp {

    private static final String PACKAGE = "com.tencent.mm";
    private static final int SDK_VERSION = 638058496;

    /** WeChat's intent that hands resp to the app's entry screen. */
    public static Intent answer(Context app, Class<?> entry, BaseResp resp) {
        Bundle fields = new Bundle();
        resp.toBundle(fields);
        String content = "weixin://sendresp";
        return new Intent(app, entry).putExtras(fields)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", SDK_VERSION)
                .putExtra("_mmessage_appPackage", PACKAGE)
                .putExtra("_mmessage_checksum", a.a(content, SDK_VERSION, PACKAGE));
    }
}
