package com.h3c.zhdj.app.meeting.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.View;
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
import com.h3c.zhdj.app.utils.LogUtils;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;
import java.util.HashMap;
import java.util.Map;

/**
 * Meeting screen that reacts to actions broadcast by the member and raise-hand lists and to RTM
 * connection changes. The uid fields start at distinct negative values (-1 to -4), so no two of
 * them match each other before real uids are assigned.
 */
public class DialingActivity extends AgoraBaseActivity implements AGEventHandler, View.OnClickListener {

    /**
     * Keyed by uid. The mute and open handlers change entries in place, so anything holding the
     * same VideoInfo sees the new mic state.
     */
    private HashMap<Integer, VideoInfo> mVideoInfoList = new HashMap<>();

    /** 小窗口列表容器 **/
    private RelativeLayout mSmallWindowContainer;
    private LinearLayout mPopDialog;
    /** 是否静音 **/
    private boolean isMicphoneMuted = true;
    /** 向上布局 小窗口*/
    private RelativeLayout mUpLayout;
    private RelativeLayout mDownLayout;
    /** 点击弹出按钮的位置 **/
    private int mControlChildSelectPosition = -1;
    /** 本地用户Uid  **/
    private int mMinneUid = -1;
    /** 主视频窗口 Uid **/
    private int mMainUid = -2;
    /** 会议主持人uid **/
    private int mHostUid = -3;
    /** 临时主持人Uid **/
    private int mTempHostUid = -4;
    /** 举手列表adapter **/
    private RaiseHandAdapter mRaiseHandAdapter;
    /** 用户列表Adapter **/
    private MeetingMemberAdapter mMemberAdapter;
    private TextView mPopEndMeeting; //结束会议
    private View mPopEndMeetingLine;
    private TextView mPopExitMeeting;//退出会议
    private View mPopExitMeetingLine;
    private TextView mPopGoOutMeeting;//踢出会议
    private View mPopGoOutMeetingLine;
    private TextView mPopChangeToAudience;//改为观众
    private View mPopChangeToAudienceLine;
    private TextView mPopChangeToTempCommtiee;//改为临时委员
    private View mPopChangeToTempCommtieeLine;
    private TextView mPopCancel;//取消

