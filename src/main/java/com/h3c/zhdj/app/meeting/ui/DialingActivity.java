package com.h3c.zhdj.app.meeting.ui;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.h3c.zhdj.app.R;
import com.h3c.zhdj.app.meeting.adapter.MeetingMemberAdapter;
import com.h3c.zhdj.app.meeting.adapter.RaiseHandAdapter;
import com.h3c.zhdj.app.meeting.adapter.SmallVideoViewAdapter;
import com.h3c.zhdj.app.meeting.model.AGEventHandler;
import com.h3c.zhdj.app.meeting.model.DialActionMember;
import com.h3c.zhdj.app.meeting.model.H3cMessage;
import com.h3c.zhdj.app.meeting.model.RtmClientManager;
import com.h3c.zhdj.app.meeting.model.VideoInfo;
import com.h3c.zhdj.app.netutils.HttpMethods;
import com.h3c.zhdj.app.utils.AlertUtil;
import com.h3c.zhdj.app.utils.ChannelMessageUtils;
import com.h3c.zhdj.app.utils.CommonFragmentDialog;
import com.h3c.zhdj.app.utils.CommonUtils;
import com.h3c.zhdj.app.utils.LogUtils;
import com.h3c.zhdj.app.utils.SharedPrefUtils;
import com.h3c.zhdj.app.widget.ExitDialog;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Meeting dialing screen: joins the video channel, shows the local and remote
 * video views and the host / participant control panels.
 */
public class DialingActivity extends AgoraBaseActivity implements AGEventHandler, View.OnClickListener {

    public static final String ACTION_CANCEL_MAIN = "com.h3c.it.tv.cancel.main";
    public static final String ACTION_DISPLAY_VIDEO_LIST = "com.h3c.it.tv.small.window.list.display";
    public static final String ACTION_HIDE_VIDEO_LIST = "com.h3c.it.tv.small.window.list.hide";
    public static final String ACTION_KICK_OUT = "com.h3c.it.tv.kick.out";
    public static final String ACTION_MIC_MUTE = "com.h3c.it.tv.mic.mute";
    public static final String ACTION_MIC_OPEN = "com.h3c.it.tv.mic.open";
    public static final String ACTION_MORE = "com.h3c.it.pop.more";
    public static final String ACTION_PASS_HANG_UP = "com.h3c.it.tv.pass.hang.up";
    public static final String ACTION_SET_MAIN = "com.h3c.it.tv.set.main";

    private CommonFragmentDialog mDialog;
    private boolean IS_HANG_UP_FORBID;
    private View controlOut;
    private ExitDialog mQuitDialog;

    private TextView btnVideoText;

    private LinearLayout toolTop;
    private LinearLayout toolbottom;
    /**
     * Static, so the flag is shared by every instance of this screen and is not reset when a new
     * instance is created.
     */
    private static boolean NO_CLICKED = true;

    private FrameLayout mLocalInfoLayout;

    private ImageView mEndMeetingView;
    private ImageView mCloseVideoView;
    private ImageView mHideDisplayView;
    private ImageView mMicView;
    private ImageView mFlashView;
    private ImageView mSettingView;
    private ImageView mCloseMeetingIv;


    private RelativeLayout mMicContainer;
    private RelativeLayout mSmallWindowContainer;
    private LinearLayout mVideoAudioInfoLayout;

    private LinearLayout controlContainer;


    private LinearLayout recordLayout;


    private LinearLayout mRaiseHandContainer;


    private ImageView mRaiseHandView;


    private RelativeLayout btnVideoBox;

    private ImageView mCloseRaiseHand;
    private TextView mCurrentSpeed;

    private TextView mRemoteAudioUid;
    private TextView mRemoteAudioLostPercent;
    private TextView mRemoteAudioQuity;
    private TextView mRemoteAudioRevRate;
    private TextView mRemoteAudioNetDelay;
    private TextView mRemoteAudioBufferDelay;

    private TextView mRemoteVideoUid;
    private TextView mRemoteVideoLostPercent;
    private TextView mRemoteVideoStreamType;
    private TextView mRemoteVideoRevRate;
    private TextView mRemoteVideoRevRealRate;
    private TextView mRemoteVideoDelay;
    private TextView mRemoteVideoRevFrame;

