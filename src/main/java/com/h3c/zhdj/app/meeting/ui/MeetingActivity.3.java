package com.h3c.zhdj.app.meeting.ui;
import android.content.IntentFilter;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.h3c.zhdj.app.R;
import com.h3c.zhdj.app.meeting.adapter.MeetingMemberAdapter;
import com.h3c.zhdj.app.meeting.model.AGEventHandler;
import com.h3c.zhdj.app.meeting.model.H3cMessage;
import com.h3c.zhdj.app.meeting.model.Member;
import com.h3c.zhdj.app.meeting.model.RtmClientManager;
import com.h3c.zhdj.app.meeting.model.VideoInfo;
import com.h3c.zhdj.app.utils.ChannelMessageUtils;
import com.h3c.zhdj.app.utils.CommonFragmentDialog;
import com.h3c.zhdj.app.utils.LogUtils;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MeetingActivity extends AgoraBaseActivity implements AGEventHandler, View.OnClickListener {

    /**
     * These maps are static, so every instance shares them and they outlive a single activity.
     */
    private static Map<Integer, Integer> mUidList = new HashMap<>();
    private static Map<Integer, Member> mMemberList = new HashMap<>();

    private boolean IS_HIDE_LOCAL_AND_SMALL;

    private MeetingMemberAdapter mMemberAdapter;

    private MeetingBroadCastReceiver mReceiver;
    private CommonFragmentDialog mDialog;


    private RtmClient mRtmClient;
    private RtmChannel mRtmChannel;
    private RtmClientListener mClientListener;

    private String mRtmUid;
    private String mRtmMessageToken;
    private String mChannelID;
    private RtmClientManager mRtmClientManager;

    private FrameLayout mScreenShareLayout;
    private int mScreenShareUid;
    private FrameLayout mWaitHostLayout;
    private TextView mWaitHostTvHint;
    private HashMap<Integer, VideoInfo> mVideoInfoList = new HashMap<>();
    /**
     * The microphone is treated as muted until the user opens it.
     */
    private boolean isMicphoneMuted = true;
    /**
     * The sentinels are all different, so before real uids arrive, mMinneUid, mMainUid and
     * mHostUid never compare equal by accident.
     */
    private int mMinneUid = -1;
    private int mMainUid = -2;
    private int mHostUid = -3;
    private boolean mShareViewAdd = false;
    private boolean IS_RECORD_OPEN = false;
    private boolean IS_RECORDING = false;
    private long mRecordUid = -4L;
    private String mRecordToken = "";


    private void initReceiver() {
        mReceiver = new MeetingBroadCastReceiver();
        IntentFilter filter = new IntentFilter();

        filter.addAction("com.h3c.it.tv.small.window.list.hide");
        filter.addAction("com.h3c.it.tv.small.window.list.display");
        filter.addAction("com.h3c.it.tv.mic.mute"); //静音麦克风
        filter.addAction("com.h3c.it.tv.mic.open"); //打开麦克风
        filter.addAction("com.h3c.it.tv.set.main"); //设置为主画面
        filter.addAction("com.h3c.it.tv.kick.out"); //踢出会议
        filter.addAction("com.h3c.it.tv.pass.hang.up");
        filter.addAction("com.h3c.it.tv.cancel.main"); //取消主画面
        filter.addAction("com.h3c.it.pop.more"); //弹出更多

        registerReceiver(mReceiver, filter);
    }

    private void uninitReceiver() {
        // The field is nulled after unregistering, so a second call does not unregister again.
        // Unregistering a receiver that is not registered throws IllegalArgumentException.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    private void initRtmMessageSys() {
        if (TextUtils.isEmpty(mRtmUid)) {
            // The RTM user id is built as "<channel>_<uid>". The member scans split on "_" and
            // parse the second part as an int, so the channel id must not contain "_" and the uid
            // part must be numeric.
            mRtmUid = mChannelID + "_" + mMinneUid;
        }
        mRtmClientManager = getRtmClientManager();
        mRtmClient = mRtmClientManager.getRtmClient();
        //rtm client listener
        mClientListener = new MeetingRtmClientListener();
        mRtmClientManager.registerListener(mClientListener);

        // Login callbacks are posted to the UI thread before they show a toast, finish, or create
        // the channel.
        mRtmClient.login(mRtmMessageToken, mRtmUid, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //加入频道
                        LogUtils.i("", "实时消息登录成功");
                        // The message channel is joined only after login succeeds.
                        joinMessageChannel();
                    }
                });
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MeetingActivity.this, "进入会议失败",
                                Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        });
    }

    private void joinMessageChannel() {
        mRtmChannel = mRtmClient.createChannel(mChannelID, new MeetingChannelListener());
        // Without a channel, no message traffic is possible, so the activity closes.
        if (mRtmChannel == null) {
            finish();
            return;
        }
        mRtmChannel.join(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The member list is read only after a successful join, so it includes
                        // this client.
                        getChannelMemberList();

                    }
                });
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MeetingActivity.this, "进入会议失败，请退出重新进入",
                                Toast.LENGTH_SHORT).show();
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
            public void onSuccess(final List<RtmChannelMember> channelMemberList) {
                // With more than one member, only the first member that is not this client, not
                // the screen share and below 1000000 is handled. That member's uid is posted as
                // message 600 after 3500 ms, then the loop stops. A list of size 0 falls through
                // both branches and does nothing.
                if (channelMemberList != null && channelMemberList.size() > 1) {
                    for (RtmChannelMember rtmChannelMember : channelMemberList) {
                        String[] uidArrays = rtmChannelMember.getUserId().split("_");
                        if (uidArrays != null && uidArrays.length >= 2) {
                            int uid = Integer.valueOf(uidArrays[1]);
                            if (uid != mMinneUid && uid != mScreenShareUid && uid < 1000000) {
                                Message m = Message.obtain();
                                m.what = 600;
                                m.obj = uid;
                                mHandler.sendMessageDelayed(m, 3500);
                                break;
                            }
                        }
                    }
                } else if (channelMemberList.size() == 1) {
                    //一个人会议发起start record
                    if (((mUidList != null && mUidList.get(mMinneUid) != null && mUidList.get(mMinneUid) == mMinneUid) || mMinneUid == mHostUid)
                            && IS_RECORD_OPEN
                            && !IS_RECORDING) {
                        //一个人主持或加入发起录制
                        LogUtils.iTagSpaceParams("recordInfo", "one people on start record");
                        // When alone, our own uid is passed as the main uid, with the one-person
                        // flag set to true.
                        startRecord(mRecordToken, mRecordUid + "", mMinneUid + "", true);
                    } else {
                        LogUtils.iTagSpaceParams("recordInfo", "one people not start record");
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

    /**
     * Finds the smallest eligible uid among channel members, starting from our own uid. Only the
     * client holding the smallest uid sets the record main uid, so one member does it. Example:
     * local 12 with members ch_7 and ch_2000000 gives littleUid 7, so this client skips it.
     */
    private void filterLastUidSetMainRecordUid() {
        mRtmChannel.getMembers(new ResultCallback<List<RtmChannelMember>>() {
            @Override
            public void onSuccess(final List<RtmChannelMember> channelMemberList) {
                int littleUid = mMinneUid;
                if (channelMemberList != null) {
                    for (RtmChannelMember rtmChannelMember : channelMemberList) {
                        String[] uidArrays = rtmChannelMember.getUserId().split("_");
                        if (uidArrays != null && uidArrays.length >= 2) {
                            int uid = Integer.valueOf(uidArrays[1]);
                            if (uid < littleUid && uid != mScreenShareUid && uid < 1000000) {
                                littleUid = uid;
                            }
                        }
                    }
                    LogUtils.iTagSpaceParams("recordInfo", "mMainUid==" + mMainUid,
                            "mMinneUid==" + mMinneUid, "littleUid==" + littleUid,
                            "录制开关==" + IS_RECORD_OPEN
                    );
                    if (mMinneUid == littleUid && IS_RECORD_OPEN) {
                        LogUtils.iTagSpaceParams("recordInfo", "设置录制的主画面uid");
                        setRecordMainUid(mMainUid + "");
                    }
                }
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
            }
        });
    }

    private void sendChannelMessage(final String content) {
        // Empty content, or a missing client or channel, drops the message without any callback.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        if (mRtmClient == null || mRtmChannel == null) {
            return;
        }
        RtmMessage message = mRtmClient.createMessage();
        message.setText(content);
        mRtmChannel.sendMessage(message, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        LogUtils.iTagSpaceParams("", "sendChannelMessage msg----" + content);
                    }
                });
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                final int errorCode = errorInfo.getErrorCode();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Only error codes 1 and 2 are logged. Other failures pass silently.
                        switch (errorCode) {
                            case 1:
                            case 2:
                                LogUtils.iTagSpaceParams("", "sendChannelMessage failed errorDesc----" + errorInfo.getErrorDescription(), "errorCode----" + errorInfo.getErrorCode());
                        }
                    }
                });
            }
        });
    }

    private void sendPeerMessage(String content) {
        RtmMessage message = mRtmClient.createMessage();
        message.setText(content);
        mRtmClient.sendMessageToPeer("long", message, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {

            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                final int errorCode = errorInfo.getErrorCode();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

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
                        }
                    }
                });
            }
        });
    }

    private synchronized void removeScreenShareVideo() {
        // The flag is cleared before the views are removed, so later code sees no share view while
        // the layout is emptied.
        mShareViewAdd = false;
        mScreenShareLayout.removeAllViews();
        mScreenShareLayout.setVisibility(View.GONE);
        displaySmallCellAndLocalViews();
    }

    private void prepareSwitchImage() {

        // Views are restored only if they were hidden, then the flag is cleared so a second call
        // does nothing.
        if (IS_HIDE_LOCAL_AND_SMALL) {
            displaySmallCellAndLocalViews();
            IS_HIDE_LOCAL_AND_SMALL = false;
        }
    }

    /**
     * The incoming data is merged first, so the hand-up count, main uid and scan below all see the
     * updated values.
     */
    private void refreshDataAndUI(String msg) {
        LogUtils.iTagSpaceParams("", "refreshDataAndUI");
        HashMap<Integer, VideoInfo> videoInfoHashMap = ChannelMessageUtils.msgToMeetingInfoList(msg);
        refreshMeetingInfo(videoInfoHashMap);
        setHandUpNum();
        setMainUid();
        int temp_uid = -1;
        boolean isHasOtherMainUser = false;
        // If several entries are main video, HashMap order decides which one ends up in temp_uid
        // and which one sets the wait overlay. The last one iterated wins.
        for (HashMap.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {

            if (entry.getValue().isMainVideo() && entry.getKey() != mHostUid) {
                isHasOtherMainUser = true;
                temp_uid = entry.getKey();
            }

            if (entry.getValue().isMainVideo()) {
                if (entry.getValue().isVideoMuted()) {
                    mWaitHostLayout.setVisibility(View.VISIBLE);
                    mWaitHostTvHint.setText(getResources().getString(R.string.user_is_bussing));
                } else {
                    mWaitHostLayout.setVisibility(View.GONE);
                }
            }
        }

        if (isHasOtherMainUser && temp_uid != -1) {
            // The host first moves its own view out of the main slot, then shows the new main
            // user. A non-host who is not the main user only resets the main image. If we are the
            // main user, nothing changes.
            if (mMinneUid == mHostUid && mMinneUid != temp_uid) {
                //当前界面属于主持人，而且主画面uid设置为其他人时，切换主画面为小画面，后续会监听小画面的变换改变主画面
                switchMainToLocal();
                resetMainImage(temp_uid);
            } else if ((mMinneUid != mHostUid && mMinneUid != temp_uid)) {
                resetMainImage(temp_uid);
            }
        }
        refreshVideoList(mMainUid, mMinneUid);
        //多人主持开启发起start record
        if (((mUidList != null && mUidList.get(mMinneUid) != null && mUidList.get(mMinneUid) == mMinneUid) || mMinneUid == mHostUid)
                && IS_RECORD_OPEN
                && !IS_RECORDING) {
            LogUtils.iTagSpaceParams("recordInfo", "many people host on start record");
            // With several people, the current main uid is recorded and the one-person flag is
            // false.
            startRecord(mRecordToken, mRecordUid + "", mMainUid + "", false);
        } else {
            LogUtils.iTagSpaceParams("recordInfo", "many people not start record");
        }
    }

    /**
     * sync data list to memeber list refresh meetinginfo
     */
    private void refreshMeetingInfo(HashMap<Integer, VideoInfo> hashMap) {
        if (hashMap == null) {
            return;
        }
        for (HashMap.Entry<Integer, VideoInfo> entry : hashMap.entrySet()) {
            int uid = entry.getKey();
            VideoInfo videoInfo = entry.getValue();
            // Only uids already in mVideoInfoList are updated. Uids that appear only in the
            // message are ignored.
            VideoInfo info = mVideoInfoList.get(uid);
            if (info == null) {
                continue;
            }
            String name = videoInfo.getUserName();
            //没有名称，或者不在会议名单内
            if (mMemberList == null || mMemberList.get(uid) == null || TextUtils.isEmpty(mMemberList.get(uid).getName())) {
                if (!TextUtils.isEmpty(name)) {
                    info.setUserName(name);
                }
            } else {
                LogUtils.iTagSpaceParams("", "refreshMeetingInfo  from memberList set name");
                info.setUserName(mMemberList.get(uid).getName());
            }
            info.setMicMuted(videoInfo.isMicMuted());
            info.setVideoMuted(videoInfo.isVideoMuted());
            info.setMainVideo(videoInfo.isMainVideo());
            info.setRaiseHand(videoInfo.isRaiseHand());
            info.setRaiseHandPermited(videoInfo.isRaiseHandPermited());
            info.setDeviceType(videoInfo.getDeviceType());
            info.setLevelType(videoInfo.getLevelType());
            info.setJoinOrder(videoInfo.getJoinOrder());
            // The same object is put back. The setters above have already changed the stored
            // entry.
            mVideoInfoList.put(uid, info);
            LogUtils.iTagSpaceParams("", "flash meeting data");
        }
    }

    private void dealOpenPersonVideo(H3cMessage message) {
        if (message == null) {
            return;
        }
        int uid = message.getFromUid();
        boolean isMainVideo = false;
        @SuppressWarnings("rawtypes")
        Iterator iterator = mVideoInfoList.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if ((int) entry.getKey() == uid) {
                ((VideoInfo) entry.getValue()).setVideoMuted(false);
                isMainVideo = ((VideoInfo) entry.getValue()).isMainVideo();
            }
        }
        // For the main user only the wait overlay is hidden. Otherwise the whole list is redrawn.
        // An unknown uid also leads to a full redraw.
        if (isMainVideo) {
            mWaitHostLayout.setVisibility(View.GONE);
        } else {
            refreshVideoList(mMainUid, mMinneUid);
        }
    }

    private void dealClosePersonVideo(H3cMessage message) {
        if (message == null) {
            return;
        }
        int uid = message.getFromUid();
        boolean isMainVideo = false;
        @SuppressWarnings("rawtypes")
        Iterator iterator = mVideoInfoList.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if ((int) entry.getKey() == uid) {
                ((VideoInfo) entry.getValue()).setVideoMuted(true);
                isMainVideo = ((VideoInfo) entry.getValue()).isMainVideo();
            }
        }

        // For the main user only the busy overlay is shown. Other users need a list redraw.
        if (isMainVideo) {
            mWaitHostLayout.setVisibility(View.VISIBLE);
            mWaitHostTvHint.setText(getResources().getString(R.string.user_is_bussing));
        } else {
            refreshVideoList(mMainUid, mMinneUid);
        }
    }

    private void set1080P() {
        // The 1080p parameter is applied before the 1920x1080, 30 fps encoder configuration.
        rtcEngine().setParameters("{\"che.video.mobile_1080p\":true}");
        rtcEngine().setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                1920, 1080, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30,
                0, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE));
    }

    public void kickOutHintDialog(final VideoInfo videoInfo) {
        String kickString = getResources().getString(R.string.kick_out);
        if (mMemberList != null && mMemberList.get(videoInfo.getUid()) != null) {
            String name = mMemberList.get(videoInfo.getUid()).getName();
            kickString = String.format(kickString, name);
        }

        // This dialog cannot be cancelled from outside. Without a known member name, the kick text
        // is shown without formatting.
        mDialog = new CommonFragmentDialog(R.layout.config_fragment_dialog_meeting_layout).setDialogCancelable(false).setTitle(getResources().getString(R.string.friend_title)).setContent(kickString).setConfirm(getResources().getString(R.string.common_confirm)).setCancel(getResources().getString(R.string.common_cancel)).setInputVisible(false).setOnCertainButtonClickListener(new CommonFragmentDialog.OnCertainButtonClickListener() {
            @Override
            public void onCertainButtonClick() {
                //移除 mVideoInfoList 里面的值，重新刷新 ui
                if (videoInfo != null) {
                    // The user is removed locally and the UI is refreshed before the kick message
                    // goes out. A failed send does not restore the entry.
                    mVideoInfoList.remove(videoInfo.getUid());
                }
                mMemberAdapter.refreshMemberList(getVideoList(mVideoInfoList));
                refreshVideoList(mMainUid, mMinneUid);
                if (videoInfo != null) {
                    sendChannelMessage(ChannelMessageUtils.kickOutMsg(mMinneUid, videoInfo.getUid(), config().mChannel));
                }
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        }).setOnCancelClickListener(new CommonFragmentDialog.onCancelClickListener() {
            @Override
            public void onCancelClick() {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });
        mDialog.show(getSupportFragmentManager(), "kickout");
    }

    private void showMuteAllDialog() {

        mDialog = new CommonFragmentDialog(R.layout.config_fragment_dialog_meeting_layout).setDialogCancelable(true).setTitle(getResources().getString(R.string.mute_all_all_title)).setContent(getResources().getString(R.string.mute_all_all_content)).setConfirm(getResources().getString(R.string.common_confirm)).setCancel(getResources().getString(R.string.common_cancel)).setInputVisible(false).setOnCertainButtonClickListener(new CommonFragmentDialog.OnCertainButtonClickListener() {
            @Override
            public void onCertainButtonClick() {
                // Mute-all also mutes our own microphone. The flag is set first, so the engine and
                // the button read the same value.
                sendChannelMessage(ChannelMessageUtils.muteAllMsg(mMinneUid));
                muteAllData();
                isMicphoneMuted = true;
                worker().getRtcEngine().muteLocalAudioStream(isMicphoneMuted);
                refreshMuteMicBtn();
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        }).setOnCancelClickListener(new CommonFragmentDialog.onCancelClickListener() {

            @Override
            public void onCancelClick() {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });
        mDialog.show(this.getSupportFragmentManager(), "muteall");
    }

}
