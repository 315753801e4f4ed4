package com.h3c.zhdj.app.netutils;

import android.content.Context;

import com.h3c.zhdj.app.utils.SharedPrefUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit of the app. The Subscribe classes create their APIs from it once, when they are
 * first used, so it is built before any init on a placeholder base URL, and every request is moved
 * onto the base URL of the latest init: paths under the base stay under it, paths with a leading
 * slash go to its host root. Each request carries the stored token as its Authorization header.
 */
public class HttpMethods {

    private static final String PLACEHOLDER_HOST = "http://placeholder.invalid";
    private static final String PLACEHOLDER_BASE_URL = PLACEHOLDER_HOST + "/base/";
    private static final int DEFAULT_TIMEOUT = 20;

    private static final HttpMethods INSTANCE = new HttpMethods();

    private final Retrofit retrofit;
    private volatile HttpUrl baseUrl = HttpUrl.get(PLACEHOLDER_BASE_URL);
    private volatile Context context;

    public static HttpMethods getInstance() {
        return INSTANCE;
    }

    private HttpMethods() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        String token = context == null ? "" : (String) SharedPrefUtils.getParam(context, "token", "");
                        return chain.proceed(request.newBuilder()
                                .url(rebase(request.url()))
                                .header("Authorization", token)
                                .build());
                    }
                })
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(PLACEHOLDER_BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * Sets the server that every later request goes to, e.g. "https://host/path/", and the context
     * that the token is read from.
     */
    public void init(Context context, String baseUrl) {
        this.context = context.getApplicationContext();
        this.baseUrl = HttpUrl.get(baseUrl);
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    private HttpUrl rebase(HttpUrl url) {
        String path = url.toString().substring(PLACEHOLDER_HOST.length());
        if (path.startsWith("/base/")) {
            return baseUrl.resolve(path.substring("/base/".length()));
        }
        return baseUrl.resolve(path);
    }

    /**
     * Sends the request on an io thread and hands its answer to the observer on the main thread.
     */
    public void toSubscribe(Observable<ResponseBody> observable, DisposableObserver<ResponseBody> observer) {
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
