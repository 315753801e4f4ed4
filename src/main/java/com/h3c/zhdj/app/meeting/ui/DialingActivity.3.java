package com.h3c.zhdj.app.meeting.ui;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.h3c.zhdj.app.R;
import com.h3c.zhdj.app.meeting.adapter.MeetingMemberAdapter;
import com.h3c.zhdj.app.meeting.model.AGEventHandler;
import com.h3c.zhdj.app.meeting.model.DialActionMember;
import com.h3c.zhdj.app.meeting.model.H3cMessage;
import com.h3c.zhdj.app.meeting.model.VideoInfo;
import com.h3c.zhdj.app.utils.ChannelMessageUtils;
import com.h3c.zhdj.app.utils.CommonFragmentDialog;
import com.h3c.zhdj.app.utils.LogUtils;
import com.h3c.zhdj.app.widget.ExitDialog;
import io.agora.rtc.video.VideoEncoderConfiguration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 视频会议
 */
public class DialingActivity extends AgoraBaseActivity implements AGEventHandler, View.OnClickListener {


    /**
     * Keyed by uid. Entries are only added outside this file; incoming meeting info never adds a
     * uid, it only updates ones already here.
     */
    private HashMap<Integer, VideoInfo> mVideoInfoList = new HashMap<>();// 存放videoinfo的list
    private boolean isMicphoneMuted = true;

    /**
     * The four uid fields start at different negative values so that, before real uids arrive,
     * none of the equality checks between them (self vs host, self vs temporary host) can match by
     * accident.
     */
    private int mMinneUid = -1;// 自己的Uid
    private int mMainUid = -2;// 大屏显示的uid
    private int mHostUid = -3;// 当前主持人的uid
    private int mTempHostUid = -4; // 主席离开后，新临时主持人的uid
    /**
     * A name stored here by the administrator overrides any name in a meeting-info message.
     */
    private Map<Integer, DialActionMember> mUidList = new HashMap<>();// 声音图像被管理员处理过的成员list

    private RelativeLayout controlBtnContainer;
    private MeetingMemberAdapter mMemberAdapter;// 会议成员

    private RelativeLayout btnVideoBox;

    private boolean IS_HIDE_LOCAL_AND_SMALL = false; // 是否隐藏本地view与小窗口
    private RelativeLayout mMicContainer; // 加入会议后变为可见

    private CommonFragmentDialog mDialog;
    private ExitDialog mQuitDialog;

    private RelativeLayout mRaiseHandLayout;
    private TextView mHandUpNum;

    private FrameLayout mWaitHostLayout;
    private TextView mWaitHostTvHint;

    private boolean mMeetingLocked;
    private boolean IS_HANG_UP_FORBID;

    private FrameLayout mScreenShareLayout;// 屏幕共享layout
    private boolean mShareViewAdd = false;

    /**
     * Clears the share flag, empties and hides the share container, then shows the small cells and
     * local view again that sharing had hidden.
     */
    private synchronized void removeScreenShareVideo() {
        mShareViewAdd = false;
        mScreenShareLayout.removeAllViews();
        mScreenShareLayout.setVisibility(View.GONE);
        displaySmallCellAndLocalViews();
    }

    /**
     * Shows the local view and small cells again only if they are hidden, and clears the flag so a
     * second call does nothing.
     */
    private void prepareSwitchImage() {
        if (IS_HIDE_LOCAL_AND_SMALL) {
            displaySmallCellAndLocalViews();
            IS_HIDE_LOCAL_AND_SMALL = false;
        }
    }

