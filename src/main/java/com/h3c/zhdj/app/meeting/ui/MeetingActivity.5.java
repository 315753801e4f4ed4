package com.h3c.zhdj.app.meeting.ui;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.h3c.zhdj.app.R;
import com.h3c.zhdj.app.meeting.model.AGEventHandler;

/**
 * Every view registered with setOnClickListener(this) reports to the single onClick of this
 * activity, so clicks are told apart there by view id.
 */
public class MeetingActivity extends AgoraBaseActivity implements AGEventHandler, View.OnClickListener {

    private RelativeLayout mUpLayout;
    private RelativeLayout mDownLayout;
    private ImageView mRaiseHandView;
    private ImageView mCloseVideoView;
    private ImageView mSettingView;
    private ImageView mMicView;
    private ImageView mEndMeetingView;

    private ImageView mHideDisplayView;

    private RelativeLayout mToggleSmallCellLayout;

    private TextView mSmallCellHintTv;

    private RelativeLayout mSmallWindowContainer;
    private FrameLayout mMainLayout;
    private int mWidth;
    private int mHeight;
    private FrameLayout.LayoutParams mMainLayoutParams;
    private FrameLayout.LayoutParams mScreenShareLayoutParams;
    private FrameLayout mScreenShareLayout;
    private FrameLayout mLocalLayout;
    private FrameLayout mLocalInfoLayout;
    private FrameLayout.LayoutParams mLocalLayoutParams;
    private TextView mLocalName;
    private RelativeLayout mLocalCover;
    // main img name
    private TextView mMainImageName;
    private TextView mMeetingTitle;
    private LinearLayout mVideoAudioInfoLayout;

    // 会议状态相关的控件
    private FrameLayout mWaitHostLayout;
    private TextView mWaitHostTvHint;

    private LinearLayout mMuteAllLayout;

    private LinearLayout mMeetingLockedLayout;
    private ImageView mMeetingLockIcon;
    private TextView mMeetingLockTv;

    private RecyclerView mControlMemberList;

    private ImageView mCloseMeetingIv;
    private RelativeLayout btnVideoBox;
    private TextView btnVideoText;

    private RelativeLayout mMicContainer;
    private TextView mMuteMicLabel;

    private RelativeLayout controlBtnContainer;

    private LinearLayout controlContainer;
    private TextView mMuteAll;

    private LinearLayout toolbottom;
    private LinearLayout toolTop;

    private LinearLayout recordLayout;
    private ImageView mFlashView;

    private RelativeLayout mRaiseHandLayout;
    private RecyclerView mRaiseHandList;
    private LinearLayout mRaiseHandContainer;
    private ImageView mCloseRaiseHand;
    private TextView mCloseRaiseHandTv;
    private LinearLayout mForbidRaiseHandLayout;
    private ImageView mForbidRaiseHandIcon;
    private TextView mForbidRaiseHandTv;
    private LinearLayout mCleanRaiseHandLayout;
    private ImageView mCleanRaiseHandIcon;
    private TextView mCleanRaiseHandTv;
    private TextView mHandUpNum;

    private RelativeLayout mEndMeetingLayout;
    private TextView mEndMeetingTv;

    private LinearLayout mPopDialog;
    private TextView mPopEndMeeting;
    private TextView mPopExitMeeting;
    private TextView mPopGoOutMeeting;
    private TextView mPopChangeToTempCommtiee;
    private TextView mPopChangeToAudience;
    private TextView mPopCancel;
    private View mPopEndMeetingLine;
    private View mPopExitMeetingLine;
    private View mPopGoOutMeetingLine;
    private View mPopChangeToTempCommtieeLine;
    private View mPopChangeToAudienceLine;

    private LinearLayout mHandUpBackLayout;
    private LinearLayout mControlBackLayout;
    private TextView mControlBackTv;

    private LinearLayout mSwitchCameraLayout;
    private ImageButton mSwitchCameraIcon;

    private View mControlSpaceView;
    private View mHandSpaceView;

    private LinearLayout mShowFlowLayout;
    private ImageButton mShowFlowIcon;
    private TextView mShowFlowTv;

    /**
     * This is read only by setRecordFlag, so set it before calling that method. Changing it alone
     * does not update the screen.
     */
    private boolean IS_RECORD_OPEN = false;

