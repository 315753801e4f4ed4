/*
 * Declares the meeting and video endpoints: service toggles and app ids, uid and token fetches per
 * activity, interaction and member lists, QR login, live and meeting control, watermark setting
 * lookup, rosters, server-side recording, channel status and screen sharing. Every method returns
 * an Observable of the raw body. Parsing and the order in which calls are chained are left to the
 * callers.
 */
package com.h3c.zhdj.app.netapi;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface MeetingHttpApi {
    /**
     * This is the same path and query map as HttpApi.getDataForMap, declared again so that meeting
     * code can reach it through this interface.
     */
    @GET("api/auth/login")
    Observable<ResponseBody> getDataForMap(@QueryMap Map<String, Integer> params);

    /**
     * The leading slash resolves this path from the host root and ignores any base-URL path
     * segment. getPlatVersion below behaves the same way.
     */
    @GET("/api/cms/content/sp/{id}")
    Observable<ResponseBody> getDramaLastPlayTime(@Path("id") String id);

    @GET("api/app/video/toggle")
    Observable<ResponseBody> getVideoService();

    @GET("api/app/video/agora/info")
    Observable<ResponseBody> getAppId();

    @GET("api/app/video/xylink/info")
    Observable<ResponseBody> getExtendId();

    @GET("api/video/agora/uid/{activityId}")
    Observable<ResponseBody> getUidAndToken(@Path("activityId") String activityId);

    @GET("api/amActivity/agora/interaction/{activityId}")
    Observable<ResponseBody> getUidList(@Path("activityId") String activityId);

    @GET("api/amActivity/agora/members/{activityId}")
    Observable<ResponseBody> getMemberList(@Path("activityId") String activityId);

    @GET("api/amVideo/listVideo")
    Observable<ResponseBody> getActivityVideo(@Query("activityId") String activityId);

    @GET("api/sweep/login/pc/uuid")
    Observable<ResponseBody> getQr();

    /**
     * Each subscription sends one GET for the given uuid. Checking the state repeatedly means
     * issuing this call again each time.
     */
    @GET("api/sweep/login/pc/loop/{uuid}")
    Observable<ResponseBody> loopQr(@Path("uuid") String uuid);

    @PUT("api/amUser2activity/liveControl")
    Observable<ResponseBody> startLive(@Body Map param);

    @PUT("api/amUser2activity/meetingControl")
    Observable<ResponseBody> meetingControl(@Body Map param);

    /**
     * liveStart and livePause put the activity id in the path and send no body. startLive instead
     * sends a control map to liveControl.
     */
    @PUT("api/live/start/{id}")
    Observable<ResponseBody> liveStart(@Path("id") String activityId);

    @PUT("api/live/pause/{id}")
    Observable<ResponseBody> livePause(@Path("id") String activityId);

    @PUT("api/amUser2activity/meetingUserControl")
    Observable<ResponseBody> meetingUserControl(@Body Map param);

    @GET("api/setting/bykey")
    Observable<ResponseBody> getWaterMarkStatus(@Query("key") String key);

    @GET("api/amUser2activity/roster")
    Observable<ResponseBody> getRosters(@Query("activityId") String activityId);

    /**
     * The recording calls below identify the session by channelName as a query parameter. The
     * exceptions are startRecord and setRecordMainUid, which take a whole parameter map.
     */
    @GET("api/video/agora/record/start")
    Observable<ResponseBody> startRecord(@QueryMap Map<String, String> params);

    @GET("api/app/record/toggle")
    Observable<ResponseBody> getRecordToggle();

    @GET("api/video/agora/uid/monitor/{activityId}")
    Observable<ResponseBody> getRecordUidAndToken(@Path("activityId") String activityId);

    @GET("api/video/agora/record/inspect")
    Observable<ResponseBody> getRecordInspect(@Query("channelName") String channelName);

    @GET("api/video/agora/record/stor")
    Observable<ResponseBody> getRecordFileUrl(@Query("channelName") String channelName);

    @GET("api/video/agora/record/leave")
    Observable<ResponseBody> endRecord(@Query("channelName") String channelName);

    @GET("api/video/agora/record/maxresolution")
    Observable<ResponseBody> setRecordMainUid(@QueryMap Map<String, String> param);

    @GET("api/video/agora/status/{channelName}")
    Observable<ResponseBody> getChannelStatus(@Path("channelName") String channelName);

    /**
     * The status is written as a raw RequestBody, while getChannelStatus above reads it for the
     * same path segment.
     */
    @POST("api/video/agora/status/{channelName}")
    Observable<ResponseBody> setChannelStatus(@Body RequestBody body, @Path("channelName") String channelName);

    @GET("api/video/agora/uid/screen/{activityId}")
    Observable<ResponseBody> getScreenShareInfo(@Path("activityId") String activityId);

    @GET("/api/sys/info")
    Observable<ResponseBody> getPlatVersion();
}
