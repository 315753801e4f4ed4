/*
 * Wraps each meeting, live-stream, channel, QR, roster and cloud-recording request in a static
 * method. Each method packs its arguments into a map, a JSON body or a single parameter, calls the
 * matching method on one shared MeetingHttpApi proxy, and passes the resulting Observable,
 * together with the caller's observer, to HttpMethods.toSubscribe. No method returns anything, so
 * results and errors reach the caller only through the DisposableObserver, as raw ResponseBody
 * objects that the caller must parse. Methods that need the current activity read its id from
 * GlobalData at call time, so that state must be set before they run.
 */
package com.h3c.zhdj.app.netsubscribe;

import com.h3c.zhdj.app.netapi.MeetingHttpApi;
import com.h3c.zhdj.app.netutils.HttpMethods;
import com.h3c.zhdj.app.utils.GlobalData;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;

public class MeetingSubscribe {

    /**
     * Fetched once when the class loads, so every method uses the Retrofit instance that
     * HttpMethods held at that moment; if HttpMethods later replaces it, this field still holds
     * the old one.
     */
    public static  Retrofit retrofit = HttpMethods.getInstance().getRetrofit();

    /**
     * Must stay below retrofit because static fields initialise in textual order; if the two were
     * swapped, create would be called on a null reference while the class loads.
     */
    public static MeetingHttpApi meetingHttpApi = retrofit.create(MeetingHttpApi.class);

    public static void getData(int start, int count, DisposableObserver<ResponseBody> observer) {

        // The map is typed to Integer, unlike the raw maps below, so start 0 and count 20 go out
        // as the numbers {start=0, count=20}.
        Map<String, Integer> data = new HashMap<>();
        data.put("start", start);
        data.put("count", count);

        Observable observable = meetingHttpApi.getDataForMap(data);

        // The method returns nothing, so the request's outcome is delivered only through
        // observer's callbacks.
        HttpMethods.getInstance().toSubscribe(observable, observer);

    }

    /**
     * 开始直播还是结束直播
     */
    public static void toggleLive(String status, DisposableObserver<ResponseBody> observer) {

        // The map is raw so that the String status and the id, of whatever type getParam().getId()
        // returns, can share it.
        Map data = new HashMap();
        data.put("status", status);
        // The id is read at call time; if GlobalData holds no param yet, getParam().getId() throws
        // a NullPointerException before any request is built.
        data.put("activityId", GlobalData.getInstance().getParam().getId());

        Observable observable = meetingHttpApi.startLive(data);

        HttpMethods.getInstance().toSubscribe(observable, observer);
    }


    public static void meetingUserControl(String participantId, String status, DisposableObserver<ResponseBody> observer) {

        // Carries the same activityId and status as meetingControl, plus participantId to name the
        // member the status is for.
        Map data = new HashMap();
        data.put("participantId", participantId);
        data.put("activityId", GlobalData.getInstance().getParam().getId());
        data.put("status", status);

        Observable observable = meetingHttpApi.meetingUserControl(data);

        HttpMethods.getInstance().toSubscribe(observable, observer);
    }

    public static void meetingControl(String status, DisposableObserver<ResponseBody> observer) {

        // The activity is taken from GlobalData here too, so the same precondition as toggleLive
        // applies.
        Map data = new HashMap();
        data.put("activityId", GlobalData.getInstance().getParam().getId());
        data.put("status", status);

        Observable observable = meetingHttpApi.meetingControl(data);

        HttpMethods.getInstance().toSubscribe(observable, observer);
    }

    //获取二维码ID
    public static void getQr(DisposableObserver<ResponseBody> observer) {

        Observable observable = meetingHttpApi.getQr();

        HttpMethods.getInstance().toSubscribe(observable, observer);
    }

    //获取二维码状态
    public static void loopQr(String uuid, DisposableObserver<ResponseBody> observer) {

        Observable observable = meetingHttpApi.loopQr(uuid);

        HttpMethods.getInstance().toSubscribe(observable, observer);
    }

    //获取会议内成员信息
    public static void getRosters(String id, DisposableObserver<ResponseBody> observer) {
        Observable observable = meetingHttpApi.getRosters(id);

        HttpMethods.getInstance().toSubscribe(observable, observer);
    }

    //获取插件扩展ID
    public static void getExtendId(DisposableObserver<ResponseBody> observer) {

        Observable observable = meetingHttpApi.getExtendId();

        HttpMethods.getInstance().toSubscribe(observable, observer);
    }

    public static void getUidAndToken(String channelName, DisposableObserver<ResponseBody> observer) {
        // channelName is passed through unchanged; the same name is the key for the channel-status
        // and recording calls further down.
        Observable observable = meetingHttpApi.getUidAndToken(channelName);

        HttpMethods.getInstance().toSubscribe(observable, observer);
    }

    //获取所有会议成员的uid列表
    public static void getCommtieeUidList(String committeeId, DisposableObserver<ResponseBody> observer) {
        Observable observable = meetingHttpApi.getUidList(committeeId);

        HttpMethods.getInstance().toSubscribe(observable, observer);
    }

    //获取视频频道状态
    public static void getChannelStatus(String channelName, DisposableObserver<ResponseBody> observer) {
        Observable observable = meetingHttpApi.getChannelStatus(channelName);

        HttpMethods.getInstance().toSubscribe(observable, observer);
    }

    //设置视频频道状态
    public static void setChannelStatus(String channelName, String type, String value, DisposableObserver<ResponseBody> observer) {
        // Starts as null so that it is definitely assigned after the try block; new JSONObject()
        // cannot throw, so it is non-null by the time toString is called.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // A null type or value makes put drop that key, so type "a" with a null value sends
            // {"type":"a"}, and two nulls send {}.
            jsonObject.put("type", type);
            jsonObject.put("value", value);
        } catch (JSONException e) {
            // A failed put is only printed, and the body is still built from whatever keys were
            // already set.
            e.printStackTrace();
        }
        String json = jsonObject.toString();

