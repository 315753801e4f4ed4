package com.h3c.zhdj.app.wxapi;

import com.citic.openbank.sdk.partypay.PartyPayWXActivity;

/**
 * 微信支付返回界面
 */
public class WXPayEntryActivity extends PartyPayWXActivity {
}
