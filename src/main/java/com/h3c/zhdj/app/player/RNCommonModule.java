/*
 * Native module that React Native JavaScript calls under one registered name: each bridge method
 * parses a JSON string from JavaScript, then opens a native screen, stores settings or returns
 * data through a Promise. RNUpdateUserMsg stores the session, points HttpMethods at the base URL
 * and starts two asynchronous requests that fill in the video provider and an app ID. RNOpenOnline
 * later reads that provider from preferences. The static mReactContext is shared by the static
 * senders, which emit device events back to JavaScript from other screens. RNOpenVod and
 * RNOpenLiveVideo share the isHintedNetwork flag and showDialog to warn about mobile data or no
 * network before playing.
 */
package com.h3c.zhdj.app.player;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.JsonObject;
import com.h3c.zhdj.app.CallActivity;
import com.h3c.zhdj.app.R;
import com.h3c.zhdj.app.face.FaceSignExtrActivity;
import com.h3c.zhdj.app.id.IDCardRecogniseActivity;
import com.h3c.zhdj.app.learning.experience.LearningExperienceActivity;
import com.h3c.zhdj.app.learning.experience.LearningExperienceDetailActivity;
import com.h3c.zhdj.app.meeting.ui.DialingActivity;
import com.h3c.zhdj.app.netsubscribe.MeetingSubscribe;
import com.h3c.zhdj.app.netutils.HttpMethods;
import com.h3c.zhdj.app.netutils.OnSuccessAndFaultListener;
import com.h3c.zhdj.app.netutils.OnSuccessAndFaultSub;
import com.h3c.zhdj.app.pay.ZxPayActivity;
import com.h3c.zhdj.app.player.bean.Drama;
import com.h3c.zhdj.app.utils.AlertUtil;
import com.h3c.zhdj.app.utils.CommonFragmentDialog;
import com.h3c.zhdj.app.utils.CommonUtils;
import com.h3c.zhdj.app.utils.FastClickUtils;
import com.h3c.zhdj.app.utils.JSONUtils;
import com.h3c.zhdj.app.utils.LogUtils;
import com.h3c.zhdj.app.utils.NetStatusUtils;
import com.h3c.zhdj.app.utils.SharedPrefUtils;
import com.h3c.zhdj.app.utils.SharedUtil;
import com.h3c.zhdj.app.utils.WaterMarkUtils;
import com.h3c.zhdj.app.webview.CommonWebview;
import com.h3c.zhdj.app.webview.openfile.OpenDocumentActivity;
import com.h3c.zhdj.app.widget.CommonDialog;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:
 * 公共模块RN调用Native API
 */
public class RNCommonModule extends ReactContextBaseJavaModule {

    /**
     * Intent extra keys read by the screens this module launches; RNOpenVod fills the video keys
     * and RNOpenFaceSignVC the sign and activity keys.
     */
    public static final String INTENT_KEY_VIDEO_ID = "videoId";
    public static final String INTENT_KEY_COVER_PICTURE_URL = "coverPictureUrl";
    public static final String INTENT_KEY_PLAY_TITLE = "playTitle";
    public static final String INTENT_KEY_PLAY_LAST_TIME = "lastPlayTime";
    public static final String INTENT_KEY_PLAY_URL = "playUrl";
    public static final String INTENT_KEY_PLAY_TYPE = "playType";
    public static final String INTENT_KEY_VIDEO_LIST = "videoList";
    public static final String INTENT_KEY_SIGN_TYPE = "signType";
    public static final String INTENT_KEY_ACTIVITY_ID = "activityId";
    /**
     * Play type codes; the play type RNOpenVod forwards is whatever string JavaScript sent under
     * "type", not checked against these.
     */
    public static final String PLAY_TYPE_XXSP = "XXSP";//在线视频
    public static final String PLAY_TYPE_XXWK = "XXWK";//在线文库

