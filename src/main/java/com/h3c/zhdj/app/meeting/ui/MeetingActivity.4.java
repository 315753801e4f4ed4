package com.h3c.zhdj.app.meeting.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import com.h3c.zhdj.app.utils.ChannelMessageUtils;
import com.h3c.zhdj.app.utils.CommonFragmentDialog;
import com.h3c.zhdj.app.widget.ExitDialog;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MeetingActivity extends AgoraBaseActivity implements AGEventHandler, View.OnClickListener {

    private RelativeLayout btnVideoBox;
    private RelativeLayout mRaiseHandLayout;
    private RelativeLayout controlBtnContainer;

    private CommonFragmentDialog mDialog;
    private boolean IS_HANG_UP_FORBID;
    private boolean mMeetingLocked;
    private boolean isMicphoneMuted = true;


    private RecyclerView mControlMemberList;
    private RecyclerView mRaiseHandList;
    private RelativeLayout mMicContainer;
    private TextView mHandUpNum;
    private MeetingMemberAdapter mMemberAdapter;
    private RaiseHandAdapter mRaiseHandAdapter;
    private HashMap<Integer, VideoInfo> mVideoInfoList = new HashMap<>();
    private int mMinneUid = -1;
    private int mMainUid = -2;
    private int mHostUid = -3;

    private RtmClient mRtmClient;
    private RtmClientManager mRtmClientManager;
    private RtmClientListener mClientListener;
    private RtmChannel mRtmChannel;

    private ExitDialog mQuitDialog;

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
                        dealCleanHandUpRecord();
                        sendChannelMessage(ChannelMessageUtils.cleanHandUpMsg(mMinneUid));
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

    public void exitMeetingDialog() {
        mQuitDialog = new ExitDialog(R.layout.exit_dialog_layout)
                .setDialogCancelable(true)
                .setOnFirstBtnClickListener(new ExitDialog.FirstBtnClickListener() {
                    @Override
                    public void onFirstButtonClick() {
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

    private void setHandUpNum() {
        int num = 0;
        for(Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
            if (entry.getValue().isRaiseHand()) {
                num ++;
            }
        }
        if (num == 0) {
            mHandUpNum.setVisibility(View.GONE);
        } else if (num > 0 && mMinneUid == mHostUid) {
            mHandUpNum.setVisibility(View.VISIBLE);
            mHandUpNum.setText(num + "");
        }
    }

    private void dealPassHandUp(H3cMessage h3cMessage) {
        if (h3cMessage != null) {
            dealChangeToCommtiee(h3cMessage.getToUid());
            refreshControlAndHandList();
            setHandUpNum();
            refreshVideoList(mMainUid, mMinneUid);
        }
    }

    private void dealChangeToCommtiee(int toUid) {
        int num = 0;
        int firstUid = -100;
        int secondUid = -100;
        for(Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
            if (entry.getValue().getLevelType() == 2) {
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
                if (firstUid == entry.getKey() && entry.getValue().getJoinOrder() == 1) {
                    entry.getValue().setLevelType(3);
                    entry.getValue().setMicMuted(true);
                    entry.getValue().setJoinOrder(0);
                    entry.getValue().setRaiseHandPermited(false);
                    if (mMinneUid == entry.getKey()) {
                        muteLocalAudioVideo();
                        mRaiseHandLayout.setVisibility(View.VISIBLE);
                        controlBtnContainer.setVisibility(View.GONE);
                        btnVideoBox.setVisibility(View.GONE);
                        mMicContainer.setVisibility(View.GONE);
                    }
                    num = 1;
                } else if (secondUid == entry.getKey() && entry.getValue().getJoinOrder() == 1) {
                    entry.getValue().setLevelType(3);
                    entry.getValue().setMicMuted(true);
                    entry.getValue().setJoinOrder(0);
                    entry.getValue().setRaiseHandPermited(false);
                    if (mMinneUid == entry.getKey()) {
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
            // Reuses the iterator above, which is already exhausted, so this body never runs.
            while (iterator.hasNext()) {
                Map.Entry<Integer, VideoInfo> entry = iterator.next();
                if (toUid == mMinneUid) {
                    if (mMinneUid == entry.getKey()) {
                        entry.getValue().setLevelType(2);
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
                        entry.getValue().setLevelType(2);
                        entry.getValue().setMicMuted(false);
                        entry.getValue().setJoinOrder(2);
                        entry.getValue().setRaiseHandPermited(true);
                        entry.getValue().setRaiseHand(false);
                        break;
                    }
                }
            }
        }
        if (num == 1 || num == 0) {
            for(Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
                if (toUid == mMinneUid) {
                    if (mMinneUid == entry.getKey()) {
                        entry.getValue().setLevelType(2);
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
                        entry.getValue().setLevelType(2);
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

    private void dealOpenPersonMic(H3cMessage h3cMessage) {
        if (h3cMessage != null) {
            for(Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
                if (entry.getKey() == h3cMessage.getToUid()) {
                    entry.getValue().setMicMuted(false);
                }
            }
        }
        if (h3cMessage != null && mMinneUid == h3cMessage.getToUid()) {
            isMicphoneMuted = false;
            worker().getRtcEngine().muteLocalAudioStream(isMicphoneMuted);
            refreshMuteMicBtn();
            AlertUtil.toastText(getResources().getString(R.string.your_are_opened_mic));
        }
        refreshControlAndHandList();
    }

    private void dealMutePersonMic(H3cMessage h3cMessage) {
        if (h3cMessage != null) {
            for(Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
                if (entry.getKey() == h3cMessage.getToUid()) {
                    entry.getValue().setMicMuted(true);
                }
            }
        }
        if (h3cMessage != null && mMinneUid == h3cMessage.getToUid()) {
            isMicphoneMuted = true;
            worker().getRtcEngine().muteLocalAudioStream(isMicphoneMuted);
            refreshMuteMicBtn();
            AlertUtil.toastText(getResources().getString(R.string.your_are_muted_mic));
        }
        refreshControlAndHandList();
    }

    private void dealMuteAll() {
        isMicphoneMuted = true;
        worker().getRtcEngine().muteLocalAudioStream(isMicphoneMuted);
        refreshMuteMicBtn();
        muteAllData();
    }

    private void muteAllData() {
        for(Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
            entry.getValue().setMicMuted(true);
        }
        if (mMemberAdapter != null && mControlMemberList != null && mControlMemberList.getVisibility() == View.VISIBLE) {
            mMemberAdapter.refreshMemberList(getVideoList(mVideoInfoList));
        }
    }

    private void leaveAndReleaseRtmChannel() {
        if (mRtmClient != null) {
            mRtmClientManager.unregisterListener(mClientListener);
        }
        if (mRtmClient != null) {
            mRtmClient.logout(null);
            mRtmClient.release();
        }
        if (mRtmChannel != null) {
            mRtmChannel.leave(new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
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
}
