/*
 * Sends a share response, built as WeChat would send it, to WXEntryActivity and checks where it
 * ends up. After the host settles, the event list must hold exactly one WeChat_Resp event with the
 * response's fields as JSON, and MainActivity must be on top again because the entry screen has
 * finished.
 */
package com.h3c.zhdj.app.pay;

import android.content.Intent;

import com.h3c.zhdj.app.MainActivity;
import com.h3c.zhdj.app.console.AppHost;
import com.h3c.zhdj.app.console.WeChatApp;
import com.h3c.zhdj.app.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    @Test
    public void weChatResponseReachesJavaScriptAndTheEntryScreenFinishes() {
        AppHost host = AppHost.start();
        // the intent that WeChat starts WXEntryActivity with after a share
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // errCode and transaction are echoed unchanged in the expected JSON, while errStr and
        // openId stay null because they are never set.
        resp.errCode = -2;
        resp.transaction = "share-1";
        Intent intent = WeChatApp.answer(host.top(), WXEntryActivity.class, resp);
        host.top().startActivity(intent);
        // Settling lets the started activity run, pass the response on and finish before the
        // assertions.
        host.settle();

        assertEquals("[WeChat_Resp {\"type\":2,\"errCode\":-2,\"errStr\":null,\"transaction\":\"share-1\",\"openId\":null}]", host.events.toString());
        assertTrue(host.top() instanceof MainActivity);
    }
}