    /**
     * This re-posts itself every 500 ms, so once started it blinks until removeCallbacks is called
     * in setRecordFlag. INVISIBLE rather than GONE keeps the icon's space, so neighbouring views
     * do not shift on each blink.
     */
    private Runnable flashingViewRunnable = new Runnable() {
        @Override
        public void run() {
            mFlashView.setVisibility(mFlashView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
            mFlashView.postDelayed(flashingViewRunnable, 500);
        }
    };

    /**
     * This runs once per post; unlike the blinking runnable it does not re-post itself.
     */
    private Runnable toggleFuncBar = new Runnable() {
        @Override
        public void run() {
            hideOper();
        }
    };
    private TextView mLocalTargetRate;
    private TextView mLocalTargetFrame;
    private TextView mLocalSendRate;
    private TextView mLocalSendFrame;

    private TextView mRemoteVideoRevRate;
    private TextView mRemoteVideoRevFrame;
    private TextView mRemoteVideoRevRealRate;
    private TextView mRemoteVideoDelay;
    private TextView mRemoteVideoLostPercent;
    private TextView mRemoteVideoStreamType;
    private TextView mRemoteVideoUid;
    private TextView mRemoteAudioUid;
    private TextView mRemoteAudioQuity;
    private TextView mRemoteAudioLostPercent;
    private TextView mRemoteAudioRevRate;
    private TextView mRemoteAudioBufferDelay;
    private TextView mRemoteAudioNetDelay;

    private TextView mNetUpQuity;
    private TextView mNetDownQuity;


    /**
     * This looks up views with findViewById, so it must run after the content view has been set.
     * Otherwise the lookups return null and the first setOnClickListener call throws.
     */
    private void initialization() {

        // 获取窗口宽度和高度，单位像素
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        // These are pixel sizes for the orientation at the time of this call. They are not
        // refreshed here if the display later rotates.
        mWidth = outMetrics.widthPixels;
        mHeight = outMetrics.heightPixels;

        mSmallWindowContainer = (RelativeLayout) findViewById(R.id.small_window_container);

        // 在大画面上显示的图像
        // 此视图容器被拉伸为全屏
        mMainLayout = (FrameLayout) findViewById(R.id.main_image_layout);
        // Clicks anywhere on the full-screen main image reach onClick, alongside the smaller
        // controls registered below.
        mMainLayout.setOnClickListener(this);
        // 设置主视图的宽高
        mMainLayoutParams = new FrameLayout.LayoutParams(mWidth, mHeight);
        mMainLayout.setLayoutParams(mMainLayoutParams);

        // 本地 view 设置
        mLocalLayout = (FrameLayout) findViewById(R.id.local_layout);
        mLocalInfoLayout = (FrameLayout) findViewById(R.id.local_info_layout);
        mLocalName = (TextView) findViewById(R.id.local_name);

        // Both sides come from the display height only, never the width, so the local window keeps
        // a 2:1 ratio. With mHeight = 1080: (1080 - 140 - 100) = 840, giving 840 / 2 = 420 px wide
        // and 840 / 4 = 210 px tall. Integer division drops remainders.
        mLocalLayoutParams = new FrameLayout.LayoutParams((mHeight - 140 - 100) / 2, (mHeight - 140 - 100) / 4,
                Gravity.BOTTOM | Gravity.LEFT);

        // The margins are raw pixels, not dp, so the 32 px gap from the left and bottom edges
        // looks smaller on denser screens.
        mLocalLayoutParams.setMargins(32, 0, 0, 32);
        // The same LayoutParams instance is given to both the local video view and its info
        // overlay. Any later change to mLocalLayoutParams moves or resizes both together, which
        // keeps the overlay aligned on the video.
        mLocalLayout.setLayoutParams(mLocalLayoutParams);
        mLocalInfoLayout.setLayoutParams(mLocalLayoutParams);
        // The local window is clickable on its own; the info overlay shares its bounds but gets no
        // listener here.
        mLocalLayout.setOnClickListener(this);

        mWaitHostLayout = (FrameLayout) findViewById(R.id.waiting_host_layout);
        mWaitHostTvHint = (TextView) findViewById(R.id.waiting_host_tv_hint);


        mMuteAllLayout = (LinearLayout) findViewById(R.id.mute_all_layout);

        mMeetingLockedLayout = (LinearLayout) findViewById(R.id.meeting_locked_layout);
        mMeetingLockIcon = (ImageView) findViewById(R.id.meeting_locked_icon);
        mMeetingLockTv = (TextView) findViewById(R.id.meeting_lock_tv);


        mMeetingLockedLayout.setOnClickListener(this);


        // 静音按钮
        mMicContainer = (RelativeLayout) findViewById(R.id.mic_mute_container);

        mMuteMicLabel = (TextView) findViewById(R.id.mute_mic_btn_label);

        mMuteMicLabel.setOnClickListener(this);

        mMicContainer.setOnClickListener(this);

        btnVideoBox = (RelativeLayout) findViewById(R.id.close_video_box);

        btnVideoText = (TextView) findViewById(R.id.video_mute_text);

        btnVideoBox.setOnClickListener(this);

        toolbottom = (LinearLayout) findViewById(R.id.ll_bottom);
        toolTop = (LinearLayout) findViewById(R.id.ll_top);


        mRaiseHandView = (ImageView) findViewById(R.id.raise_hands_view);

        mCloseVideoView = (ImageView) findViewById(R.id.close_video_view);


        mSettingView = (ImageView) findViewById(R.id.control_btn_container_view);

        mMicView = (ImageView) findViewById(R.id.mic_mute_container_view);


        mEndMeetingView = (ImageView) findViewById(R.id.rl_end_meeting_view);

        mHideDisplayView = (ImageView) findViewById(R.id.hide_small_cells_view);

        mUpLayout = (RelativeLayout) findViewById(R.id.up_frame_layout);

        mDownLayout = (RelativeLayout) findViewById(R.id.down_frame_layout);

        // 会议记录按钮
        recordLayout = (LinearLayout) findViewById(R.id.conversation_recording_layout);
        mFlashView = (ImageView) findViewById(R.id.video_recording_icon);

        mMeetingTitle = (TextView) findViewById(R.id.meeting_title);
        mMainImageName = (TextView)findViewById(R.id.main_image_name);

        // 6 秒后切换功能栏的显示
        mHandler.postDelayed(toggleFuncBar, 6000L);

        // This label is only looked up locally and not kept in a field.
        TextView controlBtnLabel = (TextView) findViewById(R.id.control_btn_label);


        // 控制按钮的视图容器
        controlContainer = (LinearLayout) findViewById(R.id.control_container);
        controlContainer.setOnClickListener(this);

        mControlMemberList = (RecyclerView) findViewById(R.id.recycler_view);
        mMuteAll = (TextView) findViewById(R.id.mute_all);

        mCloseMeetingIv = (ImageView) findViewById(R.id.close_meeting_list);

        mCloseMeetingIv.setOnClickListener(this);

        controlBtnContainer = (RelativeLayout) findViewById(R.id.control_btn_container);

        controlBtnContainer.setOnClickListener(this);

        mRaiseHandLayout = (RelativeLayout) findViewById(R.id.raise_hands_layout);
        mToggleSmallCellLayout = (RelativeLayout) findViewById(R.id.hide_small_cells_layout);
        mToggleSmallCellLayout.setOnClickListener(this);
        mSmallCellHintTv = (TextView) findViewById(R.id.small_cell_hint);

        mLocalSendRate = (TextView) findViewById(R.id.send_bitrate);
        mLocalSendFrame = (TextView) findViewById(R.id.send_frame);
        mLocalTargetRate = (TextView) findViewById(R.id.target_bitrate);
        mLocalTargetFrame = (TextView) findViewById(R.id.target_frame);

        mRemoteVideoRevRate = (TextView) findViewById(R.id.remote_video_rev_rate);
        mRemoteVideoRevFrame = (TextView) findViewById(R.id.remote_video_rev_frame);
        mRemoteVideoRevRealRate = (TextView) findViewById(R.id.remote_video_rev_real_rate);
        mRemoteVideoDelay = (TextView) findViewById(R.id.remote_video_rev_delay);
        mRemoteVideoLostPercent = (TextView) findViewById(R.id.remote_video_lost_percent);
        mRemoteVideoStreamType = (TextView) findViewById(R.id.remote_video_type);
        mRemoteVideoUid = (TextView) findViewById(R.id.remote_video_user_uid);
        mRemoteAudioUid = (TextView) findViewById(R.id.remote_audio_uid);
        mRemoteAudioQuity = (TextView) findViewById(R.id.remote_audio_quity);

        mRemoteAudioLostPercent = (TextView) findViewById(R.id.remote_audio_lost_percent);
        mRemoteAudioRevRate = (TextView) findViewById(R.id.remote_audio_rate);
        mRemoteAudioBufferDelay = (TextView) findViewById(R.id.remote_audio_buffer_delay);
        mRemoteAudioNetDelay = (TextView) findViewById(R.id.remote_audio_delay);

        mNetUpQuity = (TextView) findViewById(R.id.net_up_quity);
        mNetDownQuity = (TextView) findViewById(R.id.net_down_quity);


        mVideoAudioInfoLayout = (LinearLayout) findViewById(R.id.video_audio_info_layout);

        mVideoAudioInfoLayout.setOnClickListener(this);

        mEndMeetingLayout = (RelativeLayout) findViewById(R.id.rl_end_meeting);

        mEndMeetingTv = (TextView) findViewById(R.id.tv_end_meeting);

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

        mRaiseHandList = (RecyclerView) findViewById(R.id.recycler_raise_hand_list);
        mRaiseHandContainer = (LinearLayout) findViewById(R.id.raise_container);
        mCloseRaiseHand = (ImageView) findViewById(R.id.close_raise_hand);
        mCloseRaiseHandTv = (TextView) findViewById(R.id.close_raise_hand_tv);
        mForbidRaiseHandLayout = (LinearLayout) findViewById(R.id.forbid_hand_layout);
        mForbidRaiseHandIcon = (ImageView) findViewById(R.id.stop_raise_hand_icon);
        mForbidRaiseHandTv = (TextView) findViewById(R.id.stop_raise_hand_tv);

        mCleanRaiseHandLayout = (LinearLayout) findViewById(R.id.clean_hand_record_layout);
        mCleanRaiseHandIcon = (ImageView) findViewById(R.id.clean_hand_icon);
        mCleanRaiseHandTv = (TextView) findViewById(R.id.clean_hand_tv);

        mHandUpNum = (TextView) findViewById(R.id.hang_up_num);


        mCloseRaiseHand.setOnClickListener(this);
        mForbidRaiseHandLayout.setOnClickListener(this);
        mCleanRaiseHandLayout.setOnClickListener(this);


        mLocalCover = (RelativeLayout) findViewById(R.id.local_cover);

        mPopDialog = (LinearLayout) findViewById(R.id.popup_dialog_layout);
        mPopEndMeeting = (TextView) findViewById(R.id.popup_end_meeting);
        mPopExitMeeting = (TextView) findViewById(R.id.popup_exit_meeting);
        mPopGoOutMeeting = (TextView) findViewById(R.id.popup_go_out_meeting);
        mPopChangeToTempCommtiee = (TextView) findViewById(R.id.popup_set_to_temp_commtiee);
        mPopChangeToAudience = (TextView) findViewById(R.id.popup_set_to_audience);
        mPopCancel = (TextView) findViewById(R.id.popup_cancel);


        mPopEndMeetingLine = (View) findViewById(R.id.popup_end_meeting_line);
        mPopExitMeetingLine = (View) findViewById(R.id.popup_exit_meeting_line);
        mPopGoOutMeetingLine = (View) findViewById(R.id.popup_go_out_meeting_line);

        mPopChangeToTempCommtieeLine = (View) findViewById(R.id.popup_set_to_temp_commtiee_line);
        mPopChangeToAudienceLine = (View) findViewById(R.id.popup_set_to_audience_line);

        mHandUpBackLayout = (LinearLayout) findViewById(R.id.hand_up_back_layout);

        mControlBackLayout = (LinearLayout) findViewById(R.id.control_back_layout);
        mControlBackTv = (TextView) findViewById(R.id.close_meeting_tv);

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

        mSwitchCameraLayout = (LinearLayout) findViewById(R.id.switch_camera_agora_layout);
        mSwitchCameraIcon = (ImageButton) findViewById(R.id.switch_agora_camera);
        mSwitchCameraLayout.setOnClickListener(this);
        mSwitchCameraIcon.setOnClickListener(this);

        mControlSpaceView = findViewById(R.id.control_space_view);
        mHandSpaceView = findViewById(R.id.hand_space_view);

        mControlSpaceView.setOnClickListener(this);
        mHandSpaceView.setOnClickListener(this);

        mShowFlowLayout = (LinearLayout) findViewById(R.id.show_flow_layout);
        mShowFlowIcon = (ImageButton) findViewById(R.id.show_flow_info_icon);
        mShowFlowTv = (TextView) findViewById(R.id.show_flow_info_tv);

        mShowFlowLayout.setOnClickListener(this);
        mShowFlowIcon.setOnClickListener(this);
        mShowFlowTv.setOnClickListener(this);

        // 视频拉成全屏
        mScreenShareLayout = (FrameLayout) findViewById(R.id.screen_share_preview);
        mScreenShareLayoutParams = new FrameLayout.LayoutParams(mWidth, mHeight);
        mScreenShareLayout.setLayoutParams(mMainLayoutParams);

    }

    private void setRecordFlag() {
        if (IS_RECORD_OPEN) {
            recordLayout.setVisibility(View.VISIBLE);
            // Each call with the flag set starts a separate self-reposting chain. Call this with
            // the flag on only while no chain is pending, or the icon toggles more than once per
            // 500 ms.
            mFlashView.postDelayed(flashingViewRunnable, 500);
        } else {
            // removeCallbacks drops every pending post of this runnable, so all blinking chains
            // stop here however many were started. The icon keeps whatever visibility it last had,
            // but the whole recordLayout is hidden next.
            mFlashView.removeCallbacks(flashingViewRunnable);
            recordLayout.setVisibility(View.GONE);
        }
    }
}
