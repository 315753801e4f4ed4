/*
 * Declares the Retrofit endpoints for activities: a paged list, the detail for one id, the sign-in
 * list, activity videos, a join-status check, and face sign-in and repeated sign-in. Each call
 * returns a cold RxJava Observable of the raw response body, so no request goes out until
 * something subscribes.
 */
package com.h3c.zhdj.app.netapi;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ActivityHttpApi {
    /**
     * The page, count, state and from arguments become the current, size, type and from query
     * parameters. ActivitySubscribe always passes 30 for size and "app" for from.
     */
    @GET("api/amActivity/list")
    Observable<ResponseBody> getActivityList(@Query("current") int page, @Query("size") int count,
                                             @Query("type") String state, @Query("from") String from);

    @GET("api/amActivity/detail/{id}")
    Observable<ResponseBody> getActivityDetail(@Path("id") String activityId);

    @GET("api/amUser2activity/isSignInList")
    Observable<ResponseBody> getSignList(@Query("activityId") String activityId);

    @GET("api/amVideo/listVideo")
    Observable<ResponseBody> getActivityVideo(@Query("activityId") String activityId);

    @GET("api/amUser2activity/join/status/check")
    Observable<ResponseBody> checkStatus(@Query("meetingNumber") String meetingNumber);

    @POST("api/amUser2activity/signin")
    Observable<ResponseBody> faceSign(@Body Map<String, String> param);

    @PUT("api/amUser2activity/repSignIn")
    Observable<ResponseBody> faceRepSign(@Body Map<String, String> param);
}
