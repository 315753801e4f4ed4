package com.h3c.zhdj.app.meeting.ui;

import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.h3c.zhdj.app.R;
import com.h3c.zhdj.app.meeting.adapter.MeetingMemberAdapter;
import com.h3c.zhdj.app.meeting.adapter.RaiseHandAdapter;
import com.h3c.zhdj.app.meeting.model.AGEventHandler;
import com.h3c.zhdj.app.meeting.model.VideoInfo;
import com.h3c.zhdj.app.netsubscribe.DialingSubscribe;
import com.h3c.zhdj.app.netsubscribe.MeetingSubscribe;
import com.h3c.zhdj.app.netutils.OnSuccessAndFaultListener;
import com.h3c.zhdj.app.netutils.OnSuccessAndFaultSub;
import com.h3c.zhdj.app.utils.AlertUtil;
import com.h3c.zhdj.app.utils.ChannelMessageUtils;
import com.h3c.zhdj.app.utils.CommonFragmentDialog;
import com.h3c.zhdj.app.utils.LogUtils;
import java.util.HashMap;
import java.util.Map;

/**
 * Meeting call screen. Role state (self, main video, host, temp host) is tracked by uid fields,
 * and every control click is routed through onClick.
 */
public class DialingActivity extends AgoraBaseActivity implements AGEventHandler, View.OnClickListener {

    private LinearLayout mVideoAudioInfoLayout;
    private RelativeLayout mRaiseHandLayout;
    private RelativeLayout controlBtnContainer;
    private RelativeLayout mToggleSmallCellLayout;
    private RelativeLayout mMicContainer;
    private RelativeLayout mEndMeetingLayout;
    private FrameLayout mWaitHostLayout;
    private TextView mWaitHostTvHint;
    private TextView mMainImageName;
    private TextView mForbidRaiseHandTv;
    private ImageView mForbidRaiseHandIcon;
    private ImageView mRaiseHandView;
    private RelativeLayout btnVideoBox;

    private LinearLayout mRaiseHandContainer;
    private FrameLayout mLocalLayout;
    private FrameLayout mLocalInfoLayout;
    private FrameLayout mMainLayout;
    private RaiseHandAdapter mRaiseHandAdapter;
    private MeetingMemberAdapter mMemberAdapter;
    /**
     * Keyed by uid. Entries are changed in place, so state changes are seen by every reader of the
     * map.
     */
    private HashMap<Integer, VideoInfo> mVideoInfoList = new HashMap<>();
    /**
     * Initial local state: mic muted, camera open.
     */
    private boolean isMicphoneMuted = true;
    private boolean mLocalVideoOpen = true;
    private CommonFragmentDialog mDialog;
    private LinearLayout mPopDialog;
    private boolean IS_HANG_UP_FORBID;
    private boolean mMeetingLocked;
    private String mChannelID;
    private String mCurrentMeetingId;
    private TextView mMeetingLockTv;
    private boolean isClosingRaiseList=false;
    private int mControlChildSelectPosition=-1;
    /**
     * These start as distinct negative sentinels, so before real uids arrive no two roles compare
     * equal and no host checks pass.
     */
    private int mMinneUid = -1;
    private int mMainUid = -2;
    private int mHostUid = -3;
    private int mTempHostUid = -4;

    //隐藏操作栏
    private Runnable toggleFuncBar = new Runnable() {
        @Override
        public void run() {
            hideOper();
        }
    };

