/*
 * Receives the WeChat callback intent, passes it to WeChatModule.handleIntent, then finishes at
 * once without showing any screen.
 */
package com.h3c.zhdj.app.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.h3c.zhdj.app.wechat.WeChatModule;

/**
 * 请将此文件放置于您的应用包名的wxapi目录下，注意一定是${包名}.wxapi，详细说明请参看API文档
 */
public class WXEntryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeChatModule.handleIntent(getIntent());
		finish();
	}
}