    /**
     * Each action is tested with its own if, not else-if, but since the action strings differ only
     * one block runs per intent. Every action reads "position", which defaults to 0, so an intent
     * without it acts on the first item.
     */
    private class MeetingBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A null intent is ignored.
            if (null != intent) {
                String actionName = intent.getAction();
                /** 显示小窗口列表 **/
                if ("com.h3c.it.tv.small.window.list.display".equals(actionName)) {
                    // prepareSwitchImage runs before the container becomes visible, as it does
                    // again before every main-window switch.
                    prepareSwitchImage();
                    mSmallWindowContainer.setVisibility(View.VISIBLE);
                    // Both layouts become focusable so they can take key focus while the list is
                    // shown. Hiding the list does not reset this.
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
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int position = intent.getIntExtra("position", 0);
                            String broadcast_from = intent.getStringExtra("broadcast_from");
                            VideoInfo infoObj = null;
                            // broadcast_from picks the adapter, ignoring case. A null or unknown
                            // source, or an adapter not yet created, leaves infoObj null, and the
                            // handler then does nothing.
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
                                // Walks the whole map instead of calling get, so every entry whose
                                // key equals the selected uid is updated.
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
                                // The flag is set before muteLocalAudioStream reads it, and
                                // refreshMuteMicBtn runs last so the button shows the new state.
                                // Only the local user's own stream is muted here. Other users are
                                // muted by the message alone.
                                isMicphoneMuted = true;
                                worker().getRtcEngine().muteLocalAudioStream(isMicphoneMuted);
                                refreshMuteMicBtn();
                            }
                        }
                    });
                }

                /** 小窗口取消静音 **/
                if ("com.h3c.it.tv.mic.open".equals(intent.getAction())) {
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
                                // Mirrors the mute case: the flag is set first, then the local
                                // stream, then the button.
                                isMicphoneMuted = false;
                                worker().getRtcEngine().muteLocalAudioStream(isMicphoneMuted);
                                refreshMuteMicBtn();
                            }
                        }
                    });
                }

                /** 指定某人踢出会议 **/
                if ("com.h3c.it.tv.kick.out".equals(intent.getAction())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int position = intent.getIntExtra("position", 0);
                            // Kick-out always reads the member list and ignores broadcast_from.
                            VideoInfo infoObj = mMemberAdapter.getItem(position);
                            if (null == infoObj) {
                                return;
                            }
                            // The host can never be kicked. A toast is shown and the confirmation
                            // dialog is skipped.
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
                    runOnUiThread(new Runnable() {
                        // This annotation is for lint only. It adds no runtime version check.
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

                            // Order matters. The images are prepared and setMainUid runs before
                            // the comparisons with mMainUid below, and the set-main message goes
                            // out before any local switch.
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
                                    // By this point the message has been sent and set720P has been
                                    // applied, even though nothing is switched. The list refresh
                                    // is also skipped.
                                    return;
                                }

                                // 设置本地用户为主视频窗口
                                switchLocalViewToMain();
                            } else if (mMinneUid == mMainUid) {
                                // The local view currently holds the main window, so it is moved
                                // back to the small view before the remote user takes its place.
                                switchMainToLocal();
                                // 2 切换远端用户为主视频窗口
                                switchRemoteViewToMain(infoObj);
                            } else {
                                // The local user is not main, so the remote view replaces the
                                // current main directly.
                                switchRemoteViewToMain(infoObj);
                            }

                            /** 刷新小窗口列表 **/
                            refreshControlAndHandList();
                        }
                    });
                }

                // 通过举手申请
                if ("com.h3c.it.tv.pass.hang.up".equals(intent.getAction())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int position = intent.getIntExtra("position", 0);
                            // Passing a raise-hand request always reads the raise-hand list.
                            VideoInfo infoObj = mRaiseHandAdapter.getItem(position);
                            if (null == infoObj) {
                                return;
                            }

                            sendChannelMessage(ChannelMessageUtils.passRaiseHandMsg(mMinneUid, infoObj.getUid()));

                            // The pass message is sent before the local role change.
                            changeToCommtiee(infoObj.getUid());
                        }
                    });
                }

                // 取消主视频窗口
                if ("com.h3c.it.tv.cancel.main".equals(intent.getAction())) {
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

                            // The acting host cannot be dropped from the main window. When
                            // isSommeBodyGetHost is true, that is the temp host. Otherwise it is
                            // the host. In either case a toast is shown and no message is sent.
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

                            // After cancelling, the main window goes back to whoever is acting
                            // host.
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

                    // The position is stored before the lookup, so it is kept even when no item is
                    // found. Unlike the other actions, this block touches views without
                    // runOnUiThread.
                    VideoInfo infoObj = mMemberAdapter.getItem(mControlChildSelectPosition);
                    if (null == infoObj) {
                        return;
                    }
                    // Menu by role. The temp host, or the host when no temp host exists, gets end
                    // and exit.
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
                    } else if (infoObj.getLevelType() == 1 ||
                            (infoObj.getLevelType() == 0 && isSommeBodyGetHost())) {
                        // Level 1, or level 0 while a temp host exists, gets only kick-out.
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
                    } else if (infoObj.getLevelType() == 2) {
                        // Level 2 can be changed to audience or kicked out.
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
                    } else if (infoObj.getLevelType() == 3) {
                        // Level 3 can be made a temp committee member or kicked out. Any other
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
     * RTM callbacks are posted to the UI thread because they show toasts and leave the meeting.
     */
    class MeetingRtmClientListener implements RtmClientListener {
        @Override
        public void onConnectionStateChanged(final int state, final int reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // 4: 正在重连
                    if (state == 4) {
                        // Reconnecting only shows a toast. The meeting is kept.
                        Toast.makeText(DialingActivity.this, "Network Reconnecting", Toast.LENGTH_SHORT).show();
                        LogUtils.iTagSpaceParams("", "onConnectionStateChanged network reconnecting");
                    }
                    // The reason is checked apart from the state, so a reconnecting toast can be
                    // followed by an exit in the same callback.
                    switch (reason) {
                        // 8: 在其它设备登录
                        case 8:
                            Toast.makeText(DialingActivity.this, "当前用户在其它设备登录", Toast.LENGTH_SHORT).show();
                            // Signing in on another device, a login timeout and an interrupted
                            // connection all end the meeting here. Other reasons are ignored.
                            exitMeeting();
                            LogUtils.iTagSpaceParams("", "connection_change_reason_remote_login");
                            break;
                        // 4: 登录超时
                        case 4:
                            Toast.makeText(DialingActivity.this, "网络连接中断，已退出会议", Toast.LENGTH_SHORT).show();
                            exitMeeting();
                            LogUtils.iTagSpaceParams("", "connection_change_reason_login_timeout");
                            break;
                        // 5: 连接中断
                        case 5:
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
                    RtmMessage cacheMessage = message;
                }
            });
        }
    }

}