    @Override
    public void onClick(View v) {
        if(mHandler!=null) {
            mHandler.removeCallbacks(toggleFuncBar);
            // Each click restarts the 6 second timer, so the bar hides only 6 seconds after the
            // last click.
            mHandler.postDelayed(toggleFuncBar, 6000);
        }

        switch (v.getId()) {
            case R.id.main_image_layout:
            case R.id.local_layout:
            case R.id.local_info_layout:
            case R.id.small_window_container:
                // The local or main video click is deferred by 60 ms instead of running inline.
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
                mPopDialog.setVisibility(View.GONE);
                topTobottom();
                // The end-meeting message is sent before exitMeeting() runs, so it goes out ahead
                // of leaving the channel.
                sendChannelMessage(ChannelMessageUtils.endMeetingMsg());
                exitMeeting();
                break;
            case R.id.popup_exit_meeting:
                mPopDialog.setVisibility(View.GONE);
                topTobottom();
                exitMeeting();
                break;
            case R.id.popup_set_to_audience:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mMemberAdapter != null) {
                            // mControlChildSelectPosition starts at -1 until a member is chosen. A
                            // null item ends the action silently.
                            VideoInfo videoInfo = mMemberAdapter.getItem(mControlChildSelectPosition);
                            if (videoInfo == null) {
                                return;
                            }
                            // The member shown as main video cannot be demoted. The popup stays
                            // open so another choice can be made.
                            if (videoInfo.isMainVideo()) {
                                Toast.makeText(DialingActivity.this, getResources().getString(R.string.main_image_can_not_to_audience), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            mPopDialog.setVisibility(View.GONE);
                            topTobottom();
                            // The channel is told before the local change, with this user as
                            // sender and the chosen member as target.
                            sendChannelMessage(ChannelMessageUtils.changeToAudienceMsg(mMinneUid, videoInfo.getUid()));
                            changeToAudience(videoInfo.getUid());
                        }
                    }
                });
                break;
            case R.id.popup_set_to_temp_commtiee:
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
                            // Here the local change runs first and the message follows, the
                            // reverse of the audience case.
                            sendChannelMessage(ChannelMessageUtils.passRaiseHandMsg(mMinneUid, videoInfo.getUid()));
                        }
                    }
                });
                break;
            case R.id.popup_go_out_meeting:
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
                if ((mMinneUid == mHostUid && !isSommeBodyGetHost()) || (mTempHostUid == mMinneUid && mVideoInfoList.get(mMinneUid).getLevelType() == 0)) {
                    displayRaiseHandList();
                    return;
                }

                if (IS_HANG_UP_FORBID) {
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
                if ((mMinneUid == mHostUid && !isSommeBodyGetHost()) || (mTempHostUid == mMinneUid && mVideoInfoList.get(mMinneUid).getLevelType() == 0)) {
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
                        // Empty input leaves the dialog open. Non-empty input dismisses it before
                        // the network check starts.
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
    private void validHostPassword(String passowrd) {
        DialingSubscribe.validHostPassword(mCurrentMeetingId, passowrd, new OnSuccessAndFaultSub<>(new OnSuccessAndFaultListener<Boolean>() {

            @Override
            public void onSuccess(Boolean response) {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On success this user becomes main video and host, then tells the
                            // channel it hosts itself.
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
        // This runs from a network callback, so it stops if the activity is already finishing.
        if (isFinishing()) {
            return;
        }
        // This must read the previous temp host before mTempHostUid is overwritten below; a
        // level-0 temp host is dropped to level 1 so only one member holds level 0.
        VideoInfo tempHost = mVideoInfoList.get(mTempHostUid);
        if (tempHost != null && tempHost.getLevelType() == 0) {
            tempHost.setLevelType(1);
            mVideoInfoList.put(mTempHostUid, tempHost);
        }
        mTempHostUid = mMinneUid;
        VideoInfo videoInfo = mVideoInfoList.get(mMinneUid);
        if (videoInfo != null) {
            SurfaceView surfaceView = videoInfo.getSurfaceView();
            for (int i = 0; i < mLocalLayout.getChildCount(); i++) {
                if (mLocalLayout.getChildAt(i) instanceof SurfaceView) {
                    mLocalLayout.removeViewAt(i);
                }
            }
            mLocalInfoLayout.setVisibility(View.GONE);
            hideLocalViews();

            // The main area is emptied and the surface detached before it is added at index 0,
            // behind the other children.
            mMainLayout.removeAllViews();
            stripSurfaceView(surfaceView);

            // Neither on top nor a media overlay, so the main video surface stays below the
            // control layers drawn over it.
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
                    // Level 0 here is the same level the raise-hand and end-meeting buttons test
                    // on the temp host to grant host rights.
                    item.getValue().setLevelType(0);
                    item.getValue().setMicMuted(false);
                    item.getValue().setVideoMuted(false);
                }
            }
            //开麦
            isMicphoneMuted = false;
            worker().getRtcEngine().muteLocalAudioStream(isMicphoneMuted);
            refreshMuteMicBtn();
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
            // mMainUid changes only after the loop above, which needed the old value.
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

    private void closeOrOpenLocalVideo() {
        // The message is chosen from the state before the toggle: open means pause, closed means
        // start.
        if (mLocalVideoOpen) {
            sendChannelMessage(ChannelMessageUtils.videoPauseMsg(mMinneUid,mMinneUid));
        } else {
            sendChannelMessage(ChannelMessageUtils.startVideoMsg(mMinneUid,mMinneUid));
        }
        // Worked value: while video is open the flag is true, so muteLocalVideoStream(true) stops
        // it. The flag is then flipped to false, and the member entry is marked video-muted.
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
        // only in onSuccess.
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
                }
            }));
        }
    }

    private void forbidHandUpClick() {
        // Unlike the lock toggle, IS_HANG_UP_FORBID changes only in the success callback. So a
        // failed request leaves the flag and the button as they were.
        if (!IS_HANG_UP_FORBID) {
            MeetingSubscribe.setChannelStatus(mChannelID, "nohandup", "1", new OnSuccessAndFaultSub<>(new OnSuccessAndFaultListener<Object>() {
                @Override
                public void onSuccess(Object response) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            IS_HANG_UP_FORBID = true;
                            sendChannelMessage(ChannelMessageUtils.forbidHandUpMsg(mMinneUid));
                            //修改按钮名称及UI
                            mForbidRaiseHandTv.setText(getResources().getString(R.string.allow_raise_hand));
                            mForbidRaiseHandIcon.setImageResource(R.mipmap.allow_hand_up);
                            // The raise-hand icon has focused and unfocused variants, so it is
                            // picked from the view's current focus state.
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
        } else {//IS_HANG_UP_FORBID==true
            MeetingSubscribe.setChannelStatus(mChannelID, "nohandup", "0", new OnSuccessAndFaultSub<>(new OnSuccessAndFaultListener<Object>() {
                @Override
                public void onSuccess(Object response) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            IS_HANG_UP_FORBID = false;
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


    private void dealCleanHandUpRecord() {
        for (Map.Entry<Integer, VideoInfo> item : mVideoInfoList.entrySet()) {
            // Both the raise-hand and permitted flags are cleared for every member, this user
            // included.
            item.getValue().setRaiseHand(false);
            item.getValue().setRaiseHandPermited(false);
        }
        //更新界面
        if (mRaiseHandAdapter != null) {
            mRaiseHandAdapter.refreshHandsList(getRaiseHandList(mVideoInfoList));
        }
        setHandUpNum();
    }


    private void localMicClick() {
        // The flag is toggled first, and both the engine call and the message below follow the new
        // value.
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
            // Only this user's own entry is updated, matching what was just broadcast.
            if (mMinneUid == item.getKey()) {
                item.getValue().setMicMuted(isMicphoneMuted);
            }
        }
    }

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


    private void hideRaiseHandList() {
        // isClosingRaiseList stays true for the whole slide-out and is reset when the animation
        // ends.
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
                        // The container is hidden only after the animation, so it stays visible
                        // while sliding out.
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

}
