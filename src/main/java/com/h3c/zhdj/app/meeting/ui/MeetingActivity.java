package com.h3c.zhdj.app.meeting.ui;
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
import com.h3c.zhdj.app.meeting.model.Member;
import com.h3c.zhdj.app.meeting.model.RtmClientManager;
import com.h3c.zhdj.app.meeting.model.VideoInfo;
import com.h3c.zhdj.app.netsubscribe.MeetingSubscribe;
import com.h3c.zhdj.app.utils.AlertUtil;
import com.h3c.zhdj.app.utils.ChannelMessageUtils;
import com.h3c.zhdj.app.utils.CommonFragmentDialog;
import com.h3c.zhdj.app.utils.CommonUtils;
import com.h3c.zhdj.app.utils.LogUtils;
import com.h3c.zhdj.app.widget.ExitDialog;
import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.reactivex.observers.DisposableObserver;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.ResponseBody;
import org.json.JSONObject;

import retrofit2.HttpException;

public class MeetingActivity extends AgoraBaseActivity implements AGEventHandler, View.OnClickListener {

    public static final String ACTION_CANCEL_MAIN = "com.h3c.it.tv.cancel.main";
    public static final String ACTION_DISPLAY_VIDEO_LIST = "com.h3c.it.tv.small.window.list.display";
    public static final String ACTION_HIDE_VIDEO_LIST = "com.h3c.it.tv.small.window.list.hide";
    public static final String ACTION_KICK_OUT = "com.h3c.it.tv.kick.out";
    public static final String ACTION_MIC_MUTE = "com.h3c.it.tv.mic.mute";
    public static final String ACTION_MIC_OPEN = "com.h3c.it.tv.mic.open";
    public static final String ACTION_MORE = "com.h3c.it.pop.more";
    public static final String ACTION_PASS_HANG_UP = "com.h3c.it.tv.pass.hang.up";
    public static final String ACTION_SET_MAIN = "com.h3c.it.tv.set.main";

    private FrameLayout mMainLayout;
    private FrameLayout mLocalLayout;
    private FrameLayout mScreenShareLayout;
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

    private HashMap<Integer, VideoInfo> mVideoInfoList = new HashMap<>();
    private ImageButton mShowFlowIcon;
    private LinearLayout mShowFlowLayout;
    private TextView mShowFlowTv;
    private ImageButton mSwitchCameraIcon;
    private LinearLayout mSwitchCameraLayout;

    private MeetingBroadCastReceiver mReceiver;

    private static final int REFRESH_LOCAL_VIEWS = 100;
    private static final int RECYCLE_SCROLL = 110;
    private static final int OPEN_AUTO_SCROLL = 112;
    /**
     * Number of cells one auto-scroll step advances the index.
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
    private boolean isMicphoneMuted = true;
    private AtomicBoolean audioMuteStatus = new AtomicBoolean(false);

    private boolean foregroundCamera = true;
    private boolean mLocalVideoOpen = true;
    private boolean mVisible = true;

    private String mChannelID;

    private String mSubject;

    private String mParams;

    private String mUserId = "";
    private String mUserName = "";

    private int mWidth;
    private int mHeight;

    /**
     * Static, so the auto-scroll flag is shared by all instances and keeps its value after the
     * activity is gone.
     */
    private static boolean NO_CLICKED = true;
    private int NEXT_SCROLL_TIME = 10000;
    private int OPEN_AUTO_SCROLL_TIME = 20000;

