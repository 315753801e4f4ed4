package com.h3c.zhdj.app.netutils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.reactivex.observers.DisposableObserver;
import okhttp3.ResponseBody;
import retrofit2.HttpException;

/**
 * Reads the server's envelope {"success":bool,"data":…,"message":…}: on success the listener gets
 * data (a fastjson JSONObject or JSONArray for objects and arrays, else the plain value); a refused
 * request, an HTTP error or a network failure reaches onFault with the message to show.
 */
public class OnSuccessAndFaultSub<T> extends DisposableObserver<ResponseBody> {

    private final OnSuccessAndFaultListener<T> mOnSuccessAndFaultListener;

    public OnSuccessAndFaultSub(OnSuccessAndFaultListener<T> listener) {
        mOnSuccessAndFaultListener = listener;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onNext(ResponseBody body) {
        JSONObject envelope;
        try {
            envelope = JSON.parseObject(body.string());
        } catch (Exception e) {
            mOnSuccessAndFaultListener.onFault(e.getMessage());
            return;
        }
        if (envelope != null && envelope.getBooleanValue("success")) {
            mOnSuccessAndFaultListener.onSuccess((T) envelope.get("data"));
        } else {
            mOnSuccessAndFaultListener.onFault(envelope == null ? null : envelope.getString("message"));
        }
    }

    @Override
    public void onError(Throwable e) {
        String message = e.getMessage();
        if (e instanceof HttpException) {
            try {
                JSONObject error = JSON.parseObject(((HttpException) e).response().errorBody().string());
                if (error != null && error.getString("message") != null) {
                    message = error.getString("message");
                }
            } catch (Exception ignored) {
                // not the server's envelope: the HTTP status text stands
            }
        }
        mOnSuccessAndFaultListener.onFault(message);
    }

    @Override
    public void onComplete() {
    }
}