    private TextView mNetUpQuity;
    private TextView mNetDownQuity;
    private RecyclerView mRecycleVideoList;
    private RecyclerView mRaiseHandList;
    private RecyclerView mControlMemberList;

    private LinearLayoutManager mSmallWindowLayoutManager;
    private SmallVideoViewAdapter mSmallVideoViewAdapter;
    private RaiseHandAdapter mRaiseHandAdapter;
    private MeetingMemberAdapter mMemberAdapter;
    private HashMap<Integer, VideoInfo> mVideoInfoList = new HashMap<>();
    private RelativeLayout controlBtnContainer;

    private boolean isStopCount = false;

    private boolean isMicphoneMuted = true;

    private AtomicBoolean audioMuteStatus = new AtomicBoolean(false);

    private boolean foregroundCamera = true;

    private boolean mLocalVideoOpen = true;

    private FrameLayout mLocalLayout;
    private RelativeLayout mLocalCover;
    private TextView mLocalName;
    private TextView mLocalTargetFrame;
    private TextView mLocalSendFrame;
    private TextView mLocalTargetRate;
    private TextView mLocalSendRate;
    private FrameLayout.LayoutParams mLocalLayoutParams;
    private FrameLayout mMainLayout;
    private final static int GET_DATA_FINISH = 500;
    private final static int GET_DEVICE_UID_LIST = 200;
    private final static int GET_USER_UID_LIST = 201;
    private final static int GET_UID_TOKEN = 300;
    private final static int GET_SCREEN_INFO = 203;
    private final static int GET_HOST_UID = 400;
    private final static int GET_MEETING_INFO = 600;
    private final static int SET_INIT_STATUS = 800;
    private final static int REFRESH_USER_NAME = 900;
    private final static int SEND_REFRESH_USER_NAME = 1001;
    private final static int REFRESH_LOCAL_VIEWS = 100;
    private final static int OPEN_AUTO_SCROLL = 112;
    private final static int RECYCLE_SCROLL = 110;
    private final static int REFRESH_MEETING_INFO_AND_UI = 700;
    /**
     * Serves both as the scroll step and as the list size the small video list must exceed before
     * it pages.
     */
    public final static int NEXT_POSITION = 4;
    private FrameLayout.LayoutParams mMainLayoutParams;
    private boolean mVisible = true;
    private RelativeLayout mUpLayout;
    private RelativeLayout mDownLayout;
    private boolean isClosingControlPanel = false;
    private boolean isClosingRaiseList = false;
    private int mWidth;
    private int mHeight;
    private View mHandSpaceView;
    private View mControlSpaceView;
    private RelativeLayout mRaiseHandLayout;
    private RelativeLayout mEndMeetingLayout;
    private RelativeLayout mToggleSmallCellLayout;
    private ImageView mMuteAllIcon;
    private ImageButton mSwitchCameraIcon;
    private ImageButton mChangeHostIcon;
    private ImageButton mShowFlowIcon;
    private TextView mRoleChange;
    private TextView mSmallCellHintTv;
    private TextView mCleanRaiseHandTv;
    private ImageView mCleanRaiseHandIcon;
    private TextView mForbidRaiseHandTv;
    private ImageView mForbidRaiseHandIcon;
    private TextView mEndMeetingTv;
    private TextView mMuteMicLabel;
    private TextView mHandUpNum;
    private TextView mCloseRaiseHandTv;
    private TextView mMainImageName;
    private TextView mMeetingTitle;
    private TextView mMuteAll;
    private TextView mShowFlowTv;
    private String mUserId = "";
    private String mUserName = "";

    private LinearLayout mMuteAllLayout;
    private LinearLayout mSwitchCameraLayout;
    private LinearLayout mShowFlowLayout;
    private LinearLayout mForbidRaiseHandLayout;
    private LinearLayout mChangeHostLayout;
    private LinearLayout mCleanRaiseHandLayout;
    private TextView mChangeHostTv;
    private ImageView mMeetingLockIcon;
    private TextView mMeetingLockTv;
    private LinearLayout mMeetingLockedLayout;
    private boolean mMeetingLocked;
    private FrameLayout mScreenShareLayout;
    private FrameLayout.LayoutParams mScreenShareLayoutParams;
    /**
     * 共享屏幕
     */
    private int mScreenShareUid;
    private String mScreenSDKToKen;
    private TextView mPopExitMeeting;
    private TextView mPopEndMeeting;
    private TextView mPopChangeToTempCommtiee;
    private TextView mPopChangeToAudience;
    private TextView mPopCancel;
    private boolean isMuteDisable;

