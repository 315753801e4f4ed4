package com.h3c.zhdj.app.meeting.ui;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.h3c.zhdj.app.R;
import com.h3c.zhdj.app.meeting.model.AGEventHandler;
import com.h3c.zhdj.app.meeting.model.DialActionMember;
import com.h3c.zhdj.app.meeting.model.H3cMessage;
import com.h3c.zhdj.app.meeting.model.RtmClientManager;
import com.h3c.zhdj.app.meeting.model.VideoInfo;
import com.h3c.zhdj.app.netsubscribe.DialingSubscribe;
import com.h3c.zhdj.app.netsubscribe.MeetingSubscribe;
import com.h3c.zhdj.app.netutils.OnSuccessAndFaultListener;
import com.h3c.zhdj.app.netutils.OnSuccessAndFaultSub;
import com.h3c.zhdj.app.utils.AlertUtil;
import com.h3c.zhdj.app.utils.ChannelMessageUtils;
import com.h3c.zhdj.app.utils.JSONUtils;
import com.h3c.zhdj.app.utils.LogUtils;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 点对点通话
 */
public class DialingActivity extends AgoraBaseActivity implements AGEventHandler, View.OnClickListener {

    private RelativeLayout mToggleSmallCellLayout;  /* 显示/隐藏小窗口布局*/
    private RelativeLayout mEndMeetingLayout;   /* 结束会议布局*/
    private RelativeLayout controlBtnContainer; /* 控制栏*/
    private LinearLayout controlContainer;  /* 控制列表父布局 */
    private LinearLayout mRaiseHandContainer;   /* 举手列表父布局 */
    private RelativeLayout mRaiseHandLayout;    /* 举手布局*/
    private RelativeLayout btnVideoBox; /* 本地视频禁用布局*/
    private RelativeLayout mMicContainer;   /* 麦克风按钮*/

    private HashMap<Integer, VideoInfo> mVideoInfoList = new HashMap<>();
    private boolean isMicphoneMuted = true;
    private String mUserId = "";
    /**
     * The four uids start as distinct negative placeholders, so no two compare equal before the
     * server fills them. For example, mMinneUid == mHostUid is false until both are set.
     */
    private int mMinneUid = -1; //本地
    private int mMainUid = -2;  //大窗口
    private int mHostUid = -3;  //主持人（专门指创会的主持人）
    private int mTempHostUid = -4;  //主持人（包含转让的主持人）
    /**
     * Stays 0 until getScreenShareInfo fills it. Member filtering compares against this value.
     */
    private int mScreenShareUid;  //屏幕共享UID


    private MeetingBroadCastReceiver mReceiver;
    /**
     * Filled from both the device list and the user list, keyed by uid. A uid present in both
     * keeps the entry that was put last.
     */
    private Map<Integer, DialActionMember> mUidList = new HashMap<>();
    private String mDialId;
    private String mChannelID;
    private String mCurrentMeetingId;
    private String mCurrentMeetingPassword;
    private String mRtmUid;
    private String mRtmMessageToken;
    private String mSDKToKen;
    private String mHostRtmUid;
    private String mScreenSDKToKen;
    private String mScreenRtmToken;
    private String mCompereId;
    private boolean IS_HANG_UP_FORBID; /* 挂断会议开关*/
    private boolean mMeetingLocked; /* 加入会议开关*/

