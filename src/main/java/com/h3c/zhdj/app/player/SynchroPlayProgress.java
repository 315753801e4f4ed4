/*
 * Sends video playback reports to a server whose base URL and auth token are read from shared
 * preferences. getInstance stores the context and re-reads both values into the single shared
 * instance before returning it. Each report method builds its URL from the base URL and a business
 * id, sets the token as the Authorization header and enqueues the request on a new OkHttpClient.
 * Network failures are silently dropped.
 */
package com.h3c.zhdj.app.player;

import android.content.Context;

import com.google.gson.JsonObject;
import com.h3c.zhdj.app.utils.SharedPrefUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Reports playback progress to the portal. Requests are sent asynchronously and their responses
 * are closed unread.
 */
public class SynchroPlayProgress {

    /**
     * Base URL and token are read when the single instance is built, and read again by each
     * getInstance, so a later login or token refresh is used.
     */
    private String mBaseUrl =  (String) SharedPrefUtils.getParam(mContext, "defaultUrl", "https://portal.example");
    private String mToken = (String) SharedPrefUtils.getParam(mContext,"token", "");
    /**
     * Static and overwritten by each getInstance call. The field initialisers above read it when
     * the holder first builds the instance, which happens inside getInstance after this is set.
     */
    private static Context mContext;

    private String progressUrl;
    private RequestBody progressBody;
    private JsonObject progressJson;
    private Call progressCall;
    private Request progressRequest;

    private String studyUrl;
    private RequestBody studyBody;
    private JsonObject studyJson;
    private Call studyCall;
    private Request studyRequest;

    private OkHttpClient progressClient;
    private OkHttpClient studyClient;

    /**
     * Only the Singleton holder calls this.
     */
    private SynchroPlayProgress(){

    }

    public static SynchroPlayProgress getInstance(Context context){
        mContext = context;
        // The first access to Singleton.INSTANCE initialises the holder class, and the JVM does
        // that once and thread-safely.
        Singleton.INSTANCE.mBaseUrl = (String) SharedPrefUtils.getParam(mContext, "defaultUrl", "https://portal.example");
        Singleton.INSTANCE.mToken = (String) SharedPrefUtils.getParam(mContext, "token", "");
        return Singleton.INSTANCE;
    }

    //点播记录
    public void updatePlayProgressToService(String businessId, long learningTime){
        progressUrl = mBaseUrl+"/api/cms/content/sp/"+businessId+"/schedule";
        progressJson = new JsonObject();
        // The time is sent as a JSON string, so 120 becomes "120".
        progressJson.addProperty("learningTime", learningTime+"");
        progressBody = RequestBody.create(MediaType.parse("application/json"), progressJson.toString());
        progressRequest = new Request.Builder().addHeader("Authorization",mToken).url(progressUrl).post(progressBody).build();
        // A new client is made for every report.
        progressClient = new OkHttpClient();
        progressCall = progressClient.newCall(progressRequest);
        progressCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }
        });
    }

    //点播结束
    public void updatePlayEndToService(String businessId){
        String playEndUrl = mBaseUrl+"/api/cms/content/sp/"+businessId+"/end";
        Request.Builder builder = new Request.Builder().url(playEndUrl);
        // GET with a null body; only the URL and the header identify the end of playback.
        builder.method("GET", null);
        builder.addHeader("Authorization", mToken);
        Request request = builder.build();
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }
        });

    }

    public void updateStudyPlayProgressToService(String businessId, long learningTime, float schedule){
        studyUrl = mBaseUrl +"/api/interactive/learnMystudy/update";
        studyJson = new JsonObject();
        studyJson.addProperty("type","0");
        studyJson.addProperty("businessId",businessId);
        studyJson.addProperty("learningTime", learningTime+"");
        // detailsSchedule carries the same string as learningTime.
        studyJson.addProperty("detailsSchedule", learningTime+"");
        // The fraction is scaled and sent as a JSON number, so 0.5f becomes 50.0.
        studyJson.addProperty("schedule", schedule*100);
        studyBody = RequestBody.create(MediaType.parse("application/json"), studyJson.toString());
        studyRequest = new Request.Builder().addHeader("Authorization",mToken).url(studyUrl).post(studyBody).build();
        studyClient = new OkHttpClient();
        studyCall = studyClient.newCall(studyRequest);
        studyCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }
        });
    }

    /**
     * Holder class: the instance is created on the first getInstance call and only once.
     */
    private static class Singleton{
        private static final SynchroPlayProgress INSTANCE = new SynchroPlayProgress();
    }
}
