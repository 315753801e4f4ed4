/*
 * Builds the JSON maps for face recognition and face login and sends them through HttpApi. It uses
 * the shared subscribe path of HttpMethods, with the caller's observer getting the raw response.
 */
package com.h3c.zhdj.app.netsubscribe;

import com.h3c.zhdj.app.netapi.HttpApi;
import com.h3c.zhdj.app.netutils.HttpMethods;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;

public class FaceSubscribe {
    private static Retrofit retrofit = HttpMethods.getInstance().getRetrofit();
    private static HttpApi httpApi = retrofit.create(HttpApi.class);

    /**
     * The caller supplies the image already base64-encoded. It is sent as the single key "data".
     */
    public static void faceRecognise(String base64, DisposableObserver<ResponseBody> subscriber) {
        Map<String, String> map = new HashMap<>();
        map.put("data", base64);
        Observable<ResponseBody> observable = httpApi.faceRecognise(map);
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * This is the same body as faceRecognise plus activityId, posted to the activity-specific
     * recognise path.
     */
    public static void faceRepRecognise(String base64, String id, DisposableObserver<ResponseBody> subscriber) {
        Map<String, String> map = new HashMap<>();
        map.put("data", base64);
        map.put("activityId", id);
        Observable<ResponseBody> observable = httpApi.faceRepRecognise(map);
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * The body always carries from "smart", and the given user id travels under the key uuid.
     */
    public static void faceLogin(String userId, DisposableObserver<ResponseBody> subscriber) {
        Map<String, String> map = new HashMap<>();
        map.put("from", "smart");
        map.put("uuid", userId);
        Observable<ResponseBody> observable = httpApi.faceLogin(map);
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }
}
