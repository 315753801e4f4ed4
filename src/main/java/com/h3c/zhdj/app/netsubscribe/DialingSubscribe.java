/*
 * Wraps DialingHttpApi in static helpers. The three auth helpers pack their arguments into a fresh
 * query map. The uid-list helpers pass the dial id as a path segment. Every observable is handed
 * to HttpMethods.toSubscribe with the caller's observer.
 */
package com.h3c.zhdj.app.netsubscribe;

import com.h3c.zhdj.app.netapi.DialingHttpApi;
import com.h3c.zhdj.app.netutils.HttpMethods;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;

public class DialingSubscribe {
    private static Retrofit retrofit = HttpMethods.getInstance().getRetrofit();
    private static DialingHttpApi dialingHttpApi = retrofit.create(DialingHttpApi.class);

    /**
     * The meeting number and password go out as the meeting_number and password query parameters.
     * A null value still goes into the map as an entry.
     */
    public static void getDialingUidAndToken(String meeting_number, String meeting_password, DisposableObserver<ResponseBody> subscriber) {
        Map<String, String> params = new HashMap<>();
        params.put("meeting_number", meeting_number);
        params.put("password", meeting_password);
        Observable<ResponseBody> observable = dialingHttpApi.getUidAndToken(params);
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * This builds exactly the same query as getDialingUidAndToken and calls the same path. Only
     * the observer the caller passes differs.
     */
    public static void getHostUid(String meeting_number, String meeting_password, DisposableObserver<ResponseBody> subscriber) {
        Map<String, String> params = new HashMap<>();
        params.put("meeting_number", meeting_number);
        params.put("password", meeting_password);
        Observable<ResponseBody> observable = dialingHttpApi.getHostUid(params);
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * The holder password is sent under the key control_password rather than password, and it
     * targets the auth/control path.
     */
    public static void validHostPassword(String meeting_number, String holder_password, DisposableObserver<ResponseBody> subscriber) {
        Map<String, String> params = new HashMap<>();
        params.put("meeting_number", meeting_number);
        params.put("control_password", holder_password);
        Observable<ResponseBody> observable = dialingHttpApi.validHostPassword(params);
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * The dial id becomes the last path segment. getUserUidList below uses the same pattern on the
     * user list.
     */
    public static void getDeviceUidList(String dialId, DisposableObserver<ResponseBody> subscriber) {
        Observable<ResponseBody> observable = dialingHttpApi.getDeviceUidList(dialId);
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }

    public static void getUserUidList(String dialId, DisposableObserver<ResponseBody> subscriber) {
        Observable<ResponseBody> observable = dialingHttpApi.getUserUidList(dialId);
        HttpMethods.getInstance().toSubscribe(observable, subscriber);
    }
}
