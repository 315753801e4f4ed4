package com.h3c.zhdj.app.meeting.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.h3c.zhdj.app.R;
import com.h3c.zhdj.app.meeting.adapter.MeetingMemberAdapter;
import com.h3c.zhdj.app.meeting.adapter.RaiseHandAdapter;
import com.h3c.zhdj.app.meeting.model.AGEventHandler;
import com.h3c.zhdj.app.meeting.model.VideoInfo;
import com.h3c.zhdj.app.utils.ChannelMessageUtils;
import java.util.HashMap;
import java.util.Map;

public class MeetingActivity extends AgoraBaseActivity implements AGEventHandler, View.OnClickListener{

    /**
     * Keyed by uid. Every role, mic and main-image change in this class edits these entries in
     * place.
     */
    private HashMap<Integer, VideoInfo> mVideoInfoList = new HashMap<>();
    /**
     * The local microphone starts muted.
     */
    private boolean isMicphoneMuted = true;
    private int mControlChildSelectPosition = -1;
    /**
     * The local, main and host uids start at three different negatives, so no two of them compare
     * equal before real uids are assigned.
     */
    private int mMinneUid = -1;
    private int mMainUid = -2;
    private int mHostUid = -3;
    private boolean mInitFinish = false;
    private RelativeLayout mDownLayout;
    private FrameLayout mLocalInfoLayout;
    private FrameLayout mLocalLayout;
    private MeetingMemberAdapter mMemberAdapter;
    private RaiseHandAdapter mRaiseHandAdapter;
    private RecyclerView mRaiseHandList;

    /**
     * Promotes uid to level 2 while keeping at most two level-2 entries, using joinOrder 1 for the
     * older slot and 2 for the newer. For example, with A at order 1 and B at order 2, promoting C
     * sets A to level 3 with order 0, muted and not permitted to raise a hand. B moves to order 1
     * and C takes order 2. With three or more level-2 entries, no entry changes and only the lists
     * below are refreshed.
     */
    private void changeToCommtiee(int uid) {
        int commiteeHasNum = 0;
        int chooseIsCommtieeId = -100;
        int otherCommtieeId = -100;
        // HashMap iteration order is not join order, so the first and second level-2 keys found
        // here are arbitrary. The joinOrder checks below decide which one is replaced.
        for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
            if (entry.getValue().getLevelType() == 2) {
                commiteeHasNum++;
                if (commiteeHasNum == 1) {
                    chooseIsCommtieeId = entry.getKey();
                } else if (commiteeHasNum == 2) {
                    otherCommtieeId = entry.getKey();
                }
            }
        }

        if (commiteeHasNum == 2) {
            for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
                if (chooseIsCommtieeId == entry.getKey() && entry.getValue().getJoinOrder() == 1) {
                    entry.getValue().setLevelType(3);
                    entry.getValue().setMicMuted(true);
                    entry.getValue().setJoinOrder(0);
                    entry.getValue().setRaiseHandPermited(false);
                    // Dropping the count to 1 also lets the block at the later check run for uid,
                    // which writes the same level, mic and order values again.
                    commiteeHasNum = 1;
                } else if (otherCommtieeId == entry.getKey() && entry.getValue().getJoinOrder() == 1) {
                    entry.getValue().setLevelType(3);
                    entry.getValue().setMicMuted(true);
                    entry.getValue().setJoinOrder(0);
                    entry.getValue().setRaiseHandPermited(false);
                    commiteeHasNum = 1;
                }
            }