    // 根据通道消息刷新会议数据与界面
    private void refreshDataAndUI(String msg) {
        // Order matters: member data is merged first, so the hand-up count, the main uid and the
        // checks below all read the fresh state.
        LogUtils.iTagSpaceParams("", "refreshDataAndUI");
        refreshMeetingInfo(ChannelMessageUtils.msgToMeetingInfoList(msg));
        setHandUpNum();
        setMainUid();
        int mainVideoUid = -1;
        boolean hasOtherMainVideo = false;
        // If more than one entry is marked as main video, the last one in HashMap iteration order
        // sets mainVideoUid and the waiting overlay.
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
        // When someone other than the host holds the main screen, a host first moves its own main
        // image back to local and then shows that uid. A non-host only shows it. A viewer who is
        // that uid changes nothing.
        if (hasOtherMainVideo && mainVideoUid != -1) {
            if (mMinneUid == mHostUid && mMinneUid != mainVideoUid) {
                switchMainToLocal();
                resetMainImage(mainVideoUid);
            } else if (mMinneUid != mHostUid && mMinneUid != mainVideoUid) {
                resetMainImage(mainVideoUid);
            }
        }
        // Only the host's own screen hides or shows the hand-up and control areas, depending on
        // whether someone has taken over hosting.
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
        // A null or unparsable message leaves all local data unchanged.
        if (map == null)
            return;
        // Uids in the message with no local entry are skipped, so this never adds members.
        for (Map.Entry<Integer, VideoInfo> entry : map.entrySet()) {
            int uid = entry.getKey();
            VideoInfo value = entry.getValue();
            VideoInfo info = mVideoInfoList.get(uid);
            if (info == null)
                continue;
            String userName = value.getUserName();
            // Name priority: an administrator-set name in mUidList first, then the name already
            // held locally, and the name from the message only when both are empty.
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
            // Puts back the same object under the same key; the map size does not change.
            mVideoInfoList.put(uid, info);
            LogUtils.iTagSpaceParams("", "flash meeting data");
        }
    }

