package com.h3c.zhdj.app.meeting.ui;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.h3c.zhdj.app.R;
import com.h3c.zhdj.app.meeting.adapter.MeetingMemberAdapter;
import com.h3c.zhdj.app.meeting.adapter.RaiseHandAdapter;
import com.h3c.zhdj.app.meeting.model.AGEventHandler;
import com.h3c.zhdj.app.meeting.model.VideoInfo;
import com.h3c.zhdj.app.netsubscribe.MeetingSubscribe;
import com.h3c.zhdj.app.netutils.OnSuccessAndFaultListener;
import com.h3c.zhdj.app.netutils.OnSuccessAndFaultSub;
import com.h3c.zhdj.app.utils.AlertUtil;
import com.h3c.zhdj.app.utils.ChannelMessageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Meeting screen: handles taps on the control bar, member panel, raise-hand panel and popup, keeps
 * per-uid state in mVideoInfoList and sends each local change to the channel.
 */
public class MeetingActivity extends AgoraBaseActivity implements AGEventHandler, View.OnClickListener {

    private String mChannelID;
    /**
     * Keyed by uid. Own state is found by comparing keys with mMinneUid.
     */
    private HashMap<Integer, VideoInfo> mVideoInfoList = new HashMap<Integer, VideoInfo>();

    private boolean IS_HANG_UP_FORBID;
    private boolean isMicphoneMuted = true;

    private boolean mMeetingLocked;

    private LinearLayout controlContainer;
    private LinearLayout mRaiseHandContainer;

    private boolean mLocalVideoOpen = true;

    private boolean isClosingControlPanel = false;
    private boolean isClosingRaiseList = false;
    private MeetingMemberAdapter mMemberAdapter;
    private RaiseHandAdapter mRaiseHandAdapter;

    /**
     * -1 until a member row is chosen. The popup actions below return early whenever getItem
     * yields null.
     */
    private int mControlChildSelectPosition = -1;

    private LinearLayout mVideoAudioInfoLayout;

    private LinearLayout mPopDialog;

    /**
     * -1 and -3 differ on purpose: every host check (mMinneUid == mHostUid) is false until both
     * uids are set.
     */
    private int mMinneUid = -1;
    private int mHostUid = -3;

    private boolean IS_HIDE_LOCAL_AND_SMALL;
    private boolean mShareViewAdd = false;

    private RecyclerView mControlMemberList;
    private RecyclerView mRaiseHandList;

    private TextView mForbidRaiseHandTv;
    private ImageView mForbidRaiseHandIcon;

    private ImageView mRaiseHandView;

    private TextView mMeetingLockTv;

    /**
     * Posted by onClick to hide the operation bar after 6 s without taps.
     */
    private Runnable toggleFuncBar = new Runnable() {

        @Override
        public void run() {
            hideOper();
        }
    };