    private String mJoinType;
    private String mSubject;
    private String mCompereId;
    private String mDialId;
    private String mParams;
    private LinearLayout mPopDialog;

    private int NEXT_SCROLL_TIME = 1000 * 10;                        //每隔十秒移动一次
    private int OPEN_AUTO_SCROLL_TIME = 1000 * 20;                //20秒以后开始自动移动
    private int mScrollTo;

    private int mControlChildSelectPosition = -1;
    private RtmClient mRtmClient;
    private RtmChannel mRtmChannel;
    private RtmClientListener mClientListener;
    private RtmClientManager mRtmClientManager;
    private String mScreenRtmToken;
    private String mRtmUid;
    private String mHostRtmUid;
    private String mRtmMessageToken;
    private String mSDKToKen;
    private String mChannelID;
    private View mPopChangeToAudienceLine;
    private View mPopExitMeetingLine;
    private View mPopEndMeetingLine;
    private View mPopChangeToTempCommtieeLine;
    private View mPopGoOutMeetingLine;
    private LinearLayout mHandUpBackLayout;
    private TextView mPopGoOutMeeting;
    private int mHandChildSelectPosition = -1;
    private boolean IS_HIDE_LOCAL_AND_SMALL;
    private boolean mIsMainImage;
    /**
     * Distinct negative defaults keep mMinneUid from equalling mMainUid, mHostUid or mTempHostUid
     * before the real ids are set, so nobody matches the host checks while those ids are unset.
     */
    private int mMinneUid = -1;
    private int mMainUid = -2;
    private int mHostUid = -3;
    private int mTempHostUid = -4;
    private String mCurrentMeetingId;
    private String mCurrentMeetingPassword;
    private String mControlPassword;
    private boolean mIsSomeBodyChangeHost;
    private TextView mWaitHostTvHint;
    private FrameLayout mWaitHostLayout;
    private LinearLayout mControlBackLayout;
    private TextView mControlBackTv;
    private Map<Integer, DialActionMember> mUidList = new HashMap<>();
    private MeetingBroadCastReceiver mReceiver;

    private boolean mInitFinish = false;
    private boolean mShareViewAdd = false;

