/*
 * Runs a video meeting screen: an RTC engine carries audio and video, and an RTM channel carries
 * text signals between clients. Startup is a chain of server calls linked by mHandler messages:
 * channel status, committee uid list, own uid and tokens, member list, recording uid and token,
 * recording toggle and recording state. Only then does initView build the views, join both
 * channels and start the local preview. Per-uid state sits in mVideoInfoList, alongside mMainUid,
 * mLocalUid and mHostUid. Engine callbacks, channel signals, adapter broadcasts and clicks edit
 * that map, then redraw the small-window list and both side panels from it.
 */
package com.h3c.zhdj.app.meeting.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.alibaba.fastjson.JSONArray;
import com.h3c.zhdj.app.R;
import com.h3c.zhdj.app.meeting.adapter.MeetingMemberAdapter;
import com.h3c.zhdj.app.meeting.adapter.RaiseHandAdapter;
import com.h3c.zhdj.app.meeting.adapter.SmallVideoViewAdapter;
import com.h3c.zhdj.app.meeting.model.AGEventHandler;
import com.h3c.zhdj.app.meeting.model.H3cMessage;
import com.h3c.zhdj.app.meeting.model.Member;
import com.h3c.zhdj.app.meeting.model.RtmClientManager;
import com.h3c.zhdj.app.meeting.model.VideoInfo;
import com.h3c.zhdj.app.netsubscribe.ActivitySubscribe;
import com.h3c.zhdj.app.netsubscribe.MeetingSubscribe;
import com.h3c.zhdj.app.netutils.HttpMethods;
import com.h3c.zhdj.app.netutils.OnSuccessAndFaultListener;
import com.h3c.zhdj.app.netutils.OnSuccessAndFaultSub;
import com.h3c.zhdj.app.utils.AlertUtil;
import com.h3c.zhdj.app.utils.ChannelMessageUtils;
import com.h3c.zhdj.app.utils.CommonFragmentDialog;
import com.h3c.zhdj.app.utils.CommonUtils;
import com.h3c.zhdj.app.utils.JSONUtils;
import com.h3c.zhdj.app.utils.LogUtils;
import com.h3c.zhdj.app.utils.SharedPrefUtils;
import com.h3c.zhdj.app.utils.SharedUtil;
import com.h3c.zhdj.app.utils.WaterMarkUtils;
import com.h3c.zhdj.app.widget.ExitDialog;
import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.RtmStatusCode;
import io.reactivex.observers.DisposableObserver;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import okhttp3.ResponseBody;
import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.HttpException;

/**
 * 会议界面
 * <p>
 * Meeting screen: handles taps on the control bar, member panel, raise-hand panel and popup, keeps
 * per-uid state in mVideoInfoList and sends each local change to the channel.
 * <p>
 * Every view registered with setOnClickListener(this) reports to the single onClick of this
 * activity, so clicks are told apart there by view id.
 * <p>
 * Engine callbacks such as onUserJoined arrive off the UI thread, so they hand their view work to
 * runOnUiThread. RTM client and channel listeners route incoming channel signals to the matching
 * meeting actions.
 */
public class MeetingActivity extends AgoraBaseActivity implements AGEventHandler, View.OnClickListener {

    /**
     * These action strings must match the literals that initReceiver registers and that
     * MeetingBroadCastReceiver compares. The receiver does not read these constants, so renaming
     * one here without also changing those literals would silently stop that broadcast from being
     * handled.
     */
    public static final String ACTION_CANCEL_MAIN = "com.h3c.it.tv.cancel.main";
    public static final String ACTION_DISPLAY_VIDEO_LIST = "com.h3c.it.tv.small.window.list.display";
    public static final String ACTION_HIDE_VIDEO_LIST = "com.h3c.it.tv.small.window.list.hide";
    public static final String ACTION_KICK_OUT = "com.h3c.it.tv.kick.out";
    public static final String ACTION_MIC_MUTE = "com.h3c.it.tv.mic.mute";
    public static final String ACTION_MIC_OPEN = "com.h3c.it.tv.mic.open";
    public static final String ACTION_MORE = "com.h3c.it.pop.more";
    public static final String ACTION_PASS_HANG_UP = "com.h3c.it.tv.pass.hang.up";
    public static final String ACTION_SET_MAIN = "com.h3c.it.tv.set.main";
    /** The setting (api/setting/bykey) that turns the meeting watermark on ("1"). */
    private static final String WATER_MARK_KEY = "meeting_watermark";

    /**
     * Full-screen container that holds exactly one SurfaceView, the one for mMainUid. Every switch
     * method empties it with removeAllViews before adding the new surface, so there is never more
     * than one video in it.
     */
    private FrameLayout mMainLayout;
    private FrameLayout mLocalLayout;
    private FrameLayout mScreenShareLayout;
    /**
     * One params object is built in initialization and shared by mLocalLayout and
     * mLocalInfoLayout, so both get the same size, gravity and margins; changing this object would
     * move both views together.
     */
    private FrameLayout.LayoutParams mLocalLayoutParams;
    private FrameLayout.LayoutParams mMainLayoutParams;
    private FrameLayout.LayoutParams mScreenShareLayoutParams;
    private FrameLayout mLocalInfoLayout;
    private FrameLayout mWaitHostLayout;
    private TextView mWaitHostTvHint;
    private LinearLayout mVideoAudioInfoLayout;
    private TextView mNetUpQuity;
    private TextView mNetDownQuity;
    private TextView mCurrentSpeed;
    private TextView mLocalName;
    private TextView mLocalSendRate;
    private TextView mLocalSendFrame;
    private TextView mLocalTargetRate;
    private TextView mLocalTargetFrame;
    private TextView mRemoteAudioUid;
    private TextView mRemoteAudioQuity;
    private TextView mRemoteAudioLostPercent;
    private TextView mRemoteAudioNetDelay;
    private TextView mRemoteAudioRevRate;
    private TextView mRemoteAudioBufferDelay;
    private TextView mRemoteVideoUid;
    private TextView mRemoteVideoStreamType;
    private TextView mRemoteVideoLostPercent;
    private TextView mRemoteVideoDelay;
    private TextView mRemoteVideoRevRate;
    private TextView mRemoteVideoRevFrame;
    private TextView mRemoteVideoRevRealRate;
    private RelativeLayout mSmallWindowContainer;
    private TextView mMainImageName;
    private RelativeLayout mLocalCover;
    private TextView mSmallCellHintTv;
    private ImageView mMicView;
    private ImageView mHideDisplayView;
    private TextView mPopCancel;
    private TextView mPopExitMeeting;
    private View mPopExitMeetingLine;
    private TextView mPopGoOutMeeting;
    private View mPopGoOutMeetingLine;
    private TextView mPopEndMeeting;
    private View mPopEndMeetingLine;
    private TextView mPopChangeToAudience;
    private View mPopChangeToAudienceLine;
    private TextView mPopChangeToTempCommtiee;
    private View mPopChangeToTempCommtieeLine;
    private LinearLayout mHandUpBackLayout;
    private ImageView mCloseRaiseHand;
    private TextView mHandUpNum;
    private TextView mCloseRaiseHandTv;
    private LinearLayout mCleanRaiseHandLayout;
    private TextView mCleanRaiseHandTv;
    private ImageView mCleanRaiseHandIcon;
    private TextView mForbidRaiseHandTv;
    private LinearLayout mForbidRaiseHandLayout;
    private ImageView mForbidRaiseHandIcon;
    private View mHandSpaceView;
    private RecyclerView mRaiseHandList;
    private TextView mRoleChange;
    private TextView mMuteAll;
    private LinearLayout mMuteAllLayout;
    private ImageView mMuteAllIcon;
    private ImageView mCloseVideoView;
    private View mControlSpaceView;
    private LinearLayout mControlBackLayout;
    private TextView mControlBackTv;
    private RecyclerView mControlMemberList;
    private LinearLayout mPopDialog;
    private RelativeLayout mUpLayout;
    private RelativeLayout mRaiseHandLayout;
    private LinearLayout mMeetingLockedLayout;
    private TextView mMeetingLockTv;
    private ImageView mMeetingLockIcon;
    private LinearLayout mRaiseHandContainer;
    private LinearLayout controlContainer;
    private TextView mMeetingTitle;
    private RelativeLayout mDownLayout;
    private RelativeLayout mEndMeetingLayout;
    private TextView mEndMeetingTv;
    private ImageView mEndMeetingView;
    private ImageView mSettingView;
    private ImageView mRaiseHandView;
    private TextView mMuteMicLabel;
    private RelativeLayout mMicContainer;
    private RelativeLayout mToggleSmallCellLayout;
    private ImageView mFlashView;
    private ImageView mCloseMeetingIv;
    private LinearLayout recordLayout;

    private RecyclerView mRecycleVideoList;
    private SmallVideoViewAdapter mSmallVideoViewAdapter;
    private MeetingMemberAdapter mMemberAdapter;
    private RaiseHandAdapter mRaiseHandAdapter;
    private LinearLayoutManager mSmallWindowLayoutManager;

    /**
     * Roster of everyone this client knows about, keyed by uid, including the local user. The
     * small-window adapter, the member panel and the raise-hand panel are all rebuilt from this
     * map, so every state change must be written here first and then pushed out with
     * refreshVideoList or refreshControlAndHandList. deInitUIandEvent clears it and sets it to
     * null.
     */
    private HashMap<Integer, VideoInfo> mVideoInfoList = new HashMap<>();
    private ImageButton mShowFlowIcon;
    private LinearLayout mShowFlowLayout;
    private TextView mShowFlowTv;
    private ImageButton mSwitchCameraIcon;
    private LinearLayout mSwitchCameraLayout;

    private MeetingBroadCastReceiver mReceiver;

    /**
     * The what codes handled by mHandler. The GET_* codes form the startup chain in this order:
     * GET_UID_LIST, GET_UID_TOKEN, GET_MEMBER_LIST, GET_RECORD_UID_TOKEN, GET_RECORD_STATUS, and
     * finally GET_DATA_FINISH, which builds the screen. Inserting a new step means posting its
     * code from the previous step's reply handler.
     */
    private static final int REFRESH_LOCAL_VIEWS = 100;
    private static final int RECYCLE_SCROLL = 110;
    private static final int OPEN_AUTO_SCROLL = 112;
    /**
     * Page size for automatic paging of the small-window list: each RECYCLE_SCROLL tick advances
     * mScrollTo by 4, and a page is only moved when the list holds more than 4 entries.
     */
    public static final int NEXT_POSITION = 4;
    private static final int GET_UID_LIST = 200;
    private static final int GET_UID_TOKEN = 300;
    private static final int GET_MEMBER_LIST = 400;
    private static final int GET_DATA_FINISH = 500;
    private static final int GET_MEETING_INFO = 600;
    private static final int REFRESH_MEETING_INFO_AND_UI = 700;
    private static final int SET_INIT_STATUS = 800;
    private static final int GET_RECORD_UID_TOKEN = 900;
    private static final int GET_RECORD_STATUS = 1000;

    private boolean isStopCount = false;
    /**
     * Local microphone flag. It starts true, so a participant joins muted, and the host branch of
     * initView sets it to false. Each writer mirrors it to the engine with muteLocalAudioStream
     * and then to the mic icon through refreshMuteMicBtn, so those three must change together.
     */
    private boolean isMicphoneMuted = true;
    private AtomicBoolean audioMuteStatus = new AtomicBoolean(false);

    private boolean foregroundCamera = true;
    /**
     * Whether the local camera is currently sent. Only closeOrOpenLocalVideo flips it;
     * setVideoState, displayLocalViews, switchLocalViewToMain and switchMainToLocal read it to
     * pick between the live picture and the cover or busy overlay.
     */
    private boolean mLocalVideoOpen = true;
    /**
     * Tracks whether the top and bottom tool bars are shown: hideOper sets it to false and
     * showOper sets it to true.
     */
    private boolean mVisible = true;

    private String mChannelID;

    private String mSubject;

    private String mParams;

    private String mUserId = "";
    private String mUserName = "";

    private int mWidth;
    private int mHeight;

    /**
     * Gate for automatic paging. pageUp and pageDown set it to false, which makes the next
     * RECYCLE_SCROLL tick return without rescheduling itself; OPEN_AUTO_SCROLL sets it back to
     * true and restarts the loop. Being static, one value is shared by every instance of this
     * class.
     */
    private static boolean NO_CLICKED = true;
    /**
     * Milliseconds between two automatic page moves of the small-window list; sendMsgToScroll uses
     * it as the RECYCLE_SCROLL delay.
     */
    private int NEXT_SCROLL_TIME = 10000;
    /**
     * Total pause after a manual page before automatic paging resumes; openAutoScroll subtracts
     * NEXT_SCROLL_TIME from it, giving 10000 ms before OPEN_AUTO_SCROLL and another 10000 ms
     * before the first automatic move.
     */
    private int OPEN_AUTO_SCROLL_TIME = 20000;

    /**
     * Committee uids from the server, stored uid to uid. The code treats a uid as a committee
     * member when mUidList.get(uid) equals that uid, which checks presence and value at once.
     * Static, so shared by all instances; deInitUIandEvent clears it and sets it to null.
     */
    private static Map<Integer, Integer> mUidList = new HashMap<Integer, Integer>();
    /**
     * Invited members keyed by uid, filled by getMemberList. It is the preferred source of display
     * names: refreshMeetingInfo uses a roster name only when this map has none for the uid.
     */
    private static Map<Integer, Member> mMemberList = new HashMap<>();
    /**
     * Adapter position of the top of the small-window list. It is started near the middle of the
     * int range so that pageUp and pageDown can move either way for a long time before reaching 0
     * or Integer.MAX_VALUE.
     */
    private int mScrollTo;
    /**
     * Member-panel position of the row whose "more" popup is open, or -1 before any popup. The
     * popup actions and onUserOffline read the row back from mMemberAdapter with this position.
     */
    private int mControlChildSelectPosition = -1;
    /**
     * Position counterpart for the raise-hand panel; it keeps its initial -1 in the code shown.
     */
    private int mHandChildSelectPosition = -1;
    /**
     * The three uid sentinels -1, -2 and -3 differ from each other, so before the server replies
     * the local, main and host uids never compare equal by accident; switchHostToMain treats -3 as
     * "host not known yet".
     */
    private int mLocalUid = -1;//uid of the local user
    private int mMainUid = -2;
    private int mHostUid = -3;
    /**
     * Uid of the screen-share stream, filled by getScreenShareInfo. Until that reply arrives it is
     * 0, the int default. Member scans skip this uid, and stats for it trigger
     * addScreenShareVideo.
     */
    private int mScreenShareUid;
    /**
     * Set while the member or raise-hand panel slides in or out, and cleared in the animation's
     * onAnimationEnd.
     */
    private boolean isClosingControlPanel = false;
    private boolean isClosingRaiseList = false;
    /**
     * Turned true by SET_INIT_STATUS 3000 ms after initView; until then onKeyDown does not run the
     * back-key exit path.
     */
    private boolean mInitFinish = false;
    private RelativeLayout controlBtnContainer;
    private LinearLayout toolTop,toolbottom;
    /**
     * Server lock flag, read at startup by getChannelStatus and flipped by lockMeetingClicked; the
     * lock label always shows the opposite action.
     */
    private boolean mMeetingLocked;
    /**
     * Passed to worker().configEngine by doConfigEngine; initView sets it to true just before
     * configuring.
     */
    private boolean mIsMainImage;
    /**
     * True while a screen-share video is shown. Camera switch, stats, raise hand, video, mic and
     * small-window toggles are refused with a toast while it is set.
     */
    private boolean mShareViewAdd = false;
    /**
     * Whether participants may raise a hand; read at startup from "nohandup" and changed by
     * forbidHandUpClick or the HandUp_Forbid and HandUp_Allow signals.
     */
    private boolean IS_HANG_UP_FORBID;
    /**
     * Whether recording is switched on for the platform, from getRecordToggle. It decides whether
     * a host or committee member starts recording and whether the recording badge blinks.
     */
    private boolean IS_RECORD_OPEN = false;
    /**
     * Whether a recording is already running, from getRecordInspect or a successful startRecord.
     * It keeps a second start request from being sent.
     */
    private boolean IS_RECORDING = false;
    private boolean mWaterMarkOpen;
    /**
     * True after the user hides the small windows. prepareSwitchImage shows them again and clears
     * it before any change of the main video.
     */
    private boolean IS_HIDE_LOCAL_AND_SMALL;
    private RtmClient mRtmClient;
    private RtmChannel mRtmChannel;
    private RtmClientListener mClientListener;
    /**
     * Credentials from getUidAndToken: engine token for joinChannel, RTM token and RTM user id for
     * the RTM login in initRtmMessageSys.
     */
    private String mSdkToken,mRtmMessageToken,mRtmUid;
    private String mCompereId;
    private String mIdentity = "";
    /**
     * Recording uid and token filled by getRecordUidAndToken; -4 stays if the reply has no "uid".
     */
    private long mRecordUid = -4;
    private String mRecordToken = "";
    private String mScreenSdkToken;
    private String mScreenRtmToken;
    private RtmClientManager mRtmClientManager;
    private RelativeLayout btnVideoBox;
    private TextView btnVideoText;
    /**
     * When true, refreshMuteMicBtn hides the mic control whatever the user's level.
     */
    private boolean isMuteDisable;
    private View controlOut;
    private ExitDialog mQuitDialog;
    private CommonFragmentDialog mDialog;

    /**
     * Built with the no-argument Handler constructor while the activity is created on the main
     * thread, so every case runs on the UI thread. Server and SDK callbacks post here instead of
     * touching views directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Hides and re-shows (or shows and re-hides) the local window to redraw its
                // surface. When it was visible it ends visible only if displayLocalViews allows
                // it, that is, if the local user is not the main video; when it was hidden it ends
                // hidden.
                case REFRESH_LOCAL_VIEWS:
                    if (mLocalLayout.getVisibility() == View.VISIBLE || mLocalInfoLayout.getVisibility() == View.VISIBLE) {
                        hideLocalViews();
                        displayLocalViews();
                    } else {
                        displayLocalViews();
                        hideLocalViews();
                    }
                    break;
                // Auto-paging tick, re-armed by sendMsgToScroll every NEXT_SCROLL_TIME. When
                // NO_CLICKED is false it returns without rescheduling, so the loop stops until
                // OPEN_AUTO_SCROLL restarts it.
                case RECYCLE_SCROLL:
                    if (NO_CLICKED) {
                        // After the clamp below has parked mScrollTo at Integer.MAX_VALUE - 1, it
                        // is moved back to the middle. With 3 entries: 2147483647 % 3 = 1, so
                        // (2147483647 - 1) >> 1 = 1073741823. The >> binds looser than -, so this
                        // is the same formula as in bindToSmallVideoView.
                        if (mScrollTo == Integer.MAX_VALUE - 1 && mSmallVideoViewAdapter != null) {
                            mScrollTo = Integer.MAX_VALUE - Integer.MAX_VALUE % mSmallVideoViewAdapter.getVideoList().size() >> 1;
                        }
                        // Advances by one page of 4 positions.
                        mScrollTo += NEXT_POSITION;
                        // Catches int overflow: from 2147483645, adding 4 wraps to -2147483647,
                        // which is below 0, so mScrollTo is clamped to 2147483646 and the next
                        // tick recentres it.
                        if (mScrollTo == Integer.MAX_VALUE || mScrollTo < 0) {
                            mScrollTo = Integer.MAX_VALUE - 1;
                        }
                        // With 4 or fewer entries everything already fits, so no move is made, but
                        // the counter still advances and the timer is re-armed.
                        if (mSmallVideoViewAdapter != null && mSmallVideoViewAdapter.getVideoList().size() > NEXT_POSITION) {
                            moveToNextPage(mScrollTo);
                        }
                        sendMsgToScroll();
                    } else {
                        return;
                    }
                    break;
                // Fired 10000 ms after a manual page; it re-enables auto paging and starts the
                // 10000 ms countdown to the next automatic move.
                case OPEN_AUTO_SCROLL:
                    NO_CLICKED = true;
                    sendMsgToScroll();
                    break;
                // First step of the startup chain, posted 400 ms after the channel status reply.
                // Screen-share info is fetched alongside; its reply is not awaited by the chain.
                case GET_UID_LIST:
                    getUidList();
                    getScreenShareInfo();
                    break;
                case GET_UID_TOKEN:
                    getUidAndToken();
                    break;
                case GET_MEMBER_LIST:
                    getMemberList();
                    break;
                // End of the startup chain, posted by getRecordInspect's onComplete. Only here are
                // views looked up, the engine configured and both channels joined.
                case GET_DATA_FINISH:
                    initView();
                    break;
                // msg.obj is the boxed uid of one other channel member, chosen by
                // getChannelMemberList. It is asked for the meeting roster, and that member
                // answers from its SWSignal_GetRoster handler when the toUid matches.
                case GET_MEETING_INFO:
                    int requestUid = (int) msg.obj;
                    sendChannelMessage(ChannelMessageUtils.getMeetingInfoMsg(mLocalUid, requestUid));
                    break;
                // msg.obj is the raw text of an SWSignal_UpdateRoster message; it is parsed again
                // inside refreshDataAndUI.
                case REFRESH_MEETING_INFO_AND_UI:
                    String jsonString = (String) msg.obj;
                    refreshDataAndUI(jsonString);
                    break;
                // Opens the back-key exit path once initView has had 3000 ms to run.
                case SET_INIT_STATUS:
                    mInitFinish = true;
                    break;
                case GET_RECORD_UID_TOKEN:
                    getRecordUidAndToken();
                    break;
                case GET_RECORD_STATUS:
                    getRecordToggle();
                    break;
                default:
                    break;
            }
        }
    };

    // Toggles the tool bars when the local view is clicked.
    private Runnable localLayoutClick = new Runnable() {
        @Override
        public void run() {
            // The pending auto-hide is dropped first so a hide scheduled earlier cannot undo the
            // toggle. Bars are shown only when neither side panel is open, so opening the tool
            // bars never covers a panel.
            mHandler.removeCallbacks(toggleFuncBar);
            if (toolTop.getVisibility() == View.VISIBLE && toolbottom.getVisibility() == View.VISIBLE) {
                hideOper();
            } else if (mRaiseHandContainer.getVisibility() != View.VISIBLE && controlContainer.getVisibility() != View.VISIBLE) {
                showOper();
            }
        }
    };

    // Blinks the flash view every 500 ms.
    private Runnable flashingViewRunnable = new Runnable() {
        @Override
        public void run() {
            // Toggles between VISIBLE and INVISIBLE and re-posts itself on the same view, blinking
            // every 500 ms until setRecordFlag removes the callback.
            mFlashView.setVisibility(mFlashView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
            mFlashView.postDelayed(flashingViewRunnable, 500);
        }
    };

    /**
     * Auto-hide for the tool bars: posted 6000 ms after initialization, re-posted 6000 ms after
     * each click, and 10000 ms after showOper.
     */
    private Runnable toggleFuncBar = new Runnable() {
        @Override
        public void run() {
            hideOper();
        }
    };