    @Override
    public void onClick(View v) {
        // 6秒钟以后隐藏操作栏
        if (mHandler != null) {
            // Every tap restarts the 6 s hide timer. Removing the pending callback first leaves
            // only one hide queued.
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
                // Deferred 60 ms through mHandler rather than run inline.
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

                // While a screen-share view is added, camera, stats, mic, video, raise-hand and
                // small-window actions are refused. The hide timer above has already been
                // restarted.
                if (mShareViewAdd) {
                    AlertUtil.toastText(getResources().getString(R.string.now_screening_cannot_execute));
                    return;
                }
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
                topTobottom();
                // The end-meeting message is sent before exitMeeting runs.
                sendChannelMessage(ChannelMessageUtils.endMeetingMsg());
                exitMeeting();
                break;

            case R.id.popup_exit_meeting:
                mPopDialog.setVisibility(View.GONE);
                topTobottom();
                exitMeeting();
                break;

            case R.id.popup_set_to_audience:
                // onClick already runs on the UI thread, where runOnUiThread runs the block
                // immediately.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mMemberAdapter != null) {
                            VideoInfo mInfo = mMemberAdapter.getItem(mControlChildSelectPosition);
                            if (mInfo == null) return;
                            // The member shown as main video cannot be demoted to audience.
                            // Otherwise the channel message goes out before the local change.
                            if (mInfo.isMainVideo()) {
                                Toast.makeText(MeetingActivity.this, getResources().getString(R.string.main_image_can_not_to_audience), Toast.LENGTH_SHORT).show();
                            } else {
                                mPopDialog.setVisibility(View.GONE);
                                topTobottom();
                                sendChannelMessage(ChannelMessageUtils.changeToAudienceMsg(mMinneUid, mInfo.getUid()));
                                changeToAudience(mInfo.getUid());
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
                            VideoInfo mInfo = mMemberAdapter.getItem(mControlChildSelectPosition);
                            if (mInfo == null) return;
                            mPopDialog.setVisibility(View.GONE);
                            topTobottom();
                            // Here the local change comes before the message, the reverse of the
                            // audience case. Promotion reuses the raise-hand approval message.
                            changeToCommtiee(mInfo.getUid());
                            sendChannelMessage(ChannelMessageUtils.passRaiseHandMsg(mMinneUid, mInfo.getUid()));
                        }
                    }
                });

                break;
            case R.id.popup_go_out_meeting:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mMemberAdapter != null) {
                            VideoInfo mInfo = mMemberAdapter.getItem(mControlChildSelectPosition);
                            if (mInfo == null) return;
                            mPopDialog.setVisibility(View.GONE);
                            topTobottom();
                            kickOutHintDialog(mInfo);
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

                // The host opens the raise-hand list. Anyone else raises a hand unless hand
                // raising is forbidden.
                if (mMinneUid == mHostUid) {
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
                // Only the host gets a dialog, which offers ending the meeting. Other users leave
                // at once.
                if (mMinneUid == mHostUid) {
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
                // Tapping the stats overlay closes it again.
                mVideoAudioInfoLayout.setVisibility(View.GONE);
                break;
        }
    }

    private void closeOrOpenLocalVideo() {
        if (mLocalVideoOpen) {
            sendChannelMessage(ChannelMessageUtils.videoPauseMsg(mMinneUid, mMinneUid));
        } else {
            sendChannelMessage(ChannelMessageUtils.startVideoMsg(mMinneUid, mMinneUid));
        }
        // Reads mLocalVideoOpen before the flip below: true (open) mutes the stream, false unmutes
        // it. Swapping these two lines would invert the effect.
        worker().getRtcEngine().muteLocalVideoStream(mLocalVideoOpen);
        mLocalVideoOpen = !mLocalVideoOpen;
        setVideoState(mLocalVideoOpen);

        // Only this user's own entry is updated. If mMinneUid is not a key yet, the stream is
        // muted but no VideoInfo records it.
        for (Map.Entry<Integer, VideoInfo> mVideoInfo : mVideoInfoList.entrySet()) {
            if (mMinneUid == mVideoInfo.getKey()) {
                mVideoInfo.getValue().setVideoMuted(!mLocalVideoOpen);
            }
        }
    }

    private void lockMeetingClicked() {
        // The flag flips before the server answers. onFault only shows a toast, so after a failure
        // mMeetingLocked keeps the new value while the label still shows the old state.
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
                }
            }));
        }
    }

    // 禁止或允许举手
    private void forbidHandUpClick() {

        if (!IS_HANG_UP_FORBID) {
            // 如果没有禁止举手，则调服务器接口禁止举手
            MeetingSubscribe.setChannelStatus(mChannelID, "nohandup", "1", new OnSuccessAndFaultSub(new OnSuccessAndFaultListener() {
                @Override
                public void onSuccess(Object o) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Here the flag changes only after the server accepts the request, on
                            // the UI thread, before the channel is told. A failed request leaves
                            // it unchanged.
                            IS_HANG_UP_FORBID = true;
                            // 发送消息
                            sendChannelMessage(ChannelMessageUtils.forbidHandUpMsg(mMinneUid));
                            mForbidRaiseHandTv.setText(getResources().getString(R.string.allow_raise_hand));

                            mForbidRaiseHandIcon.setImageResource(R.mipmap.allow_hand_up);

                            // A focused raise-hand button gets the focused variant of the new
                            // icon, so its focus highlight stays in step.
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
                            sendChannelMessage(ChannelMessageUtils.allowHandUpMsg(mMinneUid));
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

        // Clears both flags on every member, so getRaiseHandList returns an empty list afterwards.
        // The counter is updated even if the panel was never opened.
        for (Map.Entry<Integer, VideoInfo> mVideoinfo : mVideoInfoList.entrySet()) {
            mVideoinfo.getValue().setRaiseHand(false);
            mVideoinfo.getValue().setRaiseHandPermited(false);
        }
        if (mRaiseHandAdapter != null) {
            mRaiseHandAdapter.refreshHandsList(getRaiseHandList(mVideoInfoList));
        }

        setHandUpNum();
    }

    private void localMicClick() {
        // Unlike the video toggle, the flag flips first and the new value is passed on. It starts
        // true, so the first tap unmutes the microphone.
        isMicphoneMuted = !isMicphoneMuted;
        worker().getRtcEngine().muteLocalAudioStream(isMicphoneMuted);
        refreshMuteMicBtn();
        if (isMicphoneMuted) {
            sendChannelMessage(ChannelMessageUtils.muteMicMsg(mMinneUid, mMinneUid));
        } else {
            sendChannelMessage(ChannelMessageUtils.openMicMsg(mMinneUid, mMinneUid));
        }

        for (Map.Entry<Integer, VideoInfo> mVideoInfo : mVideoInfoList.entrySet()) {
            if (mMinneUid == mVideoInfo.getKey()) {
                mVideoInfo.getValue().setMicMuted(isMicphoneMuted);
            }
        }
    }

    // 举手
    private void handUp() {
        // 发送消息
        sendChannelMessage(ChannelMessageUtils.raiseHandMsg(mMinneUid));

        for (Map.Entry<Integer, VideoInfo> mVideoInfo : mVideoInfoList.entrySet()) {
            if (mVideoInfo.getKey() == mMinneUid) {
                mVideoInfo.getValue().setRaiseHand(true);
            }
        }

        setHandUpNum();

        if (mRaiseHandAdapter != null) {
            mRaiseHandAdapter.refreshHandsList(getRaiseHandList(mVideoInfoList));
        }
        Toast.makeText(this, getResources().getString(R.string.hand_up_success), Toast.LENGTH_SHORT).show();
    }

    private void hideRaiseHandList() {
        // The flag stays true while the slide-out runs and is cleared at animation end.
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
                        // The panel becomes GONE only after the animation ends, so the slide-out
                        // stays visible.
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
        // Must be visible before the animation starts, or the slide-in would not be drawn.
        mRaiseHandContainer.setVisibility(View.VISIBLE);
        // The flag marks any running panel animation, including this opening one.
        isClosingRaiseList = true;
        Animation mAnimotion = AnimationUtils.loadAnimation(this, R.anim.trans_right_to_left);
        mRaiseHandContainer.startAnimation(mAnimotion);

        // startAnimation only schedules the animation, so this listener, set afterwards, still
        // receives onAnimationEnd.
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

        // The adapter is built lazily on first opening. Later openings refresh it with a fresh
        // list.
        if (mRaiseHandAdapter == null) {
            initRaiseHandList();
        } else {
            mRaiseHandAdapter.refreshHandsList(getRaiseHandList(mVideoInfoList));
        }
        hideOper();
    }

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
                        // Clears focus so focus does not stay inside the hidden member panel.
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

        // Same lazy creation as the raise-hand panel. The adapter holds a snapshot, so map changes
        // show only after refreshMemberList.
        if (mMemberAdapter == null) {
            initControlList();
        } else {
            mMemberAdapter.refreshMemberList(getVideoList(mVideoInfoList));
        }

        hideOper();
    }

    private void initRaiseHandList() {

        mRaiseHandList.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        mRaiseHandList.setLayoutManager(mLayoutManager);
        mRaiseHandAdapter = new RaiseHandAdapter(this, getRaiseHandList(mVideoInfoList));
        mRaiseHandList.setAdapter(mRaiseHandAdapter);
        mRaiseHandAdapter.notifyDataSetChanged();
    }

    private List<VideoInfo> getRaiseHandList(HashMap<Integer, VideoInfo> mHashVideoInfoList) {
        List<VideoInfo> mlistVideoInfo = new ArrayList<>();
        // A null map gives an empty list, never null.
        if (mHashVideoInfoList != null) {
            for (Map.Entry<Integer, VideoInfo> videoInfo : mHashVideoInfoList.entrySet()) {
                VideoInfo mVideoInfo = videoInfo.getValue();
                // A member is listed if the hand is raised or already approved. Order follows
                // HashMap iteration, not join order.
                if (!mVideoInfo.isRaiseHand() && !mVideoInfo.isRaiseHandPermited()) {
                    continue;
                } else {
                    mlistVideoInfo.add(mVideoInfo);
                }
            }
        }
        return mlistVideoInfo;
    }

    /**
     * Synchronized on the activity. It returns a new list of the map's values, so later additions
     * to the map do not reach an adapter already holding it.
     */
    private synchronized List<VideoInfo> getVideoList(HashMap<Integer, VideoInfo> mHashVideoInfoList) {
        List<VideoInfo> mlistVideoInfo = new ArrayList<>();
        if (mHashVideoInfoList != null) {
            for (Map.Entry<Integer, VideoInfo> videoInfo : mHashVideoInfoList.entrySet()) {
                mlistVideoInfo.add(videoInfo.getValue());
            }
        }
        return mlistVideoInfo;
    }

    private void initControlList() {

        mControlMemberList.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        mControlMemberList.setLayoutManager(mLayoutManager);
        mMemberAdapter = new MeetingMemberAdapter(this, getVideoList(mVideoInfoList));
        mControlMemberList.setAdapter(mMemberAdapter);
        mMemberAdapter.notifyDataSetChanged();
    }

    private void hideOrDisplaySmallWindows() {
        // Each call toggles; the flag holds the state now shown.
        IS_HIDE_LOCAL_AND_SMALL = !IS_HIDE_LOCAL_AND_SMALL;
        if (IS_HIDE_LOCAL_AND_SMALL) {
            hideSmallCellAndLocalViews();
        } else {
            displaySmallCellAndLocalViews();
        }
    }

}