    private void dealOpenPersonVideo(H3cMessage message) {
        if (message == null)
            return;
        int fromUid = message.getFromUid();
        boolean isMainVideo = false;
        // An unknown fromUid changes nothing and counts as not main video, so the list is redrawn.
        for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
            if (entry.getKey() == fromUid) {
                entry.getValue().setVideoMuted(false);
                isMainVideo = entry.getValue().isMainVideo();
            }
        }
        // For the main-screen user only the "busy" overlay is hidden; the small video list is not
        // redrawn.
        if (isMainVideo)
            mWaitHostLayout.setVisibility(View.GONE);
        else
            refreshVideoList(mMainUid, mMinneUid);
    }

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
        // Turning off the main-screen user's video shows the "busy" overlay over the main view
        // instead of redrawing the list.
        if (isMainVideo) {
            mWaitHostLayout.setVisibility(View.VISIBLE);
            mWaitHostTvHint.setText(getResources().getString(R.string.user_is_bussing));
        } else {
            refreshVideoList(mMainUid, mMinneUid);
        }
    }

    private void set1080P() {
        // Turns on the 1080p parameter before applying the 1920x1080, 30 fps encoder
        // configuration. The bitrate argument is 0.
        rtcEngine().setParameters("{\"che.video.mobile_1080p\":true}");
        rtcEngine().setVideoEncoderConfiguration(new VideoEncoderConfiguration(1920, 1080,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30, 0,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE));
    }

    public void kickOutHintDialog(final VideoInfo videoInfo) {
        String kickMsg = getResources().getString(R.string.kick_out);
        // If the uid is not in the member map, the unformatted kick_out text is shown.
        if (mVideoInfoList != null && mVideoInfoList.get(videoInfo.getUid()) != null) {
            kickMsg = String.format(kickMsg, mVideoInfoList.get(videoInfo.getUid()).getUserName());
        }
        // Not cancelable, so this dialog only closes through confirm or cancel.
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
                            // The member is removed and the views redrawn locally before the kick
                            // message is sent to the channel.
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
                        // Besides broadcasting mute-all, the host mutes itself. The flag is set
                        // before it is passed to the engine so the mic button matches the stream
                        // state.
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
                        // Toggles the lock; the dialog text above was picked from mMeetingLocked
                        // before the toggle.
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
                        // The hand-up records are cleared locally before the clear message is sent
                        // to the channel.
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

    private void showForbidHandUpDialog() {
        String title;
        String content;
        // The text depends on the current forbid state. forbidHandUpClick performs the toggle.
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


    public void exitMeetingDialog() {
        mQuitDialog = new ExitDialog(R.layout.exit_dialog_layout)
                .setDialogCancelable(true)
                .setOnFirstBtnClickListener(new ExitDialog.FirstBtnClickListener() {
                    @Override
                    public void onFirstButtonClick() {
                        // The first button ends the meeting for everyone: the end message is sent
                        // before this client leaves. The second button only leaves.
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
        // When count > 0 but this client is neither the active host nor the temporary host,
        // visibility is left unchanged.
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

    private void dealPassHandUp(H3cMessage message) {
        if (message == null)
            return;
        // Order: promote the member first, then refresh controls, the hand-up badge and the video
        // list from the updated levels.
        dealChangeToCommtiee(message.getToUid());
        refreshControlAndHandList();
        setHandUpNum();
        refreshVideoList(mMainUid, mMinneUid);
    }

    // 为uid赋权发言；已有两位赋权演讲人时，先加入者降为特邀与会
    private void dealChangeToCommtiee(int uid) {
        // -100 marks "not found". With fewer than two level-2 members, firstJoinId or secondJoinId
        // keeps this value.
        int firstJoinId = -100;
        int secondJoinId = -100;
        int count = 0;
        // "First" and "second" here follow HashMap iteration order, not join time. Which of them
        // is demoted is decided by joinOrder == 1 below.
        for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
            if (entry.getValue().getLevelType() == 2) {
                count++;
                if (count == 1)
                    firstJoinId = entry.getKey();
                else if (count == 2)
                    secondJoinId = entry.getKey();
            }
        }
        // With two speakers, the one whose joinOrder is 1 drops to level 3 with mic muted and
        // loses hand-up permission. count becomes 1, so the block at the end then promotes uid
        // with joinOrder 2. Example: speakers A(order 1) and B(order 2) plus new uid C. A drops to
        // 3, B moves to order 1, C gets order 2.
        if (count == 2) {
            for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
                if (firstJoinId == entry.getKey() && entry.getValue().getJoinOrder() == 1) {
                    entry.getValue().setLevelType(3);
                    entry.getValue().setMicMuted(true);
                    entry.getValue().setJoinOrder(0);
                    entry.getValue().setRaiseHandPermited(false);
                    // If this client is the one demoted, its audio/video is stopped and its
                    // speaker controls are swapped for the hand-up button.
                    if (mMinneUid == entry.getKey()) {// 如果自己是被剥夺者
                        muteLocalAudioVideo();
                        mRaiseHandLayout.setVisibility(View.VISIBLE);
                        controlBtnContainer.setVisibility(View.GONE);
                        btnVideoBox.setVisibility(View.GONE);
                        mMicContainer.setVisibility(View.GONE);
                    }
                    count = 1;
                } else if (secondJoinId == entry.getKey() && entry.getValue().getJoinOrder() == 1) {
                    entry.getValue().setLevelType(3);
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
            // The other remaining speaker moves from order 2 to 1, so the next promotion demotes
            // it first.
            Iterator<Map.Entry<Integer, VideoInfo>> iterator = mVideoInfoList.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, VideoInfo> entry = iterator.next();
                if (firstJoinId == entry.getKey() && entry.getValue().getJoinOrder() == 2) {
                    entry.getValue().setJoinOrder(1);
                } else if (secondJoinId == entry.getKey() && entry.getValue().getJoinOrder() == 2) {
                    entry.getValue().setJoinOrder(1);
                }
            }
            // 继续使用上面已遍历完的iterator
            while (iterator.hasNext()) {
                Map.Entry<Integer, VideoInfo> entry = iterator.next();
                if (uid == mMinneUid && mMinneUid == entry.getKey()) {// 如果自己是最新赋权者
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

                if (uid == entry.getKey()) {// 判断升级用户
                    entry.getValue().setLevelType(2);
                    entry.getValue().setMicMuted(false);
                    entry.getValue().setJoinOrder(2);
                    entry.getValue().setRaiseHandPermited(true);
                    entry.getValue().setRaiseHand(false);
                    break;
                }
            }
        }
        // Also runs after a demotion above, because count was set to 1. A new speaker gets
        // joinOrder 1 when none exist and 2 when one already does.
        if (count == 1 || count == 0) {
            for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
                // When the promoted uid is this client, local audio/video is opened and the
                // speaker controls replace the hand-up button.
                if (uid == mMinneUid && mMinneUid == entry.getKey()) {// 如果自己是最新赋权者
                    entry.getValue().setLevelType(2);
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
                    entry.getValue().setLevelType(2);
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
}
