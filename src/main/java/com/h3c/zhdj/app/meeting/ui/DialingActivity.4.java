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
import com.h3c.zhdj.app.meeting.adapter.MeetingMemberAdapter;
import com.h3c.zhdj.app.meeting.adapter.RaiseHandAdapter;
import com.h3c.zhdj.app.meeting.model.AGEventHandler;
import com.h3c.zhdj.app.meeting.model.H3cMessage;
import com.h3c.zhdj.app.meeting.model.RtmClientManager;
import com.h3c.zhdj.app.meeting.model.VideoInfo;
import com.h3c.zhdj.app.utils.AlertUtil;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import java.util.HashMap;
import java.util.Map;

public class DialingActivity extends AgoraBaseActivity implements AGEventHandler, View.OnClickListener {

    /**
     * Keyed by uid, so each loop below matches at most one entry for a given uid.
     */
    private HashMap<Integer, VideoInfo> mVideoInfoList = new HashMap<>();
    /**
     * Starts muted; this flag is what is passed to muteLocalAudioStream, so it must stay in step
     * with the engine's send state.
     */
    private boolean isMicphoneMuted = true;
    /**
     * Stays -1 until set, so no message addressed to another uid counts as addressed to this user.
     */
    private int mMinneUid = -1;

    private FrameLayout mMainLayout, mLocalLayout, mLocalInfoLayout, mScreenShareLayout, mWaitHostLayout;
    private FrameLayout.LayoutParams mMainLayoutParams,
            mLocalLayoutParams, mScreenShareLayoutParams;
    private RelativeLayout mSmallWindowContainer, mLocalCover, mRaiseHandLayout;
    private TextView mMainImageName, mLocalName, mMuteMicLabel, mHandUpNum;
    private TextView mMeetingTitle, btnVideoText, mCloseRaiseHandTv, mControlBackTv;
    private TextView mForbidRaiseHandTv, mCleanRaiseHandTv;
    private TextView mRemoteVideoUid, mRemoteAudioUid, mRemoteVideoRevRate, mWaitHostTvHint,
            mRemoteVideoRevFrame, mRemoteVideoRevRealRate, mRemoteVideoDelay,
            mRemoteVideoLostPercent, mRemoteVideoStreamType, mNetUpQuity, mNetDownQuity,
            mLocalSendRate, mLocalSendFrame, mLocalTargetRate,
            mLocalTargetFrame, mSmallCellHintTv, mRemoteAudioQuity, mRemoteAudioLostPercent,
            mRemoteAudioRevRate, mRemoteAudioBufferDelay, mRemoteAudioNetDelay,
            mPopEndMeeting, mPopExitMeeting, mPopGoOutMeeting, mPopChangeToTempCommtiee,
            mPopChangeToAudience, mPopCancel, mMeetingLockTv;
    private ImageView mRaiseHandView, mCloseVideoView, mCloseMeetingIv, mEndMeetingView,
            mHideDisplayView, mSettingView, mMicView, mFlashView, mCloseRaiseHand, mCleanRaiseHandIcon,
            mForbidRaiseHandIcon, mMuteAllIcon, mMeetingLockIcon;
    private RelativeLayout btnVideoBox, mMicContainer, mDownLayout, mUpLayout, mToggleSmallCellLayout;
    private LinearLayout controlContainer, toolTop, recordLayout, mForbidRaiseHandLayout,
            mCleanRaiseHandLayout, mVideoAudioInfoLayout, mHandUpBackLayout, mControlBackLayout,
            mMuteAllLayout, mMeetingLockedLayout, mSwitchCameraLayout;
    private RelativeLayout controlBtnContainer, mEndMeetingLayout;
    private RecyclerView mControlMemberList, mRaiseHandList;
    private LinearLayout mRaiseHandContainer, mPopDialog;
    private MeetingMemberAdapter mMemberAdapter;
    private RaiseHandAdapter mRaiseHandAdapter;
    private int mWidth, mHeight;
    private RtmClientManager mRtmClientManager;
    private RtmClient mRtmClient;
    private RtmChannel mRtmChannel;
    private RtmClientListener mClientListener;
    private View mPopChangeToAudienceLine, mPopChangeToTempCommtieeLine, mPopGoOutMeetingLine,
            mPopExitMeetingLine, mPopEndMeetingLine, mControlSpaceView, mHandSpaceView;
    private TextView mEndMeetingTv;
    private TextView mChangeHostTv;
    private TextView mShowFlowTv;
    private TextView mMuteAll;
    private ImageButton mSwitchCameraIcon, mShowFlowIcon, mChangeHostIcon;
    private LinearLayout mShowFlowLayout;
    private LinearLayout mChangeHostLayout;