    /**
     * Reads the client role stored in config() rather than any field of this activity.
     */
    private boolean isBroadcaster() {
        return isBroadcaster(config().mClientRole);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_meeting);
        // A camera that cannot be opened only produces a toast; setup continues and the meeting is
        // still joined.
        if (!CommonUtils.isCameraUseable()) {
            AlertUtil.toastText(getResources().getString(R.string.please_open_permissions));
        }
    }

    @Override
    protected void initUIandEvent() {
        initData(getIntent());
    }


    /**
     * Runs once, from GET_DATA_FINISH. initialization must come first because every later step
     * touches view fields. The role is taken from the fetched ids: host when mLocalUid equals
     * mHostUid, committee when mUidList maps mLocalUid to itself, audience otherwise.
     */
    private void initView() {
        initReceiver();
        initialization();
        event().addEventHandler(this);
        mIsMainImage = true;
        doConfigEngine(Constants.CLIENT_ROLE_BROADCASTER);
        if (!TextUtils.isEmpty(mSubject)) {
            mMeetingTitle.setText(mSubject);
        }
        // The local preview surface is kept in the local VideoInfo, so later main and small-window
        // switches move this same view instead of creating a new one.
        SurfaceView surface = RtcEngine.CreateRendererView(getApplicationContext());
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.setSurfaceView(surface);
        videoInfo.setRoleType(Constants.CLIENT_ROLE_BROADCASTER);
        videoInfo.setLocalVideo(true);
        videoInfo.setDeviceType(VideoInfo.ANDROID);
        // The name is filled from the member list only when an entry exists for mLocalUid;
        // otherwise the VideoInfo keeps its default name and mLocalName shows that.
        if(mMemberList != null && mMemberList.size() > 0 && mMemberList.get(mLocalUid) != null){
            videoInfo.setUserName(mMemberList.get(mLocalUid).getName());
        }
        mLocalName.setText(videoInfo.getUserName());
        videoInfo.setUid(mLocalUid);
        // Host: shown on the main video with every control visible, including the member panel
        // button, video, mic, end and small-window toggle.
        if (mLocalUid == mHostUid) {
            videoInfo.setMainVideo(true);
            videoInfo.setLevelType(VideoInfo.HOST);
            mRaiseHandLayout.setVisibility(View.VISIBLE);
            controlBtnContainer.setVisibility(View.VISIBLE);
            btnVideoBox.setVisibility(View.VISIBLE);
            mMicContainer.setVisibility(View.VISIBLE);
            mEndMeetingLayout.setVisibility(View.VISIBLE);
            mToggleSmallCellLayout.setVisibility(View.VISIBLE);
        } else if (mUidList != null && mUidList.size() > 0 && mUidList.get(mLocalUid) != null && mUidList.get(mLocalUid) == mLocalUid) {
            videoInfo.setMainVideo(false);
            videoInfo.setLevelType(VideoInfo.COMMITTEE);
            mRaiseHandLayout.setVisibility(View.GONE);
            controlBtnContainer.setVisibility(View.GONE);
            btnVideoBox.setVisibility(View.VISIBLE);
            mMicContainer.setVisibility(View.VISIBLE);
            mEndMeetingLayout.setVisibility(View.VISIBLE);
            mToggleSmallCellLayout.setVisibility(View.VISIBLE);
        } else {
            // Audience: local audio and video streams are muted and the raise-hand button is the
            // only way to ask to speak.
            videoInfo.setMainVideo(false);
            videoInfo.setLevelType(VideoInfo.AUDIENCE);
            //There is no need to  open local video or audio before the access meeting.
            worker().getRtcEngine().muteLocalAudioStream(true);
            worker().getRtcEngine().muteLocalVideoStream(true);
            controlBtnContainer.setVisibility(View.GONE);
            btnVideoBox.setVisibility(View.GONE);
            mMicContainer.setVisibility(View.GONE);
            mRaiseHandLayout.setVisibility(View.VISIBLE);
            mEndMeetingLayout.setVisibility(View.VISIBLE);
            mToggleSmallCellLayout.setVisibility(View.VISIBLE);

        }
        videoInfo.setJoinOrder(0);
        videoInfo.setRaiseHand(false);
        videoInfo.setRaiseHandPermited(false);
        // Preview starts before joinChannel so the local picture shows while the join is in
        // progress.
        worker().preview(true, surface, mLocalUid);
        // The host takes the main view at 720P with the mic open. Everyone else starts in the
        // small local window at 360P with the mic muted. The waiting overlay is shown for
        // non-hosts until the host's stream arrives through onUserJoined.
        if (mLocalUid == mHostUid) {
            mLocalInfoLayout.setVisibility(View.GONE);
            hideLocalViews();
            mWaitHostLayout.setVisibility(View.GONE);
            mMainLayout.removeAllViews();
            mMainLayout.addView(surface, 0);
            mMainUid = mLocalUid;
            mMainImageName.setText(videoInfo.getUserName());
            videoInfo.setMainVideo(true);
            videoInfo.setMicMuted(false);
            isMicphoneMuted = false;
            refreshMuteMicBtn();
            set720P();
        } else {
            // Z-order on top lets the small local surface draw above the full-screen main surface,
            // which is a separate SurfaceView underneath it.
            surface.setZOrderOnTop(true);
            surface.getHolder().setFormat(PixelFormat.TRANSPARENT);
            mWaitHostLayout.setVisibility(View.VISIBLE);
            mLocalLayout.addView(surface, 0);
            surface.setZOrderMediaOverlay(true);
            videoInfo.setMicMuted(true);
            rtcEngine().muteLocalAudioStream(true);
            set360P();
        }
        // The local entry is stored before joining, so callbacks triggered by the join find it in
        // mVideoInfoList.
        mVideoInfoList.put(mLocalUid, videoInfo);
        // Uses mSdkToken and mLocalUid from getUidAndToken; if that reply failed to parse, the
        // join runs with the unset values.
        worker().joinChannel(mSdkToken, mChannelID, mLocalUid);
        // RTM login needs mRtmMessageToken and mRtmUid from the same reply; the channel roster
        // request follows once the login and the channel join succeed.
        initRtmMessageSys();
        initForbidHandStatus();
        initMeetingLockStatus();
        LogUtils.iTagSpaceParams("" ,"SDK Version: "+ RtcEngine.getSdkVersion());
        Message msg = Message.obtain();
        msg.what = SET_INIT_STATUS;
        // do not allow any message before the meeting initialization completed.
        mHandler.sendMessageDelayed(msg, 3000);
        // IS_RECORD_OPEN is final by now because the toggle request finished before
        // GET_DATA_FINISH was posted.
        setRecordFlag();
    }

    /**
     * 1280x720 at 30 fps with adaptive orientation; applied whenever the local user becomes the
     * main video.
     */
    private void set720P(){
        rtcEngine().setVideoEncoderConfiguration(new VideoEncoderConfiguration(1280, 720, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30,
                0, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE));
    }

    /**
     * 640x360 at 30 fps; applied whenever the local user is in the small window or is not the
     * host.
     */
    private void set360P(){
        rtcEngine().setVideoEncoderConfiguration(new VideoEncoderConfiguration(640, 360, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30,
                        0, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE));
    }

    /**
     * The label names the action the next tap performs: a locked meeting shows the unlock text, an
     * open one shows the lock text.
     */
    private void initMeetingLockStatus(){
        if(mMeetingLocked){
            mMeetingLockTv.setText(getResources().getString(R.string.meeting_locked_cancel));
        }else{
            mMeetingLockTv.setText(getResources().getString(R.string.meeting_locked));
        }
    }

    /**
     * Third step after the member list. The reply is read as {"success":true,"data":...}; "data"
     * is fetched with getString and parsed again, which handles both a nested object and a string
     * holding one. Missing keys leave mRecordUid at -4 and mRecordToken empty.
     */
    private void getRecordUidAndToken(){
        MeetingSubscribe.getRecordUidAndToken(mChannelID,new DisposableObserver<ResponseBody>() {
            @Override
            public void onNext(ResponseBody responseBody) {
                // A null body ends onNext, but RxJava still calls onComplete afterwards, so the
                // chain continues.
                if(responseBody==null)
                    return;
                try{
                    String strResult = responseBody.string();
                    LogUtils.iTagSpaceParams("recordInfo" ,"getRecordUidAndToken  result received");
                    JSONObject obj = new JSONObject(strResult);
                    // A reply without success true changes nothing and is not treated as an error.
                    if(obj!=null && obj.has("success") &&obj.getBoolean("success")){
                        if(obj.has("data")){
                            String strData = obj.getString("data");
                            JSONObject dataObj = new JSONObject(strData);
                            if(dataObj!=null && dataObj.has("uid"))
                                mRecordUid = dataObj.getLong("uid");
                            if(dataObj!=null && dataObj.has("accessToken"))
                                mRecordToken = dataObj.getString("accessToken");
                            LogUtils.iTagSpaceParams("recordInfo" ,"recordUid--" + mRecordUid);
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable throwable) {
                if(throwable instanceof HttpException){
                    LogUtils.iTagSpaceParams("recordInfo" ,"getRecordUidAndToken errorCode==" + ((HttpException)throwable).code());
                }
                throwable.printStackTrace();
            }

            // RxJava calls either onError or onComplete, never both, so a failed request stops the
            // startup chain here and initView never runs.
            @Override
            public void onComplete() {
                Message msg = new Message();
                msg.what = GET_RECORD_STATUS;
                mHandler.sendMessage(msg);
            }
        });
    }



    /**
     * Reads whether recording is enabled. A status of "on" or "off" in any letter case sets
     * IS_RECORD_OPEN; any other status leaves it unchanged, and a reply without success forces it
     * false. Parse errors are caught inside onNext, so they still lead to onComplete.
     */
    private void getRecordToggle() {
        MeetingSubscribe.getRecordToggle(new DisposableObserver<ResponseBody>() {

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    String result = responseBody.string();
                    LogUtils.iTagSpaceParams("recordInfo", "getRecordToggle  result----" + result);
                    JSONObject object = new JSONObject(result);
                    if (object != null) {
                        if (object.has("success") && object.getBoolean("success") && object.has("data")) {
                            LogUtils.iTagSpaceParams("recordInfo",
                                    "getRecordToggle data----" + object.getString("data"));
                            String data = object.getString("data");
                            JSONObject toggleObject = new JSONObject(data);
                            if (toggleObject != null) {
                                if (toggleObject.has("status")) {
                                    // Both checks are case-insensitive, so "ON" and "Off" count.
                                    if ("on".equalsIgnoreCase(toggleObject.getString("status"))) {
                                        IS_RECORD_OPEN = true;
                                    } else if ("off".equalsIgnoreCase(toggleObject.getString("status"))) {
                                        IS_RECORD_OPEN = false;
                                    }
                                }
                            }
                        } else {
                            // Any reply lacking success true, true success flag or data turns
                            // recording off for this session.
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
            // set when message GET_DATA_FINISH goes out.
            @Override
            public void onComplete() {
                getRecordInspect();
            }
        });
    }

    /**
     * Sets IS_RECORDING from the channel's recording sample. On completion it posts GET_DATA_FINISH to
     * mHandler. An HTTP error ends in onError, so GET_DATA_FINISH is never sent.
     */
    private void getRecordInspect() {
        MeetingSubscribe.getRecordInspect(mChannelID, new DisposableObserver<ResponseBody>() {

            // Only recordingSample.state is read; state 1 means recording is running and any other
            // number means it is not. A reply without recordingSample leaves IS_RECORDING as it
            // was.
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
                msg.what = GET_DATA_FINISH;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Only logs the reply body; it changes no field and shows nothing.
     */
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

    /**
     * Only logs the returned array; onFault ignores the error.
     */
    public void getVideoData() {

        ActivitySubscribe.getActivityVideo(mChannelID, new OnSuccessAndFaultSub<>(new OnSuccessAndFaultListener<JSONArray>() {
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
     * onePeople picks the uid later reported as the recording's main uid: mLocalUid when true,
     * mMainUid otherwise.
     */
    private void startRecord(String recordToken, String recordUid, String recordBucket, boolean onePeople) {
        LogUtils.iSpaceParams("recordInfo", "recordUid----" + recordUid);
        // The request carries the channel id, the recording token and the recording uid; recording
        // is considered running only when the server answers with success true.
        MeetingSubscribe.startRecord(mChannelID, recordToken, recordUid, recordBucket, new DisposableObserver<ResponseBody>() {

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    String result = responseBody.string();
                    LogUtils.iTagSpaceParams("recordInfo", "startRecord  result----" + result);
                    JSONObject object = new JSONObject(result);
                    if (object != null) {
                        // IS_RECORDING is set only here on success, so a failed start lets the
                        // next roster update or solo-join check try again.
                        if (object.has("success") && object.getBoolean("success")) {
                            IS_RECORDING = true;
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

            @Override
            public void onComplete() {
                // Runs after any reply that did not error, including success false. setMainUid
                // refreshes mMainUid from the map first, so the uid sent to the recorder reflects
                // the current main entry.
                setMainUid();
                if (onePeople){
                    // The uid is sent as its decimal text, so an unset mLocalUid goes out as "-1".
                    setRecordMainUid(""+mLocalUid);
                }else {
                    setRecordMainUid(""+mMainUid);
                }

            }
        });
    }


    /**
     * Logs the result only; IS_RECORDING is not cleared here.
     */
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


    /**
     * Sends the uid the recording should follow, as decimal text; the result is logged only.
     */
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
     * Labels show the action the next tap performs: when hands are forbidden, the panel offers
     * "allow" and the raise-hand button shows the forbidden icon.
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
     * HttpMethods is initialised first because every following request uses it; the base URL comes
     * from preferences and gets a trailing "/". The params extra is JSON with "id" (channel),
     * "compereId" and "subject"; a parse failure shows a toast but still reaches the empty-channel
     * check below.
     */
    private void initData(Intent intent) {
        String defaultUrl = (String) SharedPrefUtils.getParam(MeetingActivity.this, "defaultUrl", "http://www.meeting-host.example");
        String domainNameURL = defaultUrl + "/";
        HttpMethods.getInstance().init(getApplicationContext(), domainNameURL);
        if (intent != null) {
            mParams = intent.getStringExtra("params");
            try {
                // An empty or missing params string skips parsing, so mChannelID stays null and
                // the empty-channel check below stops startup.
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

            // Without a channel id the method returns, so neither the channel status chain nor the
            // watermark request starts; when the intent itself is null, only the watermark request
            // is made.
            if (TextUtils.isEmpty(mChannelID)) {
                AlertUtil.toastText(getResources().getString(R.string.meeting_in_failed));

                return;
            }
            getPlatVersion();
            mUserId = (String) SharedPrefUtils.getParam(MeetingActivity.this, "userId", "");
            mUserName = (String) SharedPrefUtils.getParam(MeetingActivity.this, "userName", "");

            // Starts the startup chain; everything else waits for its reply.
            getChannelStatus();


        }
        // The watermark is added when the server's setting says so.
        MeetingSubscribe.isOpenMaterMark(WATER_MARK_KEY, new OnSuccessAndFaultSub<>(new OnSuccessAndFaultListener<Object>() {
            @Override
            public void onSuccess(Object value) {
                // String.valueOf turns a null value into "null", so only a value whose text is
                // exactly "1" enables the watermark.
                mWaterMarkOpen = "1".equals(String.valueOf(value));
                if (mWaterMarkOpen) {
                    mIdentity = SharedUtil.getInstance().getUserIdentity();
                    // only the last four characters of the identity are shown in the watermark
                    String substring = "";
                    // With an 18-character identity, substring(14, 18) takes characters 14 to 17,
                    // the last four. An identity shorter than 4 characters leaves the suffix empty
                    // and only the user name is drawn.
                    if (!TextUtils.isEmpty(mIdentity) && mIdentity.length() >= 4) {
                        substring = mIdentity.substring(mIdentity.length() - 4, mIdentity.length());
                    }
                    WaterMarkUtils.addWaterMarkTextBg(MeetingActivity.this, mUserName+"    "+substring);
                }
            }

            @Override
            public void onFault(String errorMsg) {
            }
        }));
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
                            JSONObject versionObject = new JSONObject(data);
                            if (versionObject != null) {
                                if (versionObject.has("devVer")) {
                                    String version = versionObject.getString("devVer");
                                    if (!TextUtils.isEmpty(version) && version.length() > 0) {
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
     * Second-to-first gate of startup. A failure only shows a toast, so the chain stops and the
     * screen is never built. On success the lock and hand-raise flags are read and GET_UID_LIST is
     * posted.
     */
    private void getChannelStatus() {
        MeetingSubscribe.getChannelStatus(mChannelID, new OnSuccessAndFaultSub<>(new OnSuccessAndFaultListener<Map>() {

            @Override
            public void onSuccess(Map result) {
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.toString());
                        // A locked meeting is refused only to users other than the compere,
                        // compared case-insensitively. If compereId was absent from the params,
                        // mCompereId is null and nobody is turned away.
                        if (jsonObject.has("lock") && jsonObject.getString("lock").equalsIgnoreCase("1")) {
                            if (mCompereId != null && !mCompereId.equalsIgnoreCase(mUserId)) {
                                AlertUtil.toastText(getResources().getString(R.string.meeting_already_locked));
                                MeetingActivity.this.finish();
                                // Returning here leaves mMeetingLocked and IS_HANG_UP_FORBID unset
                                // and skips message GET_UID_LIST.
                                return;
                            }
                        }
                        // Both flags are compared with "1" in any case; any other value, such as
                        // "0", means unlocked or hands allowed.
                        if (jsonObject.has("lock")) {
                            mMeetingLocked = jsonObject.getString("lock").equalsIgnoreCase("1");
                        }
                        if (jsonObject.has("nohandup")) {
                            IS_HANG_UP_FORBID = jsonObject.getString("nohandup").equalsIgnoreCase("1");
                        }
                        // GET_UID_LIST is delayed by 400 ms rather than sent at once.
                        Message msg = Message.obtain();
                        msg.what = GET_UID_LIST;
                        mHandler.sendMessageDelayed(msg, 400);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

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
     * Fills mHostUid and the committee map from one reply. On a null reply mHostUid stays -3 and
     * mUidList keeps its previous content.
     */
    private void getUidList() {
        MeetingSubscribe.getCommtieeUidList(mChannelID, new OnSuccessAndFaultSub<>(new OnSuccessAndFaultListener<Map<String, String>>() {

            @Override
            public void onSuccess(Map<String, String> result) {
                LogUtils.iTagSpaceParams("", "常委uid列表----" + result);
                if (result != null) {
                    // Both values are parsed from the same text by JSONUtils; the host uid is then
                    // compared with mLocalUid throughout to decide the local role.
                    mHostUid = JSONUtils.getHostUid(result.toString());
                    mUidList = JSONUtils.jsonToUidList(result.toString());
                }
                // GET_UID_TOKEN is sent whether or not a result arrived.
                Message msg = Message.obtain();
                msg.what = GET_UID_TOKEN;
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
     * values, and mLocalUid stays -1 if "uid" is absent.
     */
    private void getUidAndToken() {
        MeetingSubscribe.getUidAndToken(mChannelID, new OnSuccessAndFaultSub<>(new OnSuccessAndFaultListener<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> result) {
                LogUtils.iTagSpaceParams("", "mime uid and token received");
                if (null != result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.toString());
                        // The local uid must be known before GET_MEMBER_LIST, because initView
                        // uses it for the role check, the join and the RTM user id.
                        if (jsonObject.has("uid")) {
                            mLocalUid = jsonObject.getInt("uid");
                        }
                        if (jsonObject.has("rtmUid")) {
                            mRtmUid = jsonObject.getString("rtmUid");
                        }
                        if (jsonObject.has("accessToken")) {
                            mSdkToken = jsonObject.getString("accessToken");
                        }
                        if (jsonObject.has("rtmToken")) {
                            mRtmMessageToken = jsonObject.getString("rtmToken");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // GET_MEMBER_LIST is posted even when parsing failed, so the handler can see unset
                // tokens.
                Message msg = new Message();
                msg.what = GET_MEMBER_LIST;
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
     * Stores the uid-to-member map used for display names. A null result keeps the earlier map.
     * onFault only toasts, which stops the startup chain.
     */
    private void getMemberList() {
        MeetingSubscribe.getMemberList(mChannelID, new OnSuccessAndFaultSub<>(new OnSuccessAndFaultListener<List<Member>>() {

            @Override
            public void onSuccess(List<Member> result) {
                LogUtils.iTagSpaceParams("", "参会人员列表----" + result);
                if (result != null) {
                    mMemberList = JSONUtils.getMemberList(result.toString());
                }

                // GET_RECORD_UID_TOKEN follows every successful reply, including a null list.
                Message msg = new Message();
                msg.what = GET_RECORD_UID_TOKEN;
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
     * Runs in parallel with the uid and token chain, and its reply is not waited for. Until it
     * arrives mScreenShareUid is 0, so a screen-share stream that shows up earlier is treated as
     * an ordinary member.
     */
    private void getScreenShareInfo() {
        MeetingSubscribe.getScreenShareInfo(mChannelID, new OnSuccessAndFaultSub<>(new OnSuccessAndFaultListener<Map<String, String>>() {


            @Override
            public void onSuccess(Map<String, String> result) {
                LogUtils.iTagSpaceParams("", "Screen Share uid and token received");
                if (null != result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.toString());
                        // Each key is optional; a missing key keeps the field's earlier value.
                        if (jsonObject.has("uid")) {
                            mScreenShareUid = jsonObject.getInt("uid");
                        }
                        if (jsonObject.has("accessToken")) {
                            mScreenSdkToken = jsonObject.getString("accessToken");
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
     * isMicphoneMuted is set before refreshMuteMicBtn because the button reads it. Video is
     * unmuted before audio; both streams are opened together when a participant is allowed to
     * speak.
     */
    private void openLocalAudioVideo() {
        isMicphoneMuted = false;
        refreshMuteMicBtn();
        worker().getRtcEngine().muteLocalVideoStream(false);
        worker().getRtcEngine().muteLocalAudioStream(false);
    }

    /**
     * Counterpart of openLocalAudioVideo, used when the local user is demoted to audience; both
     * streams are muted and the icon updated.
     */
    private void muteLocalAudioVideo() {
        isMicphoneMuted = true;
        refreshMuteMicBtn();
        worker().getRtcEngine().muteLocalVideoStream(true);
        worker().getRtcEngine().muteLocalAudioStream(true);
    }

    /**
     * Sends a mute signal only; the target client applies it in dealMutePersonMic, and nothing in
     * the local map changes here.
     */
    private void muteRemoteAudioVideo(int uid) {

        sendChannelMessage(ChannelMessageUtils.muteMicMsg(mLocalUid, uid));
    }

    /**
     * Sends an open-mic signal only; the target unmutes itself in dealOpenPersonMic.
     */
    private void openRemoteAudioVideo(int uid) {

        sendChannelMessage(ChannelMessageUtils.openMicMsg(mLocalUid, uid));
    }


    /**
     * Registered from initView and unregistered by uninitReceiver in deInitUIandEvent. The
     * adapters in the member and raise-hand panels report row actions through these broadcasts
     * with a "position" extra.
     */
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

        // A receiver registered on the activity context gets onReceive on the main thread, so its
        // direct view changes run on the UI thread.
        registerReceiver(mReceiver, filter);
    }

    /**
     * Clearing mReceiver after unregistering makes a second call a no-op.
     */
    private void uninitReceiver() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * The RTM user id falls back to "<channel>_<uid>": channel "8001" and uid 25 give "8001_25".
     * getChannelMemberList splits member ids on "_" and reads the second part, so other members'
     * ids are expected in this form.
     */
    private void initRtmMessageSys() {
        if (TextUtils.isEmpty(mRtmUid)) {
            mRtmUid = mChannelID + "_" + mLocalUid;
        }
        mRtmClientManager = getRtmClientManager();
        // The client comes from a shared manager; this activity only adds a listener and removes
        // it again in leaveAndReleaseRtmChannel.
        mRtmClient = mRtmClientManager.getRtmClient();
        //rtm client listener
        mClientListener = new MeetingRtmClientListener();
        mRtmClientManager.registerListener(mClientListener);

        // Both callbacks are moved to the UI thread before acting. A failed login shows a toast
        // and finishes the activity; success goes on to join the message channel.
        mRtmClient.login(mRtmMessageToken, mRtmUid, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //加入频道
                        LogUtils.i("", "实时消息登录成功");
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

    /**
     * Joins the RTM channel named after the meeting id; MeetingChannelListener receives every
     * signal. A null channel or a failed join finishes the activity with no RTC cleanup in this
     * method.
     */
    private void joinMessageChannel() {
        mRtmChannel = mRtmClient.createChannel(mChannelID, new MeetingChannelListener());
        if (mRtmChannel == null) {
            finish();
            return;
        }
        // On success the channel roster is requested; it decides whether to ask an earlier member
        // for meeting state or to start a solo recording.
        mRtmChannel.join(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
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
                // message GET_MEETING_INFO after 3500 ms, then the loop stops. A list of size 0 falls through
                // both branches and does nothing.
                if (channelMemberList != null && channelMemberList.size() > 1) {
                    for (RtmChannelMember rtmChannelMember : channelMemberList) {
                        // A member id "8001_25" splits into ["8001", "25"], giving uid 25. Ids
                        // with no "_" are skipped; a non-numeric second part makes Integer.valueOf
                        // throw.
                        String[] uidArrays = rtmChannelMember.getUserId().split("_");
                        if (uidArrays != null && uidArrays.length >= 2) {
                            int uid = Integer.valueOf(uidArrays[1]);
                            // The uid must be another person: not this client, not the
                            // screen-share stream and below 1000000, the range that onUserJoined
                            // and onUserOffline treat as monitoring users.
                            if (uid != mLocalUid && uid != mScreenShareUid && uid < 1000000) {
                                Message m = Message.obtain();
                                m.what = GET_MEETING_INFO;
                                m.obj = uid;
                                mHandler.sendMessageDelayed(m, 3500);
                                break;
                            }
                        }
                    }
                } else if (channelMemberList.size() == 1) {
                    //一个人会议发起start record
                    if (((mUidList != null && mUidList.get(mLocalUid) != null && mUidList.get(mLocalUid) == mLocalUid) || mLocalUid == mHostUid)
                            && IS_RECORD_OPEN
                            && !IS_RECORDING) {
                        //一个人主持或加入发起录制
                        LogUtils.iTagSpaceParams("recordInfo", "one people on start record");
                        // Arguments are token, recording uid as text, local uid in the
                        // recordBucket slot, and onePeople true, so the recorder is then told to
                        // follow mLocalUid.
                        startRecord(mRecordToken, mRecordUid + "", mLocalUid + "", true);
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
     * Picks the smallest ordinary uid in the channel, with the local uid as the starting value,
     * and only that client reports the main uid to the recorder, so just one client sends it. With
     * members 12, 30 and 45 seen from uid 30, littleUid becomes 12 and nothing is sent; uid 12
     * sends.
     */
    private void filterLastUidSetMainRecordUid() {
        mRtmChannel.getMembers(new ResultCallback<List<RtmChannelMember>>() {
            @Override
            public void onSuccess(final List<RtmChannelMember> channelMemberList) {
                // Starting from mLocalUid means a client is chosen even if the roster holds nobody
                // smaller.
                int littleUid = mLocalUid;
                if (channelMemberList != null) {
                    for (RtmChannelMember rtmChannelMember : channelMemberList) {
                        String[] uidArrays = rtmChannelMember.getUserId().split("_");
                        if (uidArrays != null && uidArrays.length >= 2) {
                            int uid = Integer.valueOf(uidArrays[1]);
                            // Screen-share and monitoring uids (1000000 and above) are excluded so
                            // they never become the reporting client.
                            if (uid < littleUid && uid != mScreenShareUid && uid < 1000000) {
                                littleUid = uid;
                            }
                        }
                    }
                    LogUtils.iTagSpaceParams("recordInfo", "mMainUid==" + mMainUid,
                            "mLocalUid==" + mLocalUid, "littleUid==" + littleUid,
                            "录制开关==" + IS_RECORD_OPEN
                    );
                    // Only sent while recording is enabled; IS_RECORDING is not checked here.
                    if (mLocalUid == littleUid && IS_RECORD_OPEN) {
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

    /**
     * Sends text to every channel member. Empty text, or a call before the client and channel
     * exist or after mRtmChannel was set to null during teardown, returns silently. The sender
     * does not receive its own message, so callers must apply the change locally as well.
     */
    private void sendChannelMessage(final String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        if (mRtmClient == null || mRtmChannel == null) {
            return;
        }
        RtmMessage message = mRtmClient.createMessage();
        message.setText(content);
        // Success only logs the content on the UI thread. On failure, error codes 1 and 2 are
        // logged; other codes produce no output.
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

    /**
     * Sends text to the fixed peer id "long" through mRtmClient; failure codes 1 and 2 are logged
     * as send errors and code 3 as the peer being offline.
     */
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

    /**
     * Hides the share container and brings back the small windows and the local window;
     * synchronized together with addScreenShareVideo on this activity.
     */
    private synchronized void removeScreenShareVideo() {
        mShareViewAdd = false;
        mScreenShareLayout.removeAllViews();
        mScreenShareLayout.setVisibility(View.GONE);
        displaySmallCellAndLocalViews();
    }

    /**
     * If the user hid the small windows, they are shown again before a main-video change, and the
     * flag is cleared so the toggle button starts from "shown".
     */
    private void prepareSwitchImage() {

        if (IS_HIDE_LOCAL_AND_SMALL) {
            displaySmallCellAndLocalViews();
            IS_HIDE_LOCAL_AND_SMALL = false;
        }
    }

    /**
     * Applies a roster snapshot from another member. Only uids already in mVideoInfoList are
     * updated; after that the hand counter, main uid, main view and small list follow the new
     * state, and recording may start.
     */
    private void refreshDataAndUI(String msg) {
        LogUtils.iTagSpaceParams("", "refreshDataAndUI");
        // The snapshot is parsed into its own map and never replaces mVideoInfoList, so local
        // SurfaceViews are kept.
        HashMap<Integer, VideoInfo> videoInfoHashMap = ChannelMessageUtils.msgToMeetingInfoList(msg);
        refreshMeetingInfo(videoInfoHashMap);
        setHandUpNum();
        setMainUid();
        int otherMainUid = -1;
        boolean isHasOtherMainUser = false;
        // If several entries are main video, HashMap order decides which one ends up in otherMainUid
        // and which one sets the wait overlay. The last one iterated wins.
        for (HashMap.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {

            if (entry.getValue().isMainVideo() && entry.getKey() != mHostUid) {
                isHasOtherMainUser = true;
                otherMainUid = entry.getKey();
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

        // The host moves its own video back to the small window before showing the other main
        // user. A participant just shows the other main user. If that main user is the local
        // client, nothing is switched.
        if (isHasOtherMainUser && otherMainUid != -1) {
            if (mLocalUid == mHostUid && mLocalUid != otherMainUid) {
                //当前界面属于主持人，而且主画面uid设置为其他人时，切换主画面为小画面，后续会监听小画面的变换改变主画面
                switchMainToLocal();
                resetMainImage(otherMainUid);
            } else if ((mLocalUid != mHostUid && mLocalUid != otherMainUid)) {
                resetMainImage(otherMainUid);
            }
        }
        refreshVideoList(mMainUid, mLocalUid);
        //多人主持开启发起start record
        if (((mUidList != null && mUidList.get(mLocalUid) != null && mUidList.get(mLocalUid) == mLocalUid) || mLocalUid == mHostUid)
                && IS_RECORD_OPEN
                && !IS_RECORDING) {
            LogUtils.iTagSpaceParams("recordInfo", "many people host on start record");
            // onePeople false: after starting, the recorder is told to follow mMainUid.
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
        // Uids in the snapshot that this client has not seen through onUserJoined are skipped, so
        // the roster never creates entries or surfaces.
        for (HashMap.Entry<Integer, VideoInfo> entry : hashMap.entrySet()) {
            int uid = entry.getKey();
            VideoInfo videoInfo = entry.getValue();
            VideoInfo info = mVideoInfoList.get(uid);
            if (info == null) {
                continue;
            }
            String name = videoInfo.getUserName();
            //没有名称，或者不在会议名单内
            if (mMemberList == null || mMemberList.get(uid) == null || TextUtils.isEmpty(mMemberList.get(uid).getName())) {
                // The roster name is used only when the member list has no name for this uid; a
                // member-list name is preferred, and if neither exists the existing name stays.
                if (!TextUtils.isEmpty(name)) {
                    info.setUserName(name);
                }
            } else {
                LogUtils.iTagSpaceParams("", "refreshMeetingInfo  from memberList set name");
                info.setUserName(mMemberList.get(uid).getName());
            }
            // Every state flag is copied from the snapshot over the local entry; join order and
            // level come from the sender's view of the meeting.
            info.setMicMuted(videoInfo.isMicMuted());
            info.setVideoMuted(videoInfo.isVideoMuted());
            info.setMainVideo(videoInfo.isMainVideo());
            info.setRaiseHand(videoInfo.isRaiseHand());
            info.setRaiseHandPermited(videoInfo.isRaiseHandPermited());
            info.setDeviceType(videoInfo.getDeviceType());
            info.setLevelType(videoInfo.getLevelType());
            info.setJoinOrder(videoInfo.getJoinOrder());
            mVideoInfoList.put(uid, info);
            LogUtils.iTagSpaceParams("", "flash meeting data");
        }
    }

    /**
     * Clears videoMuted on the sender's entry, since the signal is sent by the user who turned
     * video back on. A main-video sender just loses the busy overlay; any other triggers a
     * small-list redraw to remove its cover.
     */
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
        // isMainVideo stays false when the sender has no entry, so an unknown uid still causes a
        // redraw.
        if (isMainVideo) {
            mWaitHostLayout.setVisibility(View.GONE);
        } else {
            refreshVideoList(mMainUid, mLocalUid);
        }
    }

    /**
     * Mirror of dealOpenPersonVideo: marks the sender's video muted, shows the busy overlay for
     * the main user, or redraws the small list otherwise.
     */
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

        if (isMainVideo) {
            mWaitHostLayout.setVisibility(View.VISIBLE);
            mWaitHostTvHint.setText(getResources().getString(R.string.user_is_bussing));
        } else {
            refreshVideoList(mMainUid, mLocalUid);
        }
    }

    private void set1080P() {
        rtcEngine().setParameters("{\"che.video.mobile_1080p\":true}");
        rtcEngine().setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                1920, 1080, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30,
                0, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE));
    }

    /**
     * The kick text is formatted with the member's name when the member list has one; otherwise
     * the unformatted resource string is shown. The dialog cannot be dismissed by tapping outside.
     */
    public void kickOutHintDialog(final VideoInfo videoInfo) {
        String kickString = getResources().getString(R.string.kick_out);
        if (mMemberList != null && mMemberList.get(videoInfo.getUid()) != null) {
            String name = mMemberList.get(videoInfo.getUid()).getName();
            kickString = String.format(kickString, name);
        }

        mDialog = new CommonFragmentDialog(R.layout.config_fragment_dialog_meeting_layout).setDialogCancelable(false).setTitle(getResources().getString(R.string.friend_title)).setContent(kickString).setConfirm(getResources().getString(R.string.common_confirm)).setCancel(getResources().getString(R.string.common_cancel)).setInputVisible(false).setOnCertainButtonClickListener(new CommonFragmentDialog.OnCertainButtonClickListener() {
            @Override
            public void onCertainButtonClick() {
                //移除 mVideoInfoList 里面的值，重新刷新 ui
                if (videoInfo != null) {
                    // The entry is removed and the panels redrawn before the signal goes out, so
                    // the local screen updates even if the send fails. Other clients remove it
                    // when they get SWSignal_KickOut.
                    mVideoInfoList.remove(videoInfo.getUid());
                }
                mMemberAdapter.refreshMemberList(getVideoList(mVideoInfoList));
                refreshVideoList(mMainUid, mLocalUid);
                if (videoInfo != null) {
                    // The kick signal carries the channel name from config(), in addition to the
                    // sender and target uids.
                    sendChannelMessage(ChannelMessageUtils.kickOutMsg(mLocalUid, videoInfo.getUid(), config().mChannel));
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

    /**
     * Confirming mutes everyone, including the host: the signal goes out, every local entry is
     * marked muted and the host's own engine audio is muted too.
     */
    private void showMuteAllDialog() {

        mDialog = new CommonFragmentDialog(R.layout.config_fragment_dialog_meeting_layout).setDialogCancelable(true).setTitle(getResources().getString(R.string.mute_all_all_title)).setContent(getResources().getString(R.string.mute_all_all_content)).setConfirm(getResources().getString(R.string.common_confirm)).setCancel(getResources().getString(R.string.common_cancel)).setInputVisible(false).setOnCertainButtonClickListener(new CommonFragmentDialog.OnCertainButtonClickListener() {
            @Override
            public void onCertainButtonClick() {
                sendChannelMessage(ChannelMessageUtils.muteAllMsg(mLocalUid));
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

    /**
     * Title and text depend on the current lock state; confirming calls lockMeetingClicked, which
     * flips the state before the server answers.
     */
    private void showLockMeetingDialog() {
        String title;
        String content;
        if (mMeetingLocked) {
            title = getResources().getString(R.string.cancel_lock_meeting_title);
            content = getResources().getString(R.string.cancel_lock_meeting_content);
        } else {
            title = getResources().getString(R.string.lock_meeting_title);
            content = getResources().getString(R.string.lock_meeting_content);
        }
        mDialog = new CommonFragmentDialog(R.layout.config_fragment_dialog_meeting_layout)
                .setDialogCancelable(true)
                .setTitle(title)
                .setContent(content)
                .setConfirm(getResources().getString(R.string.common_confirm))
                .setCancel(getResources().getString(R.string.common_cancel))
                .setInputVisible(false)
                .setOnCertainButtonClickListener(new CommonFragmentDialog.OnCertainButtonClickListener() {
                    @Override
                    public void onCertainButtonClick() {
                        lockMeetingClicked();
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                    }
                })
                .setOnCancelClickListener(new CommonFragmentDialog.onCancelClickListener() {
                    @Override
                    public void onCancelClick() {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                    }
                });
        mDialog.show(getSupportFragmentManager(), "lockmeeting");
    }

    private void showCleanHandUpDialog() {
        mDialog = new CommonFragmentDialog(R.layout.config_fragment_dialog_meeting_layout)
                .setDialogCancelable(true)
                .setTitle(getResources().getString(R.string.clean_hand_up_record_title))
                .setContent(getResources().getString(R.string.clean_hand_up_record_content))
                .setConfirm(getResources().getString(R.string.common_confirm))
                .setCancel(getResources().getString(R.string.common_cancel))
                .setInputVisible(false)
                .setOnCertainButtonClickListener(new CommonFragmentDialog.OnCertainButtonClickListener() {
                    @Override
                    public void onCertainButtonClick() {
                        // The local records are cleared before the signal is sent, because the
                        // sender does not receive its own channel message.
                        dealCleanHandUpRecord();
                        sendChannelMessage(ChannelMessageUtils.cleanHandUpMsg(mLocalUid));
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                    }
                })
                .setOnCancelClickListener(new CommonFragmentDialog.onCancelClickListener() {
                    @Override
                    public void onCancelClick() {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                    }
                });
        mDialog.show(getSupportFragmentManager(), "cleanup");
    }

    /**
     * Confirming asks the server first; the flag, labels and broadcast change only after it
     * succeeds.
     */
    private void showForbidHandUpDialog() {
        String title;
        String content;
        if (IS_HANG_UP_FORBID) {
            title = getResources().getString(R.string.open_forbid_hand_up_title);
            content = getResources().getString(R.string.open_forbid_hand_up_content);
        } else {
            title = getResources().getString(R.string.forbid_hand_up_title);
            content = getResources().getString(R.string.forbid_hand_up_content);
        }
        mDialog = new CommonFragmentDialog(R.layout.config_fragment_dialog_meeting_layout)
                .setDialogCancelable(true)
                .setTitle(title)
                .setContent(content)
                .setConfirm(getResources().getString(R.string.common_confirm))
                .setCancel(getResources().getString(R.string.common_cancel))
                .setInputVisible(false)
                .setOnCertainButtonClickListener(new CommonFragmentDialog.OnCertainButtonClickListener() {
                    @Override
                    public void onCertainButtonClick() {
                        forbidHandUpClick();
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                    }
                })
                .setOnCancelClickListener(new CommonFragmentDialog.onCancelClickListener() {
                    @Override
                    public void onCancelClick() {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                    }
                });
        mDialog.show(getSupportFragmentManager(),"cleanup");
    }

    /**
     * Host-only exit dialog. The first button broadcasts the end-meeting signal and then leaves;
     * the second leaves without ending the meeting for others.
     */
    public void exitMeetingDialog() {
        mQuitDialog = new ExitDialog(R.layout.exit_dialog_layout)
                .setDialogCancelable(true)
                .setOnFirstBtnClickListener(new ExitDialog.FirstBtnClickListener() {
                    @Override
                    public void onFirstButtonClick() {
                        // The end signal is sent before exitMeeting, which later sets mRtmChannel
                        // to null; once that happens sendChannelMessage would drop the message.
                        sendChannelMessage(ChannelMessageUtils.endMeetingMsg());
                        exitMeeting();
                        if (mQuitDialog != null) {
                            mQuitDialog.dismiss();
                        }
                    }
                })
                .setOnSecondClickListener(new ExitDialog.SecondBtnClickListener() {
                    @Override
                    public void onSecondButtonClick() {
                        exitMeeting();
                        if (mQuitDialog != null) {
                            mQuitDialog.dismiss();
                        }
                    }
                })
                .setOnCancelClickListener(new ExitDialog.onCancelClickListener() {
                    @Override
                    public void onCancelClick() {
                        if (mQuitDialog != null) {
                            mQuitDialog.dismiss();
                        }
                    }
                });
        mQuitDialog.show(getSupportFragmentManager(),"quit");
    }

    /**
     * Counts entries with raised hands; 3 raised hands give the badge "3". Only the host's badge
     * is shown. With a non-zero count on a participant's screen the badge is left as it was, and a
     * count of 0 hides it for everyone.
     */
    private void setHandUpNum() {
        int num = 0;
        for(Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
            if (entry.getValue().isRaiseHand()) {
                num ++;
            }
        }
        if (num == 0) {
            mHandUpNum.setVisibility(View.GONE);
        } else if (num > 0 && mLocalUid == mHostUid) {
            mHandUpNum.setVisibility(View.VISIBLE);
            mHandUpNum.setText(num + "");
        }
    }

    /**
     * Applies the host's approval of a raised hand on every client; the target uid is the
     * message's toUid.
     */
    private void dealPassHandUp(H3cMessage h3cMessage) {
        if (h3cMessage != null) {
            dealChangeToCommtiee(h3cMessage.getToUid());
            refreshControlAndHandList();
            setHandUpNum();
            refreshVideoList(mMainUid, mLocalUid);
        }
    }

    /**
     * Keeps at most two temporary speakers, ranked by join order 1 (older) and 2 (newer). With A
     * at order 1 and B at order 2, approving C demotes A to audience with order 0, moves B to
     * order 1 and makes C order 2. When the local user is demoted or promoted, its streams and
     * buttons change here too.
     */
    private void dealChangeToCommtiee(int toUid) {
        int num = 0;
        int firstUid = -100;
        int secondUid = -100;
        // Collects the first two TEMP_BROADCAST uids in HashMap iteration order; a third one, if
        // present, is not recorded.
        for(Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
            if (entry.getValue().getLevelType() == VideoInfo.TEMP_BROADCAST) {
                num ++;
                if (num == 1) {
                    firstUid = entry.getKey();
                } else if (num == 2) {
                    secondUid = entry.getKey();
                }
            }
        }

        if (num == 2) {
            for(Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
                // Only the entry with join order 1 is demoted. If neither speaker has order 1, num
                // stays 2 and the lower block that promotes toUid does not run.
                if (firstUid == entry.getKey() && entry.getValue().getJoinOrder() == 1) {
                    entry.getValue().setLevelType(VideoInfo.AUDIENCE);
                    entry.getValue().setMicMuted(true);
                    entry.getValue().setJoinOrder(0);
                    entry.getValue().setRaiseHandPermited(false);
                    if (mLocalUid == entry.getKey()) {
                        muteLocalAudioVideo();
                        mRaiseHandLayout.setVisibility(View.VISIBLE);
                        controlBtnContainer.setVisibility(View.GONE);
                        btnVideoBox.setVisibility(View.GONE);
                        mMicContainer.setVisibility(View.GONE);
                    }
                    // Dropping num to 1 lets the block below run as well, which sets the same
                    // promotion values on toUid a second time.
                    num = 1;
                } else if (secondUid == entry.getKey() && entry.getValue().getJoinOrder() == 1) {
                    entry.getValue().setLevelType(VideoInfo.AUDIENCE);
                    entry.getValue().setMicMuted(true);
                    entry.getValue().setJoinOrder(0);
                    entry.getValue().setRaiseHandPermited(false);
                    if (mLocalUid == entry.getKey()) {
                        muteLocalAudioVideo();
                        mRaiseHandLayout.setVisibility(View.VISIBLE);
                        controlBtnContainer.setVisibility(View.GONE);
                        btnVideoBox.setVisibility(View.GONE);
                        mMicContainer.setVisibility(View.GONE);
                    }
                    num = 1;
                }
            }

            Iterator<Map.Entry<Integer, VideoInfo>> iterator = mVideoInfoList.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, VideoInfo> entry = iterator.next();
                if (firstUid == entry.getKey() && entry.getValue().getJoinOrder() == 2) {
                    entry.getValue().setJoinOrder(1);
                } else if (secondUid == entry.getKey() && entry.getValue().getJoinOrder() == 2) {
                    entry.getValue().setJoinOrder(1);
                }
            }
            // The local user being the target also opens its audio and video and shows the video
            // and mic buttons; for anyone else only the map entry changes.
            iterator = mVideoInfoList.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, VideoInfo> entry = iterator.next();
                if (toUid == mLocalUid) {
                    if (mLocalUid == entry.getKey()) {
                        entry.getValue().setLevelType(VideoInfo.TEMP_BROADCAST);
                        entry.getValue().setMicMuted(false);
                        entry.getValue().setJoinOrder(2);
                        entry.getValue().setRaiseHandPermited(true);
                        entry.getValue().setRaiseHand(false);
                        openLocalAudioVideo();
                        btnVideoBox.setVisibility(View.VISIBLE);
                        mMicContainer.setVisibility(View.VISIBLE);
                        mRaiseHandLayout.setVisibility(View.GONE);
                        break;
                    }
                } else {
                    if (toUid == entry.getKey()) {
                        entry.getValue().setLevelType(VideoInfo.TEMP_BROADCAST);
                        entry.getValue().setMicMuted(false);
                        entry.getValue().setJoinOrder(2);
                        entry.getValue().setRaiseHandPermited(true);
                        entry.getValue().setRaiseHand(false);
                        break;
                    }
                }
            }
        }
        // With one speaker the new one becomes order 2; with none it becomes order 1.
        if (num == 1 || num == 0) {
            for(Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
                if (toUid == mLocalUid) {
                    if (mLocalUid == entry.getKey()) {
                        entry.getValue().setLevelType(VideoInfo.TEMP_BROADCAST);
                        entry.getValue().setMicMuted(false);
                        entry.getValue().setRaiseHandPermited(true);
                        entry.getValue().setRaiseHand(false);
                        if (num == 1) {
                            entry.getValue().setJoinOrder(2);
                        } else if (num == 0) {
                            entry.getValue().setJoinOrder(1);
                        }
                        openLocalAudioVideo();
                        btnVideoBox.setVisibility(View.VISIBLE);
                        mMicContainer.setVisibility(View.VISIBLE);
                        mRaiseHandLayout.setVisibility(View.GONE);
                        break;
                    }
                } else {
                    if (toUid == entry.getKey()) {
                        entry.getValue().setLevelType(VideoInfo.TEMP_BROADCAST);
                        entry.getValue().setMicMuted(false);
                        entry.getValue().setRaiseHandPermited(true);
                        entry.getValue().setRaiseHand(false);
                        if (num == 1) {
                            entry.getValue().setJoinOrder(2);
                        } else if (num == 0) {
                            entry.getValue().setJoinOrder(1);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * The signal comes from the user raising a hand, so the sender's entry is marked. The badge
     * updates, and the raise-hand list is redrawn only when it is on screen.
     */
    private void dealHangUp(H3cMessage h3cMessage) {
        if (h3cMessage != null) {
            for(Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
                if (entry.getKey() == h3cMessage.getFromUid()) {
                    entry.getValue().setRaiseHand(true);
                }
            }
        }
        setHandUpNum();
        if (mRaiseHandList != null && mRaiseHandList.getVisibility() == View.VISIBLE) {
            if (mRaiseHandAdapter != null) {
                mRaiseHandAdapter.refreshHandsList(getRaiseHandList(mVideoInfoList));
            }
        }
    }

    /**
     * The target is toUid. Every client updates the entry; only the targeted client unmutes its
     * engine audio, updates the icon and shows a toast.
     */
    private void dealOpenPersonMic(H3cMessage h3cMessage) {
        if (h3cMessage != null) {
            for(Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
                if (entry.getKey() == h3cMessage.getToUid()) {
                    entry.getValue().setMicMuted(false);
                }
            }
        }
        if (h3cMessage != null && mLocalUid == h3cMessage.getToUid()) {
            isMicphoneMuted = false;
            worker().getRtcEngine().muteLocalAudioStream(isMicphoneMuted);
            refreshMuteMicBtn();
            AlertUtil.toastText(getResources().getString(R.string.your_are_opened_mic));
        }
        refreshControlAndHandList();
    }

    /**
     * Mirror of dealOpenPersonMic that mutes the target's entry and, on the targeted client, its
     * engine audio.
     */
    private void dealMutePersonMic(H3cMessage h3cMessage) {
        if (h3cMessage != null) {
            for(Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
                if (entry.getKey() == h3cMessage.getToUid()) {
                    entry.getValue().setMicMuted(true);
                }
            }
        }
        if (h3cMessage != null && mLocalUid == h3cMessage.getToUid()) {
            isMicphoneMuted = true;
            worker().getRtcEngine().muteLocalAudioStream(isMicphoneMuted);
            refreshMuteMicBtn();
            AlertUtil.toastText(getResources().getString(R.string.your_are_muted_mic));
        }
        refreshControlAndHandList();
    }

    /**
     * Applied by every receiving client: local audio muted, icon updated and every entry marked
     * muted.
     */
    private void dealMuteAll() {
        isMicphoneMuted = true;
        worker().getRtcEngine().muteLocalAudioStream(isMicphoneMuted);
        refreshMuteMicBtn();
        muteAllData();
    }

    /**
     * Marks each entry muted, including the host's own; the member panel is redrawn only while it
     * is on screen.
     */
    private void muteAllData() {
        for(Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
            entry.getValue().setMicMuted(true);
        }
        if (mMemberAdapter != null && mControlMemberList != null && mControlMemberList.getVisibility() == View.VISIBLE) {
            mMemberAdapter.refreshMemberList(getVideoList(mVideoInfoList));
        }
    }

    private void leaveAndReleaseRtmChannel() {
        // The listener is removed first, so connection-state events during teardown no longer
        // reach onConnectionStateChanged, which itself calls exitMeeting.
        if (mRtmClient != null) {
            mRtmClientManager.unregisterListener(mClientListener);
        }
        // The client logs out only after its channel has left: the leave callbacks come back here.
        if (mRtmClient != null && mRtmChannel == null) {
            mRtmClient.logout(null);
            mRtmClient.release();
        }
        // First call with a joined channel: it starts the leave and returns. The callback releases
        // the channel and calls this method again; that second call finds mRtmChannel null, logs
        // out, releases the client and reaches finish.
        if (mRtmChannel != null) {
            final RtmChannel channel = mRtmChannel;
            mRtmChannel = null;
            // Released once the channel has left, on the UI thread: not inside the SDK's callback.
            final Runnable left = new Runnable() {
                @Override
                public void run() {
                    channel.release();
                    leaveAndReleaseRtmChannel();
                }
            };
            channel.leave(new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    runOnUiThread(left);
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    runOnUiThread(left);
                }
            });
        } else {
            finish();
        }
    }


    /**
     * Binds every view and registers this activity as click listener; it must run before anything
     * in initView touches a view field. Sizes are computed from the display metrics in pixels.
     */
    private void initialization() {

        // 获取窗口宽度和高度，单位像素
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        mWidth = outMetrics.widthPixels;
        mHeight = outMetrics.heightPixels;

        mSmallWindowContainer = findViewById(R.id.small_window_container);

        // 在大画面上显示的图像
        // 此视图容器被拉伸为全屏
        mMainLayout = findViewById(R.id.main_image_layout);
        // The main video is clickable so a tap can show or hide the tool bars through
        // localLayoutClick.
        mMainLayout.setOnClickListener(this);
        // 设置主视图的宽高
        mMainLayoutParams = new FrameLayout.LayoutParams(mWidth, mHeight);
        mMainLayout.setLayoutParams(mMainLayoutParams);

        // 本地 view 设置
        mLocalLayout = findViewById(R.id.local_layout);
        mLocalInfoLayout = findViewById(R.id.local_info_layout);
        mLocalName = findViewById(R.id.local_name);

        // Local window size from screen height: with 1080 pixels, (1080 - 140 - 100) / 2 = 420
        // wide and / 4 = 210 tall, placed bottom-left with 32-pixel left and bottom margins.
        mLocalLayoutParams = new FrameLayout.LayoutParams((mHeight - 140 - 100) / 2, (mHeight - 140 - 100) / 4,
                Gravity.BOTTOM | Gravity.LEFT);

        mLocalLayoutParams.setMargins(32, 0, 0, 32);
        mLocalLayout.setLayoutParams(mLocalLayoutParams);
        // The info overlay uses the same params object, so it always covers exactly the local
        // video.
        mLocalInfoLayout.setLayoutParams(mLocalLayoutParams);
        mLocalLayout.setOnClickListener(this);

        mWaitHostLayout = findViewById(R.id.waiting_host_layout);
        mWaitHostTvHint = findViewById(R.id.waiting_host_tv_hint);


        mMuteAllLayout = findViewById(R.id.mute_all_layout);

        mMeetingLockedLayout = findViewById(R.id.meeting_locked_layout);
        mMeetingLockIcon = findViewById(R.id.meeting_locked_icon);
        mMeetingLockTv = findViewById(R.id.meeting_lock_tv);


        mMeetingLockedLayout.setOnClickListener(this);


        // 静音按钮
        mMicContainer = findViewById(R.id.mic_mute_container);

        mMuteMicLabel = findViewById(R.id.mute_mic_btn_label);

        mMuteMicLabel.setOnClickListener(this);

        mMicContainer.setOnClickListener(this);

        btnVideoBox = findViewById(R.id.close_video_box);

        btnVideoText = findViewById(R.id.video_mute_text);

        btnVideoBox.setOnClickListener(this);

        toolbottom = findViewById(R.id.ll_bottom);
        toolTop = findViewById(R.id.ll_top);


        mRaiseHandView = findViewById(R.id.raise_hands_view);

        mCloseVideoView = findViewById(R.id.close_video_view);


        mSettingView = findViewById(R.id.control_btn_container_view);

        mMicView = findViewById(R.id.mic_mute_container_view);


        mEndMeetingView = findViewById(R.id.rl_end_meeting_view);

        mHideDisplayView = findViewById(R.id.hide_small_cells_view);

        mUpLayout = findViewById(R.id.up_frame_layout);

        mDownLayout = findViewById(R.id.down_frame_layout);

        // 会议记录按钮
        recordLayout = findViewById(R.id.conversation_recording_layout);
        mFlashView = findViewById(R.id.video_recording_icon);

        mMeetingTitle = findViewById(R.id.meeting_title);
        mMainImageName = findViewById(R.id.main_image_name);

        // 6 秒后切换功能栏的显示
        mHandler.postDelayed(toggleFuncBar, 6000L);

        // 控制按钮的视图容器
        controlContainer = findViewById(R.id.control_container);
        controlContainer.setOnClickListener(this);

        mControlMemberList = findViewById(R.id.recycler_view);
        mMuteAll = findViewById(R.id.mute_all);

        mCloseMeetingIv = findViewById(R.id.close_meeting_list);

        mCloseMeetingIv.setOnClickListener(this);

        controlBtnContainer = findViewById(R.id.control_btn_container);

        controlBtnContainer.setOnClickListener(this);

        mRaiseHandLayout = findViewById(R.id.raise_hands_layout);
        mToggleSmallCellLayout = findViewById(R.id.hide_small_cells_layout);
        mToggleSmallCellLayout.setOnClickListener(this);
        mSmallCellHintTv = findViewById(R.id.small_cell_hint);

        mLocalSendRate = findViewById(R.id.send_bitrate);
        mLocalSendFrame = findViewById(R.id.send_frame);
        mLocalTargetRate = findViewById(R.id.target_bitrate);
        mLocalTargetFrame = findViewById(R.id.target_frame);

        mRemoteVideoRevRate = findViewById(R.id.remote_video_rev_rate);
        mRemoteVideoRevFrame = findViewById(R.id.remote_video_rev_frame);
        mRemoteVideoRevRealRate = findViewById(R.id.remote_video_rev_real_rate);
        mRemoteVideoDelay = findViewById(R.id.remote_video_rev_delay);
        mRemoteVideoLostPercent = findViewById(R.id.remote_video_lost_percent);
        mRemoteVideoStreamType = findViewById(R.id.remote_video_type);
        mRemoteVideoUid = findViewById(R.id.remote_video_user_uid);
        mRemoteAudioUid = findViewById(R.id.remote_audio_uid);
        mRemoteAudioQuity = findViewById(R.id.remote_audio_quity);

        mRemoteAudioLostPercent = findViewById(R.id.remote_audio_lost_percent);
        mRemoteAudioRevRate = findViewById(R.id.remote_audio_rate);
        mRemoteAudioBufferDelay = findViewById(R.id.remote_audio_buffer_delay);
        mRemoteAudioNetDelay = findViewById(R.id.remote_audio_delay);

        mNetUpQuity = findViewById(R.id.net_up_quity);
        mNetDownQuity = findViewById(R.id.net_down_quity);


        mVideoAudioInfoLayout = findViewById(R.id.video_audio_info_layout);

        mVideoAudioInfoLayout.setOnClickListener(this);

        mEndMeetingLayout = findViewById(R.id.rl_end_meeting);

        mEndMeetingTv = findViewById(R.id.tv_end_meeting);

        mEndMeetingLayout.setOnClickListener(this);
        mEndMeetingTv.setOnClickListener(this);

        mRaiseHandView.setOnClickListener(this);

        mCloseVideoView.setOnClickListener(this);

        mSettingView.setOnClickListener(this);

        mMicView.setOnClickListener(this);

        mEndMeetingView.setOnClickListener(this);

        mHideDisplayView.setOnClickListener(this);

        mUpLayout.setOnClickListener(this);

        mDownLayout.setOnClickListener(this);

        mMuteAllLayout.setOnClickListener(this);


        mMeetingLockedLayout.setOnClickListener(this);

        mRaiseHandList = findViewById(R.id.recycler_raise_hand_list);
        mRaiseHandContainer = findViewById(R.id.raise_container);
        mCloseRaiseHand = findViewById(R.id.close_raise_hand);
        mCloseRaiseHandTv = findViewById(R.id.close_raise_hand_tv);
        mForbidRaiseHandLayout = findViewById(R.id.forbid_hand_layout);
        mForbidRaiseHandIcon = findViewById(R.id.stop_raise_hand_icon);
        mForbidRaiseHandTv = findViewById(R.id.stop_raise_hand_tv);

        mCleanRaiseHandLayout = findViewById(R.id.clean_hand_record_layout);
        mCleanRaiseHandIcon = findViewById(R.id.clean_hand_icon);
        mCleanRaiseHandTv = findViewById(R.id.clean_hand_tv);

        mHandUpNum = findViewById(R.id.hang_up_num);


        mCloseRaiseHand.setOnClickListener(this);
        mForbidRaiseHandLayout.setOnClickListener(this);
        mCleanRaiseHandLayout.setOnClickListener(this);


        mLocalCover = findViewById(R.id.local_cover);

        mPopDialog = findViewById(R.id.popup_dialog_layout);
        mPopEndMeeting = findViewById(R.id.popup_end_meeting);
        mPopExitMeeting = findViewById(R.id.popup_exit_meeting);
        mPopGoOutMeeting = findViewById(R.id.popup_go_out_meeting);
        mPopChangeToTempCommtiee = findViewById(R.id.popup_set_to_temp_commtiee);
        mPopChangeToAudience = findViewById(R.id.popup_set_to_audience);
        mPopCancel = findViewById(R.id.popup_cancel);


        mPopEndMeetingLine = findViewById(R.id.popup_end_meeting_line);
        mPopExitMeetingLine = findViewById(R.id.popup_exit_meeting_line);
        mPopGoOutMeetingLine = findViewById(R.id.popup_go_out_meeting_line);

        mPopChangeToTempCommtieeLine = findViewById(R.id.popup_set_to_temp_commtiee_line);
        mPopChangeToAudienceLine = findViewById(R.id.popup_set_to_audience_line);

        mHandUpBackLayout = findViewById(R.id.hand_up_back_layout);

        mControlBackLayout = findViewById(R.id.control_back_layout);
        mControlBackTv = findViewById(R.id.close_meeting_tv);

        mHandUpBackLayout.setOnClickListener(this);

        mControlBackLayout.setOnClickListener(this);
        mControlBackTv.setOnClickListener(this);

        mCloseRaiseHandTv.setOnClickListener(this);
        mPopEndMeeting.setOnClickListener(this);
        mPopExitMeeting.setOnClickListener(this);
        mPopGoOutMeeting.setOnClickListener(this);

        mPopCancel.setOnClickListener(this);
        mPopChangeToTempCommtiee.setOnClickListener(this);
        mPopChangeToAudience.setOnClickListener(this);

        mSwitchCameraLayout = findViewById(R.id.switch_camera_agora_layout);
        mSwitchCameraIcon = findViewById(R.id.switch_agora_camera);
        mSwitchCameraLayout.setOnClickListener(this);
        mSwitchCameraIcon.setOnClickListener(this);

        mControlSpaceView = findViewById(R.id.control_space_view);
        mHandSpaceView = findViewById(R.id.hand_space_view);

        mControlSpaceView.setOnClickListener(this);
        mHandSpaceView.setOnClickListener(this);

        mShowFlowLayout = findViewById(R.id.show_flow_layout);
        mShowFlowIcon = findViewById(R.id.show_flow_info_icon);
        mShowFlowTv = findViewById(R.id.show_flow_info_tv);

        mShowFlowLayout.setOnClickListener(this);
        mShowFlowIcon.setOnClickListener(this);
        mShowFlowTv.setOnClickListener(this);

        // 视频拉成全屏
        mScreenShareLayout = findViewById(R.id.screen_share_preview);
        mScreenShareLayoutParams = new FrameLayout.LayoutParams(mWidth, mHeight);
        // The screen-share container gets the main layout's full-screen params, so shared content
        // covers the same area as the main video.
        mScreenShareLayout.setLayoutParams(mMainLayoutParams);

    }

    /**
     * Shows the recording badge and starts its blink 500 ms later when recording is enabled;
     * otherwise stops the blink and hides the badge.
     */
    private void setRecordFlag() {
        if (IS_RECORD_OPEN) {
            recordLayout.setVisibility(View.VISIBLE);
            mFlashView.postDelayed(flashingViewRunnable, 500);
        } else {
            mFlashView.removeCallbacks(flashingViewRunnable);
            recordLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // 6秒钟以后隐藏操作栏
        if (mHandler != null) {
            // Every click restarts the 6000 ms auto-hide, so the bars stay up while the user is
            // interacting.
            mHandler.removeCallbacks(toggleFuncBar);
            mHandler.postDelayed(toggleFuncBar, 6 * 1000);
        }
        switch (v.getId()) {
            //点击视频主画面图标切换图片
            case R.id.screen_share_preview:
            case R.id.local_layout:
            case R.id.local_info_layout:
            case R.id.main_image_layout:
            case R.id.small_window_container:
                // The 60 ms delay posts the toggle after the click has been handled;
                // localLayoutClick also cancels the auto-hide before toggling.
                mHandler.postDelayed(localLayoutClick, 60);
                break;
            case R.id.up_frame_layout:
                pageUp();
                break;

            case R.id.down_frame_layout:
                pageDown();
                break;
            // 切换摄像头
            case R.id.switch_agora_camera:
            case R.id.switch_camera_agora_layout:

                if (mShareViewAdd) {
                    AlertUtil.toastText(getResources().getString(R.string.now_screening_cannot_execute));
                    return;
                }
                // Switching the camera is refused while a screen share is shown.
                worker().getRtcEngine().switchCamera();
                break;
            //  显示流量统计
            case R.id.show_flow_info_icon:
            case R.id.show_flow_info_tv:
            case R.id.show_flow_layout:

                if (mShareViewAdd) {
                    AlertUtil.toastText(getResources().getString(R.string.now_screening_cannot_execute));
                    return;
                }

                // Only opens the stats overlay; tapping the overlay itself hides it again.
                mVideoAudioInfoLayout.setVisibility(View.VISIBLE);
                break;

            case R.id.control_space_view:
            case R.id.control_back_layout:
            case R.id.close_meeting_list:
            case R.id.close_meeting_tv:
                hideControlList();
                break;
            case R.id.mute_all_layout:
                showMuteAllDialog();
                break;
            case R.id.meeting_locked_layout:
                showLockMeetingDialog();
                break;

            case R.id.popup_end_meeting:
                mPopDialog.setVisibility(View.GONE);
                // The popup slides down while it is already GONE; the end signal goes out before
                // exitMeeting tears the channel down.
                topTobottom();
                sendChannelMessage(ChannelMessageUtils.endMeetingMsg());
                exitMeeting();
                break;

            case R.id.popup_exit_meeting:
                mPopDialog.setVisibility(View.GONE);
                topTobottom();
                exitMeeting();
                break;

            case R.id.popup_set_to_audience:
                // Called from the UI thread, so runOnUiThread executes the runnable immediately.
                // The main-video user cannot be demoted; anyone else is demoted locally and the
                // signal is sent to all clients.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mMemberAdapter != null) {
                            VideoInfo selected = mMemberAdapter.getItem(mControlChildSelectPosition);
                            if (selected == null) return;
                            if (selected.isMainVideo()) {
                                Toast.makeText(MeetingActivity.this, getResources().getString(R.string.main_image_can_not_to_audience), Toast.LENGTH_SHORT).show();
                            } else {
                                mPopDialog.setVisibility(View.GONE);
                                topTobottom();
                                sendChannelMessage(ChannelMessageUtils.changeToAudienceMsg(mLocalUid, selected.getUid()));
                                changeToAudience(selected.getUid());
                            }
                        }
                    }
                });

                break;
            case R.id.popup_set_to_temp_commtiee:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mMemberAdapter != null) {
                            VideoInfo selected = mMemberAdapter.getItem(mControlChildSelectPosition);
                            if (selected == null) return;
                            mPopDialog.setVisibility(View.GONE);
                            topTobottom();
                            // The local map is updated first, then the approval is broadcast;
                            // other clients apply it through dealPassHandUp.
                            changeToCommtiee(selected.getUid());
                            sendChannelMessage(ChannelMessageUtils.passRaiseHandMsg(mLocalUid, selected.getUid()));
                        }
                    }
                });

                break;
            case R.id.popup_go_out_meeting:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mMemberAdapter != null) {
                            VideoInfo selected = mMemberAdapter.getItem(mControlChildSelectPosition);
                            if (selected == null) return;
                            mPopDialog.setVisibility(View.GONE);
                            topTobottom();
                            // Kicking goes through a confirmation dialog; nothing is removed until
                            // the user confirms.
                            kickOutHintDialog(selected);
                        }
                    }
                });

                break;
            case R.id.popup_cancel:
                mPopDialog.setVisibility(View.GONE);
                topTobottom();
                break;
            case R.id.close_raise_hand:
            case R.id.close_raise_hand_tv:
            case R.id.hand_space_view:
            case R.id.hand_up_back_layout:
                hideRaiseHandList();
                break;
            case R.id.clean_hand_record_layout:
                showCleanHandUpDialog();
                break;
            case R.id.forbid_hand_layout:
                showForbidHandUpDialog();
                break;
            case R.id.raise_hands_view:
                if (mShareViewAdd) {
                    AlertUtil.toastText(getResources().getString(R.string.now_screening_cannot_execute));
                    return;
                }

                // The same button opens the raise-hand list for the host and raises the local
                // user's hand for everyone else, unless hands are forbidden.
                if (mLocalUid == mHostUid) {
                    displayRaiseHandList();
                } else {
                    if (IS_HANG_UP_FORBID) {
                        Toast.makeText(this, getResources().getString(R.string.current_forbid_hand), Toast.LENGTH_SHORT).show();
                    } else {
                        handUp();
                    }
                }
                break;
            case R.id.control_btn_container:
            case R.id.control_btn_container_view:
                displayControlList();
                break;
            case R.id.close_video_box:
            case R.id.close_video_view:

                if (mShareViewAdd) {
                    AlertUtil.toastText(getResources().getString(R.string.now_screening_cannot_execute));
                    return;
                }
                closeOrOpenLocalVideo();
                break;
            case R.id.mic_mute_container_view:
            case R.id.mic_mute_container:
            case R.id.mute_mic_btn_label:

                if (mShareViewAdd) {
                    AlertUtil.toastText(getResources().getString(R.string.now_screening_cannot_execute));
                    return;
                }
                localMicClick();
                break;

            case R.id.rl_end_meeting_view:
            case R.id.rl_end_meeting:
            case R.id.tv_end_meeting:
                // The host gets the end-or-leave dialog; anyone else leaves at once.
                if (mLocalUid == mHostUid) {
                    exitMeetingDialog();
                } else {
                    exitMeeting();
                }
                break;
            case R.id.hide_small_cells_view:
            case R.id.hide_small_cells_layout:

                if (mShareViewAdd) {
                    AlertUtil.toastText(getResources().getString(R.string.now_screening_cannot_execute));
                    return;
                }

                hideOrDisplaySmallWindows();
                break;

            case R.id.video_audio_info_layout:
                mVideoAudioInfoLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The signal describes the new state, so it is chosen from the value before the flip: an open
     * camera sends a pause message. muteLocalVideoStream(mLocalVideoOpen) mutes when the camera
     * was open and unmutes when it was closed.
     */
    private void closeOrOpenLocalVideo() {
        if (mLocalVideoOpen) {
            sendChannelMessage(ChannelMessageUtils.videoPauseMsg(mLocalUid, mLocalUid));
        } else {
            sendChannelMessage(ChannelMessageUtils.startVideoMsg(mLocalUid, mLocalUid));
        }
        worker().getRtcEngine().muteLocalVideoStream(mLocalVideoOpen);
        mLocalVideoOpen = !mLocalVideoOpen;
        setVideoState(mLocalVideoOpen);

        // Only this user's own entry is updated. If mLocalUid is not a key yet, the stream is
        // muted but no VideoInfo records it.
        for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
            if (mLocalUid == entry.getKey()) {
                entry.getValue().setVideoMuted(!mLocalVideoOpen);
            }
        }
    }

    private void lockMeetingClicked() {
        // The flag flips before the server answers; onFault shows a toast and flips it back, so it
        // keeps matching the label and the server.
        mMeetingLocked = !mMeetingLocked;
        // 如果是锁定会议
        if (mMeetingLocked) {

            MeetingSubscribe.setChannelStatus(mChannelID, "lock", "1", new OnSuccessAndFaultSub(new OnSuccessAndFaultListener() {
                @Override
                public void onSuccess(Object o) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mMeetingLockTv.setText(getResources().getString(R.string.meeting_locked_cancel));
                        }
                    });
                }

                @Override
                public void onFault(String errorMsg) {
                    AlertUtil.toastText(errorMsg);
                    mMeetingLocked = !mMeetingLocked;
                }
            }));
        } else {
            MeetingSubscribe.setChannelStatus(mChannelID, "lock", "0", new OnSuccessAndFaultSub(new OnSuccessAndFaultListener() {
                @Override
                public void onSuccess(Object o) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mMeetingLockTv.setText(getResources().getString(R.string.meeting_locked));
                        }
                    });
                }

                @Override
                public void onFault(String errorMsg) {
                    AlertUtil.toastText(errorMsg);
                    mMeetingLocked = !mMeetingLocked;
                }
            }));
        }
    }

    // 禁止或允许举手
    private void forbidHandUpClick() {

        // Unlike the lock flow, the flag changes only after the server succeeds; then the signal
        // is broadcast and the labels switch to the opposite action. A failure only shows the
        // server message.
        if (!IS_HANG_UP_FORBID) {
            // 如果没有禁止举手，则调服务器接口禁止举手
            MeetingSubscribe.setChannelStatus(mChannelID, "nohandup", "1", new OnSuccessAndFaultSub(new OnSuccessAndFaultListener() {
                @Override
                public void onSuccess(Object o) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            IS_HANG_UP_FORBID = true;
                            // 发送消息
                            sendChannelMessage(ChannelMessageUtils.forbidHandUpMsg(mLocalUid));
                            mForbidRaiseHandTv.setText(getResources().getString(R.string.allow_raise_hand));

                            mForbidRaiseHandIcon.setImageResource(R.mipmap.allow_hand_up);

                            // The focused variant of the icon is used when the button has focus,
                            // so a focused button keeps its highlight.
                            if (mRaiseHandView.hasFocus()) {
                                mRaiseHandView.setImageResource(R.mipmap.hangup_forbid_focused);
                            } else {
                                mRaiseHandView.setImageResource(R.mipmap.hangup_forbid);
                            }

                        }
                    });
                }

                @Override
                public void onFault(String errorMsg) {
                    AlertUtil.toastText(errorMsg);
                }
            }));
        } else {
            // 如果已经禁止举手，则调服务器接口允许举手
            MeetingSubscribe.setChannelStatus(mChannelID, "nohandup", "0", new OnSuccessAndFaultSub(new OnSuccessAndFaultListener() {
                @Override
                public void onSuccess(Object o) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            IS_HANG_UP_FORBID = false;
                            // 发送消息
                            sendChannelMessage(ChannelMessageUtils.allowHandUpMsg(mLocalUid));
                            mForbidRaiseHandTv.setText(getResources().getString(R.string.stop_raise_hand));

                            mForbidRaiseHandIcon.setImageResource(R.mipmap.forbided_raise_hand_focused);

                            if (mRaiseHandView.hasFocus()) {
                                mRaiseHandView.setImageResource(R.mipmap.hangup_focused);
                            } else {
                                mRaiseHandView.setImageResource(R.mipmap.hangup);
                            }
                        }
                    });
                }

                @Override
                public void onFault(String errorMsg) {
                    AlertUtil.toastText(errorMsg);
                }
            }));
        }
    }

    /**
     * Clears both raised and permitted flags on every entry. Since getRaiseHandList keeps entries
     * that are raised or permitted, the hand list becomes empty and the badge is hidden.
     */
    private void dealCleanHandUpRecord() {

        for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
            entry.getValue().setRaiseHand(false);
            entry.getValue().setRaiseHandPermited(false);
        }
        if (mRaiseHandAdapter != null) {
            mRaiseHandAdapter.refreshHandsList(getRaiseHandList(mVideoInfoList));
        }

        setHandUpNum();
    }

    /**
     * Flips the flag, applies it to the engine and the icon, broadcasts the new mic state for the
     * local uid and records it on the local entry.
     */
    private void localMicClick() {
        isMicphoneMuted = !isMicphoneMuted;
        worker().getRtcEngine().muteLocalAudioStream(isMicphoneMuted);
        refreshMuteMicBtn();
        if (isMicphoneMuted) {
            sendChannelMessage(ChannelMessageUtils.muteMicMsg(mLocalUid, mLocalUid));
        } else {
            sendChannelMessage(ChannelMessageUtils.openMicMsg(mLocalUid, mLocalUid));
        }

        for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
            if (mLocalUid == entry.getKey()) {
                entry.getValue().setMicMuted(isMicphoneMuted);
            }
        }
    }

    // 举手
    private void handUp() {
        // 发送消息
        sendChannelMessage(ChannelMessageUtils.raiseHandMsg(mLocalUid));

        // Only the local entry is marked; the count badge shows only on the host's screen, so a
        // participant sees a toast instead.
        for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
            if (entry.getKey() == mLocalUid) {
                entry.getValue().setRaiseHand(true);
            }
        }

        setHandUpNum();

        if (mRaiseHandAdapter != null) {
            mRaiseHandAdapter.refreshHandsList(getRaiseHandList(mVideoInfoList));
        }
        Toast.makeText(this, getResources().getString(R.string.hand_up_success), Toast.LENGTH_SHORT).show();
    }

    /**
     * The container stays visible until the slide-out animation ends, so the animation can be
     * seen; it is hidden in onAnimationEnd.
     */
    private void hideRaiseHandList() {
        isClosingRaiseList = true;
        Animation mAnimotion = AnimationUtils.loadAnimation(this, R.anim.trans_left_to_right);

        mAnimotion.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isClosingRaiseList = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRaiseHandContainer.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mRaiseHandContainer.startAnimation(mAnimotion);
    }

    private void displayRaiseHandList() {
        // The container is made visible before the slide-in starts. The adapter is built on first
        // open and refreshed afterwards, and the tool bars are hidden so they do not cover the
        // panel.
        mRaiseHandContainer.setVisibility(View.VISIBLE);
        isClosingRaiseList = true;
        Animation mAnimotion = AnimationUtils.loadAnimation(this, R.anim.trans_right_to_left);
        mRaiseHandContainer.startAnimation(mAnimotion);

        mAnimotion.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isClosingRaiseList = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        if (mRaiseHandAdapter == null) {
            initRaiseHandList();
        } else {
            mRaiseHandAdapter.refreshHandsList(getRaiseHandList(mVideoInfoList));
        }
        hideOper();
    }

    /**
     * Same deferred hide as hideRaiseHandList; focus is cleared as the panel goes away.
     */
    private void hideControlList() {
        isClosingControlPanel = true;
        Animation mAnimotion = AnimationUtils.loadAnimation(this, R.anim.trans_left_to_right);

        mAnimotion.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isClosingControlPanel = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        controlContainer.setVisibility(View.GONE);
                        controlContainer.clearFocus();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        controlContainer.startAnimation(mAnimotion);
    }

    private void displayControlList() {
        // Same pattern for the member panel: show, slide in, build or refresh the adapter, hide
        // the tool bars.
        controlContainer.setVisibility(View.VISIBLE);
        isClosingControlPanel = true;
        Animation mAnimotion = AnimationUtils.loadAnimation(this, R.anim.trans_right_to_left);
        controlContainer.startAnimation(mAnimotion);

        mAnimotion.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isClosingControlPanel = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        if (mMemberAdapter == null) {
            initControlList();
        } else {
            mMemberAdapter.refreshMemberList(getVideoList(mVideoInfoList));
        }

        hideOper();
    }

    /**
     * Built lazily on first display; the adapter receives a filtered copy of the map.
     */
    private void initRaiseHandList() {

        mRaiseHandList.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        mRaiseHandList.setLayoutManager(layoutManager);
        mRaiseHandAdapter = new RaiseHandAdapter(this, getRaiseHandList(mVideoInfoList));
        mRaiseHandList.setAdapter(mRaiseHandAdapter);
        mRaiseHandAdapter.notifyDataSetChanged();
    }

    private List<VideoInfo> getRaiseHandList(HashMap<Integer, VideoInfo> videoInfoMap) {
        List<VideoInfo> list = new ArrayList<>();
        if (videoInfoMap != null) {
            for (Map.Entry<Integer, VideoInfo> entry : videoInfoMap.entrySet()) {
                VideoInfo videoInfo = entry.getValue();
                // An entry is listed if its hand is raised or it has been allowed to speak, so
                // approved speakers stay visible until cleared or demoted.
                if (!videoInfo.isRaiseHand() && !videoInfo.isRaiseHandPermited()) {
                    continue;
                } else {
                    list.add(videoInfo);
                }
            }
        }
        return list;
    }

    /**
     * Builds a new list of the map's values in HashMap iteration order; the panel order follows
     * that iteration, not join time.
     */
    private synchronized List<VideoInfo> getVideoList(HashMap<Integer, VideoInfo> videoInfoMap) {
        List<VideoInfo> list = new ArrayList<>();
        if (videoInfoMap != null) {
            for (Map.Entry<Integer, VideoInfo> entry : videoInfoMap.entrySet()) {
                list.add(entry.getValue());
            }
        }
        return list;
    }

    private void initControlList() {

        mControlMemberList.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        mControlMemberList.setLayoutManager(layoutManager);
        mMemberAdapter = new MeetingMemberAdapter(this, getVideoList(mVideoInfoList));
        mControlMemberList.setAdapter(mMemberAdapter);
        mMemberAdapter.notifyDataSetChanged();
    }

    /**
     * Toggle behind the small-window button: the flag is flipped first and decides which way to
     * go.
     */
    private void hideOrDisplaySmallWindows() {
        IS_HIDE_LOCAL_AND_SMALL = !IS_HIDE_LOCAL_AND_SMALL;
        if (IS_HIDE_LOCAL_AND_SMALL) {
            hideSmallCellAndLocalViews();
        } else {
            displaySmallCellAndLocalViews();
        }
    }

  private void hideSmallCellAndLocalViews() {
    // The list is hidden only when it has items and is visible; the surfaces in it are hidden too,
    // since SurfaceViews can keep drawing when their parent list is hidden.
    if (mSmallVideoViewAdapter != null && mSmallVideoViewAdapter.getItemCount() != 0 && mRecycleVideoList.getVisibility() == View.VISIBLE) {
      mRecycleVideoList.setVisibility(View.GONE);
      for (VideoInfo tempInfo : mSmallVideoViewAdapter.mVideoList) {
        tempInfo.getSurfaceView().setVisibility(View.GONE);
      }

      mUpLayout.setVisibility(View.GONE);
      mDownLayout.setVisibility(View.GONE);

      mSmallCellHintTv.setText(getResources().getString(R.string.display_small_cells_agora));
      mSmallVideoViewAdapter.notifyDataSetChanged();
    }

    // The local window is hidden whatever the list state, and the label switches to "display".
    hideLocalViews();
    mSmallCellHintTv.setText(getResources().getString(R.string.display_small_cells_agora));
  }

  private void displaySmallCellAndLocalViews() {
    // Mirror of the hide branch; the list returns only when it has items and is currently GONE.
    if (mSmallVideoViewAdapter != null && mSmallVideoViewAdapter.getItemCount() != 0 && mRecycleVideoList.getVisibility() == View.GONE) {
      mRecycleVideoList.setVisibility(View.VISIBLE);
      for (VideoInfo tempInfo : mSmallVideoViewAdapter.mVideoList) {
        tempInfo.getSurfaceView().setVisibility(View.VISIBLE);
      }

      mSmallCellHintTv.setText(getResources().getString(R.string.hide_small_cells_agora));
      mSmallVideoViewAdapter.notifyDataSetChanged();

      mUpLayout.setVisibility(View.VISIBLE);
      mDownLayout.setVisibility(View.VISIBLE);
    }

    // displayLocalViews shows the local window only when the local user is not the main video.
    displayLocalViews();
    mSmallCellHintTv.setText(getResources().getString(R.string.hide_small_cells_agora));
  }

  private void hideLocalViews() {
    mLocalLayout.setVisibility(View.GONE);
    mLocalInfoLayout.setVisibility(View.GONE);
    for (int i = 0; i < mLocalLayout.getChildCount(); i++) {
      mLocalLayout.getChildAt(i).setVisibility(View.GONE);
    }
  }

  private void displayLocalViews() {
    // A local user that is main is drawn in mMainLayout, so the small local window stays hidden in
    // that case.
    if (mVideoInfoList != null && mVideoInfoList.get(mLocalUid) != null && !mVideoInfoList.get(mLocalUid).isMainVideo()) {
      mLocalLayout.setVisibility(View.VISIBLE);
      mLocalInfoLayout.setVisibility(View.VISIBLE);
      if (mLocalVideoOpen) {
        mLocalCover.setVisibility(View.GONE);
      } else {
        mLocalCover.setVisibility(View.VISIBLE);
      }
      for (int i = 0; i < mLocalLayout.getChildCount(); i++) {
        mLocalLayout.getChildAt(i).setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Hides both bars plus the camera and stats buttons.
   */
  public void hideOper() {
    toolTop.setVisibility(View.GONE);
    toolbottom.setVisibility(View.GONE);
    mSwitchCameraLayout.setVisibility(View.GONE);
    mShowFlowLayout.setVisibility(View.GONE);
    mVisible = false;
  }

  public void showOper() {
    mVisible = true;

    mSwitchCameraLayout.setVisibility(View.VISIBLE);
    mShowFlowLayout.setVisibility(View.VISIBLE);
    toolTop.setVisibility(View.VISIBLE);
    toolbottom.setVisibility(View.VISIBLE);

    // The auto-hide is re-armed for 10000 ms each time the bars are shown.
    mHandler.removeCallbacks(toggleFuncBar);
    mHandler.postDelayed(toggleFuncBar, 1000 * 10);
  }

  /*
   * 设置本地和主界面视频为开摄像头或者关摄像头状态
   */
  private void setVideoState(boolean value) {
    // When the local user is main, the camera state is shown by the busy overlay on the main view;
    // otherwise by the cover over the small local window.
    if (value) {
      mCloseVideoView.setImageResource(R.mipmap.video_normal);
      if (mMainUid == mLocalUid) {
        mWaitHostLayout.setVisibility(View.GONE);
      } else {
        mLocalCover.setVisibility(View.GONE);
      }
    } else {
      mCloseVideoView.setImageResource(R.mipmap.video_muted);

      if (mMainUid == mLocalUid) {
        mWaitHostLayout.setVisibility(View.VISIBLE);
        mWaitHostTvHint.setText(getResources().getString(R.string.user_is_bussing));
      } else {
        mLocalCover.setVisibility(View.VISIBLE);
      }
    }
  }

  /*
   * 判断本地客户端角色来刷新静音界面的显示
   */
  public void refreshMuteMicBtn() {
    // The mic control is shown for any non-audience level; for audience it is left as it is,
    // because callers such as changeToAudience hide it themselves.
    if (isMuteDisable) {
      mMicContainer.setVisibility(View.GONE);
    } else if (mVideoInfoList != null && mVideoInfoList.get(mLocalUid) != null && mVideoInfoList.get(mLocalUid).getLevelType() != VideoInfo.AUDIENCE) {
      // 不是参会人员，能够说话
      mMicContainer.setVisibility(View.VISIBLE);
    }

    setMicphoneMuted(isMicphoneMuted);
  }

  /**
   * The icon reflects the state; the label text is the same resource in both branches.
   */
  public void setMicphoneMuted(boolean isMuted) {
    if (isMuted) {
      mMicView.setImageResource(R.mipmap.mic_muted);
      mMuteMicLabel.setText(R.string.mute_mic);
    } else {
      mMicView.setImageResource(R.mipmap.mic);
      mMuteMicLabel.setText(R.string.mute_mic);
    }
  }

  // 设置当前分辨率
  private void doConfigEngine(int clientRole) {
    // The resolution passed to the engine comes from mIsMainImage.
    worker().configEngine(mIsMainImage, clientRole, null);
  }

  @Override
  protected void deInitUIandEvent() {
    // The event handler is removed before the lists are nulled, and all queued handler messages
    // and runnables are dropped. This stops delayed work, such as message REFRESH_LOCAL_VIEWS or toggleFuncBar,
    // from running against null fields.
    event().removeEventHandler(this);
    if (mVideoInfoList != null) {
      mVideoInfoList.clear();
      mVideoInfoList = null;
    }

    if (mMemberList != null) {
      mMemberList.clear();
      mMemberList = null;
    }

    if (mUidList != null) {
      mUidList.clear();
      mUidList = null;
    }

    if (mHandler != null) {
      mHandler.removeCallbacksAndMessages(null);
      mHandler = null;
    }

    uninitReceiver();

  }

  /**
   * Leaves the RTC channel, stops the preview and exits the worker; exitMeeting does this before
   * the RTM teardown.
   */
  private void doLeaveChannel() {
    worker().leaveChannel(config().mChannel);
    worker().preview(false, null, mLocalUid);

    worker().exit();

  }

  public void exitMeeting() {
    doLeaveChannel();

    leaveAndReleaseRtmChannel();

  }

  /*
   * 为远端用户创建视频视图
   */
  private void doRenderRemoteUi(final int uid) {
    // A new surface and VideoInfo are made for each join, replacing any older entry for the uid.
    // Level comes from the host uid and committee map, and the mic starts muted except for the
    // host.
    if (isFinishing()) {
      return;
    }
    SurfaceView surface = RtcEngine.CreateRendererView(getApplicationContext());
    VideoInfo userInfo = new VideoInfo();
    userInfo.setSurfaceView(surface);
    userInfo.setUid(uid);

    if (uid == mHostUid) {
      userInfo.setLevelType(VideoInfo.HOST);
    } else if (mUidList != null && mUidList.size() > 0 && mUidList.get(uid) != null && mUidList.get(uid) == uid) {
      userInfo.setLevelType(VideoInfo.COMMITTEE);
    } else {
      userInfo.setLevelType(VideoInfo.AUDIENCE);
    }

    userInfo.setMainVideo(false);
    userInfo.setRoleType(Constants.CLIENT_ROLE_BROADCASTER);
    userInfo.setLocalVideo(false);

    if (mMemberList != null && mMemberList.get(uid) != null) {
      userInfo.setUserName(mMemberList.get(uid).getName());
    }

    userInfo.setJoinOrder(0);
    userInfo.setRaiseHand(false);
    userInfo.setRaiseHandPermited(false);

    // 设定别人打开的时候，本地拉下来默认是静音的
    if (uid == mHostUid) {
      userInfo.setMicMuted(false);
    } else {
      userInfo.setMicMuted(true);
    }

    // The entry is stored before the canvas is set up and the lists redrawn, so the adapters see
    // it.
    mVideoInfoList.put(uid, userInfo);

    // The local uid gets a local canvas; every other uid a remote canvas with hidden (cropping)
    // render mode.
    if (mLocalUid == uid) {
      rtcEngine().setupLocalVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, uid));
    } else {
      rtcEngine().setupRemoteVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, uid));
    }

    refreshVideoList(mMainUid, mLocalUid);
    refreshControlAndHandList();
  }

  /*
   * join the Channel Success 当前通道链接之后
   */
  @Override
  public void onJoinChannelSuccess(String channel, final int uid, int elapsed) {
    // Re-applies the resolution and, for non-hosts, the audio mute once the join succeeds, because
    // they were also set before joining. The role in config() is left broadcaster or becomes
    // audience.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (isFinishing()) {
          return;
        }

        if (mLocalUid != mHostUid) {
          rtcEngine().muteLocalAudioStream(true);
          set360P();
        } else if (mLocalUid == mHostUid) {
          set720P();
        }

        if (isBroadcaster()) {
          config().mClientRole = Constants.CLIENT_ROLE_BROADCASTER;
        } else {
          config().mClientRole = Constants.CLIENT_ROLE_AUDIENCE;
        }


      }
    });

  }

  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  @Override
  public void onUserOffline(final int uid, int reason) {
    LogUtils.i("", "onUserOffline---- " + uid);
    // View work runs on the UI thread: monitoring uids are ignored, the screen-share uid closes
    // the share view, an open popup for the leaving user closes, and the entry is removed after
    // its speaker rank is passed on.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (isFinishing()) {
          return;
        }
        // 判断消失的设备号在1000000-1001000之间代表PC端用户
        if (uid >= 1000000 && uid <= 1001000) {
          LogUtils.iTagSpaceParams("", "onUserOffline PC端监控用户  " + uid);
          return;
        }

        if (uid == mScreenShareUid) {
          removeScreenShareVideo();
          return;
        }

        //当前pop弹框打开，参会人员已经消失，关闭弹框
        if (mControlChildSelectPosition != -1 && mMemberAdapter != null) {
          // The popup is closed only if it is showing and belongs to the user who left.
          VideoInfo tempInfo = mMemberAdapter.getItem(mControlChildSelectPosition);
          if (tempInfo != null && tempInfo.getUid() == uid && mPopDialog != null && mPopDialog.getVisibility() == View.VISIBLE) {
            mPopDialog.setVisibility(View.GONE);
            topTobottom();
          }
        }

        // 删除不存在的视频信息
        final VideoInfo tempInfo = mVideoInfoList.get(uid);
        // The surface is hidden before the entry is removed, so it disappears even if a list still
        // references it.
        if (tempInfo != null) {
          tempInfo.getSurfaceView().setVisibility(View.GONE);
        }

        // Must run before remove, because it reads the leaving entry's level and join order.
        refreshCommiteeOrder(uid);
        mVideoInfoList.remove(uid);

        setHandUpNum();
        refreshControlAndHandList();

      }
    });

    //仅小屏幕用户离开，删除视频信息
    if (uid == mMainUid || (mVideoInfoList != null && mVideoInfoList.get(uid) != null && mVideoInfoList.get(uid).isMainVideo())) {
      // This choice runs on the callback thread just after the runnable is posted, using mMainUid
      // and the map as they are then: a main-video user leaving changes the main view, anyone else
      // only needs a small-list redraw.
      fullScreenAccountOffline(uid, reason);
    } else {
      doRemoveRemoteUi(uid, reason);
    }
  }

  /**
   * When the leaving temporary speaker held order 1, the remaining order-2 speaker is moved up to
   * 1, so the next approval demotes the correct one.
   */
  private void refreshCommiteeOrder(int uid) {
    VideoInfo tempInfo = mVideoInfoList.get(uid);
    if (tempInfo != null && tempInfo.getLevelType() == VideoInfo.TEMP_BROADCAST && tempInfo.getJoinOrder() == 1) {
      for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
        if (entry.getKey() != uid && entry.getValue().getLevelType() == VideoInfo.TEMP_BROADCAST
          && entry.getValue().getJoinOrder() == 2) {
          entry.getValue().setJoinOrder(1);
        }
      }
    }
  }

  /**
   * Chooses what fills the main view after its user left: the host leaving shows the waiting
   * message, a host client shows itself, and a participant shows the host.
   */
  private void fullScreenAccountOffline(final int uid, int reason) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Hidden small windows are restored before the main view changes.
        prepareSwitchImage();

        //全屏用户是主持人，离开之后显示等待主持人加入
        if (uid == mHostUid) {
          // The main layout is emptied so the departed host's frozen surface is not left on
          // screen.
          mMainLayout.removeAllViews();
          mWaitHostLayout.setVisibility(View.VISIBLE);
          mWaitHostTvHint.setText(getResources().getString(R.string.waiting_for_host_coming));
          //本地为主持人，把本地视频显示在主界面
        } else if (mHostUid == mLocalUid) {
          switchLocalViewToMain();
          //小屏用户为主持人，显示到主界面
        } else {
          switchHostToMain();
        }

      }
    });

  }

  /*
   * joined progress  每一个会议成员的刷新信息的入口
   */
  @Override
  public void onUserJoined(final int uid, int elapsed) {
    // Entry point for each new remote user. Monitoring uids are ignored; the host takes the main
    // view only if nobody else is main, and everyone else, including a host arriving while another
    // user is main, gets a small window.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (isFinishing()) {
          return;
        }

        if (uid >= 1000000 && uid <= 1001000) {
          LogUtils.iTagSpaceParams("", "屏蔽PC端监控用户  " + uid);
          return;
        }
        LogUtils.iTagSpaceParams("", "onUserJoined----" + uid);

        boolean hasOtherMainUser = false;
        for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
          if (entry.getValue().isMainVideo() && entry.getKey() != mHostUid) {
            hasOtherMainUser = true;
          }
        }
        if (uid == mHostUid && !hasOtherMainUser) {
          mainUserJoin(uid);
        } else {
          doRenderRemoteUi(uid);
        }

        // During screen sharing, new small windows are hidden again so they do not cover the
        // shared content.
        if (mShareViewAdd) {
          hideSmallCellAndLocalViews();
        }

      }
    });
  }

  /**
   * Called from onRemoteVideoStats when stats for the share uid arrive. The surface sits on top
   * and uses fit mode so the whole shared screen is visible; small windows and the local window
   * are hidden.
   */
  private synchronized void addScreenShareVideo() {
    mShareViewAdd = true;
    mScreenShareLayout.removeAllViews();
    mScreenShareLayout.setVisibility(View.VISIBLE);

    SurfaceView surface = RtcEngine.CreateRendererView(getApplicationContext());
    surface.setZOrderOnTop(true);
    surface.getHolder().setFormat(PixelFormat.TRANSPARENT);
    surface.setZOrderMediaOverlay(true);

    mScreenShareLayout.addView(surface, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    rtcEngine().setupRemoteVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_FIT, mScreenShareUid));
    // Hiding the small windows here matches the clicks that are refused while mShareViewAdd is
    // true.
    hideSmallCellAndLocalViews();
  }

  private void mainUserJoin(int uid) {
    // A new surface is made for the main user rather than reusing one from the small list.
    SurfaceView surface = RtcEngine.CreateRendererView(getApplicationContext());
    mMainLayout.removeAllViews();

    surface.setZOrderOnTop(false);
    surface.getHolder().setFormat(PixelFormat.TRANSPARENT);
    mMainLayout.addView(surface, 0);
    surface.setZOrderMediaOverlay(false);

    if (mLocalUid == uid) {
      rtcEngine().setupLocalVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, uid));
    } else {
      rtcEngine().setupRemoteVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, uid));
    }

    // mMainUid changes and the waiting overlay goes away as soon as the canvas is bound.
    mMainUid = uid;
    mWaitHostLayout.setVisibility(View.GONE);

    VideoInfo userInfo = new VideoInfo();
    userInfo.setSurfaceView(surface);
    userInfo.setUid(uid);

    if (uid == mHostUid) {
      userInfo.setLevelType(VideoInfo.HOST);
    } else if (mUidList != null && mUidList.size() > 0 && mUidList.get(uid) != null && mUidList.get(uid) == uid) {
      userInfo.setLevelType(VideoInfo.COMMITTEE);
    } else {
      userInfo.setLevelType(VideoInfo.AUDIENCE);
    }

    userInfo.setRoleType(Constants.CLIENT_ROLE_BROADCASTER);
    userInfo.setLocalVideo(false);

    if (mMemberList != null && mMemberList.get(uid) != null) {
      userInfo.setUserName(mMemberList.get(uid).getName());
    }

    userInfo.setMainVideo(true);
    userInfo.setJoinOrder(0);
    userInfo.setRaiseHand(false);
    userInfo.setRaiseHandPermited(false);

    // Replaces any previous entry for this uid, resetting hand and join state.
    mVideoInfoList.put(uid, userInfo);

    if (mMemberList != null && mMemberList.get(uid) != null) {
      mMainImageName.setText(mMemberList.get(uid).getName());
    }
    refreshControlAndHandList();

    // The local window is redrawn 500 ms later so it reappears above the new main surface.
    Message msg = Message.obtain();
    msg.what = REFRESH_LOCAL_VIEWS;
    mHandler.sendMessageDelayed(msg, 500);

    // The lowest-uid client reports the new main uid to the recorder.
    filterLastUidSetMainRecordUid();

  }

  /**
   * Moves an existing user's surface into the main view. stripSurfaceView must run first, because
   * a View that still has a parent cannot be added to another container.
   */
  private void resetMainImage(int uid) {
    VideoInfo videoInfo = mVideoInfoList.get(uid);
    if (videoInfo != null) {
      mMainLayout.removeAllViews();
      videoInfo.setMainVideo(true);
      SurfaceView surfaceView = videoInfo.getSurfaceView();
      stripSurfaceView(surfaceView);
      surfaceView.setZOrderOnTop(false);
      surfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
      mMainLayout.addView(surfaceView, 0);
      surfaceView.setZOrderMediaOverlay(false);
      mMainUid = uid;

      if (videoInfo.isVideoMuted()) {
        mWaitHostLayout.setVisibility(View.VISIBLE);
        mWaitHostTvHint.setText(getResources().getString(R.string.user_is_bussing));
      } else {
        mWaitHostLayout.setVisibility(View.GONE);
      }
      mVideoInfoList.put(uid, videoInfo);
      if (mMemberList != null && mMemberList.get(uid) != null) {
        mMainImageName.setText(mMemberList.get(uid).getName());
      }
      refreshControlAndHandList();
      LogUtils.iTagSpaceParams("", "resetMainImage");
    }
    // Posted even when the uid has no entry, so the local window is still redrawn.
    Message msg = Message.obtain();
    msg.what = REFRESH_LOCAL_VIEWS;
    mHandler.sendMessageDelayed(msg, 500);
  }

  /**
   * Each panel is refreshed only while on screen; a visible panel with no adapter yet gets one
   * built.
   */
  private void refreshControlAndHandList() {
    if (mRaiseHandAdapter != null && mRaiseHandList.getVisibility() == View.VISIBLE) {
      mRaiseHandAdapter.refreshHandsList(getRaiseHandList(mVideoInfoList));
    } else if (mRaiseHandAdapter == null && mRaiseHandList.getVisibility() == View.VISIBLE) {
      initRaiseHandList();
    }

    if (mMemberAdapter != null && mControlMemberList.getVisibility() == View.VISIBLE) {
      mMemberAdapter.refreshMemberList(getVideoList(mVideoInfoList));
    } else if (mMemberAdapter == null && mControlMemberList.getVisibility() == View.VISIBLE) {
      initControlList();
    }

  }

  /**
   * Shows the local video's sent and target bitrate and frame rate.
   */
  @Override
  public void onLocalVideoStats(final IRtcEngineEventHandler.LocalVideoStats stats) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (stats != null) {
          mLocalSendRate.setText(stats.sentBitrate + "Kbps");
          mLocalSendFrame.setText(stats.sentFrameRate + "fps");

          mLocalTargetRate.setText(stats.targetBitrate + "Kbps");
          mLocalTargetFrame.setText(stats.targetFrameRate + "fps");
        }
      }
    });
  }
    /**
     * 远程视频质量统计
     */
    @Override
    public void onRemoteVideoStats(final IRtcEngineEventHandler.RemoteVideoStats stats) {
        // Besides showing stats, this callback detects the screen-share stream: the first stats
        // for mScreenShareUid add the share view.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (stats != null) {
                    // 接收比特率
                    mRemoteVideoRevRate.setText(stats.receivedBitrate + "Kbps");
                    // 视频渲染帧率
                    mRemoteVideoRevFrame.setText(stats.rendererOutputFrameRate + "fps");
                    LogUtils.iTagSpaceParams("onRemoteVideo", "远程 " + stats.receivedBitrate + "Kbps", stats.rendererOutputFrameRate + "fps");
                    // 接收视频流的类型
                    if (stats.rxStreamType == Constants.VIDEO_STREAM_HIGH) {
                        mRemoteVideoStreamType.setText("大流");
                    } else if (stats.rxStreamType == Constants.VIDEO_STREAM_LOW) {
                        mRemoteVideoStreamType.setText("小流");
                    }

                    // 共享屏幕的流到达且尚未添加时，添加共享视图
                    if (stats.uid == mScreenShareUid && !mShareViewAdd) {
                        addScreenShareVideo();
                    }
                }
            }
        });
    }


    /**
     * 远程视频传输统计
     */
    @Override
    public void onRemoteVideoTransportStats(final int uid, final int delay, final int lost, final int rxKBitRate) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The member name is shown when known, otherwise the uid as text.
                if (mMemberList != null && mMemberList.get(uid) != null) {
                    mRemoteVideoUid.setText(mMemberList.get(uid).getName());
                } else {
                    mRemoteVideoUid.setText(uid + "");
                }
                mRemoteVideoRevRealRate.setText(rxKBitRate + "Kbps");
                mRemoteVideoDelay.setText(delay + "ms");
                mRemoteVideoLostPercent.setText(lost + "%");
                LogUtils.iTagSpaceParams("onRemoteVideo", "uid--" + uid, "delay--" + delay, "lost--" + lost, "rxKbitRate--" + rxKBitRate);

            }
        });
    }

    /**
     * 网络质量
     */
    @Override
    public void onNetworkQuality(final int uid, final int txQuality, final int rxQuality) {
        // txQuality is shown as upload quality and rxQuality as download quality, both mapped by
        // getNetStatus.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mNetUpQuity.setText(getNetStatus(txQuality));
                mNetDownQuity.setText(getNetStatus(rxQuality));
            }
        });
    }

    /**
     * 远程音频数据统计
     */
    @Override
    public void onRemoteAudioStats(final IRtcEngineEventHandler.RemoteAudioStats stats) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlisted quality codes leave the text empty.
                String quity = "";
                switch (stats.quality) {
                    case Constants.QUALITY_EXCELLENT:
                        quity = "质量极好";
                        break;
                    case Constants.QUALITY_GOOD:
                        quity = "质量好";
                        break;
                    case Constants.QUALITY_POOR:
                        quity = "一般";
                        break;
                    case Constants.QUALITY_BAD:
                        quity = "不好";
                        break;
                    case Constants.QUALITY_VBAD:
                        quity = "非常差";
                        break;
                    case Constants.QUALITY_DOWN:
                        quity = "网络断开";
                        break;
                    case Constants.QUALITY_UNKNOWN:
                        quity = "网络连接中";
                        break;
                }
                if (mMemberList != null && mMemberList.get(stats.uid) != null) {
                    mRemoteAudioUid.setText(mMemberList.get(stats.uid).getName());
                } else {
                    mRemoteAudioUid.setText(stats.uid + "");
                }
                mRemoteAudioQuity.setText("" + quity);
                mRemoteAudioBufferDelay.setText(stats.jitterBufferDelay + "ms");
            }
        });
    }

    /**
     * 远程音频传输统计
     */
    @Override
    public void onRemoteAudioTransportStats(int uid, int delay, int lost, int rxKBitRate) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRemoteAudioNetDelay.setText(delay + "ms");
                mRemoteAudioLostPercent.setText(lost + "%");
                mRemoteAudioRevRate.setText(rxKBitRate + "Kbps");
            }
        });
    }

    /**
     * 设置接收的视频流类型
     * setRemoteVideoStreamType(int uid,int streamType);
     * 大流为 0，小流为 1
     */
    private void requestRemoteStreamType() {
        // After 500 ms, each main-video entry is asked for the high stream and every other entry
        // for the low stream.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry entry : mVideoInfoList.entrySet()) {
                    if (((VideoInfo) entry.getValue()).isMainVideo()) {
                        rtcEngine().setRemoteVideoStreamType((Integer) entry.getKey(), Constants.VIDEO_STREAM_HIGH);
                    } else {
                        rtcEngine().setRemoteVideoStreamType((Integer) entry.getKey(), Constants.VIDEO_STREAM_LOW);
                    }
                }
            }
        }, 500);
    }

    /**
     * 远端用户离开后刷新小视频列表
     *
     * @param uid
     */
    private void doRemoveRemoteUi(final int uid, int reason) {
        // Only redraws the small list; the entry itself is removed by onUserOffline's runnable.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                LogUtils.i("", "Remote uid----" + uid);
                refreshVideoList(mMainUid, mLocalUid);
            }
        });
    }


    protected final void stripSurfaceView(SurfaceView view) {
        ViewParent parent = view.getParent();
        if (parent != null) {
            // Casts the parent to FrameLayout, the type of every container used for surfaces here;
            // any other parent type would throw.
            FrameLayout group = (FrameLayout) parent;
            group.removeView(view);
        }
    }

    /**
     * 切换用户到主 View 动作
     */
    private void switchRemoteViewToMain(VideoInfo info) {


        if (info != null) {
            if (isFinishing())
                return;
            SurfaceView view = info.getSurfaceView();
            mMainLayout.removeAllViews();
            // The surface is detached from its small window before being added to the main layout.
            stripSurfaceView(view);
            view.setZOrderOnTop(false);
            view.getHolder().setFormat(PixelFormat.TRANSPARENT);
            mMainLayout.addView(view, 0);
            view.setZOrderMediaOverlay(false);
            if (info.isVideoMuted()) {
                mWaitHostLayout.setVisibility(View.VISIBLE);
                mWaitHostTvHint.setText(getResources().getString(R.string.user_is_bussing));
            } else {
                mWaitHostLayout.setVisibility(View.GONE);
            }

            // The old main entry is cleared and the chosen one marked, so exactly one entry is
            // main afterwards when mMainUid matched an entry.
            for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
                if (mMainUid == entry.getKey()) {
                    entry.getValue().setMainVideo(false);
                }
                if (info.getUid() == entry.getKey()) {
                    entry.getValue().setMainVideo(true);
                }
            }
            // 设置当前会议主界面图像
            mMainUid = info.getUid();
            // The main label uses the VideoInfo name, which may be empty if the member list had
            // none.
            mMainImageName.setText(info.getUserName());
            refreshVideoList(mMainUid, mLocalUid);
        }

        // Message REFRESH_LOCAL_VIEWS is posted even when info is null.
        Message message = Message.obtain();
        message.what = REFRESH_LOCAL_VIEWS;
        mHandler.sendMessageDelayed(message, 600);
        LogUtils.iTagSpaceParams("界面切换", "switchRemoteViewToMain");

        // After the switch the lowest-uid client reports the main uid to the recorder.
        filterLastUidSetMainRecordUid();
    }

    /**
     * 切换主持人到主 View 动作
     */
    private void switchHostToMain() {
        if (isFinishing()) {
            return;
        }

        // -3 is the field's initial value, meaning the host uid never arrived; the view is left
        // unchanged.
        if (mHostUid == -3) {
            return;
        }

        VideoInfo info = mVideoInfoList.get(mHostUid);
        if (info != null) {
            SurfaceView view = info.getSurfaceView();
            // A host entry without a surface shows the waiting overlay and returns without
            // changing mMainUid.
            if (view == null) {
                mWaitHostLayout.setVisibility(View.VISIBLE);
                return;
            }
            mMainLayout.removeAllViews();
            stripSurfaceView(view);
            view.setZOrderOnTop(false);
            view.getHolder().setFormat(PixelFormat.TRANSPARENT);
            mMainLayout.addView(view, 0);
            view.setZOrderMediaOverlay(false);
            if (info.isVideoMuted()) {
                mWaitHostLayout.setVisibility(View.VISIBLE);
                mWaitHostTvHint.setText(getResources().getString(R.string.user_is_bussing));
            } else {
                mWaitHostLayout.setVisibility(View.GONE);
            }

            for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
                if (mMainUid == entry.getKey()) {
                    entry.getValue().setMainVideo(false);
                }
                if (mHostUid == entry.getKey()) {
                    entry.getValue().setMainVideo(true);
                }
            }


            // 设置当前会议主界面图像
            mMainUid = mHostUid;
            mMainImageName.setText(mVideoInfoList.get(mHostUid).getUserName());
            refreshVideoList(mMainUid, mLocalUid);

            // The member panel is refreshed here too, because it shows the main flag.
            if (mMemberAdapter != null && mControlMemberList.getVisibility() == View.VISIBLE) {
                mMemberAdapter.refreshMemberList(getVideoList(mVideoInfoList));
            } else if (mMemberAdapter == null && mControlMemberList.getVisibility() == View.VISIBLE) {
                initControlList();
            }

            // When the local user is the host, the small local window is hidden and 720P is used.
            // Otherwise message REFRESH_LOCAL_VIEWS follows after 500 ms.
            if (mHostUid == mLocalUid) {
                hideLocalViews();
                set720P();
            } else {
                Message message = Message.obtain();
                message.what = REFRESH_LOCAL_VIEWS;
                mHandler.sendMessageDelayed(message, 500);
            }

            LogUtils.iTagSpaceParams("界面切换", "switchHostToMain");

        } else {
            // No entry for the host yet means it has not joined; the waiting text is shown.
            mWaitHostLayout.setVisibility(View.VISIBLE);
            mWaitHostTvHint.setText(getResources().getString(R.string.waiting_for_host_coming));
        }

        filterLastUidSetMainRecordUid();
    }

    private void switchLocalViewToMain() {
        if (isFinishing()) {
            return;
        }
        VideoInfo info = mVideoInfoList.get(mLocalUid);
        if (info != null) {
            SurfaceView view = info.getSurfaceView();

            // Removes surfaces from the small local window before the local surface moves to the
            // main view.
            for (int i = 0; i < mLocalLayout.getChildCount(); i++) {
                if (mLocalLayout.getChildAt(i) instanceof SurfaceView) {
                    mLocalLayout.removeViewAt(i);
                }
            }

            mLocalInfoLayout.setVisibility(View.GONE);
            hideLocalViews();
            // A closed local camera shows the busy overlay on the main view instead of a black
            // surface.
            if (mLocalVideoOpen == false) {
                mWaitHostLayout.setVisibility(View.VISIBLE);
                mWaitHostTvHint.setText(getResources().getString(R.string.user_is_bussing));
            } else {
                mWaitHostLayout.setVisibility(View.GONE);
            }
            mMainLayout.removeAllViews();
            stripSurfaceView(view);
            view.setZOrderOnTop(false);
            view.getHolder().setFormat(PixelFormat.TRANSPARENT);
            mMainLayout.addView(view, 0);
            view.setZOrderMediaOverlay(false);

            for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
                if (mMainUid == entry.getKey()) {
                    entry.getValue().setMainVideo(false);
                }
                if (mLocalUid == entry.getKey()) {
                    entry.getValue().setMainVideo(true);
                }
            }

            // 设置当前会议主界面图像
            mMainUid = mLocalUid;
            mMainImageName.setText(info.getUserName());
            refreshVideoList(mMainUid, mLocalUid);

            LogUtils.iTagSpaceParams("界面切换", "switchLocalViewToMain");

        }
        // 720P is applied even when no local entry exists.
        set720P();

        filterLastUidSetMainRecordUid();
    }

    public int setMainUid() {
        // The last main entry met in HashMap order wins; with no main entry, mMainUid keeps its
        // old value.
        for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
            if (entry.getValue().isMainVideo()) {
                mMainUid = entry.getKey();
            }
        }
        return mMainUid;
    }

    /**
     * 把本地视图从主界面移回本地小窗口
     */
    private void switchMainToLocal() {
        if (isFinishing()) {
            return;
        }
        VideoInfo info = mVideoInfoList.get(mLocalUid);
        if (info != null) {
            SurfaceView view = info.getSurfaceView();
            // The local window is emptied first, then the surface is detached from the main layout
            // and added here at full size.
            mLocalLayout.removeAllViews();
            stripSurfaceView(view);

            mLocalInfoLayout.setVisibility(View.VISIBLE);
            mLocalLayout.setVisibility(View.VISIBLE);
            mLocalInfoLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < mLocalLayout.getChildCount(); i++) {
                mLocalLayout.getChildAt(i).setVisibility(View.VISIBLE);
            }
            if (mLocalVideoOpen) {
                mLocalCover.setVisibility(View.GONE);
            } else {
                mLocalCover.setVisibility(View.VISIBLE);
            }

            // Z-order on top so the small surface draws above the main surface.
            view.setZOrderOnTop(true);
            view.getHolder().setFormat(PixelFormat.TRANSPARENT);
            mLocalLayout.addView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.setZOrderMediaOverlay(true);

            for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
                if (mLocalUid == entry.getKey()) {
                    entry.getValue().setMainVideo(false);
                }
            }
            refreshControlAndHandList();
            // The main label is cleared because the main view is now empty until another switch
            // fills it.
            mMainImageName.setText("");
            set360P();

            LogUtils.iTagSpaceParams("界面切换", "switchMainToLocal");
        }

        // Message REFRESH_LOCAL_VIEWS is posted even when no local VideoInfo exists.
        Message message = Message.obtain();
        message.what = REFRESH_LOCAL_VIEWS;
        mHandler.sendMessageDelayed(message, 500);

    }


    /**
     * 刷新小视频列表
     *
     * @param mainUid  主界面的 uid
     * @param localUid 本地的 uid
     */
    private void refreshVideoList(int mainUid, int localUid) {
        // Single entry point for small-list redraws; all callers pass mMainUid and mLocalUid.
        bindToSmallVideoView(mainUid, localUid);
    }

    /**
     * 创建或更新小视频列表
     *
     * @param mainUid
     */
    private void bindToSmallVideoView(int mainUid, int localUid) {
        // Creates the list on first use and updates it afterwards. The layout manager refuses
        // vertical scrolling, so only code moves the list, and the snap helper aligns each move to
        // a page.
        boolean create = false;

        if (mRecycleVideoList == null) {
            mRecycleVideoList = findViewById(R.id.recycler_video_list);
            mRecycleVideoList.setHasFixedSize(true);
            mRecycleVideoList.setItemViewCacheSize(-1);
            mSmallWindowLayoutManager = new LinearLayoutManager(MeetingActivity.this,
                    LinearLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            PagerSnapHelper snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(mRecycleVideoList);
            mRecycleVideoList.setLayoutManager(mSmallWindowLayoutManager);
        }

        if (mSmallVideoViewAdapter == null) {
            // 只传入数据，不用传入 relativeLayout， surfaceView 等
            mSmallVideoViewAdapter = new SmallVideoViewAdapter(this, mVideoInfoList, mainUid, localUid, null);

            create = true;
            // 使用稳定 id，避免刷新 item 时闪烁
            mSmallVideoViewAdapter.setHasStableIds(true);
            mRecycleVideoList.setAdapter(mSmallVideoViewAdapter);

            // Start position near the middle of the int range: with 3 entries, (2147483647 - 1) >>
            // 1 = 1073741823. An empty map leaves mScrollTo at 0.
            if (mSmallVideoViewAdapter.getVideoList().size() != 0) {
                // 起始位置取中间，便于向两个方向翻页
                mScrollTo = (Integer.MAX_VALUE - (Integer.MAX_VALUE % mSmallVideoViewAdapter.getVideoList().size())) >> 1;
            }
            mRecycleVideoList.scrollToPosition(mScrollTo);
            // Creating the adapter also starts the auto-paging loop.
            sendMsgToScroll();
        }

        // Later calls pass the current map and uids to the adapter instead of rebuilding it.
        if (!create) {
            mSmallVideoViewAdapter.notifyUiChanged(this.mVideoInfoList, mainUid, localUid);
        }

    }

    private void sendMsgToScroll() {
        Message message = Message.obtain();
        message.what = RECYCLE_SCROLL;
        // Removing pending ticks first keeps only one RECYCLE_SCROLL queued, so repeated calls do
        // not speed up paging.
        mHandler.removeMessages(RECYCLE_SCROLL);
        mHandler.sendMessageDelayed(message, NEXT_SCROLL_TIME);
    }

    /**
     * 滚动至下一页
     *
     * @param mScrollTo
     */
    private void moveToNextPage(int mScrollTo) {
        // Puts the given position at the top with no offset; before the list is built this does
        // nothing.
        if (mSmallWindowLayoutManager != null) {
            mSmallWindowLayoutManager.scrollToPositionWithOffset(mScrollTo, 0);
        }
    }

    private void openAutoScroll() {
        Message message = Message.obtain();
        message.what = OPEN_AUTO_SCROLL;
        // Only one OPEN_AUTO_SCROLL stays queued, so repeated paging keeps pushing the restart
        // back.
        mHandler.removeMessages(OPEN_AUTO_SCROLL);
        // Delay is 20000 - 10000 = 10000 ms after a manual page before message OPEN_AUTO_SCROLL is sent.
        mHandler.sendMessageDelayed(message, OPEN_AUTO_SCROLL_TIME - NEXT_SCROLL_TIME);
    }

    /**
     * 向上翻一页
     */
    private void pageUp() {
        int PAGE_ITEM = 4;

        // With 4 or fewer entries, no paging happens and a toast says so.
        if (mSmallVideoViewAdapter != null && mSmallVideoViewAdapter.getVideoList().size() <= PAGE_ITEM) {
            Toast.makeText(MeetingActivity.this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
            return;
        }

        // Stops auto paging; openAutoScroll below restarts it later.
        NO_CLICKED = false;

        // At 0 the position is recentred first: with 6 entries, (2147483647 - 1) >> 1 =
        // 1073741823, so one page up lands at 1073741819.
        if (mScrollTo == 0 && mSmallVideoViewAdapter != null) {
            mScrollTo = (Integer.MAX_VALUE - (Integer.MAX_VALUE % mSmallVideoViewAdapter.getVideoList().size())) >> 1;
        }
        mScrollTo = mScrollTo - PAGE_ITEM;

        // The position is clamped at 0, the first adapter position.
        if (mScrollTo <= 0) {
            mScrollTo = 0;
        }

        if (mSmallVideoViewAdapter != null && mSmallVideoViewAdapter.getVideoList().size() > PAGE_ITEM) {
            moveToNextPage(mScrollTo);
        }

        openAutoScroll();
    }

    /**
     * 向下翻一页
     */
    private void pageDown() {
        int PAGE_ITEM = 4;

        if (mSmallVideoViewAdapter != null && mSmallVideoViewAdapter.getVideoList().size() <= PAGE_ITEM) {
            Toast.makeText(MeetingActivity.this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
            return;
        }

        NO_CLICKED = false;

        // A position parked at Integer.MAX_VALUE - 1 is recentred before moving down.
        if (mScrollTo == Integer.MAX_VALUE - 1 && mSmallVideoViewAdapter != null) {
            mScrollTo = (Integer.MAX_VALUE - (Integer.MAX_VALUE % mSmallVideoViewAdapter.getVideoList().size())) >> 1;
        }
        mScrollTo += PAGE_ITEM;


        // Overflow past the int maximum is caught here and clamped like in RECYCLE_SCROLL.
        if (mScrollTo == Integer.MAX_VALUE || mScrollTo < 0) {
            mScrollTo = Integer.MAX_VALUE - 1;
        }

        if (mSmallVideoViewAdapter != null && mSmallVideoViewAdapter.getVideoList().size() > PAGE_ITEM) {
            moveToNextPage(mScrollTo);
        }

        openAutoScroll();
    }

    /**
     * Only animates; callers set the popup's visibility themselves.
     */
    private void bottomToTop() {
        Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.trans_bottom_to_top);
        mPopDialog.startAnimation(loadAnimation);
    }

    private void topTobottom() {
        Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.trans_top_to_bottom);
        mPopDialog.startAnimation(loadAnimation);
    }

    /**
     * 把指定 uid 的嘉宾（levelType 2）改为观众（levelType 3）
     *
     * @param uid
     */
    private void changeToAudience(int uid) {
        // Only TEMP_BROADCAST entries are changed; the join order returns to 0 and speaking
        // permission is removed.
        for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
            if (entry.getValue().getLevelType() == VideoInfo.TEMP_BROADCAST) {
                if (uid == entry.getKey()) {
                    entry.getValue().setLevelType(VideoInfo.AUDIENCE);
                    entry.getValue().setMicMuted(true);
                    entry.getValue().setJoinOrder(0);
                    entry.getValue().setRaiseHandPermited(false);
                }
            }
        }
        // 若自身状态发生改变，则把左边状态栏替换
        if (uid == mLocalUid) {

            // The local controls switch to the audience set whenever the uid is local, even if its
            // level was not TEMP_BROADCAST.
            muteLocalAudioVideo();
            controlBtnContainer.setVisibility(View.GONE);
            btnVideoBox.setVisibility(View.GONE);
            mMicContainer.setVisibility(View.GONE);
            mRaiseHandLayout.setVisibility(View.VISIBLE);
            mEndMeetingLayout.setVisibility(View.VISIBLE);
            mToggleSmallCellLayout.setVisibility(View.VISIBLE);

        }
        refreshControlAndHandList();
        setHandUpNum();
        refreshVideoList(mMainUid, mLocalUid);
    }

    private void changeToCommtiee(int uid) {
        // Host-side version of dealChangeToCommtiee: the same ranking of at most two temporary
        // speakers, but it only edits the map and the panels, and the target's own client opens
        // its streams when the broadcast arrives.
        int committeeCount = 0;
        int firstUid = -100;
        int secondUid = -100;
        for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
            if (entry.getValue().getLevelType() == VideoInfo.TEMP_BROADCAST) {
                committeeCount++;
                if (committeeCount == 1) {
                    firstUid = entry.getKey();
                } else if (committeeCount == 2) {
                    secondUid = entry.getKey();
                }
            }
        }

        if (committeeCount == 2) {
            for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
                if (firstUid == entry.getKey() && entry.getValue().getJoinOrder() == 1) {
                    entry.getValue().setLevelType(VideoInfo.AUDIENCE);
                    entry.getValue().setMicMuted(true);
                    entry.getValue().setJoinOrder(0);
                    entry.getValue().setRaiseHandPermited(false);
                    // As in dealChangeToCommtiee, num drops to 1, so the lower block also runs and
                    // sets toUid to order 2 again.
                    committeeCount = 1;
                } else if (secondUid == entry.getKey() && entry.getValue().getJoinOrder() == 1) {
                    entry.getValue().setLevelType(VideoInfo.AUDIENCE);
                    entry.getValue().setMicMuted(true);
                    entry.getValue().setJoinOrder(0);
                    entry.getValue().setRaiseHandPermited(false);
                    committeeCount = 1;
                }
            }

            for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
                if (firstUid == entry.getKey() && entry.getValue().getJoinOrder() == 2) {
                    entry.getValue().setJoinOrder(1);

                } else if (secondUid == entry.getKey() && entry.getValue().getJoinOrder() == 2) {
                    entry.getValue().setJoinOrder(1);
                }
            }

            for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
                if (uid == entry.getKey()) {
                    entry.getValue().setLevelType(VideoInfo.TEMP_BROADCAST);
                    entry.getValue().setMicMuted(false);
                    entry.getValue().setJoinOrder(2);
                    entry.getValue().setRaiseHandPermited(true);
                    entry.getValue().setRaiseHand(false);
                    break;
                }
            }
        }

        if (committeeCount == 1 || committeeCount == 0) {
            for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
                if (uid == entry.getKey()) {
                    entry.getValue().setLevelType(VideoInfo.TEMP_BROADCAST);
                    entry.getValue().setMicMuted(false);
                    entry.getValue().setRaiseHandPermited(true);
                    entry.getValue().setRaiseHand(false);

                    if (committeeCount == 1) {
                        entry.getValue().setJoinOrder(2);
                    } else if (committeeCount == 0) {
                        entry.getValue().setJoinOrder(1);

                    }
                    break;
                }
            }
        }

        // The hand list is only notified, not rebuilt, so rows that should appear or vanish show
        // up at the next refresh.
        if (null != mRaiseHandAdapter && mRaiseHandList.getVisibility() == View.VISIBLE) {
            mRaiseHandAdapter.notifyDataSetChanged();
        }
        setHandUpNum();
        refreshVideoList(mMainUid, mLocalUid);

    }

    /**
     * Sends an open-mic signal for the given user and marks it unmuted and permitted locally
     * before refreshing the panels.
     */
    private void commitieePassHandUp(VideoInfo videoInfo) {
        sendChannelMessage(ChannelMessageUtils.openMicMsg(mLocalUid, videoInfo.getUid()));
        for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
            if (videoInfo.getUid() == entry.getKey()) {
                entry.getValue().setMicMuted(false);
                entry.getValue().setRaiseHandPermited(true);
            }
        }
        refreshControlAndHandList();
    }

    private boolean isBroadcaster(int cRole) {
        return cRole == io.agora.rtc.Constants.CLIENT_ROLE_BROADCASTER;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back exits the meeting only once initialization has finished; then it tears down events
        // and leaves both channels and consumes the key. Every other key returns false.
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if(mInitFinish){
                        deInitUIandEvent();
                        exitMeeting();
                        return true;
                    }
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On return to the foreground, a visible local window is redrawn after 500 ms.
        if((mLocalLayout!=null && mLocalLayout.getVisibility() == View.VISIBLE )|| (mLocalInfoLayout!=null && mLocalInfoLayout.getVisibility() == View.VISIBLE)){
            Message msg = Message.obtain();
            msg.what = REFRESH_LOCAL_VIEWS;
            mHandler.sendMessageDelayed(msg,500);
        }
        // Two camera switches leave the camera facing the same way as before.
        if(worker()!=null && worker().getRtcEngine()!=null){
            worker().getRtcEngine().switchCamera();
            worker().getRtcEngine().switchCamera();
        }
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    /**
     * Maps an engine quality code to its display text; unknown codes give an empty string.
     */
    private String getNetStatus(int quality) {
        switch (quality) {

            case io.agora.rtc.Constants.QUALITY_VBAD: {
                return "非常差";
            }
            case io.agora.rtc.Constants.QUALITY_EXCELLENT: {
                return "质量极好";
            }
            case io.agora.rtc.Constants.QUALITY_GOOD: {
                return "质量好";
            }
            case io.agora.rtc.Constants.QUALITY_POOR: {
                return "一般";
            }
            case io.agora.rtc.Constants.QUALITY_BAD: {
                return "不好";
            }
            case io.agora.rtc.Constants.QUALITY_DOWN: {
                return "网络断开";
            }
            case io.agora.rtc.Constants.QUALITY_UNKNOWN: {
                return "网络连接中";
            }
            default:
                return "";
        }
    }


    /**
     * Receives row actions from the panel adapters. The row comes from the "position" extra,
     * default 0, and "broadcast_from" picks which adapter to read it from; a null row is ignored.
     */
    private class MeetingBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();

                // The small-window container is shown and the paging areas made focusable.
                if ("com.h3c.it.tv.small.window.list.display".equals(action)) {
                    prepareSwitchImage();
                    mSmallWindowContainer.setVisibility(View.VISIBLE);
                    mUpLayout.setFocusable(true);
                    mDownLayout.setFocusable(true);
                }

                if ("com.h3c.it.tv.small.window.list.hide".equals(action)) {
                    mSmallWindowContainer.setVisibility(View.GONE);
                }

                if ("com.h3c.it.tv.mic.mute".equals(intent.getAction())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The mute is applied locally and broadcast; when the row is this
                            // client, its own engine audio is muted as well.
                            final int position = intent.getIntExtra("position", 0);
                            String broadFrom = intent.getStringExtra("broadcast_from");
                            VideoInfo videoInfo = null;
                            if ("raise_hand_adapter".equalsIgnoreCase(broadFrom) && mRaiseHandAdapter != null) {
                                videoInfo = mRaiseHandAdapter.getItem(position);
                            } else if ("meeting_member_adapter".equalsIgnoreCase(broadFrom) && mMemberAdapter != null) {
                                videoInfo = mMemberAdapter.getItem(position);
                            }
                            if (videoInfo == null) {
                                return;
                            }

                            sendChannelMessage(ChannelMessageUtils.muteMicMsg(mLocalUid, videoInfo.getUid()));
                            for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
                                if (videoInfo.getUid() == entry.getKey()) {
                                    entry.getValue().setMicMuted(true);
                                }
                            }
                            refreshControlAndHandList();
                            if (null != videoInfo && mLocalUid == videoInfo.getUid()) {
                                isMicphoneMuted = true;
                                worker().getRtcEngine().muteLocalAudioStream(isMicphoneMuted);
                                refreshMuteMicBtn();
                            }
                        }
                    });
                }

                if ("com.h3c.it.tv.mic.open".equals(intent.getAction())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final int position = intent.getIntExtra("position", 0);
                            String broadFrom = intent.getStringExtra("broadcast_from");
                            VideoInfo videoInfo = null;
                            if ("raise_hand_adapter".equalsIgnoreCase(broadFrom) && mRaiseHandAdapter != null) {
                                videoInfo = mRaiseHandAdapter.getItem(position);
                            } else if ("meeting_member_adapter".equalsIgnoreCase(broadFrom) && mMemberAdapter != null) {
                                videoInfo = mMemberAdapter.getItem(position);
                            }
                            if (videoInfo == null) {
                                return;
                            }

                            sendChannelMessage(ChannelMessageUtils.openMicMsg(mLocalUid, videoInfo.getUid()));
                            for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
                                if (videoInfo.getUid() == entry.getKey()) {
                                    entry.getValue().setMicMuted(false);
                                }
                            }
                            refreshControlAndHandList();
                            if (null != videoInfo && mLocalUid == videoInfo.getUid()) {
                                isMicphoneMuted = false;
                                worker().getRtcEngine().muteLocalAudioStream(isMicphoneMuted);
                                refreshMuteMicBtn();
                            }
                        }
                    });
                }


                if ("com.h3c.it.tv.kick.out".equals(intent.getAction())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final int position = intent.getIntExtra("position", 0);
                            // The row is read from the member panel only, without checking
                            // broadcast_from.
                            final VideoInfo videoInfo = mMemberAdapter.getItem(position);

                            if (videoInfo == null) {
                                return;
                            }

                            // The host cannot be kicked; a toast is shown instead of the dialog.
                            if (videoInfo.getUid() == mHostUid) {
                                Toast.makeText(MeetingActivity.this, getResources().getString(R.string.you_must_stay_here), Toast.LENGTH_SHORT).show();
                            } else {
                                kickOutHintDialog(videoInfo);
                            }
                        }
                    });
                }

                if ("com.h3c.it.tv.set.main".equals(intent.getAction())) {
                    runOnUiThread(new Runnable() {
                        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                        @Override
                        public void run() {
                            // Makes the chosen row the main video for everyone: the signal goes
                            // out first, then the local view is switched the same way other
                            // clients handle SWSignal_MainImage_Install.
                            final int position = intent.getIntExtra("position", 0);
                            String broadFrom = intent.getStringExtra("broadcast_from");
                            VideoInfo videoInfo = null;
                            if ("raise_hand_adapter".equalsIgnoreCase(broadFrom) && mRaiseHandAdapter != null) {
                                videoInfo = mRaiseHandAdapter.getItem(position);
                            } else if ("meeting_member_adapter".equalsIgnoreCase(broadFrom) && mMemberAdapter != null) {
                                videoInfo = mMemberAdapter.getItem(position);
                            }
                            if (videoInfo == null) {
                                return;
                            }

                            // setMainUid refreshes mMainUid from the map so the branches below
                            // compare against the current main user.
                            prepareSwitchImage();

                            /** 设置主画面的ID */
                            setMainUid();

                            sendChannelMessage(ChannelMessageUtils.setMainImageMsg(mLocalUid, videoInfo.getUid()));

                            /** 设置当前的主画面是自己的画面 */
                            if (mLocalUid == videoInfo.getUid()) {
                                // Selecting oneself switches to 720P first; if the local user is
                                // already main, only a toast is shown.
                                set720P();
                                if (mLocalUid == mMainUid) {
                                    Toast.makeText(MeetingActivity.this, getResources().getString(R.string.current_is_main_image), Toast.LENGTH_SHORT).show();
                                    return;
                                } else {
                                    switchLocalViewToMain();
                                }
                            } else if (mLocalUid == mMainUid) {

                                /** 主画面本来就是自己，只需要恢复小屏幕的自己 */
                                switchMainToLocal();

                                /** 当前选中图像的设置为主画面 */
                                switchRemoteViewToMain(videoInfo);

                            } else {
                                /** 当前选中图像的设置为主画面 */
                                switchRemoteViewToMain(videoInfo);
                            }

                            refreshControlAndHandList();
                        }
                    });
                }

                if ("com.h3c.it.tv.pass.hang.up".equals(intent.getAction())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final int position = intent.getIntExtra("position", 0);
                            final VideoInfo videoInfo = mRaiseHandAdapter.getItem(position);

                            if (videoInfo == null) {
                                return;
                            }

                            // The approval is broadcast, then applied locally with
                            // changeToCommtiee.
                            sendChannelMessage(ChannelMessageUtils.passRaiseHandMsg(mLocalUid, videoInfo.getUid()));
                            changeToCommtiee(videoInfo.getUid());
                        }
                    });
                }

                // Returns the main view to the host. The host row cannot be cancelled; otherwise
                // the cancel is broadcast and the host is switched in locally.
                if ("com.h3c.it.tv.cancel.main".equals(intent.getAction())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final int position = intent.getIntExtra("position", 0);
                            String broadFrom = intent.getStringExtra("broadcast_from");
                            VideoInfo videoInfo = null;
                            if ("raise_hand_adapter".equalsIgnoreCase(broadFrom) && mRaiseHandAdapter != null) {
                                videoInfo = mRaiseHandAdapter.getItem(position);
                            } else if ("meeting_member_adapter".equalsIgnoreCase(broadFrom) && mMemberAdapter != null) {
                                videoInfo = mMemberAdapter.getItem(position);
                            }
                            if (videoInfo == null) {
                                return;
                            }

                            prepareSwitchImage();

                            setMainUid();

                            /** 主机不能取消自己主画面 */
                            if (videoInfo.getUid() == mHostUid) {
                                Toast.makeText(MeetingActivity.this, getResources().getString(R.string.cannot_cancel_self), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            sendChannelMessage(ChannelMessageUtils.cancelMainImageMsg(mLocalUid, videoInfo.getUid()));

                            switchHostToMain();

                            refreshControlAndHandList();
                        }
                    });
                }

                if ("com.h3c.it.pop.more".equals(intent.getAction())) {
                    // The popup items depend on the chosen row: host shows end and exit, committee
                    // shows kick, temporary speaker shows demote and kick, audience shows promote
                    // and kick. Cancel is shown in all four cases; any other level opens nothing.
                    mControlChildSelectPosition = intent.getIntExtra("position", 0);
                    VideoInfo videoInfo = mMemberAdapter.getItem(mControlChildSelectPosition);

                    if (videoInfo == null) {
                        return;
                    }

                    /** 主持人, 底部滑上去 */
                    if (videoInfo.getUid() == mHostUid) {
                        mPopDialog.setVisibility(View.VISIBLE);
                        bottomToTop();
                        mPopEndMeeting.setVisibility(View.VISIBLE);
                        mPopEndMeetingLine.setVisibility(View.VISIBLE);
                        mPopExitMeeting.setVisibility(View.VISIBLE);
                        mPopExitMeetingLine.setVisibility(View.VISIBLE);
                        mPopGoOutMeeting.setVisibility(View.GONE);
                        mPopGoOutMeetingLine.setVisibility(View.GONE);
                        mPopChangeToAudience.setVisibility(View.GONE);
                        mPopChangeToAudienceLine.setVisibility(View.GONE);
                        mPopChangeToTempCommtiee.setVisibility(View.GONE);
                        mPopChangeToTempCommtieeLine.setVisibility(View.GONE);
                        mPopCancel.setVisibility(View.VISIBLE);
                    } else if (videoInfo.getLevelType() == VideoInfo.COMMITTEE) {
                        mPopDialog.setVisibility(View.VISIBLE);
                        bottomToTop();
                        mPopEndMeeting.setVisibility(View.GONE);
                        mPopEndMeetingLine.setVisibility(View.GONE);
                        mPopExitMeeting.setVisibility(View.GONE);
                        mPopExitMeetingLine.setVisibility(View.GONE);
                        mPopChangeToAudience.setVisibility(View.GONE);
                        mPopChangeToAudienceLine.setVisibility(View.GONE);
                        mPopChangeToTempCommtiee.setVisibility(View.GONE);
                        mPopChangeToTempCommtieeLine.setVisibility(View.GONE);
                        mPopGoOutMeeting.setVisibility(View.VISIBLE);
                        mPopGoOutMeetingLine.setVisibility(View.VISIBLE);
                        mPopCancel.setVisibility(View.VISIBLE);
                    } else if (videoInfo.getLevelType() == VideoInfo.TEMP_BROADCAST) {
                        mPopDialog.setVisibility(View.VISIBLE);
                        bottomToTop();
                        mPopEndMeeting.setVisibility(View.GONE);
                        mPopEndMeetingLine.setVisibility(View.GONE);
                        mPopExitMeeting.setVisibility(View.GONE);
                        mPopExitMeetingLine.setVisibility(View.GONE);
                        mPopChangeToTempCommtiee.setVisibility(View.GONE);
                        mPopChangeToTempCommtieeLine.setVisibility(View.GONE);
                        mPopChangeToAudience.setVisibility(View.VISIBLE);
                        mPopChangeToAudienceLine.setVisibility(View.VISIBLE);
                        mPopGoOutMeeting.setVisibility(View.VISIBLE);
                        mPopGoOutMeetingLine.setVisibility(View.VISIBLE);
                        mPopCancel.setVisibility(View.VISIBLE);
                    } else if (videoInfo.getLevelType() == VideoInfo.AUDIENCE) {
                        mPopDialog.setVisibility(View.VISIBLE);
                        bottomToTop();
                        mPopEndMeeting.setVisibility(View.GONE);
                        mPopEndMeetingLine.setVisibility(View.GONE);
                        mPopExitMeeting.setVisibility(View.GONE);
                        mPopExitMeetingLine.setVisibility(View.GONE);
                        mPopChangeToTempCommtiee.setVisibility(View.VISIBLE);
                        mPopChangeToTempCommtieeLine.setVisibility(View.VISIBLE);
                        mPopChangeToAudience.setVisibility(View.GONE);
                        mPopChangeToAudienceLine.setVisibility(View.GONE);
                        mPopGoOutMeeting.setVisibility(View.VISIBLE);
                        mPopGoOutMeetingLine.setVisibility(View.VISIBLE);
                        mPopCancel.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }


    /**
     * Handles the RTM connection. Reconnecting only shows a toast; an interrupted connection, a
     * login elsewhere or a login timeout leaves the meeting.
     */
    class MeetingRtmClientListener implements RtmClientListener{

        @Override
        public void onConnectionStateChanged(final int state, final int reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (state == RtmStatusCode.ConnectionState.CONNECTION_STATE_RECONNECTING) {
                        Toast.makeText(MeetingActivity.this, "Network Reconnecting", Toast.LENGTH_SHORT).show();
                        LogUtils.iTagSpaceParams("", "onConnectionStateChanged network reconnecting");
                    }

                    // The switch is on the reason, separately from the state check above, so a
                    // reconnecting state with one of these reasons both toasts and exits.
                    switch (reason) {
                        case RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_INTERRUPTED:
                            Toast.makeText(MeetingActivity.this, "网络连接中断，已退出会议", Toast.LENGTH_SHORT).show();
                            exitMeeting();
                            LogUtils.iTagSpaceParams("", "connection_change_reason_interrupted");
                            break;

                        case RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_REMOTE_LOGIN:
                            Toast.makeText(MeetingActivity.this, "当前用户在其它设备登录", Toast.LENGTH_SHORT).show();
                            exitMeeting();
                            LogUtils.iTagSpaceParams("", "connection_change_reason_remote_login");
                            break;

                        case RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_LOGIN_TIMEOUT:
                            Toast.makeText(MeetingActivity.this, "网络连接中断，已退出会议", Toast.LENGTH_SHORT).show();
                            exitMeeting();
                            LogUtils.iTagSpaceParams("", "connection_change_reason_login_timeout");
                            break;

                        default:
                            break;

                    }
                }
            });
        }

        /**
         * Peer-to-peer messages are received but nothing is done with them.
         */
        @Override
        public void onMessageReceived(final RtmMessage message, final String peerId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onTokenExpired() {

        }


    }


    /**
     * Dispatches channel signals by their type string. Each handler runs on the UI thread; roster
     * updates go through mHandler with an 80 ms delay.
     */
    class MeetingChannelListener implements RtmChannelListener {

        @Override
        public void onMessageReceived(final RtmMessage message, final RtmChannelMember fromMember) {
            if (message != null && !TextUtils.isEmpty(message.getText())) {
                final String msgStr = message.getText();

                // Unparsable text returns before the type checks but after nothing else; such
                // messages are also not logged, since the return exits the method.
                final H3cMessage h3cMessage = ChannelMessageUtils.msgToH3cMessage(msgStr);

                if(h3cMessage == null){
                    return;
                }
                if ("SWSignal_GetRoster".equals(h3cMessage.getType())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only the member addressed by toUid answers with the full roster and
                            // member list.
                            if ((h3cMessage.getToUid() == mLocalUid)) {
                                sendChannelMessage(
                                        ChannelMessageUtils.sendMeetingInfoMsg(mLocalUid, h3cMessage.getFromUid(), mVideoInfoList, mMemberList));
                            }
                        }
                    });

                }else if ("SWSignal_UpdateRoster".equals(h3cMessage.getType())){
                    //更新
                    Message obtain = Message.obtain();
                    obtain.what = REFRESH_MEETING_INFO_AND_UI;
                    obtain.obj = msgStr;
                    // The raw text is passed along and parsed in refreshDataAndUI.
                    mHandler.sendMessageDelayed(obtain,80);

                }else if ("SWSignal_Mic_MuteAll".equals(h3cMessage.getType())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            dealMuteAll();
                        }
                    });

                } else if ("SWSignal_Mic_Mute".equals(h3cMessage.getType())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dealMutePersonMic(h3cMessage);
                        }
                    });

                } else if ("SWSignal_Mic_Open".equals(h3cMessage.getType())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dealOpenPersonMic(h3cMessage);
                        }
                    });

                } else if ("SWSignal_KickOut".equals(h3cMessage.getType())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The targeted client leaves; every client, including that one, drops
                            // the entry and redraws.
                            if (h3cMessage.getToUid() == mLocalUid) {//被主持人请出会议
                                exitMeeting();
                                Toast.makeText(MeetingActivity.this, getResources().getString(R.string.your_are_get_out_meeting), Toast.LENGTH_SHORT).show();
                            }
                            mVideoInfoList.remove(h3cMessage.getToUid());
                            refreshControlAndHandList();
                            refreshVideoList(mMainUid,mLocalUid);
                        }
                    });

                } else if ("SWSignal_EndMeeting".equals(h3cMessage.getType())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Any client receiving the end signal shows a toast and leaves,
                            // whatever its role.
                            Toast.makeText(MeetingActivity.this, getResources().getString(R.string.host_already_end_meeting), Toast.LENGTH_SHORT).show();
                            exitMeeting();
                        }
                    });


                } else if ("SWSignal_MainImage_Install".equals(h3cMessage.getType())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            prepareSwitchImage();
                            //记录当前主画面uid
                            setMainUid();


                                // Three cases: the local user is chosen, the local user was main
                                // and is replaced, or two remote users swap. In the first case
                                // 720P is set and a client already main returns with a toast.
                                if (mLocalUid == h3cMessage.getToUid()){
                                    //被选中到主画面
                                    set720P();
                                    if (mLocalUid == mMainUid){
                                        Toast.makeText(MeetingActivity.this, getResources().getString(R.string.current_is_main_image), Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    switchLocalViewToMain();
                                }else if (mLocalUid == mMainUid){
                                    //原先是主画面被后来被切换
                                    switchMainToLocal();
                                    // The remote switch reads the target's entry;
                                    // switchRemoteViewToMain does nothing to the view when it is
                                    // missing, but still schedules a local-view redraw.
                                    switchRemoteViewToMain(mVideoInfoList.get(h3cMessage.getToUid()));
                                }
                                else {
                                    switchRemoteViewToMain(mVideoInfoList.get(h3cMessage.getToUid()));
                                }

                            refreshControlAndHandList();
                        }
                    });
                } else if ("SWSignal_MainImage_Cancel".equals(h3cMessage.getType())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            prepareSwitchImage();
                            //记录当前主画面uid
                            setMainUid();

                                // The main view goes back to the host. A local user that was main
                                // and is the target first returns to its small window at 360P.
                                if(mLocalUid == mMainUid){
                                    //主画面人变回主持人
                                    if (mLocalUid == h3cMessage.getToUid()){//当前有主画面正在被切换出去
                                        set360P();
                                        switchMainToLocal();
                                        switchHostToMain();
                                    }else {
                                        switchHostToMain();
                                    }

                                }else {//其他人变成主画面
                                    switchHostToMain();
                                }


                            refreshControlAndHandList();
                        }
                    });
                }
                else if ("SWSignal_HandUp_On".equals(h3cMessage.getType())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dealHangUp(h3cMessage);
                        }
                    });
                }
                else if ("SWSignal_Handle_HandUp_Pass".equals(h3cMessage.getType())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dealPassHandUp(h3cMessage);
                        }
                    });
                }else if ("SWSignal_ClearUpHand".equals(h3cMessage.getType())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dealCleanHandUpRecord();
                        }
                    });
                }else if ("SWSignal_HandUp_Forbid".equals(h3cMessage.getType())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only the flag and the button icon change; the panel labels are left
                            // as they were.
                            IS_HANG_UP_FORBID = true;
                            if (mRaiseHandView.hasFocus()){
                                mRaiseHandView.setImageResource(R.mipmap.hangup_forbid_focused);
                            }else {
                                mRaiseHandView.setImageResource(R.mipmap.hangup_forbid);
                            }
                        }
                    });

                }else if ("SWSignal_HandUp_Allow".equals(h3cMessage.getType())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            IS_HANG_UP_FORBID = false;
                            if (mRaiseHandView.hasFocus()){
                                mRaiseHandView.setImageResource(R.mipmap.hangup_focused);
                            }else {
                                mRaiseHandView.setImageResource(R.mipmap.hangup);
                            }
                        }
                    });

                }else if ("SWSignal_Video_Start".equals(h3cMessage.getType())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The sender's uid identifies whose video changed.
                            dealOpenPersonVideo(h3cMessage);
                        }
                    });
                }else if ("SWSignal_Video_Pause".equals(h3cMessage.getType())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dealClosePersonVideo(h3cMessage);
                        }
                    });
                }else if ("SWSignal_HandUp_Down".equals(h3cMessage.getType())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //发言状态的用户结束发言
                            changeToAudience(h3cMessage.getToUid());
                        }
                    });
                }
                else if ("SWSignal_Stop_Screen_Sharing".equals(h3cMessage.getType())){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The share view is removed on the signal, in addition to when the
                            // share uid goes offline.
                            removeScreenShareVideo();
                        }
                    });
                }
            }

            // Reached for every non-empty message that parsed, after its handler was posted.
            String account = fromMember.getUserId();
            String msg = message.getText();
            LogUtils.iTagSpaceParams("", "onChannelMessageReceived account----" + account, "msg----" + msg);
        }

        /**
         * Joins and leaves are only logged; the roster follows engine callbacks and roster signals
         * instead.
         */
        @Override
        public void onMemberJoined(final RtmChannelMember member) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.iTagSpaceParams("", "onMemberJoined  userId----" + member.getUserId());
                }
            });


        }

        @Override
        public void onMemberLeft(final RtmChannelMember member) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.iTagSpaceParams("", "onMemberLeft  userId----" + member.getUserId() + "   time----" + System.currentTimeMillis());
                }
            });


        }


    }
}
