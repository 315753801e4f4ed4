package com.h3c.zhdj.app.meeting.ui;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.h3c.zhdj.app.R;
import com.h3c.zhdj.app.meeting.model.AGEventHandler;
import com.h3c.zhdj.app.meeting.model.Member;
import com.h3c.zhdj.app.netsubscribe.MeetingSubscribe;
import com.h3c.zhdj.app.netutils.HttpMethods;
import com.h3c.zhdj.app.netutils.OnSuccessAndFaultListener;
import com.h3c.zhdj.app.netutils.OnSuccessAndFaultSub;
import com.h3c.zhdj.app.utils.AlertUtil;
import com.h3c.zhdj.app.utils.ChannelMessageUtils;
import com.h3c.zhdj.app.utils.JSONUtils;
import com.h3c.zhdj.app.utils.LogUtils;
import com.h3c.zhdj.app.utils.SharedPrefUtils;
import com.h3c.zhdj.app.utils.SharedUtil;
import com.h3c.zhdj.app.utils.WaterMarkUtils;
import io.reactivex.observers.DisposableObserver;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

public class MeetingActivity extends AgoraBaseActivity implements AGEventHandler,
        View.OnClickListener {

    private String mRtmUid;
    private String mSDKToKen;
    private String mRtmMessageToken;
    private String mScreenRtmToken;
    private String mScreenSDKToKen;
    private String mChannelID;
    private String mSubject;
    private String mCompereId;
    private String mParams;

    private boolean mMeetingLocked;
    private boolean IS_HANG_UP_FORBID;

    /**
     * Starts muted; openLocalAudioVideo and muteLocalAudioVideo keep this flag in step with the
     * engine.
     */
    private boolean isMicphoneMuted = true;

    private String mUserId = "";
    private String mUserName = "";

    /**
     * The three uid fields start at distinct negative values, so two that are still unset never
     * compare equal.
     */
    private int mMinneUid = -1;
    private int mScreenShareUid;

    private int mMainUid = -2;
    private int mHostUid = -3;

    /**
     * Static maps are shared by every instance of this activity and outlive a recreated one.
     * getUidList and getMemberList replace them wholesale rather than merging.
     */
    private static Map<Integer, Integer> mUidList = new HashMap<>();
    private static Map<Integer, Member> mMemberList = new HashMap<>();


    private ImageView mForbidRaiseHandIcon;
    private TextView mForbidRaiseHandTv;


    private ImageView mRaiseHandView;

    private boolean IS_RECORD_OPEN = false;
    private boolean IS_RECORDING = false;

    private String mIdentity = "";


    /**
     * Reads the server's recording switch into IS_RECORD_OPEN, then always chains to
     * getRecordInspect on completion. On onError RxJava never calls onComplete, so a failed toggle
     * request stops the chain and no inspect runs.
     */
    private void getRecordToggle() {
        MeetingSubscribe.getRecordToggle(new DisposableObserver<ResponseBody>() {

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    // string() reads the whole body and closes it, so the body can be read only
                    // once per response.
                    String result = responseBody.string();
                    LogUtils.iTagSpaceParams("recordInfo", "getRecordToggle  result----" + result);
                    JSONObject object = new JSONObject(result);
                    if (object != null) {
                        // A reply without success=true and a data field resets the switch to off.
                        // A status other than "on" or "off" (case-insensitive) leaves the previous
                        // value in place.
                        if (object.has("success") && object.getBoolean("success") && object.has("data")) {
                            LogUtils.iTagSpaceParams("recordInfo",
                                    "getRecordToggle data----" + object.getString("data"));
                            String data = object.getString("data");
                            // getString on a nested object returns its JSON text, so "data" is
                            // parsed a second time here.
                            JSONObject toggleObject = new JSONObject(data);
                            if (toggleObject != null) {
                                if (toggleObject.has("status")) {
                                    if ("on".equalsIgnoreCase(toggleObject.getString("status"))) {
                                        IS_RECORD_OPEN = true;
                                    } else if ("off".equalsIgnoreCase(toggleObject.getString("status"))) {
                                        IS_RECORD_OPEN = false;
                                    }
                                }
                            }
                        } else {
                            IS_RECORD_OPEN = false;
                            LogUtils.iTagSpaceParams("recordInfo",
                                    "getRecordToggle failed");
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (e instanceof HttpException) {
                    LogUtils.iTagSpaceParams("recordInfo", "getRecordToggle errorCode==" + ((HttpException) e).code()
                    );
                }
                e.printStackTrace();

            }

            // Inspect runs only after the toggle reply is handled, so IS_RECORD_OPEN is already
            // set when message 500 goes out.
            @Override
            public void onComplete() {
                getRecordInspect();
            }
        });
    }

    /**
     * Sets IS_RECORDING from the channel's recording sample. On completion it posts what=500 to
     * mHandler. An HTTP error ends in onError, so 500 is never sent.
     */
    private void getRecordInspect() {
        MeetingSubscribe.getRecordInspect(mChannelID, new DisposableObserver<ResponseBody>() {

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    String result = responseBody.string();
                    LogUtils.iTagSpaceParams("recordInfo", "getRecordInspect  result----" + result);
                    JSONObject object = new JSONObject(result);
                    if (object != null) {
                        if (object.has("success") && object.getBoolean("success") && object.has("data")) {
                            LogUtils.iTagSpaceParams("recordInfo",
                                    "getRecordInspect data----" + object.getString("data"));
                            String data = object.getString("data");
                            JSONObject inspectObject = new JSONObject(data);
                            if (inspectObject != null) {
                                if (inspectObject.has("recordingSample")) {
                                    JSONObject sampleObject = new JSONObject(inspectObject.getString("recordingSample"));
                                    if (sampleObject != null && sampleObject.has("state")) {
                                        // Only state 1 counts as recording; any other integer
                                        // clears the flag. A missing sample or state leaves
                                        // IS_RECORDING unchanged.
                                        if (sampleObject.getInt("state") == 1) {
                                            IS_RECORDING = true;
                                            LogUtils.iTagSpaceParams("recordInfo",
                                                    "record  inspect state----正在录制");
                                        } else {
                                            IS_RECORDING = false;
                                            LogUtils.iTagSpaceParams("recordInfo",
                                                    "record  inspect state----没有录制");
                                        }
                                    }
                                }
                            }
                        } else {
                            LogUtils.iTagSpaceParams("recordInfo",
                                    "getRecordInspect failed");
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (e instanceof HttpException) {
                    LogUtils.iTagSpaceParams("recordInfo", "getRecordInspect errorCode==" + ((HttpException) e).code()
                    );
                }
                e.printStackTrace();

            }

            @Override
            public void onComplete() {
                Message msg = new Message();
                msg.what = 500;
                mHandler.sendMessage(msg);
            }
        });
    }

    private void getRecordFileUrl() {
        MeetingSubscribe.getRecordFileUrl(mChannelID, new DisposableObserver<ResponseBody>() {

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    String result = responseBody.string();
                    LogUtils.iTagSpaceParams("recordInfo", "getRecordFileUrl  result----" + result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (e instanceof HttpException) {
                    LogUtils.iTagSpaceParams("recordInfo", "getRecordFileUrl errorCode==" + ((HttpException) e).code()
                    );
                }
                e.printStackTrace();

            }

            @Override
            public void onComplete() {

            }
        });
    }

    public void getVideoData() {

        MeetingSubscribe.getActivityVideo(mChannelID, new OnSuccessAndFaultSub<>(new OnSuccessAndFaultListener<JSONArray>() {
            @Override
            public void onSuccess(final JSONArray result) {
                LogUtils.iSpaceParams("recordInfo", "getVideoData----" + result.toJSONString());
            }

            @Override
            public void onFault(String errorMsg) {

            }
        }));
    }


    /**
     * onePeople picks the uid later reported as the recording's main uid: mMinneUid when true,
     * mMainUid otherwise.
     */
    private void startRecord(String recordToken, String recordUid, String recordBucket, boolean onePeople) {
        LogUtils.iSpaceParams("recordInfo", "recordUid----" + recordUid);
        MeetingSubscribe.startRecord(mChannelID, recordToken, recordUid, recordBucket, new DisposableObserver<ResponseBody>() {

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    String result = responseBody.string();
                    LogUtils.iTagSpaceParams("recordInfo", "startRecord  result----" + result);
                    JSONObject object = new JSONObject(result);
                    if (object != null) {
                        if (object.has("success") && object.getBoolean("success")) {
                            LogUtils.iTagSpaceParams("recordInfo",
                                    "startRecord success");
                        } else {
                            LogUtils.iTagSpaceParams("recordInfo",
                                    "startRecord failed");
                        }
                    } else {
                        LogUtils.iTagSpaceParams("recordInfo",
                                "startRecord failed");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (e instanceof HttpException) {
                    LogUtils.iTagSpaceParams("startRecord", "startRecord errorCode==" + ((HttpException) e).code()
                    );
                }
                e.printStackTrace();

            }

            // Runs whenever the request completes, even if the reply had success=false. The main
            // uid is reported even for a rejected start, but never after onError.
            @Override
            public void onComplete() {
                // setMainUid runs before the string is built, so mMainUid holds its updated value
                // when used below.
                setMainUid();
                if (onePeople){
                    // The uid is sent as its decimal text, so an unset mMinneUid goes out as "-1".
                    setRecordMainUid(""+mMinneUid);
                }else {
                    setRecordMainUid(""+mMainUid);
                }

            }
        });
    }


    private void endRecord() {
        MeetingSubscribe.endRecord(mChannelID, new DisposableObserver<ResponseBody>() {

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    String result = responseBody.string();
                    LogUtils.iTagSpaceParams("recordInfo", "endRecord  result----" + result);
                    JSONObject object = new JSONObject(result);
                    if (object != null) {
                        if (object.has("success")) {
                            if (object.has("success") && object.getBoolean("success")) {
                                LogUtils.iTagSpaceParams("recordInfo",
                                        "endRecord success");
                            } else {
                                LogUtils.iTagSpaceParams("recordInfo",
                                        "endRecord failed");
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (e instanceof HttpException) {
                    LogUtils.iTagSpaceParams("recordInfo", "endRecord errorCode==" + ((HttpException) e).code()
                    );
                }
                e.printStackTrace();

            }

            @Override
            public void onComplete() {

            }
        });
    }


    private void setRecordMainUid(String mainUid) {
        LogUtils.iTagSpaceParams("recordInfo", "setRecordMainUid mainUid===" + mainUid);
        MeetingSubscribe.setRecordMainUid(mChannelID, mainUid, new DisposableObserver<ResponseBody>() {

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    String result = responseBody.string();
                    LogUtils.iTagSpaceParams("recordInfo", "setRecordMainUid  result----" + result);
                    JSONObject object = new JSONObject(result);
                    if (object != null) {
                        if (object.has("success") && object.getBoolean("success")) {
                            LogUtils.iTagSpaceParams("recordInfo",
                                    "setRecordMainUid success");
                        } else {
                            LogUtils.iTagSpaceParams("recordInfo",
                                    "setRecordMainUid failed");
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (e instanceof HttpException) {
                    LogUtils.iTagSpaceParams("recordInfo", "setRecordMainUid errorCode==" + ((HttpException) e).code()
                    );
                }
                e.printStackTrace();

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * The labels offer the opposite action. While hand raising is forbidden the control shows
     * "allow", otherwise "stop".
     */
    private void initForbidHandStatus() {
        if (IS_HANG_UP_FORBID) {
            mForbidRaiseHandTv.setText(getResources().getString(R.string.allow_raise_hand));
            mForbidRaiseHandIcon.setImageResource(R.mipmap.allow_hand_up);
            mRaiseHandView.setImageResource(R.mipmap.hangup_forbid);
        } else {
            mForbidRaiseHandTv.setText(getResources().getString(R.string.stop_raise_hand));
            mForbidRaiseHandIcon.setImageResource(R.mipmap.forbided_raise_hand_focused);
            mRaiseHandView.setImageResource(R.mipmap.hangup);
        }
    }


    /**
     * Configures the HTTP client, reads the meeting from the "params" extra, then starts the
     * status check. The watermark step runs even when the intent is null or the channel id is
     * missing.
     */
    private void initData(Intent intent) {
        String defaultUrl = (String) SharedPrefUtils.getParam(MeetingActivity.this, "defaultUrl", "http://www.meeting-host.example");
        String domainNameURL = defaultUrl + "/";
        HttpMethods.getInstance().init(getApplicationContext(), domainNameURL);
        if (intent != null) {
            mParams = intent.getStringExtra("params");
            try {
                if (!TextUtils.isEmpty(mParams)) {
                    JSONObject jsonObject = new JSONObject(mParams);
                    if (jsonObject.has("id")) {
                        mChannelID = jsonObject.getString("id");
                        LogUtils.iTagSpaceParams("", "通道号：" + mChannelID);
                    }
                    if (jsonObject.has("compereId")) {
                        mCompereId = jsonObject.getString("compereId");
                    }
                    if (jsonObject.has("subject")) {
                        mSubject = jsonObject.getString("subject");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AlertUtil.toastText(getResources().getString(R.string.meeting_in_failed));

            }

            // A JSON error above is toasted and then also caught by this check if "id" was not
            // read. Returning here skips the user id and name lookup, so any watermark below uses
            // the empty mUserName.
            if (TextUtils.isEmpty(mChannelID)) {
                AlertUtil.toastText(getResources().getString(R.string.meeting_in_failed));

                return;
            }
            // Platform version and channel status requests are started without waiting for each
            // other.
            getPlatVersion();
            mUserId = (String) SharedPrefUtils.getParam(MeetingActivity.this, "userId", "");
            mUserName = (String) SharedPrefUtils.getParam(MeetingActivity.this, "userName", "");

            getChannelStatus();


        }
        if (mWaterMarkOpen) {
            mIdentity = SharedUtil.getInstance().getUserIdentity();
            // only the last four characters of the identity are shown in the watermark
            String substring = "";
            // Identities shorter than four characters give an empty suffix; "ABCDEFGH" shows as
            // "EFGH".
            if (!TextUtils.isEmpty(mIdentity) && mIdentity.length() >= 4) {
                substring = mIdentity.substring(mIdentity.length() - 4, mIdentity.length());
            }
            WaterMarkUtils.addWaterMarkTextBg(MeetingActivity.this, mUserName+"    "+substring);
        }
    }

    private void getPlatVersion() {
        MeetingSubscribe.getPlatVersion(new DisposableObserver<ResponseBody>() {
            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    String result = responseBody.string();
                    LogUtils.iTagSpaceParams("getPlatVersion", "getRecordToggle  result----" + result);
                    JSONObject object = new JSONObject(result);
                    if (object != null) {
                        if (object.has("success") && object.getBoolean("success") && object.has("data")) {
                            String data = object.getString("data");
                            JSONObject toggleObject = new JSONObject(data);
                            if (toggleObject != null) {
                                if (toggleObject.has("devVer")) {
                                    String version = toggleObject.getString("devVer");
                                    if (!TextUtils.isEmpty(version) && version.length() > 0) {
                                        // A non-digit first character throws
                                        // NumberFormatException, which the catch below swallows.
                                        Integer.valueOf(version.substring(0, 1)).intValue();
                                    }

                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (e instanceof HttpException) {
                    LogUtils.iTagSpaceParams("getPlatVersion", "getPlatVersion errorCode==" + ((HttpException) e).code()
                    );
                }
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
            }
        });
    }


    /**
     * Loads lock and no-hand-up flags. A locked meeting ("1", case-insensitive) ends the activity
     * unless the current user is the compere. With a null mCompereId nobody is turned away.
     */
    private void getChannelStatus() {
        MeetingSubscribe.getChannelStatus(mChannelID, new OnSuccessAndFaultSub<>(new OnSuccessAndFaultListener<Map>() {

            @Override
            public void onSuccess(Map result) {
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.toString());
                        if (jsonObject.has("lock") && jsonObject.getString("lock").equalsIgnoreCase("1")) {
                            if (mCompereId != null && !mCompereId.equalsIgnoreCase(mUserId)) {
                                AlertUtil.toastText(getResources().getString(R.string.meeting_already_locked));
                                MeetingActivity.this.finish();
                                // Returning here leaves mMeetingLocked and IS_HANG_UP_FORBID unset
                                // and skips message 200.
                                return;
                            }
                        }
                        if (jsonObject.has("lock")) {
                            mMeetingLocked = jsonObject.getString("lock").equalsIgnoreCase("1");
                        }
                        if (jsonObject.has("nohandup")) {
                            IS_HANG_UP_FORBID = jsonObject.getString("nohandup").equalsIgnoreCase("1");
                        }
                        // what=200 is delayed by 400 ms rather than sent at once.
                        Message msg = Message.obtain();
                        msg.what = 200;
                        mHandler.sendMessageDelayed(msg, 400);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFault(final String msg) {
                // The failure toast is posted through runOnUiThread; no handler message follows a
                // fault, so the sequence stops here.
                MeetingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertUtil.toastText(getResources().getString(R.string.meeting_in_failed));

                    }
                });
            }
        }));
    }

    private void getUidList() {
        MeetingSubscribe.getCommtieeUidList(mChannelID, new OnSuccessAndFaultSub<>(new OnSuccessAndFaultListener<Map<String, String>>() {

            @Override
            public void onSuccess(Map<String, String> result) {
                LogUtils.iTagSpaceParams("", "常委uid列表----" + result.toString());
                if (result != null) {
                    // Host uid and uid map are parsed from the same reply text; mHostUid keeps -3
                    // if nothing is parsed.
                    mHostUid = JSONUtils.getHostUid(result.toString());
                    mUidList = JSONUtils.jsonToUidList(result.toString());
                }
                // what=300 is sent whether or not a result arrived.
                Message msg = Message.obtain();
                msg.what = 300;
                mHandler.sendMessage(msg);

            }

            @Override
            public void onFault(final String msg) {
                MeetingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertUtil.toastText(getResources().getString(R.string.meeting_in_failed));

                    }
                });
            }
        }));
    }

    /**
     * Fills own uid, RTM uid and both tokens. Keys missing from the reply keep their earlier
     * values, and mMinneUid stays -1 if "uid" is absent.
     */
    private void getUidAndToken() {
        MeetingSubscribe.getUidAndToken(mChannelID, new OnSuccessAndFaultSub<>(new OnSuccessAndFaultListener<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> result) {
                LogUtils.iTagSpaceParams("", "mime uid and token received");
                if (null != result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.toString());
                        if (jsonObject.has("uid")) {
                            mMinneUid = jsonObject.getInt("uid");
                        }
                        if (jsonObject.has("rtmUid")) {
                            mRtmUid = jsonObject.getString("rtmUid");
                        }
                        if (jsonObject.has("accessToken")) {
                            mSDKToKen = jsonObject.getString("accessToken");
                        }
                        if (jsonObject.has("rtmToken")) {
                            mRtmMessageToken = jsonObject.getString("rtmToken");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // what=400 is posted even when parsing failed, so the handler can see unset
                // tokens.
                Message msg = new Message();
                msg.what = 400;
                mHandler.sendMessage(msg);

            }

            @Override
            public void onFault(final String msg) {
                MeetingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertUtil.toastText(getResources().getString(R.string.meeting_in_failed));

                    }
                });
            }
        }));
    }

    private void getMemberList() {
        MeetingSubscribe.getMemberList(mChannelID, new OnSuccessAndFaultSub<>(new OnSuccessAndFaultListener<List<Member>>() {

            @Override
            public void onSuccess(List<Member> result) {
                LogUtils.iTagSpaceParams("", "参会人员列表----" + result.toString());
                if (result != null) {
                    mMemberList = JSONUtils.getMemberList(result.toString());
                }

                // what=900 follows every successful reply, including a null list.
                Message msg = new Message();
                msg.what = 900;
                mHandler.sendMessage(msg);

            }

            @Override
            public void onFault(final String msg) {
                MeetingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertUtil.toastText(getResources().getString(R.string.meeting_in_failed));

                    }
                });
            }
        }));
    }

    /**
     * Unlike the other loaders, this sends no handler message and ignores faults; screen-share
     * fields just stay unset on failure.
     */
    private void getScreenShareInfo() {
        MeetingSubscribe.getScreenShareInfo(mChannelID, new OnSuccessAndFaultSub<>(new OnSuccessAndFaultListener<Map<String, String>>() {


            @Override
            public void onSuccess(Map<String, String> result) {
                LogUtils.iTagSpaceParams("", "Screen Share uid and token received");
                if (null != result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.toString());
                        if (jsonObject.has("uid")) {
                            mScreenShareUid = jsonObject.getInt("uid");
                        }
                        if (jsonObject.has("accessToken")) {
                            mScreenSDKToKen = jsonObject.getString("accessToken");
                        }
                        if (jsonObject.has("rtmToken")) {
                            mScreenRtmToken = jsonObject.getString("rtmToken");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFault(String msg) {
            }
        }));
    }

    /**
     * The flag is set before refreshMuteMicBtn so the button draws the new state. Video and audio
     * are always toggled together.
     */
    private void openLocalAudioVideo() {
        isMicphoneMuted = false;
        refreshMuteMicBtn();
        worker().getRtcEngine().muteLocalVideoStream(false);
        worker().getRtcEngine().muteLocalAudioStream(false);
    }

    private void muteLocalAudioVideo() {
        isMicphoneMuted = true;
        refreshMuteMicBtn();
        worker().getRtcEngine().muteLocalVideoStream(true);
        worker().getRtcEngine().muteLocalAudioStream(true);
    }

    /**
     * A remote user is not muted through the local engine. A channel message carrying this user's
     * uid as sender and the target uid asks the other side to mute.
     */
    private void muteRemoteAudioVideo(int uid) {

        sendChannelMessage(ChannelMessageUtils.muteMicMsg(mMinneUid, uid));
    }

    private void openRemoteAudioVideo(int uid) {

        sendChannelMessage(ChannelMessageUtils.openMicMsg(mMinneUid, uid));
    }



}
