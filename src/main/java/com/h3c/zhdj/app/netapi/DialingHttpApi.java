/*
 * Declares the dial-in endpoints: authentication by meeting number and password, host
 * control-password checks, and the device and user uid lists for a dial id.
 */
package com.h3c.zhdj.app.netapi;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface DialingHttpApi {
    /**
     * This and getHostUid send the same GET to the same path. Only the caller's intent separates
     * them.
     */
    @GET("api/dial/auth/normal")
    Observable<ResponseBody> getUidAndToken(@QueryMap Map<String, String> param);

    @GET("api/dial/auth/normal")
    Observable<ResponseBody> getHostUid(@QueryMap Map<String, String> param);

    @GET("api/dial/auth/control")
    Observable<ResponseBody> validHostPassword(@QueryMap Map<String, String> param);

    @GET("api/dial/interaction/device/{dialId}")
    Observable<ResponseBody> getDeviceUidList(@Path("dialId") String dialId);

    @GET("api/dial/interaction/user/{dialId}")
    Observable<ResponseBody> getUserUidList(@Path("dialId") String dialId);
}