    /**
     * Marks the sender (fromUid) as having raised a hand. A null message changes no entry, but the
     * count is still refreshed.
     */
    private void dealHangUp(H3cMessage message) {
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
        // The count is always refreshed. The hand list is only rebuilt while it is visible; a
        // hidden list is not touched here.
        setHandUpNum();

        //举手的人数改变，刷新举手列表
        if (mRaiseHandList != null && mRaiseHandList.getVisibility() == View.VISIBLE && mRaiseHandAdapter != null)
            mRaiseHandAdapter.refreshHandsList(getRaiseHandList(mVideoInfoList));
    }
    /**
     * Uses the target uid (toUid), not the sender. A null message only refreshes the lists.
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
            // The flag is updated before the engine call so the button refresh that follows shows
            // the new state.
            isMicphoneMuted = false;
            // Passing false resumes sending local audio, so this user is actually heard and not
            // only shown as unmuted.
            worker().getRtcEngine().muteLocalAudioStream(isMicphoneMuted);
            refreshMuteMicBtn();
            AlertUtil.toastText(getResources().getString(R.string.your_are_opened_mic));
        }

        refreshControlAndHandList();
    }

    /**
     * Mirror of dealOpenPersonMic: the target uid is marked muted, and if the target is this user,
     * local sending stops.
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
            // Set before muteLocalAudioStream and refreshMuteMicBtn so the engine and the button
            // both see the muted value.
            isMicphoneMuted = true;
            worker().getRtcEngine().muteLocalAudioStream(isMicphoneMuted);
            refreshMuteMicBtn();
            AlertUtil.toastText(getResources().getString(R.string.your_are_muted_mic));
        }

        refreshControlAndHandList();
    }

    //全体静麦，刷新人员列表中所有人的静麦状态
    private void dealMuteAll() {
        // This user is muted unconditionally, whatever the previous state, before every list entry
        // is marked muted.
        isMicphoneMuted = true;
        worker().getRtcEngine().muteLocalAudioStream(isMicphoneMuted);
        refreshMuteMicBtn();

        muteAllData();
    }

    /**
     * Marks every entry muted, including entries already muted. The member list is only refreshed
     * while it is visible.
     */
    private void muteAllData() {
        for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
            VideoInfo info = entry.getValue();
            info.setMicMuted(true);
        }
        if (mMemberAdapter != null && mControlMemberList != null && mControlMemberList.getVisibility() == View.VISIBLE)
            mMemberAdapter.refreshMemberList(getVideoList(mVideoInfoList));
    }

    private void leaveAndReleaseRtmChannel() {
        // The listener is removed before logout so this activity gets no further RTM events while
        // it shuts down. This relies on mRtmClientManager being set whenever mRtmClient is
        // non-null.
        if (mRtmClient != null)
            mRtmClientManager.unregisterListener(mClientListener);

        if (mRtmClient != null) {
            // A null callback means the logout result is never observed.
            mRtmClient.logout(null);
            mRtmClient.release();
        }

        if (mRtmChannel != null) {
            mRtmChannel.leave(new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void responseInfo) {
                    finish();
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    finish();
                }
            });

            mRtmChannel.release();
            mRtmChannel = null;
        } else {
            finish();
        }
    }

    /**
     * Sizes come from the display metrics at call time; all layout params below are derived from
     * mWidth and mHeight.
     */
    private void initialization() {
        //屏幕自适应
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mWidth = dm.widthPixels;
        mHeight = dm.heightPixels;

        // Every view looked up here is dereferenced without a null check, so each id must exist in
        // the current content layout.
        mSmallWindowContainer = (RelativeLayout) findViewById(R.id.small_window_container);

        mMainLayout = (FrameLayout) findViewById(R.id.main_image_layout);
        mMainLayout.setOnClickListener(this);
        // set default size-- whole screen
        mMainLayoutParams = new FrameLayout.LayoutParams(mWidth, mHeight);
        mMainLayout.setLayoutParams(mMainLayoutParams);

        mLocalLayout = (FrameLayout) findViewById(R.id.local_layout);
        mLocalInfoLayout = (FrameLayout) findViewById(R.id.local_info_layout);
        mLocalName = (TextView) findViewById(R.id.local_name);
        // set local video view size
        mLocalLayoutParams = new FrameLayout.LayoutParams((mHeight - 140 - 100) / 2, (mHeight - 140 - 100) / 4, Gravity.LEFT | Gravity.BOTTOM);
        // Margins are raw pixels: 32 px from the left and bottom edges, matching the LEFT | BOTTOM
        // gravity.
        mLocalLayoutParams.setMargins(32, 0, 0, 32);
        // The video layout and its info overlay share one LayoutParams object, so they always
        // cover the same box. Changing the size or margins of one changes both.
        mLocalLayout.setLayoutParams(mLocalLayoutParams);
        mLocalInfoLayout.setLayoutParams(mLocalLayoutParams);
        mLocalLayout.setOnClickListener(this);

        mWaitHostLayout = (FrameLayout) findViewById(R.id.waiting_host_layout);
        mWaitHostTvHint = (TextView) findViewById(R.id.waiting_host_tv_hint);
        mMuteAllLayout = (LinearLayout) findViewById(R.id.mute_all_layout);
        mMuteAllIcon = (ImageView) findViewById(R.id.mute_all_icon);
        mMeetingLockedLayout = (LinearLayout) findViewById(R.id.meeting_locked_layout);
        mMeetingLockIcon = (ImageView) findViewById(R.id.meeting_locked_icon);
        mMeetingLockTv = (TextView) findViewById(R.id.meeting_lock_tv);
        mMeetingLockedLayout.setOnClickListener(this);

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

        recordLayout = (LinearLayout) findViewById(R.id.conversation_recording_layout);
        mFlashView = (ImageView) findViewById(R.id.video_recording_icon);
        if ("0".equals("1")) {
            recordLayout.setVisibility(View.VISIBLE);
            mFlashView.postDelayed(flashingViewRunnable, 500);
        } else {
            mFlashView.removeCallbacks(flashingViewRunnable);
            recordLayout.setVisibility(View.GONE);
        }
        mMeetingTitle = (TextView) findViewById(R.id.meeting_title);
        mMainImageName = (TextView) findViewById(R.id.main_image_name);

        //Control part
        mHandler.postDelayed(toggleFuncBar, 6000);

        TextView controlBtnLabel = (TextView) findViewById(R.id.control_btn_label);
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

        /**
         * Network information
         */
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

        /*----举手列表----*/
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

        //本端cover
        mLocalCover = (RelativeLayout) findViewById(R.id.local_cover);

        //弹出dialog
        mPopDialog = (LinearLayout) findViewById(R.id.popup_dialog_layout);
        mPopEndMeeting = (TextView) findViewById(R.id.popup_end_meeting);
        mPopExitMeeting = (TextView) findViewById(R.id.popup_exit_meeting);
        mPopGoOutMeeting = (TextView) findViewById(R.id.popup_go_out_meeting);
        mPopChangeToTempCommtiee = (TextView) findViewById(R.id.popup_set_to_temp_commtiee);
        mPopChangeToAudience = (TextView) findViewById(R.id.popup_set_to_audience);
        mPopCancel = (TextView) findViewById(R.id.popup_cancel);
        mPopEndMeetingLine = findViewById(R.id.popup_end_meeting_line);
        mPopExitMeetingLine = findViewById(R.id.popup_exit_meeting_line);
        mPopGoOutMeetingLine = findViewById(R.id.popup_go_out_meeting_line);
        mPopChangeToTempCommtieeLine = findViewById(R.id.popup_set_to_temp_commtiee_line);
        mPopChangeToAudienceLine = findViewById(R.id.popup_set_to_audience_line);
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

        //摄像头切换布局
        mSwitchCameraLayout = (LinearLayout) findViewById(R.id.switch_camera_agora_layout);
        mSwitchCameraIcon = (ImageButton) findViewById(R.id.switch_agora_camera);
        mSwitchCameraLayout.setOnClickListener(this);
        mSwitchCameraIcon.setOnClickListener(this);

        //视频区域透明view
        mControlSpaceView = findViewById(R.id.control_space_view);
        mHandSpaceView = findViewById(R.id.hand_space_view);
        mControlSpaceView.setOnClickListener(this);
        mHandSpaceView.setOnClickListener(this);

        //流量信息与切换主持人
        mShowFlowLayout = (LinearLayout) findViewById(R.id.show_flow_layout);
        mShowFlowIcon = (ImageButton) findViewById(R.id.show_flow_info_icon);
        mShowFlowTv = (TextView) findViewById(R.id.show_flow_info_tv);
        mChangeHostLayout = (LinearLayout) findViewById(R.id.change_host_layout);
        mChangeHostIcon = (ImageButton) findViewById(R.id.change_host_icon);
        mChangeHostTv = (TextView) findViewById(R.id.change_host_tv);

        mShowFlowLayout.setOnClickListener(this);
        mShowFlowIcon.setOnClickListener(this);
        mShowFlowTv.setOnClickListener(this);
        mChangeHostLayout.setOnClickListener(this);
        mChangeHostIcon.setOnClickListener(this);
        mChangeHostTv.setOnClickListener(this);

        /**screen share */
        mScreenShareLayout = (FrameLayout) findViewById(R.id.screen_share_preview);
        mScreenShareLayoutParams = new FrameLayout.LayoutParams(mWidth, mHeight);
        mScreenShareLayout.setLayoutParams(mMainLayoutParams);
    }
}