    /**
     * 获取会议状态，是否可以加入、挂断
     */
    private void getChannelStatus() {
        MeetingSubscribe.getChannelStatus(mDialId, new OnSuccessAndFaultSub<>(new OnSuccessAndFaultListener<Map>() {
            @Override
            public void onSuccess(Map object) {
                if (null != object) {
                    try {
                        LogUtils.iTagSpaceParams("", object.toString());
                        JSONObject jsonObject = new JSONObject(object.toString());
                        // A locked meeting turns away everyone except the compere. If mCompereId
                        // is null, the lock check does not apply and joining goes on.
                        if (jsonObject.has("lock")
                                && jsonObject.getString("lock").equalsIgnoreCase("1")
                                && null != mCompereId
                                && !mCompereId.equalsIgnoreCase(mUserId)) {
                            AlertUtil.toastText(getResources().getString(R.string.meeting_already_locked));
                            finish();
                            return;
                        }

                        // Both flags keep their previous values when the server leaves the key
                        // out; only the exact string "1" (any case) sets them to true.
                        if (jsonObject.has("lock")) {
                            mMeetingLocked = jsonObject.getString("lock").equalsIgnoreCase("1");
                        }
                        if (jsonObject.has("nohandup")) {
                            IS_HANG_UP_FORBID = jsonObject.getString("nohandup").equalsIgnoreCase("1");
                        }
                        // Posted with a 400 ms delay, and only on a non-null response. A null map
                        // leaves the screen with no further step and no error shown.
                        Message message = Message.obtain();
                        message.what = 200;
                        mHandler.sendMessageDelayed(message, 400);
                    } catch (Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertUtil.toastText(getResources().getString(R.string.meeting_in_failed));
                                finish();
                            }
                        });
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFault(String err) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertUtil.toastText(err);
                        finish();
                    }
                });
            }
        }));
    }

    private void getDeviceUidList() {
        DialingSubscribe.getDeviceUidList(mDialId, new OnSuccessAndFaultSub<>(new OnSuccessAndFaultListener<JSONArray>() {
            @Override
            public void onSuccess(JSONArray jsonObject) {
                LogUtils.iTagSpaceParams("", "----设备uid列表----" + jsonObject);
                try {
                    // A null list still posts 203, so the flow goes on with no device entries.
                    if (null != jsonObject) {
                        List<DialActionMember> list = JSONUtils.jsonToDeviceUidList(jsonObject.toJSONString());
                        for (DialActionMember bean : list) {
                            mUidList.put(bean.getUid(), bean);
                        }
                    }
                    Message message = Message.obtain();
                    message.what = 203;
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertUtil.toastText(getResources().getString(R.string.meeting_in_failed));
                            finish();
                        }
                    });
                    e.printStackTrace();
                }
            }

            @Override
            public void onFault(String err) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertUtil.toastText(err);
                        finish();
                    }
                });
            }
        }));
    }

    private void getUserUidList() {
        DialingSubscribe.getUserUidList(mDialId, new OnSuccessAndFaultSub<>(new OnSuccessAndFaultListener<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> jsonObject) {
                LogUtils.iTagSpaceParams("", "----互动人员uid列表----" + jsonObject);
                try {
                    if (null != jsonObject) {
                        // The host uid is taken from this response, and may differ from the value
                        // getHostUid writes.
                        mHostUid = JSONUtils.getDialHostUid(jsonObject.toString());
                        List<DialActionMember> list = JSONUtils.jsonToUserUidList(jsonObject.toString());
                        for (DialActionMember bean : list) {
                            mUidList.put(bean.getUid(), bean);
                        }
                    }
                    // Posted even when the response is null.
                    Message message = Message.obtain();
                    message.what = 300;
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertUtil.toastText(getResources().getString(R.string.meeting_in_failed));
                            finish();
                        }
                    });
                    e.printStackTrace();
                }
            }

            @Override
            public void onFault(String err) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertUtil.toastText(err);
                        finish();
                    }
                });
            }
        }));
    }

    /**
     * 获取与会方Uid和token
     */
    private void getUidAndToken() {
        DialingSubscribe.getDialingUidAndToken(mCurrentMeetingId, mCurrentMeetingPassword, new OnSuccessAndFaultSub<>(new OnSuccessAndFaultListener<Map>() {
            @Override
            public void onSuccess(Map jsonObject) {
                LogUtils.iTagSpaceParams("", "mime uid and token---" + jsonObject);
                if (null != jsonObject) {
                    try {
                        JSONObject json = new JSONObject(jsonObject.toString());
                        // Any key missing from agoraInfo keeps its default. For example, mMinneUid
                        // stays -1 and the tokens stay null.
                        if (json.has("agoraInfo")) {
                            JSONObject array = new JSONObject(json.getString("agoraInfo"));
                            if (array.has("uid")) {
                                mMinneUid = array.getInt("uid");
                            }
                            if (array.has("rtmUid")) {
                                mRtmUid = array.getString("rtmUid");
                            }
                            if (array.has("accessToken")) {
                                mSDKToKen = array.getString("accessToken");
                            }
                            if (array.has("rtmToken")) {
                                mRtmMessageToken = array.getString("rtmToken");
                            }
                        }
                        LogUtils.iTagSpaceParams("", mMinneUid + "  ------" + mRtmUid + "-------" + mSDKToKen + "-------" + mRtmMessageToken);
                        // Posts the same code, 500, as getHostUid, so code 500 alone does not show
                        // which request finished.
                        Message message = new Message();
                        message.what = 500;
                        mHandler.sendMessage(message);
                    } catch (Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertUtil.toastText(getResources().getString(R.string.meeting_in_failed));
                                finish();
                            }
                        });
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFault(String err) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertUtil.toastText(err);
                        finish();
                    }
                });
            }
        }));
    }

    /**
     * 获取主持人Uid和RTM UID
     */
    private void getHostUid() {
        DialingSubscribe.getHostUid(mCurrentMeetingId, mCurrentMeetingPassword, new OnSuccessAndFaultSub<>(new OnSuccessAndFaultListener<Map>() {
            @Override
            public void onSuccess(Map jsonObject) {
                if (null != jsonObject) {
                    try {
                        LogUtils.i("", "主持人信息" + jsonObject.toString());
                        JSONObject json = new JSONObject(jsonObject.toString());
                        // This request has no finish() on parse error or fault; it only shows a
                        // toast and the screen stays open.
                        if (json.has("uid")) {
                            mHostUid = json.getInt("uid");
                        }
                        if (json.has("rtmUid")) {
                            mHostRtmUid = json.getString("rtmUid");
                        }
                        Message message = new Message();
                        message.what = 500;
                        mHandler.sendMessage(message);
                    } catch (Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertUtil.toastText(getResources().getString(R.string.meeting_in_failed));
                            }
                        });
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFault(String err) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertUtil.toastText(err);
                    }
                });
            }
        }));
    }

    /**
     * 获取屏幕共享Uid和Token
     */
    private void getScreenShareInfo() {

        MeetingSubscribe.getScreenShareInfo(mChannelID, new OnSuccessAndFaultSub<>(new OnSuccessAndFaultListener<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> jsonObject) {
                LogUtils.iTagSpaceParams("", "Screen Share uid and token---" + jsonObject);
                try {
                    if (null != jsonObject) {
                        JSONObject json = new JSONObject(jsonObject.toString());
                        if (json.has("uid")) {
                            mScreenShareUid = json.getInt("uid");
                        }
                        if (json.has("accessToken")) {
                            mScreenSDKToKen = json.getString("accessToken");
                        }
                        if (json.has("rtmToken")) {
                            mScreenRtmToken = json.getString("rtmToken");
                        }
                    }
                    // Posted even when the response is null, in which case the screen share uid
                    // and tokens keep their previous values.
                    Message message = Message.obtain();
                    message.what = 201;
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertUtil.toastText(getResources().getString(R.string.meeting_in_failed));
                            finish();
                        }
                    });
                    e.printStackTrace();
                }
            }

            @Override
            public void onFault(String err) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertUtil.toastText(err);
                        finish();
                    }
                });
            }
        }));
    }

    private void openLocalAudioVideo() {
        // The flag is set before refreshMuteMicBtn so the button reflects the new state. Video and
        // audio are always opened together.
        isMicphoneMuted = false;
        refreshMuteMicBtn();
        worker().getRtcEngine().muteLocalVideoStream(false);
        worker().getRtcEngine().muteLocalAudioStream(false);
    }

    /**
     * 操作本地音视频
     */
    private void muteLocalAudioVideo() {
        // Muting is always applied to both video and audio at once.
        isMicphoneMuted = true;
        refreshMuteMicBtn();
        worker().getRtcEngine().muteLocalVideoStream(true);
        worker().getRtcEngine().muteLocalAudioStream(true);
    }

    /**
     * 操作远端音视频
     *
     * @param uid 远端对象 用户Uid
     */
    private void muteRemoteAudioVideo(int uid) {
        // Remote mute only sends a channel message; the local engine is not touched, and the
        // effect depends on the receiving side.
        sendChannelMessage(ChannelMessageUtils.muteMicMsg(mMinneUid, uid));
    }

    private void openRemoteAudioVideo(int uid) {
        sendChannelMessage(ChannelMessageUtils.openMicMsg(mMinneUid, uid));
    }

    /* 注册广播 */
    private void initReceiver() {
        mReceiver = new MeetingBroadCastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.h3c.it.tv.small.window.list.hide");  //隐藏列表
        filter.addAction("com.h3c.it.tv.small.window.list.display"); //显示列表
        filter.addAction("com.h3c.it.tv.mic.mute"); // 禁言
        filter.addAction("com.h3c.it.tv.mic.open"); // 解禁
        filter.addAction("com.h3c.it.tv.set.main"); // 设置主视图
        filter.addAction("com.h3c.it.tv.kick.out"); // 踢出
        filter.addAction("com.h3c.it.tv.pass.hang.up");
        filter.addAction("com.h3c.it.tv.cancel.main"); // 取消主视图
        filter.addAction("com.h3c.it.pop.more");
        // On Android 13 and later the receiver is registered as not exported, so only this app's
        // own broadcasts reach it. Older versions have no such flag and use the plain
        // registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
    }

    /**
     * The null check lets this run more than once. unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    private void uninitReceiver() {
        if (null != mReceiver) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * Logs in with mRtmMessageToken and mRtmUid, so it must run after getUidAndToken has filled
     * them. The listener is registered before login so no client event is missed.
     */
    private void initRtmMessageSys() {
        mRtmClientManager = getRtmClientManager();
        mRtmClient = mRtmClientManager.getRtmClient();
        mClientListener = new MeetingRtmClientListener();
        mRtmClientManager.registerListener(mClientListener);
        mRtmClient.login(mRtmMessageToken, mRtmUid, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.i("", "实时消息登录成功");
                        // The channel is joined only after login succeeds, on the UI thread.
                        joinMessageChannel();
                    }
                });
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DialingActivity.this, "进入会议失败", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        });
    }

    private RtmClientManager mRtmClientManager;
    private RtmClient mRtmClient;
    private RtmClientListener mClientListener;
    private RtmChannel mRtmChannel;

    private void joinMessageChannel() {
        mRtmChannel = mRtmClient.createChannel(mChannelID, new MeetingChannelListener());

        // createChannel can return null, for example when the client cannot create the channel;
        // the screen then closes.
        if (null == mRtmChannel) {
            finish();
            return;
        }

        mRtmChannel.join(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The member list is fetched right after joining, and 1001 fires 6 s
                        // later.
                        getChannelMemberList();
                        Message message = Message.obtain();
                        message.what = 1001;
                        mHandler.sendMessageDelayed(message, 6000);
                    }
                });
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DialingActivity.this, "进入会议失败，请退出重新进入", Toast.LENGTH_SHORT).show();
                        LogUtils.iTagSpaceParams("", "join channel failed errorcode---" + errorInfo.getErrorCode(), "----ErrorCode Desc----" + errorInfo.getErrorDescription());
                        finish();
                    }
                });
            }
        });
    }

    private void getChannelMemberList() {
        mRtmChannel.getMembers(new ResultCallback<List<RtmChannelMember>>() {
            @Override
            public void onSuccess(List<RtmChannelMember> responseInfo) {
                // A list of one member or fewer holds at most the local user, so there is no peer
                // to pick.
                if (null == responseInfo || responseInfo.size() <= 1) {
                    return;
                }
                for (RtmChannelMember member : responseInfo) {

                    // RTM user ids are split on "_" and the second segment is taken as the numeric
                    // uid. Ids with no "_" are skipped. The second segment must parse as a decimal
                    // int, or Integer.valueOf throws.
                    String[] mums = member.getUserId().split("_");
                    if (null != mums && mums.length >= 2) {
                        int uid = Integer.valueOf(mums[1]);
                        // Only the first member that is not the local user, not the screen share
                        // uid, and has a uid below 1000000 is used. The loop then breaks, so at
                        // most one 600 message is posted, after 3.5 s. For example, with "x_12",
                        // "x_1000005" and "x_34", only 12 is posted (if it is not the local uid).
                        if (uid != mMinneUid && uid != mScreenShareUid && uid < 1000000) {
                            Message msg = Message.obtain();
                            msg.what = 600;
                            msg.obj = uid;
                            mHandler.sendMessageDelayed(msg, 3500L);
                            break;
                        }
                    }
                }
            }


            @Override
            public void onFailure(ErrorInfo errorInfo) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

        });
    }

    private void sendChannelMessage(final String content) {
        // Empty content, or a call before the RTM client and channel exist, is dropped without any
        // error.
        if (TextUtils.isEmpty(content) || mRtmClient == null || mRtmChannel == null) {
            return;
        }

        // step 1: create a message
        RtmMessage message = mRtmClient.createMessage();
        message.setText(content);

        // step 2: send message to channel
        mRtmChannel.sendMessage(message, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                DialingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.iTagSpaceParams("", "sendChannelMessage msg----" + content);
                    }
                });
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                final int errorCode = errorInfo.getErrorCode();
                DialingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only error codes 1 and 2 are logged; all other codes are ignored.
                        switch (errorCode) {
                            case 1:
                            case 2:

                                LogUtils.iTagSpaceParams("", "sendChannelMessage failed errorDesc----" + errorInfo.getErrorDescription(), "errorCode----" + errorInfo.getErrorCode());
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });
    }

    private void sendPeerMessage(final String text) {
        RtmMessage message = mRtmClient.createMessage();
        message.setText(text);

        // Always sends to the fixed peer id "long", whatever the meeting.
        mRtmClient.sendMessageToPeer("long", message, new ResultCallback<Void>() {

            @Override
            public void onSuccess(Void responseInfo) {

            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {

                final int errorCode = errorInfo.getErrorCode();
                DialingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Code 3 is logged as the peer being offline; other codes besides 1 and 2
                        // are ignored.
                        switch (errorCode) {
                            case 1:
                            case 2:
                                LogUtils.iTagSpaceParams("sendPeerMessage", "errorDesc----" + errorInfo.getErrorDescription(), "errorCode----" + errorInfo.getErrorCode());
                                LogUtils.iTagSpaceParams("", "sendPeerMessage failed errorDesc----" + errorInfo.getErrorDescription(), "errorCode----" + errorInfo.getErrorCode());
                                break;
                            case 3:
                                LogUtils.iTagSpaceParams("sendPeerMessage", "send peer message failed  user offline");
                                LogUtils.iTagSpaceParams("", "send peer message failed  user offline");
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * Synchronized so that renaming and refreshing do not interleave with another call on this
     * instance. A null message or an empty name leaves names unchanged, but both lists are still
     * refreshed.
     */
    private synchronized void refreshUserName(H3cMessage message) {
        try {
            for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
                if (null != message && message.getFromUid() == entry.getKey().intValue()) {
                    String name = (String) message.getValue();
                    if (!TextUtils.isEmpty(name))
                        entry.getValue().setUserName(name);
                }
            }
            refreshControlAndHandList();
            refreshVideoList(mMainUid, mMinneUid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param uid 新主持人UID
     */
    private void changeToHost(int uid) {
        // The loop must finish before mTempHostUid is reassigned, because it matches the old host
        // by that field to demote it.
        for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
            if (uid == entry.getKey().intValue()) {
                // The new host gets level 0 with mic and video unmuted; the previous host drops to
                // level 1.
                entry.getValue().setLevelType(0);
                entry.getValue().setMicMuted(false);
                entry.getValue().setVideoMuted(false);
                // When the local view holds the main window, it is moved off first so the new
                // host's view can take its place.
                if (mMinneUid == mMainUid) {
                    switchMainToLocal();
                    switchRemoteViewToMain(entry.getValue());
                } else {
                    switchRemoteViewToMain(entry.getValue());
                }
            }
            if (mTempHostUid == entry.getKey().intValue()) {
                entry.getValue().setLevelType(1);
                // A previous host that was the local user loses the raise-hand and control panels.
                if (mTempHostUid == mMinneUid) {   //如果原主持人是自己
                    mRaiseHandLayout.setVisibility(View.GONE);
                    controlBtnContainer.setVisibility(View.GONE);
                }
            }
        }
        mTempHostUid = uid;
        // The meeting creator who has handed host over loses host controls but keeps their own
        // video, mic, end and small-window buttons.
        if ((mMinneUid == mHostUid) && (mMinneUid != mTempHostUid)) {  //本地是创会主持人，但主持人已转让给他人
            mRaiseHandLayout.setVisibility(View.GONE);
            controlBtnContainer.setVisibility(View.GONE);
            btnVideoBox.setVisibility(View.VISIBLE);
            mMicContainer.setVisibility(View.VISIBLE);
            mEndMeetingLayout.setVisibility(View.VISIBLE);
            mToggleSmallCellLayout.setVisibility(View.VISIBLE);
        }
        refreshControlAndHandList();
        refreshVideoList(mMainUid, mMinneUid);
        // Lists that are open are closed, since they were built for the previous host.
        if (controlContainer.getVisibility() == View.VISIBLE) {
            hideControlList();
        }
        if (mRaiseHandContainer.getVisibility() == View.VISIBLE) {
            hideRaiseHandList();
        }
        AlertUtil.toastText(getResources().getString(R.string.a_new_person_become_host));
    }
}
