/*
 * Declares endpoints for face recognition, face login, a login query and three live or meeting
 * control PUTs. Each one takes an untyped Map body, or query map, and returns the raw response.
 */
package com.h3c.zhdj.app.netapi;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.QueryMap;

public interface HttpApi {
    /**
     * The leading slash makes the three face paths resolve from the host root. Retrofit then drops
     * any path segment of the base URL, which the relative paths below keep.
     */
    @POST("/api/zhdjSmUserFace/recogniseSingle2")
    Observable<ResponseBody> faceRecognise(@Body Map param);

    @POST("/api/zhdjSmUserFace/recogniseActivity2")
    Observable<ResponseBody> faceRepRecognise(@Body Map param);

    @POST("/api/auth/faceLogin")
    Observable<ResponseBody> faceLogin(@Body Map param);

    @GET("api/auth/login")
    Observable<ResponseBody> getDataForMap(@QueryMap Map<String, Integer> params);

    @PUT("api/amUser2activity/liveControl")
    Observable<ResponseBody> startLive(@Body Map param);

    @PUT("api/amUser2activity/meetingControl")
    Observable<ResponseBody> meetingControl(@Body Map param);

    @PUT("api/amUser2activity/meetingUserControl")
    Observable<ResponseBody> meetingUserControl(@Body Map param);
}
