package com.h3c.zhdj.app.pay;

import android.content.Intent;

import com.citic.openbank.sdk.partypay.PartyPayInitActivity;
import com.citic.openbank.sdk.partypay.PartyPayInitData;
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
    public void payScreenHandsTheOrderToTheBankSdkWhichAnswersUnpaid() {
        AppHost host = AppHost.start();
        // as RTModule.RNOpenPay builds it
        Intent intent = new Intent(host.top(), ZxPayActivity.class);
        intent.putExtra("appId", "app-01");
        intent.putExtra("sysCode", "SYS9");
        intent.putExtra("merCode", "M100");
        intent.putExtra("merName", "第一党支部");
        intent.putExtra("cerId", "110101199001010011");
        intent.putExtra("busiType", "DF");
        intent.putExtra("chl", "APP");
        intent.putExtra("dfType", "1");
        host.top().startActivity(intent);
        host.settle();

        assertTrue(host.top() instanceof PartyPayInitActivity);
        PartyPayInitData order = PartyPayInitData.getInstance();
        assertEquals("M100", order.getOPENMERCODE());
        assertEquals("110101199001010011", order.getPartyPayUser().getCerId());
        assertTrue(host.texts().contains("商户：第一党支部（M100）"));
        assertTrue(host.texts().contains("系统：SYS9  证件：110101199001010011"));
        assertTrue(host.texts().contains("支付结果：未支付"));
        host.back();
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void weChatResponseReachesJavaScriptAndTheEntryScreenFinishes() {
        AppHost host = AppHost.start();
        // the intent that WeChat starts WXEntryActivity with after a share
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = -2;
        resp.transaction = "share-1";
        Intent intent = WeChatApp.answer(host.top(), WXEntryActivity.class, resp);
        host.top().startActivity(intent);
        host.settle();

        assertEquals("[WeChat_Resp {\"type\":2,\"errCode\":-2,\"errStr\":null,\"transaction\":\"share-1\",\"openId\":null}]", host.events.toString());
        assertTrue(host.top() instanceof MainActivity);
    }
}