    /**
     * Both maps are static, so their contents outlive this activity and are seen by any later
     * instance in the same process.
     */
    private static Map<Integer, Integer> mUidList = new HashMap<Integer, Integer>();
    private static Map<Integer, Member> mMemberList = new HashMap<>();
    private int mScrollTo;
    /**
     * -1 means no item is selected.
     */
    private int mControlChildSelectPosition = -1;
    private int mHandChildSelectPosition = -1;
    /**
     * The sentinels -1, -2, -3 and -4 for the local, main, host and record uids differ, so no two
     * compare equal before real uids arrive. In particular, the local user is never taken for the
     * host.
     */
    private int mMinneUid = -1;//uid of the local user
    private int mMainUid = -2;
    private int mHostUid = -3;
    private int mScreenShareUid;
    private boolean isClosingControlPanel = false;
    private boolean isClosingRaiseList = false;
    private boolean mInitFinish = false;
    private RelativeLayout controlBtnContainer;
    private LinearLayout toolTop,toolbottom;
    private boolean mMeetingLocked;
    private boolean mIsMainImage;
    private boolean mShareViewAdd = false;
    private boolean IS_HANG_UP_FORBID;
    private boolean IS_RECORD_OPEN = false;
    private boolean IS_RECORDING = false;
    private boolean IS_HIDE_LOCAL_AND_SMALL;
    private RtmClient mRtmClient;
    private RtmChannel mRtmChannel;
    private RtmClientListener mClientListener;
    private String mSDKToKen,mRtmMessageToken,mRtmUid;
    private String mCompereId;
    private String mIdentity = "";
    private long mRecordUid = -4;
    private String mRecordToken = "";
    private String mScreenSDKToKen;
    private String mScreenRtmToken;
    private RtmClientManager mRtmClientManager;
    private RelativeLayout btnVideoBox;
    private TextView btnVideoText;
    private boolean isMuteDisable;
    private View controlOut;
    private ExitDialog mQuitDialog;
    private CommonFragmentDialog mDialog;