    /**
     * Held in a field so the click listeners of the latest input dialog can read its text and
     * dismiss it; each showInputAlertDialog call replaces it.
     */
    private CommonFragmentDialog mInputDialog;
    /**
     * Set to true when the user presses either button of a network dialog; from then on this
     * module instance skips the mobile-data prompts, while the no-network prompts in the probe's
     * third branch and its IOException handler do not check it.
     */
    private boolean isHintedNetwork = false;
    private Intent mOpenVideoIntent;
    /**
     * Static and overwritten by each constructor, so the static senders use the most recently
     * created context; before any construction it is null and they emit nothing.
     */
    private static ReactContext mReactContext;
    /**
     * Bound to the main looper so the size-probe thread in RNOpenVod can hand dialog display to
     * the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    public RNCommonModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
    }

    @Override
    public String getName() {
        // JavaScript reaches these methods through this name, not through the class name.
        return "RTModule";
    }

    @ReactMethod
    public void RNOpenOnline(String params) {
        //传递参数
        LogUtils.iTagSpaceParams("",  "直播传参" + params);
        // The provider comes from the preference that getVideoServiceConfig writes; with the
        // default "" neither branch matches and the call does nothing.
        Activity currentActivity = getCurrentActivity();
        String provider= (String) SharedPrefUtils.getParam(currentActivity, "meeting_video_service", "");
        // The first provider branch is empty, so only the second provider opens a screen.
        if("agora".equalsIgnoreCase(provider)) {//声网的视频直播

        } else if("xylink".equalsIgnoreCase(provider)){//会通宝的视频直播
            Intent intent = new Intent(currentActivity, CallActivity.class);
            // The JSON string is passed through unparsed; CallActivity reads it itself.
            intent.putExtra("params", params);
            currentActivity.startActivity(intent);
        }
    }

    /**
     * 更新userId/token
     *
     * @param params
     */
    @ReactMethod
    public void RNUpdateUserMsg(String params) {
        // Any JSON error or other exception is swallowed, leaving earlier stored values as they
        // were.
        try {
            // Null or empty input stores nothing and starts no request.
            if (TextUtils.isEmpty(params)) {
                return;
            }
            String token = null;
            String defaultUrl = null;
            String userId = null;
            String userName = null;

            // Each absent key stays null and is written to preferences as null, so a payload with
            // only "token" also stores null for the other three keys.
            JSONObject jsonObject = new JSONObject(params);
            if (jsonObject != null && jsonObject.has("token")) {
                token = jsonObject.getString("token");
            }
            if (jsonObject != null && jsonObject.has("defaultUrl")) {
                defaultUrl = jsonObject.getString("defaultUrl");
            }
            if (jsonObject != null && jsonObject.has("userId")) {
                userId = jsonObject.getString("userId");
            }
            if (jsonObject != null && jsonObject.has("userName")) {
                userName = jsonObject.getString("userName");
            }
            Activity currentActivity = getCurrentActivity();
            if(currentActivity != null) {
                SharedPrefUtils.setParam(currentActivity, "token", token);
                SharedPrefUtils.setParam(currentActivity, "defaultUrl", defaultUrl);
                SharedPrefUtils.setParam(currentActivity, "userId", userId);
                SharedPrefUtils.setParam(currentActivity, "userName", userName);
            }
            // Both token and base URL are needed before the network layer is set up; the base URL
            // gets a trailing slash, so "x" becomes "x/". The two requests below answer later, so
            // a RNOpenOnline call made before the provider reply still sees the old provider.
            if (defaultUrl != null && token != null) {
                HttpMethods.getInstance().init(currentActivity.getApplicationContext(), defaultUrl + "/");
                //根据配置信息,获取声网的APPID
                getVideoServiceConfig();
                getAppId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据配置信息,获取声网的APPID
     */
    private void getAppId() {
        // Asks the server for an app ID; the reply map's string form is parsed again as a JSON
        // object, and only an "appId" entry is stored in SharedUtil.
        MeetingSubscribe.getAppID(new OnSuccessAndFaultSub<>(new OnSuccessAndFaultListener<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> appIDEntity) {
                // Logs the reply before the null check below.
                LogUtils.iTagSpaceParams("", "APP_ID----" + appIDEntity.toString());
                if(appIDEntity != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(appIDEntity.toString());
                        // A reply without "appId" leaves the previously stored ID in place.
                        if(jsonObject.has("appId")) {
                            String appId = jsonObject.getString("appId");
                            SharedUtil.getInstance().setAppId(appId);
                        }
                    } catch (Exception e) {

                    }
                }
            }

            // Failures are ignored, so the stored ID is simply not refreshed.
            @Override
            public void onFault(String e) {
            }
        }));
    }

