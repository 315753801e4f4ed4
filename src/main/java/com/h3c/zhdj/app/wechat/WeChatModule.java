/*
 * Forwards WeChat SDK responses to React Native JavaScript. The constructor builds the IWXAPI and
 * stores the module in a static field. The static handleIntent passes an incoming Intent to the
 * SDK with that module as event handler, and onResp copies the response fields into a map and
 * emits it as a device event. Until a module has been constructed, handleIntent drops the intent.
 */
package com.h3c.zhdj.app.wechat;

import android.content.Intent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信模块（JavaScript 中为 "WeChat"）：把微信回到 wxapi.WXEntryActivity 的结果交给 JavaScript，事件 "WeChat_Resp"。
 */
public class WeChatModule extends ReactContextBaseJavaModule implements IWXAPIEventHandler {

    public static final String EVENT_RESP = "WeChat_Resp";

    /**
     * Holds the latest constructed module; a newer one replaces it as the receiver of
     * handleIntent.
     */
    private static WeChatModule sModule;

    private final ReactApplicationContext mReactContext;
    private final IWXAPI mApi;

    public WeChatModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
        // Built with a null app id and with signature checking on.
        mApi = WXAPIFactory.createWXAPI(reactContext, null, true);
        sModule = this;
    }

    @Override
    public String getName() {
        return "WeChat";
    }

    /**
     * 微信启动 WXEntryActivity 的 Intent 交给 SDK 解析，结果经 onResp 发给 JavaScript
     */
    public static void handleIntent(Intent intent) {
        if (sModule != null) {
            sModule.mApi.handleIntent(intent, sModule);
        }
    }

    /**
     * Incoming requests are ignored; only responses reach JavaScript.
     */
    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        WritableMap map = Arguments.createMap();
        map.putInt("type", baseResp.getType());
        map.putInt("errCode", baseResp.errCode);
        map.putString("errStr", baseResp.errStr);
        map.putString("transaction", baseResp.transaction);
        map.putString("openId", baseResp.openId);
        // Any JavaScript listener on WeChat_Resp receives this map; type and errCode stay as the
        // SDK's int codes.
        mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(EVENT_RESP, map);
    }
}