    /**
     * Built without a Looper argument, so it binds to the thread that creates the activity, and
     * the steps below run there in message order.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_LOCAL_VIEWS:
                    // The final call matches the state read here, so visible local views end
                    // visible and hidden ones end hidden.
                    if (mLocalLayout.getVisibility() == View.VISIBLE || mLocalInfoLayout.getVisibility() == View.VISIBLE) {
                        hideLocalViews();
                        displayLocalViews();
                    } else {
                        displayLocalViews();
                        hideLocalViews();
                    }
                    break;
                case RECYCLE_SCROLL:
                    // While NO_CLICKED is false the message is dropped without calling
                    // sendMsgToScroll, so auto-scrolling stays off until OPEN_AUTO_SCROLL sets the
                    // flag back.
                    if (NO_CLICKED) {
                        if (mScrollTo == Integer.MAX_VALUE - 1 && mSmallVideoViewAdapter != null) {
                            // Precedence makes this (MAX_VALUE - MAX_VALUE % size) >> 1, so the
                            // index restarts near the middle of the int range. With 5 videos it is
                            // (2147483647 - 2) >> 1 = 1073741822. The video list must be non-empty
                            // here, since % by zero throws ArithmeticException.
                            mScrollTo = Integer.MAX_VALUE - Integer.MAX_VALUE % mSmallVideoViewAdapter.getVideoList().size() >> 1;
                        }
                        mScrollTo += NEXT_POSITION;
                        // Adding NEXT_POSITION near the top wraps to a negative value, e.g.
                        // 2147483645 + 4 becomes -2147483647. That, or an exact MAX_VALUE, is
                        // reset to MAX_VALUE - 1, which the check above recentres on the next
                        // tick.
                        if (mScrollTo == Integer.MAX_VALUE || mScrollTo < 0) {
                            mScrollTo = Integer.MAX_VALUE - 1;
                        }
                        // Pages only move when there are more videos than one step of
                        // NEXT_POSITION cells. With 4 or fewer the index still advances.
                        if (mSmallVideoViewAdapter != null && mSmallVideoViewAdapter.getVideoList().size() > NEXT_POSITION) {
                            moveToNextPage(mScrollTo);
                        }
                        sendMsgToScroll();
                    } else {
                        return;
                    }
                    break;
                case OPEN_AUTO_SCROLL:
                    NO_CLICKED = true;
                    sendMsgToScroll();
                    break;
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
                case GET_DATA_FINISH:
                    initView();
                    break;
                case GET_MEETING_INFO:
                    // msg.obj must be an Integer. A null or any other type fails on the cast or
                    // the unboxing.
                    int requestUid = (int) msg.obj;
                    sendChannelMessage(ChannelMessageUtils.getMeetingInfoMsg(mMinneUid, requestUid));
                    break;
                case REFRESH_MEETING_INFO_AND_UI:
                    // msg.obj must be a String or null.
                    String jsonString = (String) msg.obj;
                    refreshDataAndUI(jsonString);
                    break;
                case SET_INIT_STATUS:
                    // Arrives 3000 ms after initView; until then mInitFinish stays false.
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
            // Cancels a pending auto-hide so it cannot undo this toggle later.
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
            mFlashView.setVisibility(mFlashView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
            // Re-posts itself, so the blinking continues until this callback is removed from
            // mFlashView. A full on/off cycle takes 1000 ms.
            mFlashView.postDelayed(flashingViewRunnable, 500);
        }
    };

    private Runnable toggleFuncBar = new Runnable() {
        @Override
        public void run() {
            hideOper();
        }
    };

    private boolean isBroadcaster() {
        return isBroadcaster(config().mClientRole);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_meeting);
        // The check only shows a warning; the activity still loads.
        if (!CommonUtils.isCameraUseable()) {
            AlertUtil.toastText(getResources().getString(R.string.please_open_permissions));
        }
    }

    @Override
    protected void initUIandEvent() {
        initData(getIntent());
    }


    private void initView() {
        initReceiver();
        initialization();
        // Registered before joinChannel below, so this activity receives the events the join
        // produces.
        event().addEventHandler(this);
        mIsMainImage = true;
        doConfigEngine(Constants.CLIENT_ROLE_BROADCASTER);
        if (!TextUtils.isEmpty(mSubject)) {
            mMeetingTitle.setText(mSubject);
        }
        SurfaceView surface = RtcEngine.CreateRendererView(getApplicationContext());
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.setSurfaceView(surface);
        videoInfo.setRoleType(Constants.CLIENT_ROLE_BROADCASTER);
        videoInfo.setLocalVideo(true);
        videoInfo.setDeviceType(1);
        // The name stays unset when the local uid has no member entry; setText with null shows an
        // empty label.
        if(mMemberList != null && mMemberList.size() > 0 && mMemberList.get(mMinneUid) != null){
            videoInfo.setUserName(mMemberList.get(mMinneUid).getName());
        }
        mLocalName.setText(videoInfo.getUserName());
        videoInfo.setUid(mMinneUid);
        // Three roles. The host gets level 0 and every control. A uid that maps to itself in
        // mUidList gets level 1 with video, mic and end buttons but no raise-hand or control
        // buttons. Everyone else gets level 3 with raise-hand and end buttons, but no camera, mic
        // or control buttons.
        if (mMinneUid == mHostUid) {
            videoInfo.setMainVideo(true);
            videoInfo.setLevelType(0);
            mRaiseHandLayout.setVisibility(View.VISIBLE);
            controlBtnContainer.setVisibility(View.VISIBLE);
            btnVideoBox.setVisibility(View.VISIBLE);
            mMicContainer.setVisibility(View.VISIBLE);
            mEndMeetingLayout.setVisibility(View.VISIBLE);
            mToggleSmallCellLayout.setVisibility(View.VISIBLE);
        } else if (mUidList != null && mUidList.size() > 0 && mUidList.get(mMinneUid) != null && mUidList.get(mMinneUid) == mMinneUid) {
            videoInfo.setMainVideo(false);
            videoInfo.setLevelType(1);
            mRaiseHandLayout.setVisibility(View.GONE);
            controlBtnContainer.setVisibility(View.GONE);
            btnVideoBox.setVisibility(View.VISIBLE);
            mMicContainer.setVisibility(View.VISIBLE);
            mEndMeetingLayout.setVisibility(View.VISIBLE);
            mToggleSmallCellLayout.setVisibility(View.VISIBLE);
        } else {
            videoInfo.setMainVideo(false);
            videoInfo.setLevelType(3);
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
        // The local preview is started before the channel is joined.
        worker().preview(true, surface, mMinneUid);
        if (mMinneUid == mHostUid) {
            mLocalInfoLayout.setVisibility(View.GONE);
            hideLocalViews();
            mWaitHostLayout.setVisibility(View.GONE);
            // The host's own preview replaces whatever the main frame held, and the host becomes
            // the main uid.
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
            // The non-host local preview goes into the small local frame, stacked above the main
            // video with a transparent background.
            surface.setZOrderOnTop(true);
            surface.getHolder().setFormat(PixelFormat.TRANSPARENT);
            mWaitHostLayout.setVisibility(View.VISIBLE);
            mLocalLayout.addView(surface, 0);
            surface.setZOrderMediaOverlay(true);
            videoInfo.setMicMuted(true);
            // Every non-host joins with the microphone muted, level 1 included.
            rtcEngine().muteLocalAudioStream(true);
            set360P();
        }
        // The local entry is stored under the local uid before the channel is joined.
        mVideoInfoList.put(mMinneUid, videoInfo);
        worker().joinChannel(mSDKToKen, mChannelID, mMinneUid);
        initRtmMessageSys();
        initForbidHandStatus();
        initMeetingLockStatus();
        LogUtils.iTagSpaceParams("" ,"SDK Version: "+ RtcEngine.getSdkVersion());
        Message msg = Message.obtain();
        msg.what = SET_INIT_STATUS;
        // do not allow any message before the meeting initialization completed.
        mHandler.sendMessageDelayed(msg, 3000);
        setRecordFlag();
    }

    private void set720P(){
        // The host sends 1280x720 at 30 fps; other members send 640x360 at 30 fps. A bitrate of 0
        // selects the engine's standard bitrate.
        rtcEngine().setVideoEncoderConfiguration(new VideoEncoderConfiguration(1280, 720, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30,
                0, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE));
    }

    private void set360P(){
        rtcEngine().setVideoEncoderConfiguration(new VideoEncoderConfiguration(640, 360, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30,
                        0, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE));
    }

    private void initMeetingLockStatus(){
        // When the meeting is locked, the label offers to cancel the lock; otherwise it offers to
        // lock.
        if(mMeetingLocked){
            mMeetingLockTv.setText(getResources().getString(R.string.meeting_locked_cancel));
        }else{
            mMeetingLockTv.setText(getResources().getString(R.string.meeting_locked));
        }
    }

    private void getRecordUidAndToken(){
        MeetingSubscribe.getRecordUidAndToken(mChannelID,new DisposableObserver<ResponseBody>() {
            @Override
            public void onNext(ResponseBody responseBody) {
                if(responseBody==null)
                    return;
                try{
                    // The body can be read only once.
                    String strResult = responseBody.string();
                    LogUtils.iTagSpaceParams("recordInfo" ,"getRecordUidAndToken  result received");
                    JSONObject obj = new JSONObject(strResult);
                    // Only a response whose success flag is true is used; anything else keeps the
                    // previous record uid and token.
                    if(obj!=null && obj.has("success") &&obj.getBoolean("success")){
                        if(obj.has("data")){
                            // getString returns the text of "data" whether it holds a nested
                            // object or a JSON string, and that text is parsed again here.
                            String strData = obj.getString("data");
                            JSONObject dataObj = new JSONObject(strData);
                            // Each field is optional; a missing one keeps the record uid or token
                            // it had before.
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

            @Override
            public void onComplete() {
                // RxJava never calls onComplete after onError, so the record status is only
                // requested after a stream that did not fail. Posting through mHandler runs
                // getRecordToggle on the handler's thread.
                Message msg = new Message();
                msg.what = GET_RECORD_STATUS;
                mHandler.sendMessage(msg);
            }
        });
    }

}
