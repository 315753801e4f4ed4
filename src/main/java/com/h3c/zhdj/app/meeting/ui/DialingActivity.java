/*
 * Runs a video meeting screen: a chain of server requests, each posting the next step to mHandler,
 * gathers the room id, the member uid lists, the host uid, the screen share uid and the local uid
 * and tokens, and only then initView binds the views, joins the media channel and logs into the
 * message channel. Shared state lives in mVideoInfoList, keyed by media uid, and in the uid fields
 * for self, main picture, creator host and temp host. Engine callbacks, channel messages, local
 * broadcasts and clicks all edit that map and then redraw the main area, the small-video list and
 * the member and raise-hand panels. Promotion to speaker keeps two TEMP_BROADCAST users ordered by
 * joinOrder, and host controls go to the creator while nobody else holds level HOST, or to the
 * temp host. Leaving a joined meeting goes through exitMeeting, which leaves the media channel
 * first, then leaves and releases the message channel, and finishes the screen from the leave
 * callback.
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
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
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
import com.h3c.zhdj.app.meeting.model.ConstantApp;
import com.h3c.zhdj.app.meeting.model.DialActionMember;
import com.h3c.zhdj.app.meeting.model.H3cMessage;
import com.h3c.zhdj.app.meeting.model.RtmClientManager;
import com.h3c.zhdj.app.meeting.model.VideoInfo;
import com.h3c.zhdj.app.netsubscribe.DialingSubscribe;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONObject;

/**
 * 视频会议
 * 点对点通话
 * <p>
 * Meeting dialing screen: joins the video channel, shows the local and remote
 * video views and the host / participant control panels.
 * <p>
 * Role state (self, main video, host, temp host) is tracked by uid fields, and every control
 * click is routed through onClick. The screen also reacts to actions broadcast by the member and
 * raise-hand lists and to RTM connection changes. The uid fields start at distinct negative values
 * (-1 to -4), so no two of them match each other before real uids are assigned.
 */
public class DialingActivity extends AgoraBaseActivity implements AGEventHandler, View.OnClickListener {

    /**
     * Action strings for the broadcasts handled by MeetingBroadCastReceiver. initReceiver and the
     * receiver repeat the same values as string literals instead of reading these constants, so a
     * changed value here has to be changed in both of those places as well, or the matching
     * broadcast is no longer registered or no longer recognised.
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

    /**
     * The current CommonFragmentDialog. Each show method overwrites it with a new dialog, and the
     * button listeners dismiss through this field, so they act on whichever dialog was created
     * last; showInputPasswordDialog also reads the typed password through it.
     */
    private CommonFragmentDialog mDialog;
    /**
     * Whether raising hands is switched off. It starts from the "nohandup" value of the channel
     * status, changes on a successful forbidHandUpClick request and on the SWSignal_HandUp_Forbid
     * and SWSignal_HandUp_Allow messages, and makes the raise-hand button show a toast instead of
     * calling handUp for anyone not acting as host.
     */
    private boolean mHandUpForbidden;
    private View controlOut;
    private ExitDialog mQuitDialog;

    private TextView btnVideoText;

    private LinearLayout toolTop;
    private LinearLayout toolbottom;
    /**
     * Static, so one value is shared by every instance of this screen and outlives it. While
     * false, RECYCLE_SCROLL returns without posting itself again, which pauses automatic
     * scrolling; pageUp and pageDown set it false and OPEN_AUTO_SCROLL sets it true and restarts
     * the timer.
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
    /**
     * Central state: one VideoInfo per media uid, for the local user and each remote user that has
     * joined. Engine callbacks, channel messages and broadcasts edit these objects in place, the
     * switch methods take their surfaces from them, and the adapters receive lists built from its
     * values. deInitUIandEvent clears it and sets it to null.
     */
    private HashMap<Integer, VideoInfo> mVideoInfoList = new HashMap<>();
    private RelativeLayout controlBtnContainer;

    private boolean isStopCount = false;

    /**
     * Local mic state as the mic button shows it. It starts muted, and the writers usually pair it
     * with muteLocalAudioStream and refreshMuteMicBtn so that the engine, the icon and this flag
     * agree.
     */
    private boolean isMicphoneMuted = true;

    private AtomicBoolean audioMuteStatus = new AtomicBoolean(false);

    private boolean foregroundCamera = true;

    /**
     * True while the local camera stream is being sent. closeOrOpenLocalVideo flips it and passes
     * the old value as the mute argument; displayLocalViews, switchMainToLocal and
     * switchLocalViewToMain read it to choose between the cover on the small window and the
     * waiting layer on the main area.
     */
    private boolean mLocalVideoOpen = true;

    private FrameLayout mLocalLayout;
    private RelativeLayout mLocalCover;
    private TextView mLocalName;
    private TextView mLocalTargetFrame;
    private TextView mLocalSendFrame;
    private TextView mLocalTargetRate;
    private TextView mLocalSendRate;
    /**
     * Shared by mLocalLayout and mLocalInfoLayout in initialization, so the local video and its
     * info overlay cover the same rectangle in the lower left corner.
     */
    private FrameLayout.LayoutParams mLocalLayoutParams;
    private FrameLayout mMainLayout;
    /**
     * Message codes handled by mHandler. The values are only compared with each other in
     * handleMessage, so each must stay distinct from the rest; the request chain runs through
     * GET_DEVICE_UID_LIST, GET_SCREEN_INFO, GET_USER_UID_LIST, GET_UID_TOKEN and GET_DATA_FINISH
     * in that order.
     */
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
     * Number of small cells one page step moves. pageUp, pageDown and RECYCLE_SCROLL also use it
     * as the count up to which every video fits without paging, so a list of four or fewer is
     * never moved.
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
    /**
     * Logged-in user id read from shared preferences by initData; getChannelStatus compares it
     * with the meeting creator id to decide whether a locked meeting may still be entered.
     */
    private String mUserId = "";
    /**
     * Display name from shared preferences; it labels the local VideoInfo and the local window,
     * and SEND_REFRESH_USER_NAME broadcasts it to the channel.
     */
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
    /**
     * Lock state of the meeting, read from the channel status on entry. lockMeetingClicked flips
     * it before asking the server and flips it back on failure; the lock dialog title and the lock
     * label both follow it.
     */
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

    /**
     * These fields come from the activityDetail object of the "params" extra, parsed by initData,
     * and each stays null when its key is missing. mDialId is the meeting id sent with the status
     * and uid-list requests and is also copied into mChannelID.
     */
    private String mJoinType;
    private String mSubject;
    private String mCompereId;
    private String mDialId;
    private String mParams;
    private LinearLayout mPopDialog;

    private int NEXT_SCROLL_TIME = 1000 * 10;                        //每隔十秒移动一次
    private int OPEN_AUTO_SCROLL_TIME = 1000 * 20;                //20秒以后开始自动移动
    /**
     * Adapter position the small-video list scrolls to. It starts near the middle of the int
     * range, at half of the largest multiple of the list size, so paging can run either way for a
     * long time. Example with 3 videos: 2147483647 % 3 is 1, the multiple is 2147483646 and half
     * of it is 1073741823, itself a multiple of 3. Integer.MAX_VALUE - 1 is the parked value after
     * an overflow.
     */
    private int mScrollTo;

    /**
     * Position in the member list whose more-menu is open, stored when the pop-more broadcast
     * arrives. The popup buttons look the member up again by this position, and onUserOffline uses
     * it to close the popup when that member leaves; -1 means no menu has been opened yet.
     */
    private int mControlChildSelectPosition = -1;
    private RtmClient mRtmClient;
    private RtmChannel mRtmChannel;
    private RtmClientListener mClientListener;
    private RtmClientManager mRtmClientManager;
    private String mScreenRtmToken;
    /**
     * Message-system account from the agoraInfo object returned by getUidAndToken;
     * initRtmMessageSys logs in with it and mRtmMessageToken, and getChannelMemberList reads
     * member uids back out of accounts of the same shape.
     */
    private String mRtmUid;
    private String mHostRtmUid;
    private String mRtmMessageToken;
    /**
     * Media channel token from the same agoraInfo object; initView joins mChannelID with it and
     * mMinneUid.
     */
    private String mSDKToKen;
    /**
     * Room id shared by the media channel and the message channel. initData copies it from the
     * meeting id, and when it is empty the screen shows a toast and finishes before any request is
     * sent.
     */
    private String mChannelID;
    private View mPopChangeToAudienceLine;
    private View mPopExitMeetingLine;
    private View mPopEndMeetingLine;
    private View mPopChangeToTempCommtieeLine;
    private View mPopGoOutMeetingLine;
    private LinearLayout mHandUpBackLayout;
    private TextView mPopGoOutMeeting;
    private int mHandChildSelectPosition = -1;
    /**
     * True while the user has hidden the small cells and local window with the toggle button.
     * prepareSwitchImage shows them again and clears it before the main picture changes, so a
     * switch never leaves the cells hidden.
     */
    private boolean mLocalAndSmallHidden;
    private boolean mIsMainImage;
    private int mMinneUid = -1;
    private int mMainUid = -2;
    /**
     * switchHostToMain treats the start value -3 as "host not known yet" and returns without
     * touching the main area; getUserUidList replaces it with the real creator host uid.
     */
    private int mHostUid = -3;
    /**
     * Uid currently holding host rights when that is not the creator. changeToHost,
     * switchLocalToMainAndChangToHost and refreshTempHostUid set it, and the host checks compare
     * it with the local uid to give the temp host the same controls as the creator.
     */
    private int mTempHostUid = -4;
    /**
     * Meeting number and password taken from initData; both are sent with getUidAndToken, and the
     * number is also sent with validHostPassword.
     */
    private String mCurrentMeetingId;
    private String mCurrentMeetingPassword;
    private String mControlPassword;
    private boolean mIsSomeBodyChangeHost;
    private TextView mWaitHostTvHint;
    private FrameLayout mWaitHostLayout;
    private LinearLayout mControlBackLayout;
    private TextView mControlBackTv;
    /**
     * Expected members from the device and user uid lists, keyed by uid. A remote user whose entry
     * holds the same uid is rendered at COMMITTEE level, its name is preferred over names in
     * roster messages, and being listed here lets the local user see the change-host button.
     */
    private Map<Integer, DialActionMember> mUidList = new HashMap<>();
    private MeetingBroadCastReceiver mReceiver;

    /**
     * Set by SET_INIT_STATUS three seconds after initView. Until then onKeyDown returns false for
     * the back key and does not start the exit sequence.
     */
    private boolean mInitFinish = false;
    /**
     * True while the screen share view is attached; onRemoteVideoStats adds the view only while it
     * is false, so repeated stats from the share uid do not rebuild it.
     */
    private boolean mShareViewAdd = false;

