/*
 * Wraps ActivityHttpApi in static helpers. Each helper builds the Retrofit Observable for one
 * endpoint and hands it, with the caller's DisposableObserver, to HttpMethods.toSubscribe. The
 * caller's observer therefore receives the raw ResponseBody and must parse it.
 */
package com.h3c.zhdj.app.netsubscribe;

import com.h3c.zhdj.app.netapi.ActivityHttpApi;
import com.h3c.zhdj.app.netutils.HttpMethods;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;

/**
 * @description 描述:活动相关
 */
public class ActivitySubscribe {
    /**
     * This is read once, when the class is initialised, from the HttpMethods singleton. A Retrofit
     * instance that HttpMethods builds later would not reach the proxy below.
     */
    private static Retrofit retrofit = HttpMethods.getInstance().getRetrofit();
    /**
     * One proxy is created per class and shared by every static call. Retrofit proxies are
     * stateless per call, so reuse is fine.
     */
    private static ActivityHttpApi activityHttpApi = retrofit.create(ActivityHttpApi.class);

    /**
     * 获取活动
     *
     * @param page
     * @param state
     * @param subscriber
     */
    public static void getActivityList(int page, String state, DisposableObserver<ResponseBody> subscriber) {
        // The page size is fixed at 30 and the source at "app". For example, page 2 with state "x"
        // requests current=2&size=30&type=x&from=app.
        Observable<ResponseBody> observable = activityHttpApi.getActivityList(page, 30, state, "app");
        // The Observable is cold, so the request is only sent when toSubscribe subscribes the
        // observer.
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    public static void getActivityDetail(String id, DisposableObserver<ResponseBody> subscriber) {
        Observable<ResponseBody> observable = activityHttpApi.getActivityDetail(id);
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    public static void getSignList(String id, DisposableObserver<ResponseBody> subscriber) {
        Observable<ResponseBody> observable = activityHttpApi.getSignList(id);
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    public static void getActivityVideo(String id, DisposableObserver<ResponseBody> subscriber) {
        Observable<ResponseBody> observable = activityHttpApi.getActivityVideo(id);
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    public static void checkStatus(String id, DisposableObserver<ResponseBody> subscriber) {
        Observable<ResponseBody> observable = activityHttpApi.checkStatus(id);
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * The raw Map goes straight through as the JSON body. The caller chooses the keys, and
     * faceRepSign below works the same way.
     */
    public static void faceSign(Map param, DisposableObserver<ResponseBody> subscriber) {
        Observable<ResponseBody> observable = activityHttpApi.faceSign(param);
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    public static void faceRepSign(Map param, DisposableObserver<ResponseBody> subscriber) {
        Observable<ResponseBody> observable = activityHttpApi.faceRepSign(param);
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }
}