    /**
     * Fetches the video-service provider and stores it under the key RNOpenOnline reads; it writes
     * through the static context because the reply may come after the calling activity has gone.
     */
    private void getVideoServiceConfig() {
        MeetingSubscribe.getVideoService(new OnSuccessAndFaultSub<Map>(
                new OnSuccessAndFaultListener<Map>() {
                    @Override
                    public void onSuccess(Map map) {
                        // As in getAppId, the map's string form is parsed as JSON and only a
                        // "provider" entry is saved; anything else keeps the old value.
                        if(map != null) {
                            try {
                                JSONObject json = new JSONObject(map.toString());
                                if(json.has("provider")) {
                                    String provider = json.getString("provider");
                                    SharedPrefUtils.setParam(mReactContext, "meeting_video_service", provider);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // On failure the stored provider is left unchanged.
                    @Override
                    public void onFault(String e) {
                    }
                }));
    }

    /**
     * 离线点播和在线点播数据
     *
     * @param params
     * {"id":"点播id", "type":"点播类型", "url":"点播播放地址" "title":"点播title" "lastTime":"播放记录时间点"}
     */
    @ReactMethod
    public void RNOpenVod(String params) {
        // Reads the play details from the JSON, builds the player intent, then either opens a
        // local file at once or probes the remote file size on a background thread and decides on
        // a prompt.
        try {
            LogUtils.iTagSpaceParams("RNOpenVod", "params----" + params);
            // Repeated taps inside the guard's time window are dropped so only one player opens.
            if (FastClickUtils.isFastClick()) {
                return;
            }
            // A one-element array so the anonymous thread below can write the size, in megabytes.
            final double[] fileLength = {0.0};
            // Stays an empty list unless the payload carries a video list.
            List<Drama> videoList = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(params);
            String videoId = null;
            if (jsonObject.has("id")) {//点播id
                videoId = jsonObject.getString("id");
            }
            String playType = null;
            if (jsonObject.has("type")) {//点播类型:直播/离线数据
                playType = jsonObject.getString("type");
            }
            String videoUrl = null;
            if (jsonObject.has("url")) {//视频播放地址
                videoUrl = jsonObject.getString("url");
            }
            String videoTitle = null;
            if (jsonObject.has("title")) {//视频标题
                videoTitle = jsonObject.getString("title");
            }
            int lastPlayTime = 0;
            if (jsonObject.has("lastTime")) {//用于获取播放记录的时间点
                // A non-numeric "lastTime" throws JSONException, which the outer catch swallows,
                // so no player opens.
                lastPlayTime = jsonObject.getInt("lastTime");
            }
            String coverPictureUrl = null;
            if (jsonObject.has("coverPicture")) {//视频封面图片
                coverPictureUrl = jsonObject.getString("coverPicture");
            }
            if (jsonObject.has(INTENT_KEY_VIDEO_LIST)) {//视频列表
                // JSONUtils parses the whole params string again to build the list, not just the
                // list entry.
                videoList = JSONUtils.paramsToVideoList(getCurrentActivity(), params);
            }
            final String finalUrl = videoUrl;
            // Formats the size with two decimals: 12.5 becomes "12.50" and 0.5 becomes ".50"
            // because of the "#" integer part.
            final DecimalFormat df = new DecimalFormat("#.00");
            final Activity currentActivity = getCurrentActivity();
            // Without a current activity no intent is built.
            if (currentActivity != null) {
                // Kept in a field so the dialog callbacks can reach it. Each call replaces it, so
                // the probe thread below keeps this call's own in openVideoIntent.
                mOpenVideoIntent = new Intent(currentActivity, VideoPlayerActivity.class);
                mOpenVideoIntent.putExtra(INTENT_KEY_VIDEO_ID, videoId);
                mOpenVideoIntent.putExtra(INTENT_KEY_PLAY_TYPE, playType);
                mOpenVideoIntent.putExtra(INTENT_KEY_PLAY_URL, videoUrl);
                mOpenVideoIntent.putExtra(INTENT_KEY_PLAY_TITLE, videoTitle);
                mOpenVideoIntent.putExtra(INTENT_KEY_PLAY_LAST_TIME, lastPlayTime);
                mOpenVideoIntent.putExtra(INTENT_KEY_COVER_PICTURE_URL, coverPictureUrl);
                // The list extra is attached only when it holds at least one item.
                if (videoList != null && videoList.size() > 0) {
                    mOpenVideoIntent.putExtra(INTENT_KEY_VIDEO_LIST, (Serializable) videoList);
                }
            }

            // URLs with the "file" prefix need no network, so they open at once with no probe and
            // no prompt.
            if(videoUrl.startsWith("file")) {
                if(currentActivity != null) {
                    currentActivity.startActivity(mOpenVideoIntent);
                    return;
                }
            }

            final Intent openVideoIntent = mOpenVideoIntent;
            new Thread() {
                @Override
                public void run() {
                    // A new client per call; the request is sent with execute(), which blocks, so
                    // it must stay off the main thread.
                    OkHttpClient client = new OkHttpClient();
                    // Range bytes 0-2 asks for three bytes only, so the server's Content-Range
                    // reply gives the total size without downloading the video.
                    Request request = new Request.Builder()
                            .url(finalUrl)
                            .addHeader("Content-Type", "application/json; charset=utf-8")
                            .addHeader("Range", "bytes=0-2").build();
                    try {
                        // Offline the probe is skipped (it would throw), so the offline prompt below shows.
                        // Without a Content-Range header the default "" splits into one element,
                        // so the size stays 0 and the size-less prompt branch is taken.
                        Response probe = !NetStatusUtils.isNetworkAvailable(currentActivity) ? null
                                : client.newCall(request).execute();
                        String contentRange = probe == null ? "" : probe.header("Content-Range", "");
                        if (probe != null) {
                            probe.close();
                        }
                        // For "bytes 0-2/52428800" the split gives two parts; 52428800 / 1024 /
                        // 1024 = 50, shown as "50.00MB". Integer division drops the remainder, so
                        // a file under 1 MB yields 0 and falls to the size-less prompt.
                        String[] rangeParts = contentRange.split("/");
                        if (rangeParts != null && rangeParts.length >= 2) {
                            fileLength[0] = Long.parseLong(rangeParts[1]) / 1024L / 1024L;
                        }
                        // Branches are tried in order: mobile data with a known size, mobile data
                        // without a size, no network, and otherwise the player opens directly. The
                        // two mobile-data prompts are skipped once isHintedNetwork is set.
                        if (NetStatusUtils.isMobileNetwork(currentActivity) &&
                                finalUrl != null && !finalUrl.startsWith("file") && !isHintedNetwork && fileLength[0] > 0) {
                            final String sizeHint =
                                    String.format(currentActivity.getResources().getString(R.string.data_hint), df.format(fileLength[0]) + "MB");
                            // Dialogs must be created on the main thread, so the prompt is posted
                            // to the main-looper handler.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showDialog(currentActivity, openVideoIntent, sizeHint);
                                }
                            });
                        } else if (NetStatusUtils.isMobileNetwork(currentActivity) &&
                                finalUrl != null && !finalUrl.startsWith("file") && !isHintedNetwork) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showDialog(currentActivity, openVideoIntent, currentActivity.getString(R.string.not_wifi_connecting));
                                }
                            });
                        } else if (!NetStatusUtils.isNetworkAvailable(currentActivity)
                                && finalUrl != null && !finalUrl.startsWith("file")) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showDialog(currentActivity, openVideoIntent, currentActivity.getString(R.string.none_net_connect));
                                }
                            });
                        } else {
                            // Reached on Wi-Fi, or on mobile data after the user has already
                            // answered a prompt.
                            currentActivity.startActivity(openVideoIntent);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // An unreachable host gets the offline warning, from which the user may go on.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showDialog(currentActivity, openVideoIntent, currentActivity.getString(R.string.none_net_connect));
                            }
                        });
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * RN直播播放数据
     *
     * @param params
     */
    @ReactMethod
    public void RNOpenLiveVideo(String params) {
        // Same prompt rules as RNOpenVod but with no size probe; the intent carries only the URL
        // and title.
        try {
            if (FastClickUtils.isFastClick()) {
                return;
            }
            JSONObject jsonObject = new JSONObject(params);
            String videoUrl = null;
            if (jsonObject.has("url")) {//视频播放地址
                videoUrl = jsonObject.getString("url");
            }
            String videoTitle = null;
            if (jsonObject.has("title")) {//视频标题
                videoTitle = jsonObject.getString("title");
            }
            final Activity currentActivity = getCurrentActivity();
            if (currentActivity != null) {
                Intent intent = new Intent(currentActivity, LivePlayerActivity.class);
                intent.putExtra(INTENT_KEY_PLAY_URL, videoUrl);
                intent.putExtra(INTENT_KEY_PLAY_TITLE, videoTitle);

                // Mobile data is checked first and only until the user has answered a prompt; with
                // no network the offline prompt shows, and otherwise the live player opens.
                if (NetStatusUtils.isMobileNetwork(currentActivity) && !isHintedNetwork) {
                    showDialog(currentActivity, intent, currentActivity.getString(R.string.not_wifi_connecting));
                } else if (!NetStatusUtils.isNetworkAvailable(currentActivity)) {
                    showDialog(currentActivity, intent, currentActivity.getString(R.string.none_net_connect));
                } else {
                    currentActivity.startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Emits a device event JavaScript can subscribe to by name; with no context nothing is sent,
     * but the log line is still written.
     */
    public static void sendMsgToRN(String eventName, @Nullable WritableMap params) {
        if (mReactContext != null) {
            mReactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
        }
        Log.i("sendMsgToRN", "eventName==" + eventName);
    }

    /**
     * Shows the network warning; the confirm button opens the given intent, the cancel button does
     * not.
     */
    private void showDialog(final Activity currentActivity, final Intent intent, String hint) {
        final CommonDialog dialog = new CommonDialog(currentActivity);
        dialog.setTitle(currentActivity.getString(R.string.dialog_hint_title));
        dialog.setMessage(hint);
        dialog.setCancelListener(currentActivity.getString(R.string.common_cancel), new CommonDialog.OnCancelClickListener() {
            @Override
            public void onCancelClick() {
                // The dialog is dismissed and the flag set only while it is showing.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    isHintedNetwork = true;
                }
            }
        });
        // Confirm starts the screen first, then dismisses the dialog and records that the user has
        // been warned.
        dialog.setConfirmListener(currentActivity.getString(R.string.get_into), new CommonDialog.OnConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                currentActivity.startActivity(intent);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    isHintedNetwork = true;
                }
            }

        });
        dialog.show();
    }

    @ReactMethod
    public void RNOpenFaceSignVC(String params) {
        // The camera check runs before the params check, so an unusable camera gives the
        // permission toast even for empty input.
        try {
            if(!CommonUtils.isCameraUseable()) {
                AlertUtil.toastText(getCurrentActivity().getResources().getString(R.string.please_to_setting_open_camera_permission));
                return;
            }
            if (TextUtils.isEmpty(params)) {
                return;
            }

            String activityId = null;
            String signType = "";
            String activityData = null;
            JSONObject jsonObject = new JSONObject(params);
            // "data" holds a JSON object encoded as a string, so it is read as a string and parsed
            // a second time.
            if (jsonObject.has("data")) {
                activityData = jsonObject.getString("data");
                JSONObject dataJson = new JSONObject(activityData);

                if (dataJson != null && dataJson.has("id")) {
                    activityId = dataJson.getString("id");
                }
                if (dataJson != null && dataJson.has("signType")) {
                    if(dataJson.get("signType") != null) {
                        signType = dataJson.getString("signType");
                    }
                }

            }
            // activityId stays null and signType "" when the nested keys are absent; the face-sign
            // screen still opens.
            Activity currentActivity = getCurrentActivity();
            if (currentActivity != null) {
                Intent intent = new Intent(currentActivity, FaceSignExtrActivity.class);
                intent.putExtra(INTENT_KEY_ACTIVITY_ID, activityId);
                intent.putExtra(INTENT_KEY_SIGN_TYPE, signType);
                currentActivity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same emit as sendMsgToRN, without the log line.
     */
    public static void faceSignSuccessToRN(String eventName, @Nullable WritableMap params) {
        if (mReactContext != null) {
            mReactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
        }
    }

    @ReactMethod
    public static void FirstFrameWithVideoURL(String localUrl, Promise promise) {
        // Static bridge method: resolves with the first frame's saved path and size, or rejects on
        // any failure.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            if(localUrl.startsWith("http")){
                mmr.setDataSource(localUrl,new HashMap());
            }else if (localUrl.startsWith("file://")) {
                mmr.setDataSource(localUrl.replace("file://",""));
            }
            // getFrameAtTime() with no time picks a frame near the start; the random UUID gives
            // each saved picture a distinct name.
            String localPath = CommonUtils.savePicture(mmr.getFrameAtTime(),UUID.randomUUID().toString());
            // "" means no frame could be had or saved: a failure, not a picture.
            if (TextUtils.isEmpty(localPath)) {
                throw new IOException("no first frame in " + localUrl);
            }
            // inJustDecodeBounds reads only width and height from the saved file, with no pixels
            // loaded.
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(localPath,opts);
            int w = opts.outWidth;
            int h = opts.outHeight;
            WritableMap map =  new WritableNativeMap();
            map.putString("path",  "file://" +localPath);
            map.putInt("width",w);
            map.putInt("height",h);
            // The retriever is released before resolving on the success path; the catch below
            // releases it on failure.
            mmr.release();
            promise.resolve(map);
        } catch (Throwable t) {
            // The promise is rejected, so JavaScript learns of the failure, and the retriever is
            // released.
            promise.reject("FirstFrameWithVideoURL", t);
            try {
                mmr.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @ReactMethod
    public void RNOpenADInputAlert(String params) {
        //"{index:'整型', placeHolder:'此次的推送内容'}"
        try {
            // index stays -1 and placeHolder null when the keys are absent.
            int index = -1;
            String placeHolder = null;

            JSONObject jsonObject = new JSONObject(params);
            if (jsonObject.has("index")) {
                index = jsonObject.getInt("index");
            }
            if (jsonObject.has("placeHolder")) {
                placeHolder = jsonObject.getString("placeHolder");
            }

            // The cast needs a FragmentActivity; any other activity throws ClassCastException,
            // which the catch swallows, so no dialog shows.
            Activity currentActivity = getCurrentActivity();
            if (currentActivity != null) {
                //index表示本次推送是广告位的第几个,placeHolder表示提示输入的文案
                showInputAlertDialog(index, placeHolder, (FragmentActivity) currentActivity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 弹出输入广告框
     *
     * @param index
     * @param title
     * @param activity
     */
    public void showInputAlertDialog(final int index, String title, final FragmentActivity activity) {
        // Each call makes a new dialog and stores it in mInputDialog for the listeners; it is not
        // cancelable, so only its buttons close it.
        mInputDialog = new CommonFragmentDialog(R.layout.config_fragment_dialog_layout);
        mInputDialog.setDialogCancelable(false).setTitle(title)
                .setConfirm(activity.getResources().getString(R.string.common_confirm))
                .setCancel(activity.getResources().getString(R.string.common_cancel))
                .setInputVisible(true)
                .setCheckboxVisible(false)
                .setContentVisible(false);
        mInputDialog.setOnCertainButtonClickListener(new CommonFragmentDialog.OnCertainButtonClickListener() {
            @Override
            public void onCertainButtonClick() {
                // Empty input shows a toast and returns, leaving the dialog open for another try.
                String content = mInputDialog.getInputContent();
                if (TextUtils.isEmpty(content)) {
                    AlertUtil.toastText(activity.getResources().getString(R.string.can_not_input_empty_content));
                    return;
                }
                //拼接成json
                JsonObject params = new JsonObject();
                params.addProperty("index", index);
                params.addProperty("content", content);

                // The event is sent before the dialog is dismissed.
                sendAlertInputMsg("NativeEvent_ADInputAlertSure", params.toString());
                if (mInputDialog != null) {
                    mInputDialog.dismiss();
                }
            }
        }).setOnCancelClickListener(new CommonFragmentDialog.onCancelClickListener() {
            @Override
            public void onCancelClick() {
                if (mInputDialog != null) {
                    mInputDialog.dismiss();
                }
            }
        });
        mInputDialog.show(activity.getSupportFragmentManager(), "inputAlertDialog");
    }

    /**
     * 点击确定后将输入的内容与广告位的位置发回给RN端
     *
     * @param eventName
     * @param params
     */
    public static void sendAlertInputMsg(String eventName, String params) {
        // Unlike sendMsgToRN, the payload is a plain string, which JavaScript must parse itself.
        if (mReactContext != null) {
            mReactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
        }
    }

    @ReactMethod
    public void RNOpenWebview(String params) {
        //"{"url":"" }"
        if (params == null) {
            return;
        }
        // A missing "url" key leaves the URL empty, and the web view still opens with it.
        String url = "";
        try {
            JSONObject jsonObject = new JSONObject(params);
            if (jsonObject.has("url")) {
                url = jsonObject.getString("url");
            }
            Activity currentActivity = getCurrentActivity();
            if (currentActivity != null) {
                Intent intent = new Intent(currentActivity, CommonWebview.class);
                intent.putExtra("url", url);
                currentActivity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加水印背景
     */
    @ReactMethod
    public void RNAddWaterMark() {
        // With no current activity the call does nothing.
        Activity currentActivity = getCurrentActivity();
        if(currentActivity != null) {
            WaterMarkUtils.addWaterMarkTextBg(currentActivity);
        }
    }

    /**
     * 移除水印背景
     */
    @ReactMethod
    public void RNRemoveWaterMark() {
        // Mirrors RNAddWaterMark, removing the background from the current activity.
        Activity currentActivity = getCurrentActivity();
        if(currentActivity != null) {
            WaterMarkUtils.removeWaterMarkTextBg(currentActivity);
        }
    }

    /**
     * 给指定的Bitmap添加水印背景
     */
    @ReactMethod
    public void RNgetWaterMarkBitmap(String sourcePath,Promise promise) {
        // The bridge passes the picture as a file path. With a path that decodes to no bitmap or
        // no current activity the method returns without settling the promise.
        Bitmap source = BitmapFactory.decodeFile(sourcePath);
        if(source == null) {
            return;
        }
        Activity currentActivity = getCurrentActivity();
        if(currentActivity != null) {
            // The watermarked copy's path is returned to JavaScript under "path".
            String marked = WaterMarkUtils.getWaterMarkBitmapPath(currentActivity, source);
            WritableMap map =  new WritableNativeMap();
            map.putString("path", marked);
            promise.resolve(map);
        }
    }

    /**
     * 拉起支付
     * @param params
     */
    @ReactMethod
    public void RNOpenPay(String params) {
        //"{"appID":"", "sysCode":"", "merCode":"", "merName":"", "busiType":"","cerId":"" }"
        if (params == null) {
            return;
        }
        // Every missing key leaves its value as "", and the payment screen still opens with it.
        String appID = "";
        String sysCode = "";
        String merCode = "";
        String merName = "";
        String cerId = "";
        String busiType = "";
        String chl = "";
        String dfType = "";
        try {
            JSONObject jsonObject = new JSONObject(params);
            if (jsonObject.has("appID")) {
                appID = jsonObject.getString("appID");
            }
            if (jsonObject.has("sysCode")) {
                sysCode = jsonObject.getString("sysCode");
            }
            if (jsonObject.has("merCode")) {
                merCode = jsonObject.getString("merCode");
            }
            if (jsonObject.has("merName")) {
                merName = jsonObject.getString("merName");
            }
            if (jsonObject.has("cerId")) {
                cerId = jsonObject.getString("cerId");
            }
            if (jsonObject.has("busiType")) {
                busiType = jsonObject.getString("busiType");
            }
            if (jsonObject.has("chl")) {
                chl = jsonObject.getString("chl");
            }
            if (jsonObject.has("dfType")) {
                dfType = jsonObject.getString("dfType");
            }
            Activity currentActivity = getCurrentActivity();
            if (currentActivity != null) {
                Intent intent = new Intent(currentActivity, ZxPayActivity.class);
                // The JSON key "appID" is passed on under the extra name "appId".
                intent.putExtra("appId", appID);
                intent.putExtra("sysCode", sysCode);
                intent.putExtra("merCode", merCode);
                intent.putExtra("merName", merName);
                intent.putExtra("cerId", cerId);
                intent.putExtra("busiType", busiType);
                intent.putExtra("chl", chl);
                intent.putExtra("dfType", dfType);
                currentActivity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void RNStorageAdvert(String params) {
        //"{"data":{"pictureType":"IMAGE | VEDIO ", "picture":"", "playtime":"图片轮播时间" }}"
        //pictureType字段是说广告是图片还是视频，存储起来
        if (params == null) {
            return;
        }
        // Absent values reset the stored splash settings to "" or 0, so a payload without "data"
        // clears all three.
        String pictureType = "";
        String picture = "";
        int playtime = 0;
        try {
            // "data" is a JSON object encoded as a string and is parsed a second time.
            JSONObject jsobj=new JSONObject(params);
            JSONObject jsonObject=null;
            if(jsobj.has("data")){
                jsonObject=new JSONObject(jsobj.getString("data"));
            }

            if (jsonObject != null && jsonObject.has("pictureType") && jsonObject.get("pictureType") != null) {
                pictureType = jsonObject.getString("pictureType");
                SharedUtil.getInstance().setSplashPictureType(pictureType);
            } else {
                SharedUtil.getInstance().setSplashPictureType("");
            }
            if (jsonObject != null && jsonObject.has("picture") && jsonObject.get("picture") != null) {
                picture = jsonObject.getString("picture");
                SharedUtil.getInstance().setSplashPictureUrl(picture);
            } else {
                SharedUtil.getInstance().setSplashPictureUrl("");
            }
            if (jsonObject != null && jsonObject.has("playtime") && jsonObject.get("playtime") != null) {
                // A non-numeric "playtime" throws JSONException after type and URL are already
                // stored, so playtime keeps its old value.
                playtime = jsonObject.getInt("playtime");
                SharedUtil.getInstance().setSplashPlayTime(playtime);
            } else {
                SharedUtil.getInstance().setSplashPlayTime(0);
            }

            LogUtils.iTagSpaceParams("", pictureType, picture, playtime + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void RNOpenFile(String params) {
        //params为文件路径
        if (params == null) {
            return;
        }
        try {
            Activity currentActivity = getCurrentActivity();
            if (currentActivity != null) {
                // The intent is built before the empty check, so for "" it is made but never
                // started.
                Intent intent = new Intent(currentActivity, OpenDocumentActivity.class);
                if(TextUtils.isEmpty(params)) {
                    return;
                }
                File file = new File(params);
                // The title is the last path segment: "/a/b/report.pdf" gives "report.pdf".
                String fileName = file.getName();
                intent.putExtra("title", fileName);
                intent.putExtra("path", params);
                intent.putExtra("isOpenFile", true);
                currentActivity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开身份证拍摄页面
     */
    @ReactMethod
    public void RNOpenIDCard() {
        // The recognised ID number comes back later through sendIdCardToRN.
        try {
            Activity currentActivity = getCurrentActivity();
            if (currentActivity != null) {
                Intent intent = new Intent(currentActivity, IDCardRecogniseActivity.class);
                currentActivity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 给RN发送身份证识别结果
     */
    public static void sendIdCardToRN(String identity) {
        /*"{"identity":""}"*/
        JsonObject params = new JsonObject();
        // Sent as a JSON string, {"identity":"..."}, under the event name below.
        params.addProperty("identity", identity);
        if (mReactContext != null) {
            mReactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("NativeEvent_IDCardScanEnd", params.toString());
        }
    }

    /**
     * 呼叫与会人
     * @param params
     */
    @ReactMethod
    public void RNOpenCallMeeting(String params) {
        /*"{"userName":"","phoneNumber":"","status":""}"*/
        if (params == null) {
            return;
        }
        try {
                // The raw JSON string goes to the dialing screen unparsed.
                Activity currentActivity = getCurrentActivity();
                Intent intent = new Intent(currentActivity, DialingActivity.class);
                intent.putExtra("params", params);
                currentActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void RNOpenLearnEdit(String params) {
        //{"type":"add||show", "data":{}}
        /*
          id       学习心得主键
          theme    学习心得标题
          content  学习心得内容
          orgId    党组织主键
          status   学习心得状态
         */
        if (params == null) {
            return;
        }
        try {
            String id = "";
            String theme = "";
            String content = "";
            String orgid = "";
            String status = "";
            // "show" opens a saved entry, chosen by its status; "add" opens an empty editor.
            JSONObject jsonObject = new JSONObject(params);
            String type = "";
            if(jsonObject != null && jsonObject.has("type")) {
                type = jsonObject.getString("type");
            }
            Activity currentActivity = getCurrentActivity();
            Intent intent = null;
            String htmlContent = "";
            // Only "show" with a "data" entry reads the fields, which come from a second parse of
            // that string.
            if(type != null && "show".equals(type)) {
                if(jsonObject.has("data")) {
                    JSONObject dataJson = new JSONObject(jsonObject.getString("data"));
                    if (dataJson != null && dataJson.has("id")) {
                        id = dataJson.getString("id");
                    }
                    if (dataJson != null && dataJson.has("theme")) {
                        theme = dataJson.getString("theme");
                    }
                    if (dataJson != null && dataJson.has("content")) {
                        content = dataJson.getString("content");
                    }
                    if (dataJson != null && dataJson.has("orgId")) {
                        orgid = dataJson.getString("orgId");
                    }
                    if (dataJson != null && dataJson.has("status")) {
                        status = dataJson.getString("status");
                    }

                    // Theme "T" and content "C" give "T<br><br>C"; theme alone gives "T<br><br>",
                    // content alone gives "C".
                    if(!TextUtils.isEmpty(theme) && !TextUtils.isEmpty(content)) {
                        htmlContent += theme + "<br><br>" + content;
                    } else if(!TextUtils.isEmpty(theme)) {
                        htmlContent += theme + "<br><br>";
                    } else if(!TextUtils.isEmpty(content)) {
                        htmlContent += content;
                    }

                    // Status "RELEASE", in any case, opens the read-only detail screen with the
                    // HTML; "DRAFT" opens the editor with the ids and title but without the HTML.
                    if(status != null && "RELEASE".equalsIgnoreCase(status)) {
                        intent = new Intent(currentActivity, LearningExperienceDetailActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("html", htmlContent);
                        intent.putExtra("summary_id", id);
                        intent.putExtra("summary_title", theme);
                        intent.putExtra("org_id", orgid);
                        intent.putExtra("push_status", status);
                        intent.putExtra("type", "show");
                    } else if(status != null && "DRAFT".equalsIgnoreCase(status)) {
                        intent = new Intent(currentActivity, LearningExperienceActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("summary_id", id);
                        intent.putExtra("summary_title", theme);
                        intent.putExtra("org_id", orgid);
                        intent.putExtra("push_status", status);
                        intent.putExtra("type", "show");
                    }
                }
            } else if(type != null && "add".equals(type)) {
                // The add editor gets only the type extra and no NEW_TASK flag.
                intent = new Intent(currentActivity, LearningExperienceActivity.class);
                intent.putExtra("type", "add");
            }
            if (currentActivity != null) {
                currentActivity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 不声明即抛出受检异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so any Throwable is rethrown as is; at a call site T
        // is inferred as RuntimeException, so no throws clause is needed there.
        throw (T) thrown;
    }
}