            // This must run after the demotion loop, so the remaining member moves into slot 1
            // only once slot 1 has been emptied.
            for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
                if (chooseIsCommtieeId == entry.getKey() && entry.getValue().getJoinOrder() == 2) {
                    entry.getValue().setJoinOrder(1);

                } else if (otherCommtieeId == entry.getKey() && entry.getValue().getJoinOrder() == 2) {
                    entry.getValue().setJoinOrder(1);
                }
            }

            for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
                if (uid == entry.getKey()) {
                    entry.getValue().setLevelType(2);
                    entry.getValue().setMicMuted(false);
                    entry.getValue().setJoinOrder(2);
                    entry.getValue().setRaiseHandPermited(true);
                    entry.getValue().setRaiseHand(false);
                    break;
                }
            }
        }

        // With no level-2 entry the promoted user takes slot 1. With one, it takes slot 2. A uid
        // that is not a key in the map is left unchanged.
        if (commiteeHasNum == 1 || commiteeHasNum == 0) {
            for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
                if (uid == entry.getKey()) {
                    entry.getValue().setLevelType(2);
                    entry.getValue().setMicMuted(false);
                    entry.getValue().setRaiseHandPermited(true);
                    entry.getValue().setRaiseHand(false);

                    if (commiteeHasNum == 1) {
                        entry.getValue().setJoinOrder(2);
                    } else if (commiteeHasNum == 0) {
                        entry.getValue().setJoinOrder(1);

                    }
                    break;
                }
            }
        }

        // The raise-hand adapter is redrawn only while its list is showing. The hand-up count and
        // video list are refreshed in every case.
        if (null != mRaiseHandAdapter && mRaiseHandList.getVisibility() == View.VISIBLE) {
            mRaiseHandAdapter.notifyDataSetChanged();
        }
        setHandUpNum();
        refreshVideoList(mMainUid, mMinneUid);

    }

    /**
     * The open-mic message goes out before the local entry is updated. The level type is left as
     * it is, and only the mic and raise-hand permission change.
     */
    private void commitieePassHandUp(VideoInfo videoInfo) {
        sendChannelMessage(ChannelMessageUtils.openMicMsg(mMinneUid, videoInfo.getUid()));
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

    /**领导，委员等弹框菜单*/
    private TextView mPopEndMeeting;
    private TextView mPopExitMeeting;
    private TextView mPopChangeToTempCommtiee;
    private TextView mPopChangeToAudience;
    private TextView mPopGoOutMeeting;
    private TextView mPopCancel;
    /**领导，委员等弹框菜单之间分割线*/
    private View mPopEndMeetingLine;
    private View mPopExitMeetingLine;
    private View mPopChangeToTempCommtieeLine;
    private View mPopChangeToAudienceLine;
    private View mPopGoOutMeetingLine;
    private LinearLayout mPopDialog;
    private RelativeLayout mUpLayout;
    private RelativeLayout mSmallWindowContainer;


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Back is consumed only after setup has finished. Teardown of the UI and
                    // events runs before the meeting is left.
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
        if((mLocalLayout!=null && mLocalLayout.getVisibility() == View.VISIBLE )|| (mLocalInfoLayout!=null && mLocalInfoLayout.getVisibility() == View.VISIBLE)){
            // Posted with a 500 ms delay, and only while one of the local preview layouts is
            // visible.
            Message msg = Message.obtain();
            msg.what = 100;
            mHandler.sendMessageDelayed(msg,500);
        }
        // Calling switchCamera twice ends on the same camera that was active before onResume.
        if(worker()!=null && worker().getRtcEngine()!=null){
            worker().getRtcEngine().switchCamera();
            worker().getRtcEngine().switchCamera();
        }
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    /**
     * Maps engine quality constants to display labels. Any other value gives an empty string.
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
     * Actions sent from the member and raise-hand lists carry "position". Most also carry
     * "broadcast_from", which picks the adapter to read the item from. A missing position reads
     * item 0.
     */
    private class MeetingBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();

                if ("com.h3c.it.tv.small.window.list.display".equals(action)) {
                    prepareSwitchImage();
                    // The up and down layouts are made focusable while the small-window list is
                    // showing. Hiding the list does not reset them.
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
                            final int position = intent.getIntExtra("position", 0);
                            String broadFrom = intent.getStringExtra("broadcast_from");
                            VideoInfo videoInfo = null;
                            // An unknown or absent source, or an adapter that is not created yet,
                            // leaves videoInfo null and the action is dropped.
                            if ("raise_hand_adapter".equalsIgnoreCase(broadFrom) && mRaiseHandAdapter != null) {
                                videoInfo = mRaiseHandAdapter.getItem(position);
                            } else if ("meeting_member_adapter".equalsIgnoreCase(broadFrom) && mMemberAdapter != null) {
                                videoInfo = mMemberAdapter.getItem(position);
                            }
                            if (videoInfo == null) {
                                return;
                            }

                            // The mute message is sent first. The map entry is then updated and
                            // the lists are redrawn. The local audio stream is muted only when the
                            // target is this device's own uid.
                            sendChannelMessage(ChannelMessageUtils.muteMicMsg(mMinneUid, videoInfo.getUid()));
                            for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
                                if (videoInfo.getUid() == entry.getKey()) {
                                    entry.getValue().setMicMuted(true);
                                }
                            }
                            refreshControlAndHandList();
                            if (null != videoInfo && mMinneUid == videoInfo.getUid()) {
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

                            // Same order as mute: send, update the entry, redraw, then unmute the
                            // local stream only for the own uid.
                            sendChannelMessage(ChannelMessageUtils.openMicMsg(mMinneUid, videoInfo.getUid()));
                            for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
                                if (videoInfo.getUid() == entry.getKey()) {
                                    entry.getValue().setMicMuted(false);
                                }
                            }
                            refreshControlAndHandList();
                            if (null != videoInfo && mMinneUid == videoInfo.getUid()) {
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
                            // Kick-out always reads from the member list, whatever the source.
                            final VideoInfo videoInfo = mMemberAdapter.getItem(position);

                            if (videoInfo == null) {
                                return;
                            }

                            // The host cannot be removed. Only a toast is shown and nothing is
                            // sent.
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

                            // The image switch is prepared and the main uid is set before any
                            // comparison, because the branches below read mMainUid.
                            prepareSwitchImage();

                            /** 设置主画面的ID */
                            setMainUid();

                            // The set-main message is sent before the local checks, so it still
                            // goes out when the own image is already main and the code returns
                            // early.
                            sendChannelMessage(ChannelMessageUtils.setMainImageMsg(mMinneUid, videoInfo.getUid()));

                            /** 设置当前的主画面是自己的画面 */
                            if (mMinneUid == videoInfo.getUid()) {
                                // The local stream is switched to 720P whenever the selection is
                                // the own image, even when it is already main.
                                set720P();
                                if (mMinneUid == mMainUid) {
                                    Toast.makeText(MeetingActivity.this, getResources().getString(R.string.current_is_main_image), Toast.LENGTH_SHORT).show();
                                    return;
                                } else {
                                    switchLocalViewToMain();
                                }
                            } else if (mMinneUid == mMainUid) {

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

                // The pass message goes out before the local role change, and the uid is then
                // promoted through changeToCommtiee.
                if ("com.h3c.it.tv.pass.hang.up".equals(intent.getAction())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final int position = intent.getIntExtra("position", 0);
                            final VideoInfo videoInfo = mRaiseHandAdapter.getItem(position);

                            if (videoInfo == null) {
                                return;
                            }

                            sendChannelMessage(ChannelMessageUtils.passRaiseHandMsg(mMinneUid, videoInfo.getUid()));
                            changeToCommtiee(videoInfo.getUid());
                        }
                    });
                }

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

                            sendChannelMessage(ChannelMessageUtils.cancelMainImageMsg(mMinneUid, videoInfo.getUid()));

                            // After a cancel, the main image always falls back to the host.
                            switchHostToMain();

                            refreshControlAndHandList();
                        }
                    });
                }

                if ("com.h3c.it.pop.more".equals(intent.getAction())) {
                    // The selected position is stored in a field, so it outlives this broadcast.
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
                    } else if (videoInfo.getLevelType() == 1) {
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
                    } else if (videoInfo.getLevelType() == 2) {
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
                    } else if (videoInfo.getLevelType() == 3) {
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

}