    // Drives the data loading steps, the auto scrolling of the small video list and channel messages.
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                // Re-applies the local window state. When both local views are hidden it shows
                // then hides them, so they end hidden; otherwise it hides then shows them, and
                // they end visible unless displayLocalViews returns early because the local user
                // is the main picture, which leaves them hidden.
                case REFRESH_LOCAL_VIEWS:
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
                    // Returning here does not post the next tick, so automatic scrolling stays
                    // paused until OPEN_AUTO_SCROLL sets the flag back and starts the timer again.
                    if (!NO_CLICKED) {
                        return;
                    }
                    // MAX_VALUE - 1 is the parked value left by an overflow below. It is moved
                    // back to half of the largest multiple of the list size before stepping, the
                    // same start that bindToSmallVideoView uses.
                    if (mScrollTo == Integer.MAX_VALUE - 1 && mSmallVideoViewAdapter != null) {
                        mScrollTo = (Integer.MAX_VALUE - Integer.MAX_VALUE % mSmallVideoViewAdapter.getVideoList().size()) >> 1;
                    }
                    // Example: from 1073741823 one tick gives 1073741827 and the next 1073741831.
                    // Near the top of the range the sum wraps to a negative number and is parked
                    // at MAX_VALUE - 1 for the next tick to recentre.
                    mScrollTo = mScrollTo + NEXT_POSITION;
                    if (mScrollTo == Integer.MAX_VALUE || mScrollTo < 0) {
                        mScrollTo = Integer.MAX_VALUE - 1;
                    }
                    // With four videos or fewer every cell fits, so the position still advances
                    // but the list is not moved.
                    if (mSmallVideoViewAdapter != null && mSmallVideoViewAdapter.getVideoList().size() > NEXT_POSITION) {
                        moveToNextPage(mScrollTo);
                    }
                    // Posts the next tick ten seconds out; sendMsgToScroll first drops any tick
                    // already queued, so only one is pending.
                    sendMsgToScroll();
                    break;
                case OPEN_AUTO_SCROLL:
                    // Reached ten seconds after the last manual page; the first automatic tick
                    // then follows ten seconds later, twenty seconds after the page.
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
                    initView();
                    break;
                case GET_MEETING_INFO:
                    // obj is the boxed uid chosen by getChannelMemberList, the single member asked
                    // to send the current meeting state.
                    int uid = (Integer) message.obj;
                    sendChannelMessage(ChannelMessageUtils.getMeetingInfoMsg(mMinneUid, uid));
                    break;
                case REFRESH_MEETING_INFO_AND_UI:
                    // obj is the raw channel message text, queued 80 ms after an
                    // SWSignal_UpdateRoster message arrives.
                    refreshDataAndUI((String) message.obj);
                    break;
                case SET_INIT_STATUS:
                    // From here onKeyDown lets the back key leave the meeting.
                    mInitFinish = true;
                    break;
                case REFRESH_USER_NAME:
                    // obj is the H3cMessage of an SWSignal_PostUserName message, handled two
                    // seconds after it arrived.
                    refreshUserName((H3cMessage) message.obj);
                    break;
                case SEND_REFRESH_USER_NAME:
                    // Posted six seconds after joining the message channel; the local uid is both
                    // sender and target of the name message.
                    sendChannelMessage(ChannelMessageUtils.postUserNameMsg(mMinneUid, mMinneUid, mUserName));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Toggles the tool bars after a tap on a video area. It first cancels the pending auto-hide;
     * if both bars show it hides them, and otherwise it shows them only while neither side panel
     * is open. showOper then schedules the next auto-hide itself.
     */
    private Runnable localLayoutClick = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(toggleFuncBar);
            if (toolTop.getVisibility() == View.VISIBLE && toolbottom.getVisibility() == View.VISIBLE) {
                hideOper();
            } else if (mRaiseHandContainer.getVisibility() != View.VISIBLE
                    && controlContainer.getVisibility() != View.VISIBLE) {
                showOper();
            }
        }
    };

    /**
     * Blinks mFlashView by flipping it between visible and invisible every 500 ms and posting
     * itself again each time; removeCallbacks on the same view stops the cycle.
     */
    private Runnable flashingViewRunnable = new Runnable() {
        @Override
        public void run() {
            mFlashView.setVisibility(mFlashView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
            mFlashView.postDelayed(flashingViewRunnable, 500L);
        }
    };

    /**
     * Auto-hide for the tool bars. onClick posts it six seconds after each click, showOper ten
     * seconds after the bars appear, and localLayoutClick removes it before toggling.
     */
    private Runnable toggleFuncBar = new Runnable() {
        @Override
        public void run() {
            hideOper();
        }
    };


    /**
     * Only sets the layout and warns with a toast when the camera cannot be used; the meeting
     * start goes on regardless. The views are looked up later by initialization, so the view
     * fields stay null until the request chain reaches initView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dailing_layout);

        if (!CommonUtils.isCameraUseable()) {
            AlertUtil.toastText(getResources().getString(R.string.please_open_permissions));
        }

    }


    /**
     * True when the engine config holds the broadcaster client role.
     */
    private boolean isBroadcaster() {
        return isBroadcaster(config().mClientRole);
    }


    /**
     * Entry point of the start-up chain. initData reads the intent and sends the first request;
     * views are bound only when GET_DATA_FINISH reaches initView.
     */
    @Override
    protected void initUIandEvent() {
        initData(getIntent());
    }



    /**
     * Builds the meeting once the request chain has filled the host uid, the local uid, the member
     * lists and the tokens. Views are bound first because the role branches below set their
     * visibility. The local VideoInfo is stored before the media join and the message login, and
     * SET_INIT_STATUS enables the back key three seconds later.
     */
    private void initView() {
        initReceiver();
        initialization();
        event().addEventHandler(this);

        // Passed to the worker's configEngine by doConfigEngine below.
        mIsMainImage = true;


        doConfigEngine(1);

        if (!TextUtils.isEmpty(mSubject)) {
            mMeetingTitle.setText(mSubject);
        }
        // Surface for the local camera. It is kept in the local VideoInfo and moved between
        // mMainLayout and mLocalLayout by the switch methods, so the same surface is reused for
        // the whole session.
        SurfaceView surface = RtcEngine.CreateRendererView(getApplicationContext());
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.setSurfaceView(surface);
        videoInfo.setRoleType(1);
        videoInfo.setLocalVideo(true);
        videoInfo.setDeviceType(VideoInfo.ANDROID);
        videoInfo.setUserName(mUserName);
        mLocalName.setText(mUserName);
        videoInfo.setUid(mMinneUid);
        // Three roles. The creator host gets every one of these controls and the main picture. A
        // uid found in mUidList under the same uid is COMMITTEE, with mic, video, leave, cell
        // toggle and change-host buttons but no raise-hand or control panel. Anyone else is
        // AUDIENCE: local audio and video are muted in the engine and only raise-hand, leave and
        // the cell toggle show.
        if (mMinneUid == mHostUid) {
            videoInfo.setMainVideo(true);//主会场
            videoInfo.setLevelType(VideoInfo.HOST);//主持人
            mRaiseHandLayout.setVisibility(View.VISIBLE);
            controlBtnContainer.setVisibility(View.VISIBLE);
            btnVideoBox.setVisibility(View.VISIBLE);
            mMicContainer.setVisibility(View.VISIBLE);
            mEndMeetingLayout.setVisibility(View.VISIBLE);
            mToggleSmallCellLayout.setVisibility(View.VISIBLE);
            mChangeHostLayout.setVisibility(View.VISIBLE);
        } else if (mUidList != null && mUidList.size() > 0 && mUidList.get(mMinneUid) != null && mUidList.get(mMinneUid).getUid() == mMinneUid) {
            videoInfo.setMainVideo(false);
            videoInfo.setLevelType(VideoInfo.COMMITTEE);//临时主持人
            mRaiseHandLayout.setVisibility(View.GONE);
            controlBtnContainer.setVisibility(View.GONE);
            btnVideoBox.setVisibility(View.VISIBLE);
            mMicContainer.setVisibility(View.VISIBLE);
            mEndMeetingLayout.setVisibility(View.VISIBLE);
            mToggleSmallCellLayout.setVisibility(View.VISIBLE);
            mChangeHostLayout.setVisibility(View.VISIBLE);
        } else {
            videoInfo.setMainVideo(false);
            videoInfo.setLevelType(VideoInfo.AUDIENCE);//旁听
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
        // Starts the local camera preview into the new surface before the surface is placed in a
        // layout.
        worker().preview(true, surface, mMinneUid);
        // The host's surface fills mMainLayout, mMainUid becomes the local uid, the mic shows open
        // and 720p is used. Everyone else sees the waiting layer and their own camera in the small
        // local window at 360p with the mic muted in the engine.
        if (mMinneUid == mHostUid) { //当前登录用户是否是主持人
            mLocalInfoLayout.setVisibility(View.GONE);
            hideLocalViews();
            mWaitHostLayout.setVisibility(View.GONE);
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
            // Z-order on top with a transparent format, then the media overlay flag, keeps the
            // small local surface drawn above the full-screen surface in mMainLayout.
            surface.setZOrderOnTop(true);
            surface.getHolder().setFormat(PixelFormat.TRANSPARENT);
            mWaitHostLayout.setVisibility(View.VISIBLE);
            mLocalLayout.addView(surface, 0);
            surface.setZOrderMediaOverlay(true);
            videoInfo.setMicMuted(true);
            rtcEngine().muteLocalAudioStream(true);
            set360P();
        }
        // From here the map holds the local entry, and later role, mic and video changes edit this
        // same object.
        mVideoInfoList.put(mMinneUid, videoInfo);
        worker().joinChannel(mSDKToKen, mChannelID, mMinneUid);
        // The message-system login starts right after the media join; its success joins the
        // message channel, which in turn asks one member for the meeting state and later announces
        // the local name.
        initRtmMessageSys();
        initForbidHandStatus();
        initMeetingLockStatus();
        LogUtils.iTagSpaceParams("", "SDK Version: " + RtcEngine.getSdkVersion());
        // Three seconds later SET_INIT_STATUS sets mInitFinish, which onKeyDown checks before the
        // back key may leave the meeting.
        Message message = Message.obtain();
        message.what = SET_INIT_STATUS;
        mHandler.sendMessageDelayed(message, 1000 * 3);
    }

    /**
     * Encoder for when the local picture is the main one: 1280 by 720 at 30 fps with adaptive
     * orientation. The switch methods call it when the local user goes full screen, and
     * onJoinChannelSuccess calls it for the host.
     */
    private void set720P() {
        rtcEngine().setVideoEncoderConfiguration(
                new VideoEncoderConfiguration(1280, 720, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30

                        , 0, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE));
    }

    /**
     * Encoder for when the local picture sits in the small window: 640 by 360 at 30 fps. Non-hosts
     * use it on entry and after joining, and switchMainToLocal applies it when the local picture
     * leaves the main area.
     */
    private void set360P() {
        rtcEngine().setVideoEncoderConfiguration(
                new VideoEncoderConfiguration(640, 360, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30

                        , 0, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE));
    }

    /**
     * The label names the action the next click will take, so a locked meeting shows the
     * cancel-lock text and an open one the lock text.
     */
    private void initMeetingLockStatus() {
        if (mMeetingLocked) {
            mMeetingLockTv.setText(getResources().getString(R.string.meeting_locked_cancel));
        } else {
            mMeetingLockTv.setText(getResources().getString(R.string.meeting_locked));
        }
    }

    /**
     * Same idea as the lock label: while raising is forbidden the panel offers to allow it again,
     * and the raise-hand button itself shows the forbidden icon.
     */
    private void initForbidHandStatus() {
        if (mHandUpForbidden) {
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
     * Reads the server base url from preferences, adding a trailing slash, then parses the intent.
     * The activityDetail value is parsed again from getString, so it can arrive either as a nested
     * object or as a string holding JSON. A parse error or a missing id shows a toast and
     * finishes; a null intent skips parsing and sends no request.
     */
    private void initData(Intent intent) {
        String url = (String) SharedPrefUtils.getParam(this, "defaultUrl", "http://www.meeting.example") + "/";
        HttpMethods.getInstance().init(getApplicationContext(), url);
        if (intent != null) {
            mParams = intent.getStringExtra("params");
            try {
                if (!TextUtils.isEmpty(mParams)) {
                    JSONObject jsonObject = new JSONObject(mParams);
                    if (jsonObject.has("activityDetail")) {
                        JSONObject activityDetail = new JSONObject(jsonObject.getString("activityDetail"));
                        if (activityDetail != null && activityDetail.has("id")) {
                            mDialId = activityDetail.getString("id");
                            mChannelID = mDialId;
                        }
                        if (activityDetail != null && activityDetail.has("meetingNumber")) {
                            mCurrentMeetingId = activityDetail.getString("meetingNumber");
                        }
                        if (activityDetail != null && activityDetail.has("password")) {
                            mCurrentMeetingPassword = activityDetail.getString("password");
                        }
                        if (activityDetail != null && activityDetail.has("controlPassword")) {
                            mControlPassword = activityDetail.getString("controlPassword");
                        }
                        if (activityDetail != null && activityDetail.has("joinType")) {
                            mJoinType = activityDetail.getString("joinType");
                        }
                        if (activityDetail != null && activityDetail.has("subject")) {
                            mSubject = activityDetail.getString("subject");
                        }
                        if (activityDetail != null && activityDetail.has("createdBy")) {
                            mCompereId = activityDetail.getString("createdBy");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AlertUtil.toastText(getResources().getString(R.string.meeting_in_failed));
                finish();
                return;
            }
            if (TextUtils.isEmpty(mChannelID)) {
                AlertUtil.toastText(getResources().getString(R.string.meeting_in_failed));
                finish();
                return;
            }
            // Both fall back to an empty string when preferences hold no value.
            mUserId = (String) SharedPrefUtils.getParam(this, "userId", "");
            mUserName = (String) SharedPrefUtils.getParam(this, "userName", "");
            // First request of the chain; each later step is posted to mHandler from the previous
            // success callback.
            getChannelStatus();
        }
    }
 /* 加入会议开关*/

    /**
     * 获取会议状态，是否可以加入、挂断
     */
    private void getChannelStatus() {
        // Checks whether the meeting may be entered and reads its flags. A lock value of "1" turns
        // away anyone whose id differs, ignoring case, from the creator id; a null creator id
        // skips that check. Then the lock and no-hand-up flags are stored and the device list is
        // requested 400 ms later. Faults and parse errors toast and finish on the UI thread.
        MeetingSubscribe.getChannelStatus(mDialId, new OnSuccessAndFaultSub<>(new OnSuccessAndFaultListener<Map>() {
            @Override
            public void onSuccess(Map object) {
                if (null != object) {
                    try {
                        LogUtils.iTagSpaceParams("", object.toString());
                        JSONObject jsonObject = new JSONObject(object.toString());
                        if (jsonObject.has("lock")
                                && jsonObject.getString("lock").equalsIgnoreCase("1")
                                && null != mCompereId
                                && !mCompereId.equalsIgnoreCase(mUserId)) {
                            AlertUtil.toastText(getResources().getString(R.string.meeting_already_locked));
                            finish();
                            return;
                        }

                        if (jsonObject.has("lock")) {
                            mMeetingLocked = jsonObject.getString("lock").equalsIgnoreCase("1");
                        }
                        if (jsonObject.has("nohandup")) {
                            mHandUpForbidden = jsonObject.getString("nohandup").equalsIgnoreCase("1");
                        }
                        Message message = Message.obtain();
                        message.what = GET_DEVICE_UID_LIST;
                        // Next step: GET_DEVICE_UID_LIST, handled by getDeviceUidList.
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
        // Adds each device in the response to mUidList keyed by its uid, then moves on to the
        // screen share request. A conversion error shows a toast and finishes on the UI thread.
        DialingSubscribe.getDeviceUidList(mDialId, new OnSuccessAndFaultSub<>(new OnSuccessAndFaultListener<JSONArray>() {
            @Override
            public void onSuccess(JSONArray response) {
                LogUtils.iTagSpaceParams("", "----设备uid列表----" + response);
                try {
                    // A null list still posts GET_SCREEN_INFO, so the flow goes on with no device
                    // entries.
                    if (null != response) {
                        List<DialActionMember> list = JSONUtils.jsonToDeviceUidList(response.toJSONString());
                        for (DialActionMember bean : list) {
                            mUidList.put(bean.getUid(), bean);
                        }
                    }
                    Message message = Message.obtain();
                    message.what = GET_SCREEN_INFO;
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
     * Reads the creator host uid and the interactive user entries from one response. These entries
     * are put after the device entries, so a user entry replaces a device entry with the same uid.
     * Then the local uid and tokens are requested.
     */
    private void getUserUidList() {
        DialingSubscribe.getUserUidList(mDialId, new OnSuccessAndFaultSub<>(new OnSuccessAndFaultListener<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> response) {
                LogUtils.iTagSpaceParams("", "----互动人员uid列表----" + response);
                try {
                    if (null != response) {
                        mHostUid = JSONUtils.getDialHostUid(response.toString());
                        List<DialActionMember> list = JSONUtils.jsonToUserUidList(response.toString());
                        for (DialActionMember bean : list) {
                            mUidList.put(bean.getUid(), bean);
                        }
                    }
                    Message message = Message.obtain();
                    message.what = GET_UID_TOKEN;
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
        // Fetches the local media uid, the message account and both tokens from the agoraInfo
        // object of the response. Keys that are missing keep the previous values, so mMinneUid
        // stays -1 when no uid arrives. GET_DATA_FINISH then starts initView.
        DialingSubscribe.getDialingUidAndToken(mCurrentMeetingId, mCurrentMeetingPassword, new OnSuccessAndFaultSub<>(new OnSuccessAndFaultListener<Map>() {
            @Override
            public void onSuccess(Map response) {
                LogUtils.iTagSpaceParams("", "mime uid and token---" + response);
                if (null != response) {
                    try {
                        JSONObject json = new JSONObject(response.toString());
                        if (json.has("agoraInfo")) {
                            JSONObject agoraInfo = new JSONObject(json.getString("agoraInfo"));
                            if (agoraInfo.has("uid")) {
                                mMinneUid = agoraInfo.getInt("uid");
                            }
                            if (agoraInfo.has("rtmUid")) {
                                mRtmUid = agoraInfo.getString("rtmUid");
                            }
                            if (agoraInfo.has("accessToken")) {
                                mSDKToKen = agoraInfo.getString("accessToken");
                            }
                            if (agoraInfo.has("rtmToken")) {
                                mRtmMessageToken = agoraInfo.getString("rtmToken");
                            }
                        }
                        LogUtils.iTagSpaceParams("", mMinneUid + "  ------" + mRtmUid + "-------" + mSDKToKen + "-------" + mRtmMessageToken);
                        // Posts the same code, GET_DATA_FINISH, as getHostUid, so that code alone
                        // does not show which request finished.
                        Message message = new Message();
                        message.what = GET_DATA_FINISH;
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
            public void onSuccess(Map response) {
                if (null != response) {
                    try {
                        LogUtils.i("", "主持人信息" + response.toString());
                        JSONObject json = new JSONObject(response.toString());
                        if (json.has("uid")) {
                            mHostUid = json.getInt("uid");
                        }
                        if (json.has("rtmUid")) {
                            mHostRtmUid = json.getString("rtmUid");
                        }
                        Message message = new Message();
                        message.what = GET_DATA_FINISH;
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

        // Stores the screen share uid and its tokens, then requests the user uid list. A null
        // response still posts the next step, leaving mScreenShareUid at 0.
        MeetingSubscribe.getScreenShareInfo(mChannelID, new OnSuccessAndFaultSub<>(new OnSuccessAndFaultListener<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> response) {
                LogUtils.iTagSpaceParams("", "Screen Share uid and token---" + response);
                try {
                    if (null != response) {
                        JSONObject json = new JSONObject(response.toString());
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
                    Message message = Message.obtain();
                    message.what = GET_USER_UID_LIST;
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
     * Unmutes both local streams and shows the mic as open; dealChangeToCommtiee calls it when the
     * local user is promoted to speaker.
     */
    private void openLocalAudioVideo() {
        isMicphoneMuted = false;
        refreshMuteMicBtn();
        worker().getRtcEngine().muteLocalVideoStream(false);
        worker().getRtcEngine().muteLocalAudioStream(false);
    }

    /**
     * 操作本地音视频
     */
    private void muteLocalAudioVideo() {
        // Called when the local user is demoted to audience; both streams stop and the mic button
        // shows muted.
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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
    }

    /**
     * Unregisters once and clears the field, so a second call does nothing.
     */
    private void uninitReceiver() {
        if (null != mReceiver) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * Registers the client listener on the shared manager, then logs in with the message token and
     * account from getUidAndToken. Success joins the message channel on the UI thread; failure
     * shows a toast and finishes.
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

    private void joinMessageChannel() {
        // The message channel uses the same id as the media channel, so roster and control
        // messages reach the same room.
        mRtmChannel = mRtmClient.createChannel(mChannelID, new MeetingChannelListener());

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
                        // The member list is fetched right after joining, and
                        // SEND_REFRESH_USER_NAME fires 6 s later.
                        getChannelMemberList();
                        Message message = Message.obtain();
                        message.what = SEND_REFRESH_USER_NAME;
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

    /**
     * Member accounts are read as text, underscore, numeric uid, and the part after the first
     * underscore is parsed. A list of one member or none has nobody else to ask, so nothing is
     * posted; failures are ignored.
     */
    private void getChannelMemberList() {
        mRtmChannel.getMembers(new ResultCallback<List<RtmChannelMember>>() {
            @Override
            public void onSuccess(List<RtmChannelMember> responseInfo) {
                if (null == responseInfo || responseInfo.size() <= 1) {
                    return;
                }
                for (RtmChannelMember member : responseInfo) {

                    String[] idParts = member.getUserId().split("_");
                    if (null != idParts && idParts.length >= 2) {
                        int uid = Integer.valueOf(idParts[1]);
                        // Only the first member that is not the local user, not the screen share
                        // uid, and has a uid below 1000000 is used. The loop then breaks, so at
                        // most one GET_MEETING_INFO message is posted, after 3.5 s. For example,
                        // with "x_12", "x_1000005" and "x_34", only 12 is posted (if it is not the
                        // local uid).
                        if (uid != mMinneUid && uid != mScreenShareUid && uid < 1000000) {
                            Message msg = Message.obtain();
                            msg.what = GET_MEETING_INFO;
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

    /**
     * Sends text to the whole message channel. Empty text, or a client or channel that is not
     * there, drops the message silently; that includes any send after leaveAndReleaseRtmChannel
     * has cleared mRtmChannel, which is why the end-meeting message goes out before exitMeeting.
     * Only failure codes 1 and 2 are logged.
     */
    private void sendChannelMessage(final String content) {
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
     * Applies a name announced by SWSignal_PostUserName to the sender's entry, ignoring empty
     * names, then redraws the panels and the small list. Being synchronized, it locks the activity
     * like the other synchronized methods here.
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
        // One pass over the map both raises uid to HOST and lowers the entry held in mTempHostUid
        // before the field is overwritten below. When the local picture is the main one it goes
        // back to the small window before the new host fills the main area.
        for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
            if (uid == entry.getKey().intValue()) {
                // The new host gets HOST with mic and video unmuted; the previous host drops to
                // COMMITTEE.
                entry.getValue().setLevelType(VideoInfo.HOST);
                entry.getValue().setMicMuted(false);
                entry.getValue().setVideoMuted(false);
                if (mMinneUid == mMainUid) {
                    switchMainToLocal();
                    switchRemoteViewToMain(entry.getValue());
                } else {
                    switchRemoteViewToMain(entry.getValue());
                }
            }
            if (mTempHostUid == entry.getKey().intValue()) {
                entry.getValue().setLevelType(VideoInfo.COMMITTEE);
                if (mTempHostUid == mMinneUid) {   //如果原主持人是自己
                    mRaiseHandLayout.setVisibility(View.GONE);
                    controlBtnContainer.setVisibility(View.GONE);
                }
            }
        }
        mTempHostUid = uid;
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
        // Open side panels are closed because the actions they offer depend on who holds host
        // rights.
        if (controlContainer.getVisibility() == View.VISIBLE) {
            hideControlList();
        }
        if (mRaiseHandContainer.getVisibility() == View.VISIBLE) {
            hideRaiseHandList();
        }
        AlertUtil.toastText(getResources().getString(R.string.a_new_person_become_host));
    }

    /**
     * Clears the flag so the next video stats from the share uid attach a fresh view, then brings
     * back the small cells and local window that addScreenShareVideo hid.
     */
    private synchronized void removeScreenShareVideo() {
        mShareViewAdd = false;
        mScreenShareLayout.removeAllViews();
        mScreenShareLayout.setVisibility(View.GONE);
        displaySmallCellAndLocalViews();
    }

    /**
     * Called before the main picture changes, so cells the user hid reappear and the toggle flag
     * matches the screen again.
     */
    private void prepareSwitchImage() {
        if (mLocalAndSmallHidden) {
            displaySmallCellAndLocalViews();
            mLocalAndSmallHidden = false;
        }
    }

    // 根据通道消息刷新会议数据与界面
    private void refreshDataAndUI(String msg) {
        // Merges a roster message into mVideoInfoList, then recounts hands and rereads the main
        // uid from the flags. If some non-host entry is flagged main, a local user who is not that
        // entry puts it in the main area, and the host first moves its own picture back to the
        // small window. The creator's raise-hand and control buttons are hidden while someone else
        // holds HOST.
        LogUtils.iTagSpaceParams("", "refreshDataAndUI");
        refreshMeetingInfo(ChannelMessageUtils.msgToMeetingInfoList(msg));
        setHandUpNum();
        setMainUid();
        int mainVideoUid = -1;
        boolean hasOtherMainVideo = false;
        for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
            if (entry.getValue().isMainVideo() && entry.getKey() != mHostUid) {// 主屏不是主持人
                hasOtherMainVideo = true;
                mainVideoUid = entry.getKey();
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
        if (hasOtherMainVideo && mainVideoUid != -1) {
            if (mMinneUid == mHostUid && mMinneUid != mainVideoUid) {
                switchMainToLocal();
                resetMainImage(mainVideoUid);
            } else if (mMinneUid != mHostUid && mMinneUid != mainVideoUid) {
                resetMainImage(mainVideoUid);
            }
        }
        if (mMinneUid == mHostUid) {
            if (isSommeBodyGetHost()) {
                mRaiseHandLayout.setVisibility(View.GONE);
                controlBtnContainer.setVisibility(View.GONE);
            } else {
                mRaiseHandLayout.setVisibility(View.VISIBLE);
                controlBtnContainer.setVisibility(View.VISIBLE);
            }
        }
        refreshVideoList(mMainUid, mMinneUid);
    }

    // 用消息中的会议信息更新本地已有成员的数据
    private void refreshMeetingInfo(HashMap<Integer, VideoInfo> map) {
        // Only uids already in the map are updated; unknown ones are skipped and get an entry when
        // their video arrives. Name order: a non-empty mUidList name, then the name already
        // stored, then the name in the message. Example: stored "A" with message "B" and no listed
        // name keeps "A". Every other field is copied from the message.
        if (map == null)
            return;
        for (Map.Entry<Integer, VideoInfo> entry : map.entrySet()) {
            int uid = entry.getKey();
            VideoInfo value = entry.getValue();
            VideoInfo info = mVideoInfoList.get(uid);
            if (info == null)
                continue;
            String userName = value.getUserName();
            if (mUidList != null && mUidList.get(uid) != null
                    && !TextUtils.isEmpty(mUidList.get(uid).getName())) {
                info.setUserName(mUidList.get(uid).getName());
            } else if (mVideoInfoList != null && mVideoInfoList.get(uid) != null
                    && !TextUtils.isEmpty(mVideoInfoList.get(uid).getUserName())) {
                LogUtils.iTagSpaceParams("", "refreshMeetingInfo  from memberList set name");
                info.setUserName(mVideoInfoList.get(uid).getUserName());
            } else if (!TextUtils.isEmpty(userName)) {
                info.setUserName(userName);
            }
            info.setMicMuted(value.isMicMuted());
            info.setVideoMuted(value.isVideoMuted());
            info.setMainVideo(value.isMainVideo());
            info.setRaiseHand(value.isRaiseHand());
            info.setRaiseHandPermited(value.isRaiseHandPermited());
            info.setDeviceType(value.getDeviceType());
            info.setLevelType(value.getLevelType());
            info.setJoinOrder(value.getJoinOrder());
            mVideoInfoList.put(uid, info);
            LogUtils.iTagSpaceParams("", "flash meeting data");
        }
    }

    /**
     * Marks the sender's video as on. If the sender is the main picture the waiting layer goes
     * away; otherwise the small list is redrawn to show the video.
     */
    private void dealOpenPersonVideo(H3cMessage message) {
        if (message == null)
            return;
        int fromUid = message.getFromUid();
        boolean isMainVideo = false;
        for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
            if (entry.getKey() == fromUid) {
                entry.getValue().setVideoMuted(false);
                isMainVideo = entry.getValue().isMainVideo();
            }
        }
        if (isMainVideo)
            mWaitHostLayout.setVisibility(View.GONE);
        else
            refreshVideoList(mMainUid, mMinneUid);
    }

    /**
     * Marks the sender's video as off. For the main picture the waiting layer shows the busy hint;
     * otherwise the small list is redrawn.
     */
    private void dealClosePersonVideo(H3cMessage message) {
        if (message == null)
            return;
        int fromUid = message.getFromUid();
        boolean isMainVideo = false;
        for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
            if (entry.getKey() == fromUid) {
                entry.getValue().setVideoMuted(true);
                isMainVideo = entry.getValue().isMainVideo();
            }
        }
        if (isMainVideo) {
            mWaitHostLayout.setVisibility(View.VISIBLE);
            mWaitHostTvHint.setText(getResources().getString(R.string.user_is_bussing));
        } else {
            refreshVideoList(mMainUid, mMinneUid);
        }
    }

    private void set1080P() {
        rtcEngine().setParameters("{\"che.video.mobile_1080p\":true}");
        rtcEngine().setVideoEncoderConfiguration(new VideoEncoderConfiguration(1920, 1080,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30, 0,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE));
    }

    /**
     * Asks for confirmation before removing a member. The kick_out text is formatted with the
     * member's name when the map holds one. On confirm the member is removed locally first, the
     * lists are redrawn, and the kick-out message carrying the engine's channel name tells the
     * other clients to drop them.
     */
    public void kickOutHintDialog(final VideoInfo videoInfo) {
        String kickMsg = getResources().getString(R.string.kick_out);
        if (mVideoInfoList != null && mVideoInfoList.get(videoInfo.getUid()) != null) {
            kickMsg = String.format(kickMsg, mVideoInfoList.get(videoInfo.getUid()).getUserName());
        }
        mDialog = new CommonFragmentDialog(R.layout.config_fragment_dialog_meeting_layout)
                .setDialogCancelable(false)
                .setTitle(getResources().getString(R.string.friend_title))
                .setContent(kickMsg)
                .setConfirm(getResources().getString(R.string.common_confirm))
                .setCancel(getResources().getString(R.string.common_cancel))
                .setInputVisible(false)
                .setOnCertainButtonClickListener(new CommonFragmentDialog.OnCertainButtonClickListener() {
                    @Override
                    public void onCertainButtonClick() {
                        if (videoInfo != null) {
                            mVideoInfoList.remove(videoInfo.getUid());
                        }
                        mMemberAdapter.refreshMemberList(getVideoList(mVideoInfoList));
                        refreshVideoList(mMainUid, mMinneUid);
                        // 发送踢出会议的通道消息
                        if (videoInfo != null)
                            sendChannelMessage(ChannelMessageUtils.kickOutMsg(mMinneUid, videoInfo.getUid(), config().mChannel));

                        if (mDialog != null)
                            mDialog.dismiss();
                    }
                })
                .setOnCancelClickListener(new CommonFragmentDialog.onCancelClickListener() {
                    @Override
                    public void onCancelClick() {
                        if (mDialog != null)
                            mDialog.dismiss();
                    }
                });
        mDialog.show(getSupportFragmentManager(), "kickout");
    }

    /**
     * On confirm the mute-all message goes out, every entry is marked muted, and the sender's own
     * mic is muted as well.
     */
    private void showMuteAllDialog() {
        mDialog = new CommonFragmentDialog(R.layout.config_fragment_dialog_meeting_layout)
                .setDialogCancelable(true)
                .setTitle(getResources().getString(R.string.mute_all_all_title))
                .setContent(getResources().getString(R.string.mute_all_all_content))
                .setConfirm(getResources().getString(R.string.common_confirm))
                .setCancel(getResources().getString(R.string.common_cancel))
                .setInputVisible(false)
                .setOnCertainButtonClickListener(new CommonFragmentDialog.OnCertainButtonClickListener() {
                    @Override
                    public void onCertainButtonClick() {
                        // 发送muteall 通道消息
                        sendChannelMessage(ChannelMessageUtils.muteAllMsg(mMinneUid));
                        muteAllData();
                        isMicphoneMuted = true;
                        worker().getRtcEngine().muteLocalAudioStream(isMicphoneMuted);
                        refreshMuteMicBtn();
                        if (mDialog != null)
                            mDialog.dismiss();
                    }
                })
                .setOnCancelClickListener(new CommonFragmentDialog.onCancelClickListener() {
                    @Override
                    public void onCancelClick() {
                        if (mDialog != null)
                            mDialog.dismiss();
                    }
                });
        mDialog.show(getSupportFragmentManager(), "muteall");
    }

    /**
     * Title and text follow the current lock state; confirming calls lockMeetingClicked, which
     * flips it and asks the server.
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

                        if (mDialog != null)
                            mDialog.dismiss();
                    }
                })
                .setOnCancelClickListener(new CommonFragmentDialog.onCancelClickListener() {
                    @Override
                    public void onCancelClick() {
                        if (mDialog != null)
                            mDialog.dismiss();
                    }
                });
        mDialog.show(getSupportFragmentManager(), "lockmeeting");
    }

    /**
     * Clears the records locally before sending the same request to the channel.
     */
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
                        dealCleanHandUpRecord();
                        sendChannelMessage(ChannelMessageUtils.cleanHandUpMsg(mMinneUid));

                        if (mDialog != null)
                            mDialog.dismiss();
                    }
                })
                .setOnCancelClickListener(new CommonFragmentDialog.onCancelClickListener() {
                    @Override
                    public void onCancelClick() {
                        if (mDialog != null)
                            mDialog.dismiss();
                    }
                });
        mDialog.show(getSupportFragmentManager(), "cleanup");
    }

    /**
     * Confirming calls forbidHandUpClick, which sends the request and changes the flag only on
     * success.
     */
    private void showForbidHandUpDialog() {
        String title;
        String content;
        if (mHandUpForbidden) {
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
                        if (mDialog != null)
                            mDialog.dismiss();
                    }
                })
                .setOnCancelClickListener(new CommonFragmentDialog.onCancelClickListener() {
                    @Override
                    public void onCancelClick() {
                        if (mDialog != null)
                            mDialog.dismiss();
                    }
                });
        mDialog.show(getSupportFragmentManager(), "cleanup");
    }


    /**
     * The first button ends the meeting for everyone: the end message is sent before exitMeeting
     * because exitMeeting clears the channel that sendChannelMessage needs. The second button
     * leaves alone.
     */
    public void exitMeetingDialog() {
        mQuitDialog = new ExitDialog(R.layout.exit_dialog_layout)
                .setDialogCancelable(true)
                .setOnFirstBtnClickListener(new ExitDialog.FirstBtnClickListener() {
                    @Override
                    public void onFirstButtonClick() {
                        sendChannelMessage(ChannelMessageUtils.endMeetingMsg());
                        exitMeeting();

                        if (mQuitDialog != null)
                            mQuitDialog.dismiss();
                    }
                })
                .setOnSecondClickListener(new ExitDialog.SecondBtnClickListener() {
                    @Override
                    public void onSecondButtonClick() {
                        exitMeeting();
                        if (mQuitDialog != null)
                            mQuitDialog.dismiss();
                    }
                })
                .setOnCancelClickListener(new ExitDialog.onCancelClickListener() {
                    @Override
                    public void onCancelClick() {
                        if (mQuitDialog != null)
                            mQuitDialog.dismiss();
                    }
                });
        mQuitDialog.show(getSupportFragmentManager(), "quit");
    }

    // 统计举手人数并刷新显示
    private void setHandUpNum() {
        int count = 0;
        for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
            if (entry.getValue().isRaiseHand())
                count++;
        }
        if (count == 0)
            mHandUpNum.setVisibility(View.GONE);
        else if (count > 0 && mMinneUid == mHostUid && !isSommeBodyGetHost()) {// 自己是主持人且无人接管主持
            mHandUpNum.setVisibility(View.VISIBLE);
            mHandUpNum.setText(count + "");
        } else if (count > 0 && mMinneUid == mTempHostUid) {// 临时主持人
            mHandUpNum.setVisibility(View.VISIBLE);
            mHandUpNum.setText(count + "");
        }
    }

    /**
     * Promotes the message's target to speaker with the two-speaker rule, then redraws the panels,
     * the badge and the small list.
     */
    private void dealPassHandUp(H3cMessage message) {
        if (message == null)
            return;
        dealChangeToCommtiee(message.getToUid());
        refreshControlAndHandList();
        setHandUpNum();
        refreshVideoList(mMainUid, mMinneUid);
    }

    // 为uid赋权发言；已有两位赋权演讲人时，先加入者降为特邀与会
    private void dealChangeToCommtiee(int uid) {
        // -100 marks "not found". With fewer than two TEMP_BROADCAST members, firstJoinId or
        // secondJoinId keeps this value.
        int firstJoinId = -100;
        int secondJoinId = -100;
        int count = 0;
        for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
            if (entry.getValue().getLevelType() == VideoInfo.TEMP_BROADCAST) {
                count++;
                if (count == 1)
                    firstJoinId = entry.getKey();
                else if (count == 2)
                    secondJoinId = entry.getKey();
            }
        }
        // With two speakers, the one whose joinOrder is 1 drops to AUDIENCE with mic muted and
        // loses hand-up permission. count becomes 1, so the block at the end then promotes uid
        // with joinOrder 2. Example: speakers A(order 1) and B(order 2) plus new uid C. A drops to
        // AUDIENCE, B moves to order 1, C gets order 2.
        if (count == 2) {
            for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
                if (firstJoinId == entry.getKey() && entry.getValue().getJoinOrder() == 1) {
                    entry.getValue().setLevelType(VideoInfo.AUDIENCE);
                    entry.getValue().setMicMuted(true);
                    entry.getValue().setJoinOrder(0);
                    entry.getValue().setRaiseHandPermited(false);
                    if (mMinneUid == entry.getKey()) {// 如果自己是被剥夺者
                        muteLocalAudioVideo();
                        mRaiseHandLayout.setVisibility(View.VISIBLE);
                        controlBtnContainer.setVisibility(View.GONE);
                        btnVideoBox.setVisibility(View.GONE);
                        mMicContainer.setVisibility(View.GONE);
                    }
                    count = 1;
                } else if (secondJoinId == entry.getKey() && entry.getValue().getJoinOrder() == 1) {
                    entry.getValue().setLevelType(VideoInfo.AUDIENCE);
                    entry.getValue().setMicMuted(true);
                    entry.getValue().setJoinOrder(0);
                    entry.getValue().setRaiseHandPermited(false);
                    if (mMinneUid == entry.getKey()) {// 如果自己是被剥夺者
                        muteLocalAudioVideo();
                        mRaiseHandLayout.setVisibility(View.VISIBLE);
                        controlBtnContainer.setVisibility(View.GONE);
                        btnVideoBox.setVisibility(View.GONE);
                        mMicContainer.setVisibility(View.GONE);
                    }
                    count = 1;
                }
            }
            Iterator<Map.Entry<Integer, VideoInfo>> iterator = mVideoInfoList.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, VideoInfo> entry = iterator.next();
                if (firstJoinId == entry.getKey() && entry.getValue().getJoinOrder() == 2) {
                    entry.getValue().setJoinOrder(1);
                } else if (secondJoinId == entry.getKey() && entry.getValue().getJoinOrder() == 2) {
                    entry.getValue().setJoinOrder(1);
                }
            }
            iterator = mVideoInfoList.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, VideoInfo> entry = iterator.next();
                // When the promoted uid is the local user, the local media is unmuted and the mic
                // and video buttons replace the raise-hand button; the break ends the pass once
                // the entry is updated.
                if (uid == mMinneUid && mMinneUid == entry.getKey()) {// 如果自己是最新赋权者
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

                if (uid == entry.getKey()) {// 判断升级用户
                    entry.getValue().setLevelType(VideoInfo.TEMP_BROADCAST);
                    entry.getValue().setMicMuted(false);
                    entry.getValue().setJoinOrder(2);
                    entry.getValue().setRaiseHandPermited(true);
                    entry.getValue().setRaiseHand(false);
                    break;
                }
            }
        }
        // Zero speakers gives the new one order 1 and one speaker gives order 2. After the
        // demotion above count is 1, so this pass runs too and sets the same values again.
        if (count == 1 || count == 0) {
            for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
                if (uid == mMinneUid && mMinneUid == entry.getKey()) {// 如果自己是最新赋权者
                    entry.getValue().setLevelType(VideoInfo.TEMP_BROADCAST);
                    entry.getValue().setMicMuted(false);
                    entry.getValue().setRaiseHandPermited(true);
                    entry.getValue().setRaiseHand(false);
                    if (count == 1)
                        entry.getValue().setJoinOrder(2);
                    else if (count == 0)
                        entry.getValue().setJoinOrder(1);

                    openLocalAudioVideo();
                    btnVideoBox.setVisibility(View.VISIBLE);
                    mMicContainer.setVisibility(View.VISIBLE);
                    mRaiseHandLayout.setVisibility(View.GONE);
                    break;
                }

                if (uid == entry.getKey()) {// 判断升级用户
                    entry.getValue().setLevelType(VideoInfo.TEMP_BROADCAST);
                    entry.getValue().setMicMuted(false);
                    entry.getValue().setRaiseHandPermited(true);
                    entry.getValue().setRaiseHand(false);
                    if (count == 1)
                        entry.getValue().setJoinOrder(2);
                    else if (count == 0)
                        entry.getValue().setJoinOrder(1);

                    break;
                }
            }
        }
    }

    /**
     * Marks the sender as raising a hand and refreshes the badge; the raise-hand list is rebuilt
     * only while it is visible.
     */
    private void dealHandUp(H3cMessage message) {
        //判断list中哪个人举手
        if (message != null) {
            for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
                int remoteUid = entry.getKey();
                VideoInfo info = entry.getValue();
                if (remoteUid == message.getFromUid()) {
                    info.setRaiseHand(true);
                }
            }
        }
        setHandUpNum();

        //举手的人数改变，刷新举手列表
        if (mRaiseHandList != null && mRaiseHandList.getVisibility() == View.VISIBLE && mRaiseHandAdapter != null)
            mRaiseHandAdapter.refreshHandsList(getRaiseHandList(mVideoInfoList));
    }
    /**
     * Marks the target's mic as open. When the target is the local user, the engine stream is
     * unmuted, the button updated and a toast shown. The panels are redrawn in either case.
     */
    private void dealOpenPersonMic(H3cMessage message) {
        //将list中的这个人设置成开麦状态
        if (message != null) {
            for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
                int remoteUid = entry.getKey();
                VideoInfo info = entry.getValue();
                if (remoteUid == message.getToUid()) {
                    info.setMicMuted(false);
                }
            }
        }
        //如果是自己，改变自己的静音状态
        if (message != null && mMinneUid == message.getToUid()) {
            isMicphoneMuted = false;
            worker().getRtcEngine().muteLocalAudioStream(isMicphoneMuted);
            refreshMuteMicBtn();
            AlertUtil.toastText(getResources().getString(R.string.your_are_opened_mic));
        }

        refreshControlAndHandList();
    }

    /**
     * Mirror of dealOpenPersonMic for a mute request: the target is marked muted, and the local
     * user, when targeted, mutes the engine stream and sees a toast.
     */
    private void dealMutePersonMic(H3cMessage message) {
        //将list中的这个人设置成静麦状态
        if (message != null) {
            for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
                int remoteUid = entry.getKey();
                VideoInfo info = entry.getValue();
                if (remoteUid == message.getToUid()) {
                    info.setMicMuted(true);
                }
            }
        }
        //如果是自己，改变自己的静音状态
        if (message != null && mMinneUid == message.getToUid()) {
            isMicphoneMuted = true;
            worker().getRtcEngine().muteLocalAudioStream(isMicphoneMuted);
            refreshMuteMicBtn();
            AlertUtil.toastText(getResources().getString(R.string.your_are_muted_mic));
        }

        refreshControlAndHandList();
    }

    //全体静麦，刷新人员列表中所有人的静麦状态
    private void dealMuteAll() {
        // The local stream is muted first, then every entry is marked muted by muteAllData.
        isMicphoneMuted = true;
        worker().getRtcEngine().muteLocalAudioStream(isMicphoneMuted);
        refreshMuteMicBtn();

        muteAllData();
    }

    /**
     * Marks every entry muted; the member list is redrawn only while it is visible.
     */
    private void muteAllData() {
        for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
            VideoInfo info = entry.getValue();
            info.setMicMuted(true);
        }
        if (mMemberAdapter != null && mControlMemberList != null && mControlMemberList.getVisibility() == View.VISIBLE)
            mMemberAdapter.refreshMemberList(getVideoList(mVideoInfoList));
    }

    /**
     * Runs twice. The first call detaches the listener, clears mRtmChannel and starts leaving. The
     * leave callback, success or failure, releases the channel on the UI thread and calls this
     * method again, which now finds no channel, logs out, releases the client and finishes. With
     * neither client nor channel it just finishes.
     */
    private void leaveAndReleaseRtmChannel() {
        if (mRtmClient != null)
            mRtmClientManager.unregisterListener(mClientListener);

        // The client logs out only after its channel has left: the leave callbacks come back here.
        if (mRtmClient != null && mRtmChannel == null) {
            mRtmClient.logout(null);
            mRtmClient.release();
        }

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
                public void onSuccess(Void responseInfo) {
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
     * Binds every view and click listener. Sizes come from the display: the main layout fills the
     * screen, and the local window is a quarter of the height minus 240 pixels tall and twice that
     * wide. Example: a 1080 pixel tall screen gives a 420 by 210 window with 32 pixel margins at
     * the lower left.
     */
    private void initialization() {
        //屏幕自适应
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mWidth = dm.widthPixels;
        mHeight = dm.heightPixels;

        mSmallWindowContainer = findViewById(R.id.small_window_container);

        mMainLayout = findViewById(R.id.main_image_layout);
        mMainLayout.setOnClickListener(this);
        // set default size-- whole screen
        mMainLayoutParams = new FrameLayout.LayoutParams(mWidth, mHeight);
        mMainLayout.setLayoutParams(mMainLayoutParams);

        mLocalLayout = findViewById(R.id.local_layout);
        mLocalInfoLayout = findViewById(R.id.local_info_layout);
        mLocalName = findViewById(R.id.local_name);
        // set local video view size
        mLocalLayoutParams = new FrameLayout.LayoutParams((mHeight - 140 - 100) / 2, (mHeight - 140 - 100) / 4, Gravity.LEFT | Gravity.BOTTOM);
        mLocalLayoutParams.setMargins(32, 0, 0, 32);
        mLocalLayout.setLayoutParams(mLocalLayoutParams);
        mLocalInfoLayout.setLayoutParams(mLocalLayoutParams);
        mLocalLayout.setOnClickListener(this);

        mWaitHostLayout = findViewById(R.id.waiting_host_layout);
        mWaitHostTvHint = findViewById(R.id.waiting_host_tv_hint);
        mMuteAllLayout = findViewById(R.id.mute_all_layout);
        mMuteAllIcon = findViewById(R.id.mute_all_icon);
        mMeetingLockedLayout = findViewById(R.id.meeting_locked_layout);
        mMeetingLockIcon = findViewById(R.id.meeting_locked_icon);
        mMeetingLockTv = findViewById(R.id.meeting_lock_tv);
        mMeetingLockedLayout.setOnClickListener(this);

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

        recordLayout = findViewById(R.id.conversation_recording_layout);
        mFlashView = findViewById(R.id.video_recording_icon);
        if ("0".equals("1")) {
            recordLayout.setVisibility(View.VISIBLE);
            mFlashView.postDelayed(flashingViewRunnable, 500);
        } else {
            mFlashView.removeCallbacks(flashingViewRunnable);
            recordLayout.setVisibility(View.GONE);
        }
        mMeetingTitle = findViewById(R.id.meeting_title);
        mMainImageName = findViewById(R.id.main_image_name);

        //Control part
        mHandler.postDelayed(toggleFuncBar, 6000);

        TextView controlBtnLabel = findViewById(R.id.control_btn_label);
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

        /**
         * Network information
         */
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

        /*----举手列表----*/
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

        //本端cover
        mLocalCover = findViewById(R.id.local_cover);

        //弹出dialog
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

        //摄像头切换布局
        mSwitchCameraLayout = findViewById(R.id.switch_camera_agora_layout);
        mSwitchCameraIcon = findViewById(R.id.switch_agora_camera);
        mSwitchCameraLayout.setOnClickListener(this);
        mSwitchCameraIcon.setOnClickListener(this);

        //视频区域透明view
        mControlSpaceView = findViewById(R.id.control_space_view);
        mHandSpaceView = findViewById(R.id.hand_space_view);
        mControlSpaceView.setOnClickListener(this);
        mHandSpaceView.setOnClickListener(this);

        //流量信息与切换主持人
        mShowFlowLayout = findViewById(R.id.show_flow_layout);
        mShowFlowIcon = findViewById(R.id.show_flow_info_icon);
        mShowFlowTv = findViewById(R.id.show_flow_info_tv);
        mChangeHostLayout = findViewById(R.id.change_host_layout);
        mChangeHostIcon = findViewById(R.id.change_host_icon);
        mChangeHostTv = findViewById(R.id.change_host_tv);

        mShowFlowLayout.setOnClickListener(this);
        mShowFlowIcon.setOnClickListener(this);
        mShowFlowTv.setOnClickListener(this);
        mChangeHostLayout.setOnClickListener(this);
        mChangeHostIcon.setOnClickListener(this);
        mChangeHostTv.setOnClickListener(this);

        /**screen share */
        mScreenShareLayout = findViewById(R.id.screen_share_preview);
        mScreenShareLayoutParams = new FrameLayout.LayoutParams(mWidth, mHeight);
        mScreenShareLayout.setLayoutParams(mMainLayoutParams);
    }

    /**
     * Every click restarts the six-second auto-hide of the tool bars before the view id is
     * dispatched. Many ids share a case because a layout, its icon and its label act as one
     * button.
     */
    @Override
    public void onClick(View v) {
        if(mHandler!=null) {
            mHandler.removeCallbacks(toggleFuncBar);
            mHandler.postDelayed(toggleFuncBar, 6000);
        }

        switch (v.getId()) {
            case R.id.main_image_layout:
            case R.id.local_layout:
            case R.id.local_info_layout:
            case R.id.small_window_container:
                // Taps on video areas go through localLayoutClick after 60 ms instead of toggling
                // the bars at once.
                mHandler.postDelayed(localLayoutClick, 60);
                break;
            case R.id.up_frame_layout:
                pageUp();
                break;
            case R.id.down_frame_layout:
                pageDown();
                break;
            case R.id.switch_camera_agora_layout:
            case R.id.switch_agora_camera:
                worker().getRtcEngine().switchCamera();
                break;
            case R.id.show_flow_layout:
            case R.id.show_flow_info_icon:
            case R.id.show_flow_info_tv:
                //展示流信息
                mVideoAudioInfoLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.change_host_layout:
            case R.id.change_host_icon:
            case R.id.change_host_tv:
                //获取主持
                if ((mMinneUid == mHostUid && !isSommeBodyGetHost()) || (mMinneUid != mHostUid && mMinneUid == mTempHostUid)) {
                    AlertUtil.toastText(getResources().getString(R.string.you_has_become_host));
                    return;
                }
                showInputPasswordDialog();
                break;
            case R.id.control_space_view://控制层点击空白区域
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
                // The end-meeting message is sent before exitMeeting, which clears the message
                // channel.
                mPopDialog.setVisibility(View.GONE);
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
                // The chosen member is looked up by the stored position. A member shown as the
                // main picture cannot be made audience; otherwise the message goes out and the
                // change is applied locally.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mMemberAdapter != null) {
                            VideoInfo videoInfo = mMemberAdapter.getItem(mControlChildSelectPosition);
                            if (videoInfo == null) {
                                return;
                            }
                            if (videoInfo.isMainVideo()) {
                                Toast.makeText(DialingActivity.this, getResources().getString(R.string.main_image_can_not_to_audience), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            mPopDialog.setVisibility(View.GONE);
                            topTobottom();
                            sendChannelMessage(ChannelMessageUtils.changeToAudienceMsg(mMinneUid, videoInfo.getUid()));
                            changeToAudience(videoInfo.getUid());
                        }
                    }
                });
                break;
            case R.id.popup_set_to_temp_commtiee:
                // Promotes the chosen member locally with the two-speaker rule, then tells the
                // channel with the same pass message that a raise-hand approval sends.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mMemberAdapter != null) {
                            VideoInfo videoInfo = mMemberAdapter.getItem(mControlChildSelectPosition);
                            if (videoInfo == null) {
                                return;
                            }
                            mPopDialog.setVisibility(View.GONE);
                            topTobottom();
                            changeToCommtiee(videoInfo.getUid());
                            sendChannelMessage(ChannelMessageUtils.passRaiseHandMsg(mMinneUid, videoInfo.getUid()));
                        }
                    }
                });
                break;
            case R.id.popup_go_out_meeting:
                // Closes the popup and asks for confirmation before the kick-out.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mMemberAdapter != null) {
                            VideoInfo videoInfo = mMemberAdapter.getItem(mControlChildSelectPosition);
                            if (videoInfo == null) {
                                return;
                            }
                            mPopDialog.setVisibility(View.GONE);
                            topTobottom();
                            kickOutHintDialog(videoInfo);
                        }
                    }
                });
                break;
            case R.id.popup_cancel:
                mPopDialog.setVisibility(View.GONE);
                topTobottom();
                break;
            case R.id.hand_space_view://举手层点击空白区域
            case R.id.hand_up_back_layout:
            case R.id.close_raise_hand:
            case R.id.close_raise_hand_tv:
                hideRaiseHandList();
                break;
            case R.id.clean_hand_record_layout:
                showCleanHandUpDialog();
                break;
            case R.id.forbid_hand_layout:
                showForbidHandUpDialog();
                break;
            case R.id.raise_hands_view:
                //发起者和主持有权限主动打开举手列表
                if ((mMinneUid == mHostUid && !isSommeBodyGetHost()) || (mTempHostUid == mMinneUid && mVideoInfoList.get(mMinneUid).getLevelType() == VideoInfo.HOST)) {
                    displayRaiseHandList();
                    return;
                }

                if (mHandUpForbidden) {
                    Toast.makeText(this, getResources().getString(R.string.current_forbid_hand), Toast.LENGTH_SHORT).show();
                    return;
                }
                handUp();
                break;
            case R.id.control_btn_container:
            case R.id.control_btn_container_view:
                displayControlList();
                break;
            case R.id.close_video_box:
            case R.id.close_video_view:
                closeOrOpenLocalVideo();
                break;
            case R.id.mic_mute_container:
            case R.id.mic_mute_container_view:
            case R.id.mute_mic_btn_label:
                localMicClick();
                break;
            case R.id.rl_end_meeting:
            case R.id.rl_end_meeting_view:
            case R.id.tv_end_meeting:
                //退会或者结束会议
                if ((mMinneUid == mHostUid && !isSommeBodyGetHost()) || (mTempHostUid == mMinneUid && mVideoInfoList.get(mMinneUid).getLevelType() == VideoInfo.HOST)) {
                    exitMeetingDialog();
                } else {
                    exitMeeting();
                }
                break;
            case R.id.hide_small_cells_layout:
            case R.id.hide_small_cells_view:
                hideOrDisplaySmallWindows();
                break;
            case R.id.video_audio_info_layout:
                //点击流信息层，消失
                mVideoAudioInfoLayout.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    /**
     * Asks for the host password. An empty entry keeps the dialog open; otherwise it closes and
     * the password goes to validHostPassword.
     */
    private void showInputPasswordDialog() {
        String title = getResources().getString(R.string.please_input_password_title);
        mDialog = new CommonFragmentDialog(R.layout.config_fragment_dialog_meeting_layout).setDialogCancelable(true)
                .setTitle(title).setContentVisible(false).
                        setConfirm(getResources().getString(R.string.common_confirm))
                .setCancel(getResources().getString(R.string.common_cancel))
                .setInputVisible(true).setOnCertainButtonClickListener(new CommonFragmentDialog.OnCertainButtonClickListener() {
                    @Override
                    public void onCertainButtonClick() {
                        String content = mDialog.getInputContent();
                        if (TextUtils.isEmpty(content)) {
                            return;
                        }
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        validHostPassword(content);
                    }
                }).setOnCancelClickListener(new CommonFragmentDialog.onCancelClickListener() {
                    @Override
                    public void onCancelClick() {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                    }
                });
        mDialog.show(getSupportFragmentManager(),"password");
    }

    //校验主持人密码
    private void validHostPassword(String password) {
        // Checks the password with the server. On success the local user takes the main picture
        // and host level, then announces itself as host with changeHostMsg; a fault only shows its
        // message.
        DialingSubscribe.validHostPassword(mCurrentMeetingId, password, new OnSuccessAndFaultSub<>(new OnSuccessAndFaultListener<Boolean>() {

            @Override
            public void onSuccess(Boolean response) {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            switchLocalToMainAndChangToHost();
                            sendChannelMessage(ChannelMessageUtils.changeHostMsg(mMinneUid,mMinneUid));
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFault(final String errorMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertUtil.toastText(errorMsg);
                    }
                });
            }
        }));
    }

    private void switchLocalToMainAndChangToHost() {
        if (isFinishing()) {
            return;
        }
        // This must read the previous temp host before mTempHostUid is overwritten below; a
        // temp host at HOST level is dropped to COMMITTEE so only one member holds HOST.
        VideoInfo tempHost = mVideoInfoList.get(mTempHostUid);
        if (tempHost != null && tempHost.getLevelType() == VideoInfo.HOST) {
            tempHost.setLevelType(VideoInfo.COMMITTEE);
            mVideoInfoList.put(mTempHostUid, tempHost);
        }
        mTempHostUid = mMinneUid;
        VideoInfo videoInfo = mVideoInfoList.get(mMinneUid);
        if (videoInfo != null) {
            SurfaceView surfaceView = videoInfo.getSurfaceView();
            // The local surface is taken out of the small window before it is attached to
            // mMainLayout.
            for (int i = 0; i < mLocalLayout.getChildCount(); i++) {
                if (mLocalLayout.getChildAt(i) instanceof SurfaceView) {
                    mLocalLayout.removeViewAt(i);
                }
            }
            mLocalInfoLayout.setVisibility(View.GONE);
            hideLocalViews();

            mMainLayout.removeAllViews();
            stripSurfaceView(surfaceView);

            surfaceView.setZOrderOnTop(false);
            surfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
            mMainLayout.addView(surfaceView,0);
            surfaceView.setZOrderMediaOverlay(false);
            //设置videolist
            for (Map.Entry<Integer, VideoInfo> item : mVideoInfoList.entrySet()) {
                if (mMainUid == item.getKey()) {
                    //将之前的mainuid设置为false
                    item.getValue().setMainVideo(false);
                }
                if (mMinneUid == item.getKey()) {
                    item.getValue().setMainVideo(true);
                    // HOST here is the same level the raise-hand and end-meeting buttons test
                    // on the temp host to grant host rights.
                    item.getValue().setLevelType(VideoInfo.HOST);
                    item.getValue().setMicMuted(false);
                    item.getValue().setVideoMuted(false);
                }
            }
            //开麦
            isMicphoneMuted = false;
            worker().getRtcEngine().muteLocalAudioStream(isMicphoneMuted);
            refreshMuteMicBtn();
            // The open mic here and the started video below are announced so other clients update
            // their entries for the new host.
            sendChannelMessage(ChannelMessageUtils.openMicMsg(mMinneUid,mMinneUid));

            //开视频
            mLocalVideoOpen = false;
            worker().getRtcEngine().muteLocalVideoStream(mLocalVideoOpen);
            mLocalVideoOpen = !mLocalVideoOpen;
            setVideoState(mLocalVideoOpen);
            sendChannelMessage(ChannelMessageUtils.startVideoMsg(mMinneUid,mMinneUid));
            if (mLocalVideoOpen) {//打开
                mWaitHostLayout.setVisibility(View.GONE);
            } else {
                mWaitHostLayout.setVisibility(View.VISIBLE);
                mWaitHostTvHint.setText(getResources().getString(R.string.user_is_bussing));
            }
            //控制界面显示
            mRaiseHandLayout.setVisibility(View.VISIBLE);
            controlBtnContainer.setVisibility(View.VISIBLE);
            btnVideoBox.setVisibility(View.VISIBLE);
            mMicContainer.setVisibility(View.VISIBLE);
            mEndMeetingLayout.setVisibility(View.VISIBLE);
            mToggleSmallCellLayout.setVisibility(View.VISIBLE);
            mMainUid = mMinneUid;
            mMainImageName.setText(videoInfo.getUserName());
            //刷新数据
            refreshVideoList(mMainUid,mMinneUid);
            LogUtils.iTagSpaceParams("界面切换","switchLocalViewToMain");
        }
        //直接更新状态
        setHandUpNum();
        //设置720高清
        set720P();
    }

    /**
     * Toggles the local camera. The message is chosen from the state before the change, and the
     * old open flag is passed as the mute argument, so open becomes muted and closed becomes
     * unmuted. The flag, the icon and the local entry's videoMuted then follow.
     */
    private void closeOrOpenLocalVideo() {
        if (mLocalVideoOpen) {
            sendChannelMessage(ChannelMessageUtils.videoPauseMsg(mMinneUid,mMinneUid));
        } else {
            sendChannelMessage(ChannelMessageUtils.startVideoMsg(mMinneUid,mMinneUid));
        }
        worker().getRtcEngine().muteLocalVideoStream(mLocalVideoOpen);
        mLocalVideoOpen = !mLocalVideoOpen;
        setVideoState(mLocalVideoOpen);
        //修改本地状态
        for (Map.Entry<Integer, VideoInfo> item : mVideoInfoList.entrySet()) {
            if (mMinneUid == item.getKey()) {
                item.getValue().setVideoMuted(!mLocalVideoOpen);
            }
        }
    }


    private void lockMeetingClicked() {
        // The flag is flipped before the request, "1" locks and "0" unlocks. The label changes
        // only in onSuccess; onFault flips the flag back.
        mMeetingLocked = !mMeetingLocked;
        if (mMeetingLocked) {//禁止
            MeetingSubscribe.setChannelStatus(mChannelID, "lock", "1", new OnSuccessAndFaultSub<>(new OnSuccessAndFaultListener() {
                @Override
                public void onSuccess(Object response) {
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

        } else {//允许
            MeetingSubscribe.setChannelStatus(mChannelID, "lock", "0", new OnSuccessAndFaultSub<>(new OnSuccessAndFaultListener<Object>() {
                @Override
                public void onSuccess(Object response) {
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

    private void forbidHandUpClick() {
        // Unlike the lock toggle, mHandUpForbidden changes only in the success callback. So a
        // failed request leaves the flag and the button as they were.
        if (!mHandUpForbidden) {
            MeetingSubscribe.setChannelStatus(mChannelID, "nohandup", "1", new OnSuccessAndFaultSub<>(new OnSuccessAndFaultListener<Object>() {
                @Override
                public void onSuccess(Object response) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mHandUpForbidden = true;
                            sendChannelMessage(ChannelMessageUtils.forbidHandUpMsg(mMinneUid));
                            //修改按钮名称及UI
                            mForbidRaiseHandTv.setText(getResources().getString(R.string.allow_raise_hand));
                            mForbidRaiseHandIcon.setImageResource(R.mipmap.allow_hand_up);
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
        } else {//mHandUpForbidden==true
            MeetingSubscribe.setChannelStatus(mChannelID, "nohandup", "0", new OnSuccessAndFaultSub<>(new OnSuccessAndFaultListener<Object>() {
                @Override
                public void onSuccess(Object response) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mHandUpForbidden = false;
                            sendChannelMessage(ChannelMessageUtils.allowHandUpMsg(mMinneUid));
                            //更改按钮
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
     * Clears both the raised and the permitted flag on every entry, so everyone drops out of the
     * raise-hand list, which takes entries with either flag.
     */
    private void dealCleanHandUpRecord() {
        for (Map.Entry<Integer, VideoInfo> item : mVideoInfoList.entrySet()) {
            item.getValue().setRaiseHand(false);
            item.getValue().setRaiseHandPermited(false);
        }
        //更新界面
        if (mRaiseHandAdapter != null) {
            mRaiseHandAdapter.refreshHandsList(getRaiseHandList(mVideoInfoList));
        }
        setHandUpNum();
    }


    /**
     * Flips the local mic, applies it to the engine and the button, announces the new state with
     * the local uid as both sender and target, and records it in the local entry.
     */
    private void localMicClick() {
        isMicphoneMuted = !isMicphoneMuted;
        worker().getRtcEngine().muteLocalAudioStream(isMicphoneMuted);
        refreshMuteMicBtn();

        // 通知其他人关麦或开麦
        if (isMicphoneMuted) {
            sendChannelMessage(ChannelMessageUtils.muteMicMsg(mMinneUid,mMinneUid));
        } else {
            sendChannelMessage(ChannelMessageUtils.openMicMsg(mMinneUid,mMinneUid));
        }
        //修改本地状态
        for (Map.Entry<Integer, VideoInfo> item : mVideoInfoList.entrySet()) {
            if (mMinneUid == item.getKey()) {
                item.getValue().setMicMuted(isMicphoneMuted);
            }
        }
    }

    /**
     * Announces the raised hand first, then marks the local entry and refreshes the badge and the
     * list.
     */
    private void handUp() {
        //主动申请上麦
        // 通知有自己一条举手信息
        sendChannelMessage(ChannelMessageUtils.raiseHandMsg(mMinneUid));
        for (Map.Entry<Integer, VideoInfo> item : mVideoInfoList.entrySet()) {
            if (item.getKey() == mMinneUid) {
                item.getValue().setRaiseHand(true);
            }
        }
        //更新界面
        setHandUpNum();
        if (mRaiseHandAdapter != null) {
            mRaiseHandAdapter.refreshHandsList(getRaiseHandList(mVideoInfoList));
        }
        Toast.makeText(this, getResources().getString(R.string.hand_up_success), Toast.LENGTH_SHORT).show();
    }


    /**
     * Slides the panel out; it becomes GONE only when the animation ends, and isClosingRaiseList
     * stays true until then.
     */
    private void hideRaiseHandList() {
        isClosingRaiseList=true;
        Animation raiseHandAnimation = AnimationUtils.loadAnimation(this, R.anim.trans_left_to_right);
        raiseHandAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isClosingRaiseList=false;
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
        mRaiseHandContainer.startAnimation(raiseHandAnimation);
    }

    /**
     * Shows the panel before starting the slide-in so the animation is visible. The adapter is
     * built on first use and refreshed afterwards, and the tool bars are hidden while the panel is
     * open.
     */
    private void displayRaiseHandList() {
        mRaiseHandContainer.setVisibility(View.VISIBLE);
        isClosingRaiseList = true;
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.trans_right_to_left);
        mRaiseHandContainer.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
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
     * Same as hideRaiseHandList for the control panel, which also drops focus once hidden.
     */
    private void hideControlList() {
        isClosingControlPanel = true;
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.trans_left_to_right);
        animation.setAnimationListener(new Animation.AnimationListener() {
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
        controlContainer.startAnimation(animation);
    }

    /**
     * Same as displayRaiseHandList for the member control panel.
     */
    private void displayControlList() {
        controlContainer.setVisibility(View.VISIBLE);
        isClosingControlPanel = true;
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.trans_right_to_left);
        controlContainer.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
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
     * Vertical list with default item animations, built by the first display or by
     * refreshControlAndHandList while the list is visible.
     */
    private void initRaiseHandList() {
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        mRaiseHandList.setItemAnimator(itemAnimator);
        LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRaiseHandList.setLayoutManager(manager);
        mRaiseHandAdapter = new RaiseHandAdapter(this, getRaiseHandList(mVideoInfoList));
        mRaiseHandList.setAdapter(mRaiseHandAdapter);
        mRaiseHandAdapter.notifyDataSetChanged();
    }

    /**
     * Members with a raised hand or permission to speak, in the map's iteration order. A new list
     * is built on each call, but it holds the same VideoInfo objects as the map.
     */
    private List<VideoInfo> getRaiseHandList(HashMap<Integer, VideoInfo> videoInfoList) {
        List<VideoInfo> list = new ArrayList<VideoInfo>();
        if (videoInfoList != null) {
            for (Map.Entry<Integer, VideoInfo> entry : videoInfoList.entrySet()) {
                VideoInfo videoInfo = entry.getValue();
                if (videoInfo.isRaiseHand() || videoInfo.isRaiseHandPermited()) {
                    list.add(videoInfo);
                }
            }
        }
        return list;
    }


    /**
     * All members as a new list in the map's iteration order; synchronized on the activity like
     * refreshUserName and the screen share methods.
     */
    private synchronized List<VideoInfo> getVideoList(HashMap<Integer, VideoInfo> videoInfoList) {
        List<VideoInfo> list = new ArrayList<VideoInfo>();
        if (videoInfoList != null) {
            for (Map.Entry<Integer, VideoInfo> entry : videoInfoList.entrySet()) {
                VideoInfo videoInfo = entry.getValue();
                list.add(videoInfo);
            }
        }
        return list;
    }

    private void initControlList() {
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        mControlMemberList.setItemAnimator(itemAnimator);
        LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mControlMemberList.setLayoutManager(manager);

        mMemberAdapter = new MeetingMemberAdapter(this, getVideoList(mVideoInfoList));
        mControlMemberList.setAdapter(mMemberAdapter);
        mMemberAdapter.notifyDataSetChanged();

    }

    /**
     * Flips the hidden flag and applies it to the small cells and the local window.
     */
    private void hideOrDisplaySmallWindows() {
        mLocalAndSmallHidden = !mLocalAndSmallHidden;
        if (mLocalAndSmallHidden) {
            hideSmallCellAndLocalViews();
        } else {
            displaySmallCellAndLocalViews();
        }
    }

    /**
     * Only when the list has items and is visible: hides the list, every cell's surface and the
     * page arrows. The local window is hidden and the hint text set in every case.
     */
    private void hideSmallCellAndLocalViews() {
        if (mSmallVideoViewAdapter != null && mSmallVideoViewAdapter.getItemCount() != 0) {
            if (mRecycleVideoList.getVisibility() == View.VISIBLE) {
                mRecycleVideoList.setVisibility(View.GONE);
                for (VideoInfo info : mSmallVideoViewAdapter.mVideoList) {
                    info.getSurfaceView().setVisibility(View.GONE);
                }
                mUpLayout.setVisibility(View.GONE);
                mDownLayout.setVisibility(View.GONE);

                mSmallCellHintTv.setText(getResources()
                        .getString(R.string.display_small_cells_agora));
                mSmallVideoViewAdapter.notifyDataSetChanged();
            }
        }
        hideLocalViews();
        mSmallCellHintTv.setText(getResources().getString(R.string.display_small_cells_agora));
    }

    /**
     * Reverse of hideSmallCellAndLocalViews; displayLocalViews may still keep the local window
     * hidden when the local user is the main picture.
     */
    private void displaySmallCellAndLocalViews() {
        if (mSmallVideoViewAdapter != null && mSmallVideoViewAdapter.getItemCount() != 0) {
            if (mRecycleVideoList.getVisibility() == View.GONE) {
                mRecycleVideoList.setVisibility(View.VISIBLE);
                for (VideoInfo info : mSmallVideoViewAdapter.mVideoList) {
                    info.getSurfaceView().setVisibility(View.VISIBLE);
                }

                mSmallCellHintTv.setText(getResources()
                        .getString(R.string.hide_small_cells_agora));
                mSmallVideoViewAdapter.notifyDataSetChanged();
                mUpLayout.setVisibility(View.VISIBLE);
                mDownLayout.setVisibility(View.VISIBLE);
            }
        }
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

    /**
     * Returns without change when the map or the local entry is missing or the local user is the
     * main picture, since the local picture then fills the main area. Otherwise both local views
     * and their children appear, and the cover shows when the camera is off.
     */
    private void displayLocalViews() {
        if (mVideoInfoList == null || mVideoInfoList.get(mMinneUid) == null || mVideoInfoList.get(mMinneUid).isMainVideo()) {// 自己在全屏时不显示本地小窗
            return;
        } else {
            mLocalLayout.setVisibility(View.VISIBLE);
            mLocalInfoLayout.setVisibility(View.VISIBLE);
            if(mLocalVideoOpen){
                mLocalCover.setVisibility(View.GONE);
            }else{
                mLocalCover.setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < mLocalLayout.getChildCount(); i++) {
                mLocalLayout.getChildAt(i).setVisibility(View.VISIBLE);
            }

        }
    }


    /**
     * Hides both tool bars and the side buttons for camera, stream info and host change; showOper
     * brings them back.
     */
    public void hideOper() {
        toolTop.setVisibility(View.GONE);
        toolbottom.setVisibility(View.GONE);
        mSwitchCameraLayout.setVisibility(View.GONE);
        mShowFlowLayout.setVisibility(View.GONE);
        mChangeHostLayout.setVisibility(View.GONE);
        mVisible = false;
    }

    /**
     * Shows the bars and side buttons. The host-change button appears only for the creator or a
     * uid listed in mUidList. Hiding is scheduled again after ten seconds.
     */
    public void showOper() {
        mVisible = true;
        mSwitchCameraLayout.setVisibility(View.VISIBLE);
        mShowFlowLayout.setVisibility(View.VISIBLE);
        toolTop.setVisibility(View.VISIBLE);
        toolbottom.setVisibility(View.VISIBLE);
        if(mMinneUid==mHostUid||(mUidList!=null&&mUidList.containsKey(mMinneUid))){
            mChangeHostLayout.setVisibility(View.VISIBLE);
        }
        mHandler.postDelayed(toggleFuncBar, 10000);
    }

    /**
     * The off state is shown wherever the local picture is: on the waiting layer when it is the
     * main one, or on the local cover when it sits in the small window.
     */
    private void setVideoState(boolean isOpen) {
        if (isOpen) {
            mCloseVideoView.setImageResource(R.mipmap.video_normal);
            if (mMainUid == mMinneUid) {
               mWaitHostLayout.setVisibility(View.GONE);
            }else{
                mLocalCover.setVisibility(View.GONE);
            }
        } else {
            mCloseVideoView.setImageResource(R.mipmap.video_muted);
            if(mMainUid==mMinneUid){
                mWaitHostLayout.setVisibility(View.VISIBLE);
                mWaitHostTvHint.setText(getResources().getString(R.string.user_is_bussing));
            }else{
                mLocalCover.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * When mic use is allowed but own level is AUDIENCE, the container's visibility is left
     * unchanged.
     * The icon is refreshed in every case.
     */
    public void refreshMuteMicBtn() {
        if (isMuteDisable) {
            mMicContainer.setVisibility(View.GONE);
        } else {
            if(mVideoInfoList!=null&&mVideoInfoList.get(mMinneUid)!=null
                    &&mVideoInfoList.get(mMinneUid).getLevelType()!=VideoInfo.AUDIENCE){
                mMicContainer.setVisibility(View.VISIBLE);
            }
        }
        setMicphoneMuted(isMicphoneMuted);
    }
    public void setMicphoneMuted(boolean isMuted) {
        if (isMuted) {
            mMicView.setImageResource(R.mipmap.mic_muted);
            mMuteMicLabel.setText(R.string.mute_mic);
        } else {
            mMicView.setImageResource(R.mipmap.mic);
            mMuteMicLabel.setText(R.string.mute_mic);
        }
    }

    /**
     * Configures the engine through the worker with mIsMainImage and the profile index given by
     * the caller.
     */
    private void doConfigEngine(int vProfile) {
        PreferenceManager.getDefaultSharedPreferences(this).getInt(ConstantApp.PrefManager.PREF_PROPERTY_PROFILE_IDX, ConstantApp.DEFAULT_PROFILE_IDX);
        worker().configEngine(mIsMainImage, vProfile,null);
    }

    /**
     * Tears down the screen state: stops engine events for this handler, empties and drops both
     * maps, removes every pending message and runnable, and unregisters the receiver.
     */
    @Override
    protected void deInitUIandEvent() {
        event().removeEventHandler(this);
        if (mVideoInfoList != null) {
            mVideoInfoList.clear();
            mVideoInfoList = null;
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
     * Leaves the media channel named in the engine config, stops the preview and exits the worker.
     */
    private void doLeaveChannel() {
        worker().leaveChannel(config().mChannel);
        worker().preview(false, null, mMinneUid);
        worker().exit();
    }

    /**
     * Media is left first, then the message channel; leaveAndReleaseRtmChannel finishes the screen
     * once the channel has left.
     */
    public void exitMeeting() {
        doLeaveChannel();
        leaveAndReleaseRtmChannel();
    }

    /**
     * Creates a surface and VideoInfo for a user who joined and binds the surface to the engine.
     * The host starts with the mic shown open and everyone else muted; the name comes from
     * mUidList when the uid is listed.
     */
    private void doRenderRemoteUi(final int uid) {
        if (isFinishing()) {
            return;
        }
        SurfaceView surface = RtcEngine.CreateRendererView(getApplicationContext());

        VideoInfo videoinfo = new VideoInfo();
        videoinfo.setSurfaceView(surface);
        videoinfo.setUid(uid);
        // Level rule: the host gets HOST, a uid whose mUidList entry carries the same uid gets
        // COMMITTEE, and every other uid gets AUDIENCE, including when mUidList is empty.
        if (uid == mHostUid) {
            videoinfo.setLevelType(VideoInfo.HOST);
        } else {
            if (mUidList != null && mUidList.size() > 0) {
                if (mUidList.get(uid) != null && mUidList.get(uid).getUid() == uid) {
                    videoinfo.setLevelType(VideoInfo.COMMITTEE);
                } else {
                    videoinfo.setLevelType(VideoInfo.AUDIENCE);
                }
            } else {
                videoinfo.setLevelType(VideoInfo.AUDIENCE);
            }
        }
        videoinfo.setMainVideo(false);
        videoinfo.setRoleType(1);
        videoinfo.setLocalVideo(false);
        if (mUidList.get(uid) != null) {
            videoinfo.setUserName(mUidList.get(uid).getName());
        }
        videoinfo.setJoinOrder(0);
        videoinfo.setRaiseHand(false);
        videoinfo.setRaiseHandPermited(false);
        if (uid == mHostUid) {
            videoinfo.setMicMuted(false);
        } else {
            videoinfo.setMicMuted(true);
        }
        mVideoInfoList.put(uid, videoinfo);
        // A join callback for the local uid binds the local camera instead of a remote stream.
        if (mMinneUid == uid) {
            rtcEngine().setupLocalVideo(new VideoCanvas(surface,
                    VideoCanvas.RENDER_MODE_HIDDEN, uid));
        } else {
            rtcEngine().setupRemoteVideo(new VideoCanvas(surface,
                    VideoCanvas.RENDER_MODE_HIDDEN, uid));
        }
        refreshVideoList(mMainUid, mMinneUid);
        refreshControlAndHandList();
    }

    /**
     * Re-applies the encoder once the media join succeeds: non-hosts mute local audio again and
     * use 360p, the host uses 720p.
     */
    @Override
    public void onJoinChannelSuccess(final String channel, final int uid, final int elapsed) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                } else {
                    LogUtils.i("", "onJoinChannelSuccess");
                    if(mMinneUid!=mHostUid){
                        rtcEngine().muteLocalAudioStream(true);
                        set360P();
                    }else if(mMinneUid == mHostUid) {
                        set720P();

                    }
                    if (isBroadcaster()) {
                        config().mClientRole=Constants.CLIENT_ROLE_BROADCASTER;
                    } else {
                        config().mClientRole=Constants.CLIENT_ROLE_AUDIENCE;
                    }
                }
            }
        });
    }

    /**
     * Ignores uids 1000000 to 1001000 and handles the screen share uid by removing its view. For
     * others it closes the member popup if it targets them, hides their surface, updates speaker
     * order and removes their entry. Outside the runnable, the main-picture check chooses between
     * fullScreenAccountOffline and doRemoveRemoteUi.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onUserOffline(final int uid, int reason) {

        LogUtils.i("", "onUserOffline---- " + uid);


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (uid >= 1000000 && uid <= 1001000){//PC监控用户
                    LogUtils.iTagSpaceParams("","onUserOffline PC端监控用户  "+uid);
                    return;
                }
                if (uid == mScreenShareUid) {
                    removeScreenShareVideo();
                    return;
                }
                if (mControlChildSelectPosition != -1) {
                    if (mMemberAdapter != null) {
                        VideoInfo videoInfo = mMemberAdapter.getItem(mControlChildSelectPosition);
                        if (videoInfo != null && videoInfo.getUid() == uid) {
                            if (mPopDialog != null && mPopDialog.getVisibility() == View.VISIBLE) {
                                mPopDialog.setVisibility(View.GONE);
                                topTobottom();
                            }
                        }
                    }
                }
                VideoInfo videoInfo = mVideoInfoList.get(uid);
                if (videoInfo != null) {
                    videoInfo.getSurfaceView().setVisibility(View.GONE);
                }
                // Runs before the removal below, because refreshCommiteeOrder reads the leaving
                // member's level and join order from the map.
                refreshCommiteeOrder(uid);
                mVideoInfoList.remove(uid);
                setHandUpNum();
                refreshControlAndHandList();
            }
        });
        if (uid == mMainUid || (mVideoInfoList != null && mVideoInfoList.get(uid) != null && mVideoInfoList.get(uid).isMainVideo()) ) {
            fullScreenAccountOffline(uid, reason);
        } else {
            doRemoveRemoteUi(uid, reason);
        }
    }

    /**
     * 判断临时主持人是否已经存在
     */
    private boolean isSommeBodyGetHost() {
        // True when any entry other than the creator holds level HOST, meaning someone else has
        // taken host rights.
        boolean isSommeBodyGetHost=false;
        for (Map.Entry<Integer, VideoInfo> info : mVideoInfoList.entrySet()) {
            if (info.getKey() == mHostUid) {
                continue;
            }
            if (info.getValue().getLevelType()== VideoInfo.HOST) {
                isSommeBodyGetHost=true;
            }
        }
        return isSommeBodyGetHost;
    }

    /**
     * When the leaving member has level TEMP_BROADCAST and join order 1, every other
     * TEMP_BROADCAST member with order 2 moves up to order 1. Members with any other level or
     * order are left as they are.
     */
    private void refreshCommiteeOrder(int uid) {
        VideoInfo videoInfo = mVideoInfoList.get(uid);
        if (videoInfo != null && videoInfo.getLevelType() == VideoInfo.TEMP_BROADCAST && videoInfo.getJoinOrder() == 1) {
            for (Map.Entry<Integer, VideoInfo> info : mVideoInfoList.entrySet()) {
                if (info.getKey() == uid) {
                    continue;
                }
                if (info.getValue().getLevelType() == VideoInfo.TEMP_BROADCAST && info.getValue().getJoinOrder()==2) {
                    info.getValue().setJoinOrder(1);
                }
            }
        }
    }

    /**
     * Picks a new main picture after the main user leaves. If the temp host left, the creator
     * takes it back or the host is shown. If the creator left, a temp host is shown, or else a
     * waiting hint. Otherwise an existing temp host, the creator or the host is shown, and the
     * controls return when the local user becomes main.
     */
    private void fullScreenAccountOffline(final int uid,int reason) {
        runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    prepareSwitchImage();
                    if(uid == mTempHostUid){
                        if(mHostUid==mMinneUid){//临主下线 自己是主持人
                            mRaiseHandLayout.setVisibility(View.VISIBLE);
                            controlBtnContainer.setVisibility(View.VISIBLE);
                            switchLocalViewToMain();
                        }else{//别人是主持人 切换主持人到全屏
                            switchHostToMain();
                        }
                    }else if(uid == mHostUid){//下线的是主持人
                        if(isSommeBodyGetHost() ){//有人当选为临时主持人,则临时主持人切换到全屏
                            switchTempHostToMain();
                        }else{//无人当选为临时主持人，显示主持人为空
                            mMainLayout.removeAllViews();
                            mWaitHostLayout.setVisibility(View.VISIBLE);
                            mWaitHostTvHint.setText(getResources().getString(R.string.waiting_for_host_coming));
                        }
                    }else if(isSommeBodyGetHost()){
                        if(mTempHostUid==mMinneUid){
                            mRaiseHandLayout.setVisibility(View.VISIBLE);
                            controlBtnContainer.setVisibility(View.VISIBLE);
                            switchLocalViewToMain();
                        }else{
                            switchTempHostToMain();
                        }
                    }else if(mHostUid==mMinneUid){
                        mRaiseHandLayout.setVisibility(View.VISIBLE);
                        controlBtnContainer.setVisibility(View.VISIBLE);
                        switchLocalViewToMain();
                    }else{
                        switchHostToMain();
                    }
            }
        });
    }

    /**
     * 其他会员上线
     */
    @Override
    public void onUserJoined(final int uid, int elapsed) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (uid >= 1000000 && uid <= 1001000){//PC监控用户
                    LogUtils.iTagSpaceParams("","屏蔽PC端监控用户  "+uid);
                    return;
                }
                LogUtils.iTagSpaceParams("","onUserJoined----"+uid);
                boolean hasMainVideo = false;
                for (Map.Entry<Integer, VideoInfo> info : mVideoInfoList.entrySet()) {
                    if (info.getValue().isMainVideo() && info.getKey() != mHostUid) {
                        hasMainVideo = true;
                    }
                }
                if (uid == mHostUid && !hasMainVideo) {
                    mainUserJoin(uid);
                    return;
                } else {
                    doRenderRemoteUi(uid);
                }
            }
        });
    }
    /**
     * Adds a full-screen view for the share stream, drawn above the other surfaces and rendered
     * with FIT so the whole shared screen stays visible. The small cells and the local window are
     * hidden while it shows.
     */
    private synchronized void addScreenShareVideo() {
        mShareViewAdd = true;
        mScreenShareLayout.removeAllViews();
        mScreenShareLayout.setVisibility(View.VISIBLE);
        //全屏
        SurfaceView surfaceV = RtcEngine.CreateRendererView(getApplicationContext());
        surfaceV.setZOrderOnTop(true);
        surfaceV.getHolder().setFormat(PixelFormat.TRANSPARENT);
        surfaceV.setZOrderMediaOverlay(true);
        mScreenShareLayout.addView(surfaceV,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        rtcEngine().setupRemoteVideo(new VideoCanvas(surfaceV, VideoCanvas.RENDER_MODE_FIT, mScreenShareUid));
        hideSmallCellAndLocalViews();
    }

    /**
     * Places a new surface for muid in the main area and binds it to the engine. A new VideoInfo
     * replaces any stored one, keeping only the user name. REFRESH_LOCAL_VIEWS 500 ms later
     * re-applies the local window.
     */
    private void mainUserJoin(int muid) {
        SurfaceView view = RtcEngine.CreateRendererView(getApplicationContext());
        mMainLayout.removeAllViews();
        view.setZOrderOnTop(false);
        view.getHolder().setFormat(PixelFormat.TRANSPARENT);
        mMainLayout.addView(view, 0);
        view.setZOrderMediaOverlay(false);

        if (mMinneUid == muid) {
            rtcEngine().setupLocalVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, muid));
        } else {
            rtcEngine().setupRemoteVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, muid));
        }

        mMainUid = muid;
        mWaitHostLayout.setVisibility(View.GONE);
        VideoInfo info = new VideoInfo();
        info.setSurfaceView(view);
        info.setUid(muid);
        // 级别类型：0 主持人，1 发言人，3 普通人员
        if (muid == mHostUid) {
            info.setLevelType(VideoInfo.HOST);
        } else if (mUidList != null && mUidList.size() > 0 && mUidList.get(muid) != null && mUidList.get(muid).getUid() == muid) {
            info.setLevelType(VideoInfo.COMMITTEE);
        } else {
            info.setLevelType(VideoInfo.AUDIENCE);
        }
        info.setRoleType(1);
        info.setLocalVideo(false);
        if (mVideoInfoList != null && mVideoInfoList.get(muid) != null) {
            info.setUserName(mVideoInfoList.get(muid).getUserName());
        }
        info.setMainVideo(true);
        info.setJoinOrder(0);
        info.setRaiseHand(false);
        info.setRaiseHandPermited(false);
        mVideoInfoList.put(muid, info);


        if (mVideoInfoList != null && mVideoInfoList.get(muid) != null) {
            mMainImageName.setText(mVideoInfoList.get(muid).getUserName());
        }
        refreshControlAndHandList();
        Message message = Message.obtain();
        message.what = REFRESH_LOCAL_VIEWS;
        mHandler.sendMessageDelayed(message, 500);
    }

    /**
     * Moves an existing entry's surface into the main area and marks it main, showing the busy
     * hint when its video is off. A missing entry still schedules REFRESH_LOCAL_VIEWS.
     */
    private void resetMainImage(int muid) {
        VideoInfo info = mVideoInfoList.get(muid);
        if (info != null) {
            mMainLayout.removeAllViews();
            info.setMainVideo(true);
            SurfaceView surface = info.getSurfaceView();

            stripSurfaceView(surface);
            surface.setZOrderOnTop(false);
            surface.getHolder().setFormat(PixelFormat.TRANSPARENT);
            mMainLayout.addView(surface, 0);
            surface.setZOrderMediaOverlay(false);

            mMainUid = muid;
            if (info.isVideoMuted()) {
                //判断当前显示用户是否关闭视频
                mWaitHostLayout.setVisibility(View.VISIBLE);
                mWaitHostTvHint.setText(getResources().getString(R.string.user_is_bussing));
            } else {
                mWaitHostLayout.setVisibility(View.GONE);
            }
            mVideoInfoList.put(muid, info);
            if (mVideoInfoList != null && mVideoInfoList.get(muid) != null) {
                mMainImageName.setText(mVideoInfoList.get(muid).getUserName());
            }
            refreshControlAndHandList();
            LogUtils.iTagSpaceParams("", "resetMainImage");
        }
        Message message = Message.obtain();
        message.what = REFRESH_LOCAL_VIEWS;
        mHandler.sendMessageDelayed(message, 500);
    }

    /**
     * 刷新举手列表和发言人列表
     */
    private void refreshControlAndHandList() {
        // 申请列表
        if (mRaiseHandAdapter != null && mRaiseHandList.getVisibility() == View.VISIBLE) {
            mRaiseHandAdapter.refreshHandsList(getRaiseHandList(mVideoInfoList));
        } else if (mRaiseHandAdapter == null && mRaiseHandList.getVisibility() == View.VISIBLE) {
            initRaiseHandList();
        }
        // 发言人名单
        if (mMemberAdapter != null && mControlMemberList.getVisibility() == View.VISIBLE) {
            mMemberAdapter.refreshMemberList(getVideoList(mVideoInfoList));
        } else if (mMemberAdapter == null && mControlMemberList.getVisibility() == View.VISIBLE) {
            initControlList();
        }
    }


    /**
     * Shows the local send and target bit rates and frame rates in the stream info panel.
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
     * Shows the last remote video stream's rates and whether the high or low stream is received.
     */
    @Override
    public void onRemoteVideoStats(final IRtcEngineEventHandler.RemoteVideoStats stats) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (stats != null) {
                    mRemoteVideoRevRate.setText(stats.receivedBitrate + "Kbps");
                    mRemoteVideoRevFrame.setText(stats.rendererOutputFrameRate + "fps");
                    if (stats.rxStreamType == Constants.VIDEO_STREAM_HIGH) {
                        mRemoteVideoStreamType.setText("大流");
                    } else if (stats.rxStreamType == Constants.VIDEO_STREAM_LOW) {
                        mRemoteVideoStreamType.setText("小流");
                    }
                    // The first stats from the share uid attach the share view; mShareViewAdd
                    // stops later stats from adding it again.
                    if (stats.uid == mScreenShareUid && !mShareViewAdd) {
                        addScreenShareVideo();
                    }
                }
            }
        });
    }

    /**
     * Shows the sender's name when the map knows it, or the bare uid.
     */
    @Override
    public void onRemoteVideoTransportStats(final int uid, final int delay, final int lost, final int rxKBitRate) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mVideoInfoList != null && mVideoInfoList.get(uid) != null) {
                    mRemoteVideoUid.setText(mVideoInfoList.get(uid).getUserName());
                } else {
                    mRemoteVideoUid.setText("" + uid);
                }
                mRemoteVideoRevRealRate.setText(rxKBitRate + "Kbps");
                mRemoteVideoDelay.setText(delay + "ms");
                mRemoteVideoLostPercent.setText(lost + "%");
            }
        });
    }

    /**
     * Maps the quality constant to a label; a value not listed leaves it empty.
     */
    @Override
    public void onRemoteAudioStats(final IRtcEngineEventHandler.RemoteAudioStats stats) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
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
                if (mVideoInfoList != null && mVideoInfoList.get(stats.uid) != null) {
                    mRemoteAudioUid.setText(mVideoInfoList.get(stats.uid).getUserName());
                } else {
                    mRemoteAudioUid.setText("" + stats.uid);
                }
                mRemoteAudioQuity.setText("" + quity);
                mRemoteAudioBufferDelay.setText(stats.jitterBufferDelay + "ms");
            }
        });
    }

    @Override
    public void onRemoteAudioTransportStats(final int uid, final int delay, final int lost, final int rxKBitRate) {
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
     * Shows upstream and downstream quality labels built by getNetStatus.
     */
    @Override
    public void onNetworkQuality(int uid, final int txQuality, final int rxQuality) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mNetUpQuity.setText(getNetStatus(txQuality));
                mNetDownQuity.setText(getNetStatus(rxQuality));
            }
        });
    }

    private void requestRemoteStreamType() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<Integer, VideoInfo> item : mVideoInfoList.entrySet()) {
                    if (item.getValue().isMainVideo()) {
                        rtcEngine().setRemoteVideoStreamType(item.getKey(), Constants.VIDEO_STREAM_HIGH);
                    } else {
                        rtcEngine().setRemoteVideoStreamType(item.getKey(), Constants.VIDEO_STREAM_LOW);
                    }
                }
            }
        }, 500);
    }

    /**
     * Redraws the small list after a user who is not main leaves. When the temp host leaves and
     * the local user is the creator, the raise-hand and control buttons come back.
     */
    private void doRemoveRemoteUi(final int uid, final int reason) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Already jumped to another activity
                if (isFinishing()) {
                    return;
                }
                switch (reason) {
                    // 用户正常离会
                    case Constants.USER_OFFLINE_QUIT:// 有人离会
                    case Constants.USER_OFFLINE_DROPPED:
                        // 用户掉线

                        break;
                    // 用户修改角色为不发言
                    case Constants.USER_OFFLINE_BECOME_AUDIENCE:
                        break;
                }

                LogUtils.i("", "Remote uid----" + uid);


                // 如果有临时主持人，并且他在里面讲话
                if (uid == mTempHostUid && mHostUid == mMinneUid) {

                    mRaiseHandLayout.setVisibility(View.VISIBLE);
                    controlBtnContainer.setVisibility(View.VISIBLE);

                }

                refreshVideoList(mMainUid, mMinneUid);
            }
        });
    }

    /**
     * Detaches the surface from its FrameLayout parent; Android rejects adding a view that still
     * has a parent, so each switch calls this before addView.
     */
    protected final void stripSurfaceView(SurfaceView view) {
        ViewParent parent = view.getParent();
        if (parent != null) {
            FrameLayout group = (FrameLayout) parent;
            group.removeView(view);
        }
    }

    /**
     * Moves a remote user's existing surface into the main area, shows the busy hint when its
     * video is off, moves the main flag from the old main entry to this one and redraws the list.
     * A null info only schedules REFRESH_LOCAL_VIEWS.
     */
    private void switchRemoteViewToMain(VideoInfo info) {
        if (info != null) {
            // Already jumped to another activity
            if (isFinishing()) {
                return;
            }
            SurfaceView view = info.getSurfaceView();

            mMainLayout.removeAllViews();
            stripSurfaceView(view);
            view.setZOrderOnTop(false);
            view.getHolder().setFormat(PixelFormat.TRANSPARENT);
            mMainLayout.addView(view, 0);
            view.setZOrderMediaOverlay(false);

            if (info.isVideoMuted()) {
                //判断当前显示用户是否关闭视频
                mWaitHostLayout.setVisibility(View.VISIBLE);
                mWaitHostTvHint.setText(getResources().getString(R.string.user_is_bussing));
            } else {
                mWaitHostLayout.setVisibility(View.GONE);
            }
            // 设置主画面切换
            for (Map.Entry<Integer, VideoInfo> item : mVideoInfoList.entrySet()) {
                if (mMainUid == item.getKey()) {
                    item.getValue().setMainVideo(false);
                }
                if (info.getUid() == item.getKey()) {
                    item.getValue().setMainVideo(true);
                }
            }
            mMainUid = info.getUid();
            mMainImageName.setText(info.getUserName());
            refreshVideoList(mMainUid, mMinneUid);

        }
        Message message = Message.obtain();
        message.what = REFRESH_LOCAL_VIEWS;
        mHandler.sendMessageDelayed(message, 600);
        LogUtils.iTagSpaceParams("界面切换", "switchRemoteViewToMain");
    }

    // 刷新临时主持人ID，以mVideoInfoList为准
    private void refreshTempHostUid() {
        // Takes the first non-host entry with level HOST. HashMap order is unspecified, so if
        // several qualify the choice is arbitrary; if none does, mTempHostUid keeps its previous
        // value.
        for (Map.Entry<Integer, VideoInfo> item : mVideoInfoList.entrySet()) {
            if (item.getKey() != mHostUid) {
                if (item.getValue().getLevelType() == VideoInfo.HOST) {
                    mTempHostUid = item.getKey();
                    break;
                }
            }
        }
    }

    /**
     * Shows the creator host in the main area. Without an entry the waiting-for-host hint appears;
     * without a surface the waiting layer appears. When the host is local, its small window is
     * hidden and 720p applied.
     */
    private void switchHostToMain() {
        if (isFinishing()) {
            return;
        }
        // 主持人没有进会
        if (mHostUid == -3) {
            return;
        }
        VideoInfo info = mVideoInfoList.get(mHostUid);
        if (info != null) {
            SurfaceView view = info.getSurfaceView();
            // 视频没有接收到，显示等待主持人进会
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
                //判断当前显示用户是否关闭视频
                mWaitHostLayout.setVisibility(View.VISIBLE);
                mWaitHostTvHint.setText(getResources().getString(R.string.user_is_bussing));
            } else {
                mWaitHostLayout.setVisibility(View.GONE);
            }
            // 设置主画面切换
            for (Map.Entry<Integer, VideoInfo> item : mVideoInfoList.entrySet()) {
                if (mMainUid == item.getKey()) {
                    item.getValue().setMainVideo(false);
                }
                if (mHostUid == item.getKey()) {
                    item.getValue().setMainVideo(true);
                }
            }
            mMainUid = mHostUid;
            mMainImageName.setText(mVideoInfoList.get(mHostUid).getUserName());
            refreshVideoList(mMainUid, mMinneUid);
            if (mMemberAdapter != null && mControlMemberList.getVisibility() == View.VISIBLE) {
                mMemberAdapter.refreshMemberList(getVideoList(mVideoInfoList));
            } else if (mMemberAdapter == null && mControlMemberList.getVisibility() == View.VISIBLE) {
                initControlList();
            }
            if (mHostUid == mMinneUid) {
                hideLocalViews();
                set720P();
            } else {
                Message message = Message.obtain();
                message.what = REFRESH_LOCAL_VIEWS;
                mHandler.sendMessageDelayed(message, 500);
            }
            LogUtils.iTagSpaceParams("界面切换", "switchHostToMain");

        } else {
            mWaitHostLayout.setVisibility(View.VISIBLE);
            mWaitHostTvHint.setText(getResources().getString(R.string.waiting_for_host_coming));
        }
    }

    /**
     * 切换当前临时主持人为视频主讲
     */
    private void switchTempHostToMain() {
        if (isFinishing()) {
            return;
        }
        // mTempHostUid is refreshed from the map first; if the entry or its surface is missing,
        // the creator host is shown instead.
        refreshTempHostUid();
        VideoInfo info = mVideoInfoList.get(mTempHostUid);
        if (info != null) {
            SurfaceView view = info.getSurfaceView();
            // 临时主持人没有视频，切换到主持人放在最大化
            if (view == null) {
                switchHostToMain();
                return;
            }

            mMainLayout.removeAllViews();

            stripSurfaceView(view);
            view.setZOrderOnTop(false);
            view.getHolder().setFormat(PixelFormat.TRANSPARENT);
            mMainLayout.addView(view, 0);
            view.setZOrderMediaOverlay(false);
            if (info.isVideoMuted()) {
                //判断当前显示用户是否关闭视频
                mWaitHostLayout.setVisibility(View.VISIBLE);
                mWaitHostTvHint.setText(getResources().getString(R.string.user_is_bussing));
            } else {
                mWaitHostLayout.setVisibility(View.GONE);
            }
            // 设置要切换的人的画面为主画面
            for (Map.Entry<Integer, VideoInfo> item : mVideoInfoList.entrySet()) {
                if (mMainUid == item.getKey()) {
                    item.getValue().setMainVideo(false);
                }
                if (mTempHostUid == item.getKey()) {
                    item.getValue().setMainVideo(true);
                }
            }
            mMainUid = mTempHostUid;
            mMainImageName.setText(mVideoInfoList.get(mTempHostUid).getUserName());
            refreshVideoList(mMainUid, mMinneUid);
            if (mMemberAdapter != null && mControlMemberList.getVisibility() == View.VISIBLE) {
                mMemberAdapter.refreshMemberList(getVideoList(mVideoInfoList));
            } else if (mMemberAdapter == null && mControlMemberList.getVisibility() == View.VISIBLE) {
                initControlList();
            }

            if (mTempHostUid == mMinneUid) {
                hideLocalViews();
                set720P();
            } else {
                Message message = Message.obtain();
                message.what = REFRESH_LOCAL_VIEWS;
                mHandler.sendMessageDelayed(message, 500);
            }
            LogUtils.iTagSpaceParams("界面切换", "switchTempHostToMain");

        } else {
            // 没有临时主持人的视频信息
            switchHostToMain();
        }
    }

    /**
     * Moves the local surface from the small window to the main area, shows the busy hint if the
     * camera is off, moves the main flag to the local entry and applies 720p.
     */
    private void switchLocalViewToMain() {
        if (isFinishing()) {
            return;
        }
        VideoInfo info = mVideoInfoList.get(mMinneUid);
        if (info != null) {
            SurfaceView view = info.getSurfaceView();
            for (int i = 0; i < mLocalLayout.getChildCount(); i++) {
                if (mLocalLayout.getChildAt(i) instanceof SurfaceView) {
                    mLocalLayout.removeViewAt(i);

                }
            }
            mLocalInfoLayout.setVisibility(View.GONE);

            hideLocalViews();
            if (!mLocalVideoOpen) {
                //判断当前显示用户是否关闭视频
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
            for (Map.Entry<Integer, VideoInfo> item : mVideoInfoList.entrySet()) {
                if (mMainUid == item.getKey()) {
                    item.getValue().setMainVideo(false);
                }
                if (mMinneUid == item.getKey()) {
                    item.getValue().setMainVideo(true);
                }
            }
            mMainUid = mMinneUid;
            mMainImageName.setText(info.getUserName());
            refreshVideoList(mMainUid, mMinneUid);
            LogUtils.iTagSpaceParams("界面切换", "switchLocalViewToMain");
        }
        set720P();
    }

    /*
     * 获取Main的ID
     */
    public int setMainUid() {
        // The last flagged entry in iteration order wins; with none flagged, mMainUid keeps its
        // value.
        for (Map.Entry<Integer, VideoInfo> item : mVideoInfoList.entrySet()) {
            if (item.getValue().isMainVideo()) {
                mMainUid = item.getKey();
            }
        }
        return mMainUid;
    }

    /**
     * Moves the local surface from the main area to the small window, on top with the media
     * overlay flag, clears its main flag, empties the main name and applies 360p. Callers then
     * place another user in the main area.
     */
    private void switchMainToLocal() {
        if (isFinishing()) {
            return;
        }
        final VideoInfo user = mVideoInfoList.get(mMinneUid);
        if (user != null) {
            SurfaceView videoMain = user.getSurfaceView();
            mLocalLayout.removeAllViews();
            stripSurfaceView(videoMain);
            mLocalInfoLayout.setVisibility(View.VISIBLE);
            mLocalLayout.setVisibility(View.VISIBLE);
            mLocalInfoLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < mLocalLayout.getChildCount(); i++) {
                View view = mLocalLayout.getChildAt(i);
                view.setVisibility(View.VISIBLE);
            }
            if (mLocalVideoOpen) {
                mLocalCover.setVisibility(View.GONE);
            } else {
                mLocalCover.setVisibility(View.VISIBLE);
            }
            videoMain.setZOrderOnTop(true);
            videoMain.getHolder().setFormat(PixelFormat.TRANSPARENT);
            mLocalLayout.addView(videoMain, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            videoMain.setZOrderMediaOverlay(true);
            for (Map.Entry<Integer, VideoInfo> item : mVideoInfoList.entrySet()) {
                if (mMinneUid == item.getKey()) {
                    item.getValue().setMainVideo(false);
                }
            }

            refreshControlAndHandList();
            mMainImageName.setText("");
            set360P();
            LogUtils.iTagSpaceParams("界面切换", "switchMainToLocal");
        }
        Message message = Message.obtain();
        message.what = REFRESH_LOCAL_VIEWS;
        mHandler.sendMessageDelayed(message, 500);
    }

    /**
     * Single entry point for redrawing the small list with the main and local uid.
     */
    private void refreshVideoList(int currentUid, int localUid) {
        bindToSmallVideoView(currentUid, localUid);
    }

    /**
     * The first call finds the list, uses a vertical layout manager that refuses user scrolling so
     * only the paging code moves it, adds page snapping, creates the adapter over the map, jumps
     * to the centred start and starts automatic scrolling. Later calls pass the new state to
     * notifyUiChanged.
     */
    private void bindToSmallVideoView(int currentUid, int localUid) {
        boolean init = false;

        if (mRecycleVideoList == null) {
            mRecycleVideoList = findViewById(R.id.recycler_video_list);
            mRecycleVideoList.setHasFixedSize(true);
            mRecycleVideoList.setItemViewCacheSize(-1);
            mSmallWindowLayoutManager = new LinearLayoutManager(this,
                    LinearLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            new PagerSnapHelper().attachToRecyclerView(mRecycleVideoList);
            mRecycleVideoList.setLayoutManager(mSmallWindowLayoutManager);
        }

        if (mSmallVideoViewAdapter == null) {
            mSmallVideoViewAdapter = new SmallVideoViewAdapter(this, mVideoInfoList,
                    currentUid, localUid, null);
            mSmallVideoViewAdapter.setHasStableIds(true);
            mRecycleVideoList.setAdapter(mSmallVideoViewAdapter);
            init = true;
            if (mSmallVideoViewAdapter.getVideoList().size() != 0) {
                int alignedMax = Integer.MAX_VALUE - (Integer.MAX_VALUE % mSmallVideoViewAdapter.getVideoList().size());
                mScrollTo = alignedMax >> 1;
            }
            mRecycleVideoList.scrollToPosition(mScrollTo);
            sendMsgToScroll();
        }

        if (!init) {
            mSmallVideoViewAdapter.notifyUiChanged(mVideoInfoList, currentUid, localUid);
        }
    }

    /**
     * Only one scroll tick is pending at a time: any queued one is removed before the new one is
     * posted ten seconds out.
     */
    private void sendMsgToScroll() {
        Message message = Message.obtain();
        message.what = RECYCLE_SCROLL;
        mHandler.removeMessages(RECYCLE_SCROLL);
        mHandler.sendMessageDelayed(message, NEXT_SCROLL_TIME);
    }


    private void moveToNextPage(int position) {
        if (mSmallWindowLayoutManager != null) {
            mSmallWindowLayoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    /**
     * Restarts automatic scrolling ten seconds after a manual page, twenty minus ten.
     */
    private void openAutoScroll() {
        Message message = Message.obtain();
        message.what = OPEN_AUTO_SCROLL;
        mHandler.removeMessages(OPEN_AUTO_SCROLL);
        mHandler.sendMessageDelayed(message, OPEN_AUTO_SCROLL_TIME - NEXT_SCROLL_TIME);
    }

    private void pageUp() {
        //如果全都在视图中，就不需要翻页了
        if (mSmallVideoViewAdapter != null && mSmallVideoViewAdapter.getVideoList().size() <= NEXT_POSITION) {
            Toast.makeText(this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
            return;
        }
        NO_CLICKED = false;
        // Position 0 is treated like an unset start and recentred before stepping back.
        if (mScrollTo == 0) {
            if (mSmallVideoViewAdapter != null) {
                int alignedMax = Integer.MAX_VALUE - (Integer.MAX_VALUE % mSmallVideoViewAdapter.getVideoList().size());
                mScrollTo = alignedMax >> 1;
            }
        }
        // Steps one page of NEXT_POSITION cells, the same count the "all in view" check uses. The
        // result is clamped so it never goes below position 0.
        mScrollTo = mScrollTo - NEXT_POSITION;
        if (mScrollTo <= 0) {
            mScrollTo = 0;
        }
        if (mSmallVideoViewAdapter != null && mSmallVideoViewAdapter.getVideoList().size() > NEXT_POSITION) {
            moveToNextPage(mScrollTo);
        }
        openAutoScroll();
    }

    private void pageDown() {
        //如果全都在视图中，就不需要翻页了
        if (mSmallVideoViewAdapter != null && mSmallVideoViewAdapter.getVideoList().size() <= NEXT_POSITION) {
            Toast.makeText(this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
            return;
        }
        NO_CLICKED = false;
        // The parked value MAX_VALUE - 1 is recentred before stepping forward.
        if (mScrollTo == Integer.MAX_VALUE - 1) {
            if (mSmallVideoViewAdapter != null) {
                int alignedMax = Integer.MAX_VALUE - (Integer.MAX_VALUE % mSmallVideoViewAdapter.getVideoList().size());
                mScrollTo = alignedMax >> 1;
            }
        }
        // Adding NEXT_POSITION near Integer.MAX_VALUE wraps to a negative number. The check below
        // catches that and parks the position at MAX_VALUE - 1, which the next pageDown recentres.
        mScrollTo = mScrollTo + NEXT_POSITION;

        if (mScrollTo == Integer.MAX_VALUE || mScrollTo < 0) {
            mScrollTo = Integer.MAX_VALUE - 1;
        }

        if (mSmallVideoViewAdapter != null && mSmallVideoViewAdapter.getVideoList().size() > NEXT_POSITION) {
            moveToNextPage(mScrollTo);
        }
        openAutoScroll();
    }

    /**
     * Slides the popup in from the bottom; topTobottom slides it out.
     */
    private void bottomToTop() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.trans_bottom_to_top);
        mPopDialog.startAnimation(animation);
    }

    private void topTobottom() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.trans_top_to_bottom);
        mPopDialog.startAnimation(animation);
    }

    /**
     * Only a matching uid that currently has level TEMP_BROADCAST is demoted. The local user's
     * media and controls are switched off when the uid is their own.
     */
    private void changeToAudience(int muteUid) {
        for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
            if (entry.getValue().getLevelType() == VideoInfo.TEMP_BROADCAST) {
                if (muteUid == entry.getKey()) {
                    entry.getValue().setLevelType(VideoInfo.AUDIENCE);
                    entry.getValue().setMicMuted(true);
                    entry.getValue().setJoinOrder(0);
                    entry.getValue().setRaiseHandPermited(false);
                }
            }
        }
        //如果是当前用户
        if (muteUid == mMinneUid) {
            muteLocalAudioVideo();
            controlBtnContainer.setVisibility(View.GONE);
            btnVideoBox.setVisibility(View.GONE);
            mMicContainer.setVisibility(View.GONE);

            mRaiseHandLayout.setVisibility(View.VISIBLE);
            mEndMeetingLayout.setVisibility(View.VISIBLE);
            mToggleSmallCellLayout.setVisibility(View.VISIBLE);
        }
        setHandUpNum();
        refreshControlAndHandList();
        refreshVideoList(mMainUid, mMinneUid);
        return;
    }


    /**
     * At most two users may hold level TEMP_BROADCAST. If both slots are taken, the one with join
     * order 1 is demoted, the other moves from 2 to 1, and the new user takes order 2. Which entry
     * counts as first depends on HashMap iteration order; join order decides who is demoted. With
     * more than two such users, nothing changes.
     */
    private void changeToCommtiee(int uid) {

        int firstCommtiee = -100;
        int secondCommtiee = -100;
        int count = 0;
        for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
            if (entry.getValue().getLevelType() == VideoInfo.TEMP_BROADCAST) {
                count++;
                if (count == 1) {
                    firstCommtiee = entry.getKey();
                } else if (count == 2) {
                    secondCommtiee = entry.getKey();
                }
            }
        }

        if (count == 2) {
            for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
                if (firstCommtiee == entry.getKey() && entry.getValue().getJoinOrder() == 1) {
                    entry.getValue().setLevelType(VideoInfo.AUDIENCE);
                    entry.getValue().setMicMuted(true);
                    entry.getValue().setJoinOrder(0);
                    entry.getValue().setRaiseHandPermited(false);
                } else if (secondCommtiee == entry.getKey() && entry.getValue().getJoinOrder() == 1) {
                    entry.getValue().setLevelType(VideoInfo.AUDIENCE);
                    entry.getValue().setMicMuted(true);
                    entry.getValue().setJoinOrder(0);
                    entry.getValue().setRaiseHandPermited(false);
                } else {
                    continue;
                }
                count = 1;
            }

            for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
                if (firstCommtiee == entry.getKey() && entry.getValue().getJoinOrder() == 2) {
                    entry.getValue().setJoinOrder(1);
                } else if (secondCommtiee == entry.getKey() && entry.getValue().getJoinOrder() == 2) {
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

        if (count == 1 || count == 0) {
            for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
                if (uid == entry.getKey()) {
                    entry.getValue().setLevelType(VideoInfo.TEMP_BROADCAST);
                    entry.getValue().setMicMuted(false);
                    entry.getValue().setRaiseHandPermited(true);
                    entry.getValue().setRaiseHand(false);
                    if (count == 1) {
                        entry.getValue().setJoinOrder(2);
                    } else if (count == 0) {
                        entry.getValue().setJoinOrder(1);
                    }
                    break;
                }
            }
        }

        // Refreshes the raise-hand list if visible, then the badge and the small list.
        if (mRaiseHandAdapter != null && mRaiseHandList.getVisibility() == View.VISIBLE) {
            mRaiseHandAdapter.notifyDataSetChanged();
        }
        setHandUpNum();
        refreshVideoList(mMainUid, mMinneUid);
    }

    private void commitieePassHandUp(VideoInfo user) {
        sendChannelMessage(ChannelMessageUtils.openMicMsg(mMinneUid, user.getUid()));
        for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
            if (user.getUid() == entry.getKey()) {
                entry.getValue().setMicMuted(false);
                entry.getValue().setRaiseHandPermited(true);
            }
        }
        refreshControlAndHandList();
    }

    /**
     * 处理返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && mInitFinish) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                deInitUIandEvent();
                exitMeeting();
                return true;
            }
        }
        return false;
    }

    /**
     * Schedules REFRESH_LOCAL_VIEWS when the local window shows. Switching the camera twice ends
     * on the same camera it started with.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if ((mLocalLayout != null && mLocalLayout.getVisibility() == View.VISIBLE) ||
                (mLocalInfoLayout != null && mLocalInfoLayout.getVisibility() == View.VISIBLE)) {
            Message message = Message.obtain();
            message.what = REFRESH_LOCAL_VIEWS;
            mHandler.sendMessageDelayed(message, 500);
        }

        if (worker() != null) {
            if (worker().getRtcEngine() != null) {
                worker().getRtcEngine().switchCamera();
                worker().getRtcEngine().switchCamera();
            }
        }
    }

    /**
     * Maps a quality constant to a label; unlisted values give an empty string.
     */
    private String getNetStatus(int quality) {
        String text = "";
        switch (quality) {
            case Constants.QUALITY_UNKNOWN:
                text = "网络连接中";
                break;

            case Constants.QUALITY_EXCELLENT:
                text = "质量极好";
                break;

            case Constants.QUALITY_GOOD:
                text = "质量好";
                break;

            case Constants.QUALITY_POOR:
                text = "一般";
                break;

            case Constants.QUALITY_BAD:
                text = "不好";
                break;

            case Constants.QUALITY_VBAD:
                text = "非常差";
                break;

            case Constants.QUALITY_DOWN:
                text = "网络断开";
                break;

            default:
                break;
        }

        return text;
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {

    }

    /**
     * True for the broadcaster client role constant.
     */
    private boolean isBroadcaster(int cRole) {
        return cRole == Constants.CLIENT_ROLE_BROADCASTER;
    }//取消

    /**
     * Handles the list actions. The "position" extra, default 0, indexes the adapter named by
     * "broadcast_from"; an unknown source or a missing item ends the handling. The kick-out and
     * pass-hand-up actions read the member and raise-hand adapters directly.
     */
    private class MeetingBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (null != intent) {
                String actionName = intent.getAction();
                /** 显示小窗口列表 **/
                if ("com.h3c.it.tv.small.window.list.display".equals(actionName)) {
                    // Hidden cells are restored before the container is shown, and the page arrows
                    // become focusable.
                    prepareSwitchImage();
                    mSmallWindowContainer.setVisibility(View.VISIBLE);
                    mUpLayout.setFocusable(true);
                    mDownLayout.setFocusable(true);
                }

                /** 隐藏小窗口列表 **/
                if ("com.h3c.it.tv.small.window.list.hide".equals(actionName)) {
                    mSmallWindowContainer.setVisibility(View.GONE);
                }

                /**
                 * 小窗口静音
                 *
                 *   1. 发送静音消息并更新本地列表中该用户的状态
                 *   2. 如果是自己静音对自己的语音传输状态做处理
                 */
                if ("com.h3c.it.tv.mic.mute".equals(intent.getAction())) {
                    // Mutes the chosen member: the message goes out, the entry is marked, the
                    // panels are redrawn, and when the member is the local user the engine stream
                    // is muted as well.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int position = intent.getIntExtra("position", 0);
                            String broadcast_from = intent.getStringExtra("broadcast_from");
                            VideoInfo infoObj = null;
                            if ("raise_hand_adapter".equalsIgnoreCase(broadcast_from) && (null != mRaiseHandAdapter)) {
                                infoObj = mRaiseHandAdapter.getItem(position);
                            } else if ("meeting_member_adapter".equalsIgnoreCase(broadcast_from) && (null != mMemberAdapter)) {
                                infoObj = mMemberAdapter.getItem(position);
                            }

                            if (null == infoObj) {
                                return;
                            }

                            /** 发送消息静音某个用户 **/
                            sendChannelMessage(ChannelMessageUtils.muteMicMsg(mMinneUid, infoObj.getUid()));

                            /** 将列表中的用户的设置为静音 */
                            for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
                                if (infoObj.getUid() == entry.getKey()) {
                                    VideoInfo videoInfo = entry.getValue();
                                    videoInfo.setMicMuted(true);
                                }
                            }

                            /** 刷新小窗口列表 **/
                            refreshControlAndHandList();

                            /**
                             * 如果是自己则做 mute 操作
                             */
                            if (null != infoObj && mMinneUid == infoObj.getUid()) {
                                isMicphoneMuted = true;
                                worker().getRtcEngine().muteLocalAudioStream(isMicphoneMuted);
                                refreshMuteMicBtn();
                            }
                        }
                    });
                }

                /** 小窗口取消静音 **/
                if ("com.h3c.it.tv.mic.open".equals(intent.getAction())) {
                    // Same steps as the mute action, opening the mic instead.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int position = intent.getIntExtra("position", 0);
                            String broadcast_from = intent.getStringExtra("broadcast_from");
                            VideoInfo infoObj = null;
                            if ("raise_hand_adapter".equalsIgnoreCase(broadcast_from) && (null != mRaiseHandAdapter)) {
                                infoObj = mRaiseHandAdapter.getItem(position);
                            } else if ("meeting_member_adapter".equalsIgnoreCase(broadcast_from) && (null != mMemberAdapter)) {
                                infoObj = mMemberAdapter.getItem(position);
                            }

                            if (null == infoObj) {
                                return;
                            }

                            /** 发送开启用户语音传输消息 **/
                            sendChannelMessage(ChannelMessageUtils.openMicMsg(mMinneUid, infoObj.getUid()));

                            /** 将本地视频列表动态更新 **/
                            for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
                                if (infoObj.getUid() == entry.getKey()) {
                                    VideoInfo videoInfo = entry.getValue();
                                    videoInfo.setMicMuted(false);
                                }
                            }

                            /** 刷新小窗口列表 **/
                            refreshControlAndHandList();

                            /**
                             * 如果是自己则取消本地静音
                             */
                            if (null != infoObj && mMinneUid == infoObj.getUid()) {
                                isMicphoneMuted = false;
                                worker().getRtcEngine().muteLocalAudioStream(isMicphoneMuted);
                                refreshMuteMicBtn();
                            }
                        }
                    });
                }

                /** 指定某人踢出会议 **/
                if ("com.h3c.it.tv.kick.out".equals(intent.getAction())) {
                    // Kick-out always comes from the member list; the creator host cannot be
                    // removed and gets a toast instead.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int position = intent.getIntExtra("position", 0);
                            VideoInfo infoObj = mMemberAdapter.getItem(position);
                            if (null == infoObj) {
                                return;
                            }
                            if (infoObj.getUid() == mHostUid) {
                                /** 您为本次会议的主持人，只能退出或结束会议 **/
                                Toast.makeText(DialingActivity.this, getResources().getString(R.string.you_must_stay_here), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            kickOutHintDialog(infoObj);
                        }
                    });
                }

                // 指定某个用户为主视频窗口
                if ("com.h3c.it.tv.set.main".equals(intent.getAction())) {
                    // Makes the chosen member main: the message goes out first, then the local
                    // view switches. The local user as target gets 720p and a toast when already
                    // main; if the local user was main and another is chosen, the local picture
                    // goes back to the small window first.
                    runOnUiThread(new Runnable() {
                        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                        @Override
                        public void run() {
                            int position = intent.getIntExtra("position", 0);
                            String broadcast_from = intent.getStringExtra("broadcast_from");
                            VideoInfo infoObj = null;
                            if ("raise_hand_adapter".equalsIgnoreCase(broadcast_from) && (null != mRaiseHandAdapter)) {
                                infoObj = mRaiseHandAdapter.getItem(position);
                            } else if ("meeting_member_adapter".equalsIgnoreCase(broadcast_from) && (null != mMemberAdapter)) {
                                infoObj = mMemberAdapter.getItem(position);
                            }
                            if (null == infoObj) {
                                return;
                            }

                            prepareSwitchImage();
                            setMainUid();

                            sendChannelMessage(ChannelMessageUtils.setMainImageMsg(mMinneUid, infoObj.getUid()));

                            // 1.本地用户设置为主视频窗口
                            if (mMinneUid == infoObj.getUid()) {

                                /** 设置为720P **/
                                set720P();

                                // 如果本地用户已是主视频窗口
                                if (mMinneUid == mMainUid) {
                                    //您已为主视频窗口，无需再次设置
                                    Toast.makeText(DialingActivity.this, getResources().getString(R.string.current_is_main_image), Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                // 设置本地用户为主视频窗口
                                switchLocalViewToMain();
                            } else if (mMinneUid == mMainUid) {
                                switchMainToLocal();
                                // 2 切换远端用户为主视频窗口
                                switchRemoteViewToMain(infoObj);
                            } else {
                                switchRemoteViewToMain(infoObj);
                            }

                            /** 刷新小窗口列表 **/
                            refreshControlAndHandList();
                        }
                    });
                }

                // 通过举手申请
                if ("com.h3c.it.tv.pass.hang.up".equals(intent.getAction())) {
                    // Approves a raised hand from the raise-hand list: the pass message goes out
                    // and the two-speaker rule is applied locally.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int position = intent.getIntExtra("position", 0);
                            VideoInfo infoObj = mRaiseHandAdapter.getItem(position);
                            if (null == infoObj) {
                                return;
                            }

                            sendChannelMessage(ChannelMessageUtils.passRaiseHandMsg(mMinneUid, infoObj.getUid()));

                            changeToCommtiee(infoObj.getUid());
                        }
                    });
                }

                // 取消主视频窗口
                if ("com.h3c.it.tv.cancel.main".equals(intent.getAction())) {
                    // Clears the chosen member's main picture and shows the temp host or the
                    // creator host instead; the acting host cannot be cancelled.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int position = intent.getIntExtra("position", 0);
                            String broadcast_from = intent.getStringExtra("broadcast_from");
                            VideoInfo infoObj = null;
                            if ("raise_hand_adapter".equalsIgnoreCase(broadcast_from) && (null != mRaiseHandAdapter)) {
                                infoObj = mRaiseHandAdapter.getItem(position);
                            } else if ("meeting_member_adapter".equalsIgnoreCase(broadcast_from) && (null != mMemberAdapter)) {
                                infoObj = mMemberAdapter.getItem(position);
                            }
                            if (null == infoObj) {
                                return;
                            }

                            prepareSwitchImage();
                            setMainUid();

                            if (infoObj.getUid() == mHostUid && !isSommeBodyGetHost()) {
                                //您为本次会议的管理员/主持人，不能取消自己的权限
                                Toast.makeText(DialingActivity.this, getResources().getString(R.string.cannot_cancel_self), Toast.LENGTH_SHORT).show();
                                return;
                            } else if (infoObj.getUid() == mTempHostUid && isSommeBodyGetHost()) {
                                //您为本次会议的管理员/主持人，不能取消自己的权限
                                Toast.makeText(DialingActivity.this, getResources().getString(R.string.cannot_cancel_self), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            sendChannelMessage(ChannelMessageUtils.cancelMainImageMsg(mMinneUid, infoObj.getUid()));

                            if (isSommeBodyGetHost()) {
                                switchTempHostToMain();
                            } else {
                                switchHostToMain();
                            }

                            /** 刷新小窗口列表 **/
                            refreshControlAndHandList();
                        }
                    });
                }


                // 弹出成员的更多操作菜单
                if ("com.h3c.it.pop.more".equals(intent.getAction())) {

                    /** 记录下当前位置。方便传递消息 **/
                    mControlChildSelectPosition = intent.getIntExtra("position", 0);

                    // Menu items are chosen by the member's role; the temp host, and the creator
                    // while nobody else holds HOST, get the end and leave items.
                    VideoInfo infoObj = mMemberAdapter.getItem(mControlChildSelectPosition);
                    if (null == infoObj) {
                        return;
                    }
                    if (infoObj.getUid() == mTempHostUid) {
                        mPopDialog.setVisibility(View.VISIBLE);
                        bottomToTop();
                        mPopEndMeeting.setVisibility(View.VISIBLE); //结束会议
                        mPopEndMeetingLine.setVisibility(View.VISIBLE);
                        mPopExitMeeting.setVisibility(View.VISIBLE);//退出会议
                        mPopExitMeetingLine.setVisibility(View.VISIBLE);
                        mPopGoOutMeeting.setVisibility(View.GONE);//踢出会议
                        mPopGoOutMeetingLine.setVisibility(View.GONE);
                        mPopChangeToAudience.setVisibility(View.GONE);//改为观众
                        mPopChangeToAudienceLine.setVisibility(View.GONE);
                        mPopChangeToTempCommtiee.setVisibility(View.GONE);//改为临时委员
                        mPopChangeToTempCommtieeLine.setVisibility(View.GONE);
                        mPopCancel.setVisibility(View.VISIBLE); //取消
                    } else if (infoObj.getUid() == mHostUid && !isSommeBodyGetHost()) {
                        mPopDialog.setVisibility(View.VISIBLE);
                        bottomToTop();
                        mPopEndMeeting.setVisibility(View.VISIBLE); //结束会议
                        mPopEndMeetingLine.setVisibility(View.VISIBLE);
                        mPopExitMeeting.setVisibility(View.VISIBLE);//退出会议
                        mPopExitMeetingLine.setVisibility(View.VISIBLE);
                        mPopGoOutMeeting.setVisibility(View.GONE);//踢出会议
                        mPopGoOutMeetingLine.setVisibility(View.GONE);
                        mPopChangeToAudience.setVisibility(View.GONE);//改为观众
                        mPopChangeToAudienceLine.setVisibility(View.GONE);
                        mPopChangeToTempCommtiee.setVisibility(View.GONE);//改为临时委员
                        mPopChangeToTempCommtieeLine.setVisibility(View.GONE);
                        mPopCancel.setVisibility(View.VISIBLE); //取消
                    } else if (infoObj.getLevelType() == VideoInfo.COMMITTEE ||
                            (infoObj.getLevelType() == VideoInfo.HOST && isSommeBodyGetHost())) {
                        // COMMITTEE, or HOST while a temp host exists, gets only kick-out.
                        mPopDialog.setVisibility(View.VISIBLE);
                        bottomToTop();
                        mPopEndMeeting.setVisibility(View.GONE); //结束会议
                        mPopEndMeetingLine.setVisibility(View.GONE);
                        mPopExitMeeting.setVisibility(View.GONE);//退出会议
                        mPopExitMeetingLine.setVisibility(View.GONE);
                        mPopChangeToAudience.setVisibility(View.GONE);//改为观众
                        mPopChangeToAudienceLine.setVisibility(View.GONE);
                        mPopChangeToTempCommtiee.setVisibility(View.GONE);//改为临时委员
                        mPopChangeToTempCommtieeLine.setVisibility(View.GONE);
                        mPopGoOutMeeting.setVisibility(View.VISIBLE); //踢出会议
                        mPopGoOutMeetingLine.setVisibility(View.VISIBLE);
                        mPopCancel.setVisibility(View.VISIBLE); //取消
                    } else if (infoObj.getLevelType() == VideoInfo.TEMP_BROADCAST) {
                        // TEMP_BROADCAST can be changed to audience or kicked out.
                        mPopDialog.setVisibility(View.VISIBLE);
                        bottomToTop();
                        mPopEndMeeting.setVisibility(View.GONE); //结束会议
                        mPopEndMeetingLine.setVisibility(View.GONE);
                        mPopExitMeeting.setVisibility(View.GONE);//退出会议
                        mPopExitMeetingLine.setVisibility(View.GONE);
                        mPopChangeToTempCommtiee.setVisibility(View.GONE);//改为临时委员
                        mPopChangeToTempCommtieeLine.setVisibility(View.GONE);
                        mPopChangeToAudience.setVisibility(View.VISIBLE);//改为观众
                        mPopChangeToAudienceLine.setVisibility(View.VISIBLE);
                        mPopGoOutMeeting.setVisibility(View.VISIBLE); //踢出会议
                        mPopGoOutMeetingLine.setVisibility(View.VISIBLE);
                        mPopCancel.setVisibility(View.VISIBLE); //取消
                    } else if (infoObj.getLevelType() == VideoInfo.AUDIENCE) {
                        // AUDIENCE can be made a temp committee member or kicked out. Any other
                        // case leaves the dialog unchanged and hidden.
                        mPopDialog.setVisibility(View.VISIBLE);
                        bottomToTop();
                        mPopEndMeeting.setVisibility(View.GONE); //结束会议
                        mPopEndMeetingLine.setVisibility(View.GONE);
                        mPopExitMeeting.setVisibility(View.GONE);//退出会议
                        mPopExitMeetingLine.setVisibility(View.GONE);
                        mPopChangeToTempCommtiee.setVisibility(View.VISIBLE);//改为临时委员
                        mPopChangeToTempCommtieeLine.setVisibility(View.VISIBLE);
                        mPopChangeToAudience.setVisibility(View.GONE);//改为观众
                        mPopChangeToAudienceLine.setVisibility(View.GONE);
                        mPopGoOutMeeting.setVisibility(View.VISIBLE); //踢出会议
                        mPopGoOutMeetingLine.setVisibility(View.VISIBLE);
                        mPopCancel.setVisibility(View.VISIBLE); //取消
                    }
                }
            }
        }
    }

    /**
     * Reacts to the message client's connection: a reconnecting state shows a toast, and remote
     * login, login timeout or interruption shows a toast and leaves the meeting.
     */
    class MeetingRtmClientListener implements RtmClientListener {
        @Override
        public void onConnectionStateChanged(final int state, final int reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // 4: 正在重连
                    if (state == RtmStatusCode.ConnectionState.CONNECTION_STATE_RECONNECTING) {
                        Toast.makeText(DialingActivity.this, "Network Reconnecting", Toast.LENGTH_SHORT).show();
                        LogUtils.iTagSpaceParams("", "onConnectionStateChanged network reconnecting");
                    }
                    switch (reason) {
                        // 8: 在其它设备登录
                        case RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_REMOTE_LOGIN:
                            Toast.makeText(DialingActivity.this, "当前用户在其它设备登录", Toast.LENGTH_SHORT).show();
                            exitMeeting();
                            LogUtils.iTagSpaceParams("", "connection_change_reason_remote_login");
                            break;
                        // 4: 登录超时
                        case RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_LOGIN_TIMEOUT:
                            Toast.makeText(DialingActivity.this, "网络连接中断，已退出会议", Toast.LENGTH_SHORT).show();
                            exitMeeting();
                            LogUtils.iTagSpaceParams("", "connection_change_reason_login_timeout");
                            break;
                        // 5: 连接中断
                        case RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_INTERRUPTED:
                            Toast.makeText(DialingActivity.this, "网络连接中断，已退出会议", Toast.LENGTH_SHORT).show();
                            exitMeeting();
                            LogUtils.iTagSpaceParams("", "connection_change_reason_interrupted");
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        @Override
        public void onTokenExpired() {
        }

        @Override
        public void onMessageReceived(final RtmMessage message, final String peerId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * Dispatches channel messages by type. Roster requests addressed to the local uid are answered
     * with the local map and mUidList; roster updates and user names go through mHandler after 80
     * ms and 2 s; the others run on the UI thread and edit the map or switch the main picture.
     */
    class MeetingChannelListener implements RtmChannelListener {

        @Override
        public void onMessageReceived(RtmMessage rtmMessage, RtmChannelMember fromMember) {
            if (rtmMessage != null) {
                if (!TextUtils.isEmpty(rtmMessage.getText())) {
                    String result = rtmMessage.getText();
                    final H3cMessage h3cMessage = ChannelMessageUtils.msgToH3cMessage(result);
                    if (h3cMessage == null)
                        return;
                    if ("SWSignal_GetRoster".equals(h3cMessage.getType())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (h3cMessage.getToUid() == mMinneUid) {//如果是我 则回复发送人消息
                                    sendChannelMessage(
                                            ChannelMessageUtils.sendDialMeetingInfoMsg(mMinneUid, h3cMessage.getFromUid(),
                                                    mVideoInfoList, mUidList));
                                }
                            }
                        });
                    } else if ("SWSignal_UpdateRoster".equals(h3cMessage.getType())) {//所有人都是接受者
                        // The raw text is queued, and refreshDataAndUI parses the roster out of
                        // it.
                        Message msg = Message.obtain();
                        msg.what = REFRESH_MEETING_INFO_AND_UI;
                        msg.obj = result;
                        mHandler.sendMessageDelayed(msg, 80);
                    } else if ("SWSignal_Mic_MuteAll".equals(h3cMessage.getType())) {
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
                                // The target leaves the meeting; every receiving client, the
                                // target included, removes its entry and redraws.
                                if (h3cMessage.getToUid() == mMinneUid) {
                                    exitMeeting();
                                    Toast.makeText(DialingActivity.this, getResources().getString(R.string.your_are_get_out_meeting), Toast.LENGTH_SHORT)
                                            .show();
                                }
                                mVideoInfoList.remove(h3cMessage.getToUid());
                                refreshControlAndHandList();
                                refreshVideoList(mMainUid, mMinneUid);
                            }
                        });
                    } else if ("SWSignal_EndMeeting".equals(h3cMessage.getType())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(DialingActivity.this,
                                        getResources().getString(R.string.host_already_end_meeting),
                                        Toast.LENGTH_SHORT).show();
                                exitMeeting();
                            }
                        });
                    } else if ("SWSignal_MainImage_Install".equals(h3cMessage.getType())) {

                        // Same main-picture switch as the set-main broadcast, driven by another
                        // client.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                prepareSwitchImage();
                                setMainUid();

                                if (mMinneUid == h3cMessage.getToUid()) {//go local
                                    set720P();
                                    if (mMinneUid == mMainUid) {
                                        Toast.makeText(DialingActivity.this, getResources().getString(R.string.current_is_main_image),
                                                Toast.LENGTH_SHORT)
                                                .show();
                                        return;
                                    }
                                    switchLocalViewToMain();
                                } else {
                                    if (mMinneUid == mMainUid) {//本地画面自动切至旧的主画面
                                        switchMainToLocal();
                                        //确定主画面
                                        switchRemoteViewToMain(mVideoInfoList.get(h3cMessage.getToUid()));
                                    } else {
                                        switchRemoteViewToMain(mVideoInfoList.get(h3cMessage.getToUid()));
                                    }
                                }

                                refreshControlAndHandList();

                            }
                        });
                    }

                    //CLEAR MAIN IMAGE
                    else if ("SWSignal_MainImage_Cancel".equals(h3cMessage.getType())) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Whoever is main loses that spot; if the local user was the
                                // target its picture returns to the small window at 360p. Then the
                                // temp host or the creator host takes the main area.
                                prepareSwitchImage();

                                setMainUid();
                                if (mMinneUid == mMainUid) {
                                    if (mMinneUid == h3cMessage.getToUid()) {  //if current is main and the target, clear main image
                                        set360P();
                                        switchMainToLocal();
                                        if (isSommeBodyGetHost()) {
                                            switchTempHostToMain();
                                        } else {
                                            switchHostToMain();
                                        }
                                    } else {//else go main view
                                        if (isSommeBodyGetHost()) {
                                            switchTempHostToMain();
                                        } else {
                                            switchHostToMain();
                                        }
                                    }
                                } else {
                                    if (isSommeBodyGetHost()) {
                                        switchTempHostToMain();
                                    } else {
                                        switchHostToMain();
                                    }
                                }
                                refreshControlAndHandList();
                            }
                        });
                    } else if ("SWSignal_HandUp_On".equals(h3cMessage.getType())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dealHandUp(h3cMessage);
                            }
                        });
                    } else if ("SWSignal_Handle_HandUp_Pass".equals(h3cMessage.getType())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dealPassHandUp(h3cMessage);
                            }
                        });
                    } else if ("SWSignal_ClearUpHand".equals(h3cMessage.getType())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dealCleanHandUpRecord();
                            }
                        });
                    } else if ("SWSignal_HandUp_Forbid".equals(h3cMessage.getType())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mHandUpForbidden = true;
                                if (mRaiseHandView.hasFocus())
                                    mRaiseHandView.setImageResource(R.mipmap.hangup_forbid_focused);
                                else
                                    mRaiseHandView.setImageResource(R.mipmap.hangup_forbid);
                            }
                        });
                    } else if ("SWSignal_HandUp_Allow".equals(h3cMessage.getType())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mHandUpForbidden = false;
                                if (mRaiseHandView.hasFocus())
                                    mRaiseHandView.setImageResource(R.mipmap.hangup_focused);
                                else
                                    mRaiseHandView.setImageResource(R.mipmap.hangup);
                            }
                        });
                    } else if ("SWSignal_Video_Start".equals(h3cMessage.getType())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dealOpenPersonVideo(h3cMessage);
                            }
                        });
                    } else if ("SWSignal_Video_Pause".equals(h3cMessage.getType())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dealClosePersonVideo(h3cMessage);
                            }
                        });
                    } else if ("SWSignal_HandUp_Down".equals(h3cMessage.getType())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                changeToAudience(h3cMessage.getToUid());
                            }
                        });
                    } else if ("SWSignal_Start_Screen_Sharing".equals(h3cMessage.getType())) {
                        // 开始屏幕共享：此处不做处理
                    } else if ("SWSignal_Stop_Screen_Sharing".equals(h3cMessage.getType())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                removeScreenShareVideo();
                            }
                        });
                    } else if ("SWSignal_ChangeHost".equals(h3cMessage.getType())) {//转让主持人
                        // A host transfer; the badge is recomputed because who sees it depends on
                        // host rights.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                changeToHost(h3cMessage.getToUid());
                                setHandUpNum();
                            }
                        });
                    } else if ("SWSignal_PostUserName".equals(h3cMessage.getType())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Message msg = Message.obtain();
                                msg.what = REFRESH_USER_NAME;
                                msg.obj = h3cMessage;
                                mHandler.sendMessageDelayed(msg, 2000);
                            }
                        });
                    }
                }

            }

            // Logged for every message after dispatch.
            String userId = fromMember.getUserId();
            String msg = rtmMessage.getText();
            LogUtils.iTagSpaceParams("", "onChannelMessageReceived account----" + userId, "msg----" + msg);
        }

        /**
         * Member join and leave events are only logged; the media callbacks drive the video views.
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
                    LogUtils.iTagSpaceParams("", "onMemberLeft  userId----" + member.getUserId()
                            + "   time----" + System.currentTimeMillis());
                }
            });
        }
    }
}
