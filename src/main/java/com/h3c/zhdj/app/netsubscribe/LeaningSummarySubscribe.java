/*
 * Turns learning-summary form values into request bodies for LeaningSummaryApi and subscribes the
 * caller's observer through HttpMethods. Creation serialises a JSONObject by hand into an
 * application/json RequestBody. Editing and sharing pass Maps. The remaining helpers forward ids
 * or a multipart part unchanged.
 */
package com.h3c.zhdj.app.netsubscribe;

import com.h3c.zhdj.app.netapi.LeaningSummaryApi;
import com.h3c.zhdj.app.netutils.HttpMethods;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;

public class LeaningSummarySubscribe {
    private static Retrofit retrofit = HttpMethods.getInstance().getRetrofit();
    private static LeaningSummaryApi leaningApi = retrofit.create(LeaningSummaryApi.class);

    public static void getSummaryType(DisposableObserver<ResponseBody> subscriber) {
        Observable<ResponseBody> observable = leaningApi.getSummaryType();
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    public static void getOrgList(String id, DisposableObserver<ResponseBody> subscriber) {
        Observable<ResponseBody> observable = leaningApi.getOrganizeList(id);
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * Sends author, theme, content, type, isShare, status and a fixed txtType of "RTF". The id is
     * sent as orgId, but only when shared is true.
     */
    public static void addSummary(String user, String theme, String content, String type, boolean shared, String id, String status, DisposableObserver<ResponseBody> subscriber) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("author", user);
            jsonObject.put("theme", theme);
            jsonObject.put("content", content);
            jsonObject.put("type", type);
            jsonObject.put("isShare", shared);
            // When shared is false, orgId is left out of the body entirely rather than sent as
            // null.
            if (shared) {
                jsonObject.put("orgId", id);
            }
            jsonObject.put("status", status);
            jsonObject.put("txtType", "RTF");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonStr = jsonObject.toString();
        // The explicit charset makes the server read the JSON string as UTF-8.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr);
        Observable<ResponseBody> observable = leaningApi.addSummary(body);
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    public static void queryLeaningSummary(String id, DisposableObserver<ResponseBody> subscriber) {
        Observable<ResponseBody> observable = leaningApi.queryLearningSummary(id);
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * These are the same fields as addSummary, but sent as a Map for the converter to serialise.
     * The summary id goes in the path, and orgId is again included only when shared.
     */
    public static void editLeaningSummary(String id, String user, String theme, String content, String type, boolean shared, String orgId, String status, DisposableObserver<ResponseBody> subscriber) {
        Map<String, Object> map = new HashMap<>();
        map.put("author", user);
        map.put("theme", theme);
        map.put("content", content);
        map.put("type", type);
        map.put("isShare", shared);
        if (shared) {
            map.put("orgId", orgId);
        }
        map.put("status", status);
        map.put("txtType", "RTF");
        Observable<ResponseBody> observable = leaningApi.editLearningSummary(id, map);
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    public static void getCid(DisposableObserver<ResponseBody> subscriber) {
        Observable<ResponseBody> observable = leaningApi.getCid();
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * The caller must build a complete MultipartBody.Part. This helper only forwards it.
     */
    public static void uploadImage(MultipartBody.Part body, DisposableObserver<ResponseBody> subscriber) {
        Observable<ResponseBody> observable = leaningApi.uploadImage(body);
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * The arguments are renamed on the way out: orgId becomes belongOrgId, classify is sent as
     * isShare, and id is sent as message.
     */
    public static void sharedToRed(String shareSource, String shareTitle, String orgId, String classify, String id, DisposableObserver<ResponseBody> subscriber) {
        Map<String, Object> map = new HashMap<>();
        map.put("shareSource", shareSource);
        map.put("shareTitle", shareTitle);
        map.put("belongOrgId", orgId);
        map.put("isShare", classify);
        map.put("message", id);
        Observable<ResponseBody> observable = leaningApi.sharedToRed(map);
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    public static void getMyselfOrgInfo(DisposableObserver<ResponseBody> subscriber) {
        Observable<ResponseBody> observable = leaningApi.getMyselfOrgInfo();
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }
}