    // Drives the data loading steps, the auto scrolling of the small video list and channel messages.
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case REFRESH_LOCAL_VIEWS:
                    // The last call decides the outcome. When both local views were hidden they
                    // are shown and hidden again; otherwise they are hidden and shown again.
                    // Either way the final call matches the visibility before the refresh.
                    if (mLocalLayout.getVisibility() != View.VISIBLE
                            && mLocalInfoLayout.getVisibility() != View.VISIBLE) {
                        displayLocalViews();
                        hideLocalViews();
                        break;
                    }
                    hideLocalViews();
                    displayLocalViews();
                    break;
                case RECYCLE_SCROLL:
                    // While NO_CLICKED is false the message is consumed without asking for another
                    // tick, which ends the auto scroll loop. OPEN_AUTO_SCROLL sets the flag back
                    // to true and starts the loop again.
                    if (!NO_CLICKED) {
                        return;
                    }
                    // When the position has been parked at Integer.MAX_VALUE - 1, restart from
                    // about half the int range: the largest multiple of the list size is taken
                    // first, then halved. With 6 videos, MAX_VALUE % 6 = 1, so (2147483647 - 1) >>
                    // 1 = 1073741823, which leaves about 268 million steps of 4 before the top is
                    // reached again.
                    if (mScrollTo == Integer.MAX_VALUE - 1 && mSmallVideoViewAdapter != null) {
                        mScrollTo = (Integer.MAX_VALUE - Integer.MAX_VALUE % mSmallVideoViewAdapter.getVideoList().size()) >> 1;
                    }
                    mScrollTo = mScrollTo + NEXT_POSITION;
                    // Adding NEXT_POSITION near the top overflows to a negative number. Both that
                    // case and an exact MAX_VALUE park the position at MAX_VALUE - 1. This tick
                    // still pages to that value, and the check above moves it back to mid range on
                    // the next tick.
                    if (mScrollTo == Integer.MAX_VALUE || mScrollTo < 0) {
                        mScrollTo = Integer.MAX_VALUE - 1;
                    }
                    // Paging needs more than NEXT_POSITION videos. With 4 or fewer the position
                    // still advances, but the list does not move.
                    if (mSmallVideoViewAdapter != null && mSmallVideoViewAdapter.getVideoList().size() > NEXT_POSITION) {
                        moveToNextPage(mScrollTo);
                    }
                    // The next tick is requested on every pass that reaches here, so scrolling
                    // continues until NO_CLICKED turns false.
                    sendMsgToScroll();
                    break;
                case OPEN_AUTO_SCROLL:
                    NO_CLICKED = true;
                    sendMsgToScroll();
                    break;
                case GET_DEVICE_UID_LIST:
                    getDeviceUidList();
                    break;
                case GET_USER_UID_LIST:
                    getUserUidList();
                    break;
                case GET_SCREEN_INFO:
                    getScreenShareInfo();
                    break;
                case GET_UID_TOKEN:
                    getUidAndToken();
                    break;
                case GET_DATA_FINISH:
                    // The views are built only after the loading steps post GET_DATA_FINISH, not
                    // from onCreate.
                    initView();
                    break;
                case GET_MEETING_INFO:
                    // obj must be a non-null Integer, because the cast unboxes it to an int.
                    int uid = (Integer) message.obj;
                    sendChannelMessage(ChannelMessageUtils.getMeetingInfoMsg(mMinneUid, uid));
                    break;
                case REFRESH_MEETING_INFO_AND_UI:
                    refreshDataAndUI((String) message.obj);
                    break;
                case SET_INIT_STATUS:
                    // initView posts this 3 seconds after joining, so mInitFinish is false during
                    // the first seconds in the channel.
                    mInitFinish = true;
                    break;
                case REFRESH_USER_NAME:
                    refreshUserName((H3cMessage) message.obj);
                    break;
                case SEND_REFRESH_USER_NAME:
                    sendChannelMessage(ChannelMessageUtils.postUserNameMsg(mMinneUid, mMinneUid, mUserName));
                    break;
                default:
                    break;
            }
        }
    };

    private Runnable localLayoutClick = new Runnable() {
        @Override
        public void run() {
            // A pending auto hide is cancelled so it cannot undo this toggle. The bars are shown
            // again only when neither the raise-hand list nor the control panel is open.
            mHandler.removeCallbacks(toggleFuncBar);
            if (toolTop.getVisibility() == View.VISIBLE && toolbottom.getVisibility() == View.VISIBLE) {
                hideOper();
            } else if (mRaiseHandContainer.getVisibility() != View.VISIBLE
                    && controlContainer.getVisibility() != View.VISIBLE) {
                showOper();
            }
        }
    };

    private Runnable flashingViewRunnable = new Runnable() {
        @Override
        public void run() {
            // Blinks every 500 ms by reposting itself, and keeps running until it is removed from
            // mFlashView's queue.
            mFlashView.setVisibility(mFlashView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
            mFlashView.postDelayed(flashingViewRunnable, 500L);
        }
    };

    private Runnable toggleFuncBar = new Runnable() {
        @Override
        public void run() {
            hideOper();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dailing_layout);

        // Missing camera access only shows a hint; the screen still opens and continues.
        if (!CommonUtils.isCameraUseable()) {
            AlertUtil.toastText(getResources().getString(R.string.please_open_permissions));
        }

    }


    private boolean isBroadcaster() {
        return isBroadcaster(config().mClientRole);
    }


    @Override
    protected void initUIandEvent() {
        // Only reads the intent and starts loading here. The views are set up later in initView.
        initData(getIntent());
    }



    private void initView() {
        initReceiver();
        initialization();
        event().addEventHandler(this);

        mIsMainImage = true;


        doConfigEngine(1);

        if (!TextUtils.isEmpty(mSubject)) {
            mMeetingTitle.setText(mSubject);
        }
        SurfaceView surface = RtcEngine.CreateRendererView(getApplicationContext());
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.setSurfaceView(surface);
        videoInfo.setRoleType(1);
        videoInfo.setLocalVideo(true);
        videoInfo.setDeviceType(1);
        videoInfo.setUserName(mUserName);
        mLocalName.setText(mUserName);
        videoInfo.setUid(mMinneUid);
        // There are three roles. The host matches mHostUid. A temporary host has an entry in
        // mUidList under its own uid. Everyone else is audience: they join with local audio and
        // video muted and without the host controls.
        if (mMinneUid == mHostUid) {
            videoInfo.setMainVideo(true);//主会场
            videoInfo.setLevelType(0);//主持人
            mRaiseHandLayout.setVisibility(View.VISIBLE);
            controlBtnContainer.setVisibility(View.VISIBLE);
            btnVideoBox.setVisibility(View.VISIBLE);
            mMicContainer.setVisibility(View.VISIBLE);
            mEndMeetingLayout.setVisibility(View.VISIBLE);
            mToggleSmallCellLayout.setVisibility(View.VISIBLE);
            mChangeHostLayout.setVisibility(View.VISIBLE);
        } else if (mUidList != null && mUidList.size() > 0 && mUidList.get(mMinneUid) != null && mUidList.get(mMinneUid).getUid() == mMinneUid) {
            videoInfo.setMainVideo(false);
            videoInfo.setLevelType(1);//临时主持人
            mRaiseHandLayout.setVisibility(View.GONE);
            controlBtnContainer.setVisibility(View.GONE);
            btnVideoBox.setVisibility(View.VISIBLE);
            mMicContainer.setVisibility(View.VISIBLE);
            mEndMeetingLayout.setVisibility(View.VISIBLE);
            mToggleSmallCellLayout.setVisibility(View.VISIBLE);
            mChangeHostLayout.setVisibility(View.VISIBLE);
        } else {
            videoInfo.setMainVideo(false);
            videoInfo.setLevelType(3);//旁听
            // Audience members send neither audio nor video from the start.
            worker().getRtcEngine().muteLocalAudioStream(true);
            worker().getRtcEngine().muteLocalVideoStream(true);
            controlBtnContainer.setVisibility(View.GONE);
            btnVideoBox.setVisibility(View.GONE);
            mMicContainer.setVisibility(View.GONE);
            mChangeHostLayout.setVisibility(View.GONE);
            mRaiseHandLayout.setVisibility(View.VISIBLE);
            mEndMeetingLayout.setVisibility(View.VISIBLE);
            mToggleSmallCellLayout.setVisibility(View.VISIBLE);
        }
        videoInfo.setJoinOrder(0);//会议开始加入频道，joinOrder顺序为0
        videoInfo.setRaiseHand(false);//默认未举手
        videoInfo.setRaiseHandPermited(false);//旁听者举手不能发言
        worker().preview(true, surface, mMinneUid);
        // The same host test as above decides where the local preview is placed and at which
        // resolution it is sent.
        if (mMinneUid == mHostUid) { //当前登录用户是否是主持人
            mLocalInfoLayout.setVisibility(View.GONE);
            hideLocalViews();
            mWaitHostLayout.setVisibility(View.GONE);
            // The host's own camera fills the main area. Clearing it first leaves a single surface
            // there, and it is sent at 1280x720, 30 fps.
            mMainLayout.removeAllViews();
            mMainLayout.addView(surface, 0);
            mMainUid = mMinneUid;
            mMainImageName.setText(videoInfo.getUserName());
            videoInfo.setMainVideo(true);
            videoInfo.setMicMuted(false);
            isMicphoneMuted = false;
            refreshMuteMicBtn();
            set720P();
        } else {
            // Everyone else previews in the small local window above the main video. The surface
            // is drawn on top with a transparent format so it stays visible over the main surface.
            // It is sent muted at 640x360, 30 fps.
            surface.setZOrderOnTop(true);
            surface.getHolder().setFormat(PixelFormat.TRANSPARENT);
            mWaitHostLayout.setVisibility(View.VISIBLE);
            mLocalLayout.addView(surface, 0);
            surface.setZOrderMediaOverlay(true);
            videoInfo.setMicMuted(true);
            rtcEngine().muteLocalAudioStream(true);
            set360P();
        }
        // The local entry is keyed by the own uid, the same way as remote entries in this map.
        mVideoInfoList.put(mMinneUid, videoInfo);
        // The channel is joined only after the role, preview and encoder settings above are
        // applied.
        worker().joinChannel(mSDKToKen, mChannelID, mMinneUid);
        initRtmMessageSys();
        initForbidHandStatus();
        initMeetingLockStatus();
        LogUtils.iTagSpaceParams("", "SDK Version: " + RtcEngine.getSdkVersion());
        Message message = Message.obtain();
        message.what = SET_INIT_STATUS;
        // See SET_INIT_STATUS: this marks the end of the start phase 3 seconds later.
        mHandler.sendMessageDelayed(message, 1000 * 3);
    }

    private void set720P() {
        rtcEngine().setVideoEncoderConfiguration(
                new VideoEncoderConfiguration(1280, 720, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30

                        , 0, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE));
    }

    private void set360P() {
        rtcEngine().setVideoEncoderConfiguration(
                new VideoEncoderConfiguration(640, 360, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30

                        , 0, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE));
    }

    private void initMeetingLockStatus() {
        if (mMeetingLocked) {
            mMeetingLockTv.setText(getResources().getString(R.string.meeting_locked_cancel));
        } else {
            mMeetingLockTv.setText(getResources().getString(R.string.meeting_locked));
        }
    }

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

    private void initData(Intent intent) {
        // The stored server address is used, with a default when none is saved. A trailing slash
        // is always appended before it is handed to HttpMethods.
        String url = (String) SharedPrefUtils.getParam(this, "defaultUrl", "http://www.meeting.example") + "/";
        HttpMethods.getInstance().init(getApplicationContext(), url);
        if (intent != null) {
            mParams = intent.getStringExtra("params");
            try {
                if (!TextUtils.isEmpty(mParams)) {
                    JSONObject jsonObject = new JSONObject(mParams);
                    // Every field of activityDetail is optional. A field that is absent leaves its
                    // member unchanged.
                    if (jsonObject.has("activityDetail")) {
                        // activityDetail is read as text and parsed again, so it may arrive either
                        // as a nested object or as a string holding JSON.
                        JSONObject mActivityDetailObject = new JSONObject(jsonObject.getString("activityDetail"));
                        if (mActivityDetailObject != null && mActivityDetailObject.has("id")) {
                            mDialId = mActivityDetailObject.getString("id");
                            // The channel name is the activity id. Without it the check below
                            // shows the failure hint and closes the screen.
                            mChannelID = mDialId;
                        }
                        if (mActivityDetailObject != null && mActivityDetailObject.has("meetingNumber")) {
                            mCurrentMeetingId = mActivityDetailObject.getString("meetingNumber");
                        }
                        if (mActivityDetailObject != null && mActivityDetailObject.has("password")) {
                            mCurrentMeetingPassword = mActivityDetailObject.getString("password");
                        }
                        if (mActivityDetailObject != null && mActivityDetailObject.has("controlPassword")) {
                            mControlPassword = mActivityDetailObject.getString("controlPassword");
                        }
                        if (mActivityDetailObject != null && mActivityDetailObject.has("joinType")) {
                            mJoinType = mActivityDetailObject.getString("joinType");
                        }
                        if (mActivityDetailObject != null && mActivityDetailObject.has("subject")) {
                            mSubject = mActivityDetailObject.getString("subject");
                        }
                        if (mActivityDetailObject != null && mActivityDetailObject.has("createdBy")) {
                            mCompereId = mActivityDetailObject.getString("createdBy");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AlertUtil.toastText(getResources().getString(R.string.meeting_in_failed));
                finish();
            }
            if (TextUtils.isEmpty(mChannelID)) {
                AlertUtil.toastText(getResources().getString(R.string.meeting_in_failed));
                finish();
            }
            // A missing user id or name falls back to an empty string.
            mUserId = (String) SharedPrefUtils.getParam(this, "userId", "");
            mUserName = (String) SharedPrefUtils.getParam(this, "userName", "");
            getChannelStatus();
        }
    }

}