        // Unlike the map-based calls, this one sends a JSON body encoded as UTF-8, and channelName
        // travels as a separate argument to setChannelStatus.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

        Observable observable = meetingHttpApi.setChannelStatus(body, channelName);

        HttpMethods.getInstance().toSubscribe(observable, observer);
    }

    //获取活动下的成员信息
    public static void getMemberList(String eventId, DisposableObserver<ResponseBody> observer) {
        Observable observable = meetingHttpApi.getMemberList(eventId);

        HttpMethods.getInstance().toSubscribe(observable, observer);
    }

    //获取appID
    public static void getAppID(DisposableObserver<ResponseBody> observer) {

        Observable observable = meetingHttpApi.getAppId();

        HttpMethods.getInstance().toSubscribe(observable, observer);

    }

    //是否开启直播
    public static void getVideoService(DisposableObserver<ResponseBody> observer) {
        Observable observable = meetingHttpApi.getVideoService();

        HttpMethods.getInstance().toSubscribe(observable, observer);
    }

    //视频暂停
    public static void livePause (String eventId, DisposableObserver<ResponseBody> observer){
        Observable observable = meetingHttpApi.livePause(eventId);

        HttpMethods.getInstance().toSubscribe(observable, observer);
    }

    //视频开始
    public static void liveStart (String eventId, DisposableObserver<ResponseBody> observer){

        Observable observable = meetingHttpApi.liveStart(eventId);

        HttpMethods.getInstance().toSubscribe(observable, observer);
    }

    //获取外网屏幕分享码
    public static void getScreenShareInfo (String eventId, DisposableObserver<ResponseBody> observer){
        Observable observable = meetingHttpApi.getScreenShareInfo(eventId);

        HttpMethods.getInstance().toSubscribe(observable, observer);
    }

    //获取微剧场视频播放时长
    public static void getDramaLastPlayTime(String id, DisposableObserver<ResponseBody> observer){

        Observable observable = meetingHttpApi.getDramaLastPlayTime(id);

        HttpMethods.getInstance().toSubscribe(observable, observer);

    }

    //获取云录屏开关是否打开
    public static void getRecordToggle(DisposableObserver<ResponseBody> observer){

        Observable observable = meetingHttpApi.getRecordToggle();

        HttpMethods.getInstance().toSubscribe(observable, observer);

    }

    //检测是否能开启云录制
    public static void getRecordInspect(String channelName, DisposableObserver<ResponseBody> observer){
        Observable observable = meetingHttpApi.getRecordInspect(channelName);

        HttpMethods.getInstance().toSubscribe(observable, observer);

    }

    //开启云录屏
    public static void startRecord(String channelName, String token, String uid, String maxResolutionUid, DisposableObserver<ResponseBody> observer){

        // The map is String-valued with four keys; a null argument is still stored under its key,
        // with a null value.
        Map<String, String> map = new HashMap<>();
        map.put("channelName", channelName);
        map.put("token", token);
        map.put("uid", uid);
        map.put("maxResolutionUid", maxResolutionUid);

        Observable observable = meetingHttpApi.startRecord(map);

        HttpMethods.getInstance().toSubscribe(observable, observer);

    }

    //停止云录屏
    public static void endRecord(String channelName, DisposableObserver<ResponseBody> observer){

        Observable observable = meetingHttpApi.endRecord(channelName);

        HttpMethods.getInstance().toSubscribe(observable, observer);

    }

    //设置云录屏主屏幕
    public static void setRecordMainUid(String channelName, String maxResolutionUid, DisposableObserver<ResponseBody> observer){
        // Uses two of startRecord's keys and leaves out token and uid.
        Map<String, String> map = new HashMap<>();
        map.put("channelName", channelName);
        map.put("maxResolutionUid", maxResolutionUid);

        Observable observable = meetingHttpApi.setRecordMainUid(map);

        HttpMethods.getInstance().toSubscribe(observable, observer);

    }

    //获取录屏文件链接
    public static void getRecordFileUrl(String channelName, DisposableObserver<ResponseBody> observer){
        Observable observable = meetingHttpApi.getRecordFileUrl(channelName);

        HttpMethods.getInstance().toSubscribe(observable, observer);

    }

    //获取平台版本
    public static void getPlatVersion(DisposableObserver<ResponseBody> observer){
        Observable observable = meetingHttpApi.getPlatVersion();

        HttpMethods.getInstance().toSubscribe(observable, observer);
    }

    //判断是否开启水印
    public static void isOpenMaterMark(String key, DisposableObserver<ResponseBody> observer){

        // The key argument goes unchanged to getWaterMarkStatus, whose result tells the caller the
        // watermark state.
        Observable observable = meetingHttpApi.getWaterMarkStatus(key);

        HttpMethods.getInstance().toSubscribe(observable, observer);

    }

    //获取点播URL
    public  static void getActivityVideo(String activityId, DisposableObserver<ResponseBody> observer){

        Observable observable = meetingHttpApi.getActivityVideo(activityId);

        HttpMethods.getInstance().toSubscribe(observable, observer);

    }

    //获取录制UID and Token
    public static void getRecordUidAndToken(String channelName, DisposableObserver<ResponseBody> observer){

        // Takes channelName like getUidAndToken but calls the recording-specific API method, so
        // the two results are requested separately.
        Observable observable = meetingHttpApi.getRecordUidAndToken(channelName);

        HttpMethods.getInstance().toSubscribe(observable, observer);

    }

}
