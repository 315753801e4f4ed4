/*
 * Declares the learning-summary endpoints: the summary types, the parent-branch organisations,
 * create, edit and fetch by id, an app cid, a multipart image upload, sharing, and the current
 * user's organisation.
 */
package com.h3c.zhdj.app.netapi;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface LeaningSummaryApi {
    @GET("api/summary/type")
    Observable<ResponseBody> getSummaryType();

    @GET("api/org/parent-branch")
    Observable<ResponseBody> getOrganizeList(@Query("orgId") String orgId);

    /**
     * Creation takes a prebuilt RequestBody whose JSON the caller serialises. Editing instead
     * passes a Map, which the Retrofit instance's converter serialises.
     */
    @POST("api/summary/")
    Observable<ResponseBody> addSummary(@Body RequestBody body);

    @PUT("api/summary/{id}")
    Observable<ResponseBody> editLearningSummary(@Path("id") String id, @Body Map body);

    @GET("api/summary/{id}")
    Observable<ResponseBody> queryLearningSummary(@Path("id") String id);

    @GET("api/sys/app/cid")
    Observable<ResponseBody> getCid();

    /**
     * Multipart is needed for the Part parameter. The caller builds the part, including its form
     * name and file body.
     */
    @Multipart
    @POST("api/storage/record")
    Observable<ResponseBody> uploadImage(@Part MultipartBody.Part image);

    @POST("api/rsMessage/add")
    Observable<ResponseBody> sharedToRed(@Body Map map);

    @GET("api/user/myself")
    Observable<ResponseBody> getMyselfOrgInfo();
}
