package com.h3c.zhdj.app.meeting.ui;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import com.h3c.zhdj.app.R;
import com.h3c.zhdj.app.meeting.model.AGEventHandler;
import com.h3c.zhdj.app.meeting.model.H3cMessage;
import com.h3c.zhdj.app.meeting.model.Member;
import com.h3c.zhdj.app.meeting.model.VideoInfo;
import com.h3c.zhdj.app.utils.ChannelMessageUtils;
import com.h3c.zhdj.app.utils.LogUtils;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.RtmStatusCode;
import java.util.HashMap;
import java.util.Map;

// RTM client and channel listeners route incoming channel signals to the matching meeting actions.
public class MeetingActivity extends AgoraBaseActivity
        implements AGEventHandler, View.OnClickListener {


    private HashMap<Integer, VideoInfo> mVideoInfoList = new HashMap<>();
    private int mMinneUid = -1;
    private ImageView mRaiseHandView;

    private boolean IS_HANG_UP_FORBID;
    private int mMainUid = -2;
    private static Map<Integer,Member> mMemberList = new HashMap<>();


    class MeetingRtmClientListener implements RtmClientListener{

        @Override
        public void onConnectionStateChanged(final int state, final int reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (state == RtmStatusCode.ConnectionState.CONNECTION_STATE_RECONNECTING) {
                        Toast.makeText(MeetingActivity.this, "Network Reconnecting", Toast.LENGTH_SHORT).show();
                        LogUtils.iTagSpaceParams("", "onConnectionStateChanged network reconnecting");
                    }

                    switch (reason) {
                        case RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_INTERRUPTED:
                            Toast.makeText(MeetingActivity.this, "网络连接中断，已退出会议", Toast.LENGTH_SHORT).show();
                            exitMeeting();
                            LogUtils.iTagSpaceParams("", "connection_change_reason_interrupted");
                            break;

                        case RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_REMOTE_LOGIN:
                            Toast.makeText(MeetingActivity.this, "当前用户在其它设备登录", Toast.LENGTH_SHORT).show();
                            exitMeeting();
                            LogUtils.iTagSpaceParams("", "connection_change_reason_remote_login");
                            break;

                        case RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_LOGIN_TIMEOUT:
                            Toast.makeText(MeetingActivity.this, "网络连接中断，已退出会议", Toast.LENGTH_SHORT).show();
                            exitMeeting();
                            LogUtils.iTagSpaceParams("", "connection_change_reason_login_timeout");
                            break;

                        default:
                            break;

                    }
                }
            });
        }

        @Override
        public void onMessageReceived(final RtmMessage message, final String s) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onTokenExpired() {

        }


    }


    class MeetingChannelListener implements RtmChannelListener {

        @Override
        public void onMessageReceived(final RtmMessage message, final RtmChannelMember fromMember) {
            if (message != null && !TextUtils.isEmpty(message.getText())) {
                final String msgStr = message.getText();

                final H3cMessage h3cMessage = ChannelMessageUtils.msgToH3cMessage(msgStr);

                if(h3cMessage == null){
                    return;
                }
                if ("SWSignal_GetRoster".equals(h3cMessage.getType())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if ((h3cMessage.getToUid() == mMinneUid)) {
                                sendChannelMessage(
                                        ChannelMessageUtils.sendMeetingInfoMsg(mMinneUid, h3cMessage.getFromUid(), mVideoInfoList, mMemberList));
                            }
                        }
                    });

                }else if ("SWSignal_UpdateRoster".equals(h3cMessage.getType())){
                    //更新
                    Message obtain = Message.obtain();
                    obtain.what = 700;
                    obtain.obj = msgStr;
                    mHandler.sendMessageDelayed(obtain,80);

                }else if ("SWSignal_Mic_MuteAll".equals(h3cMessage.getType())) {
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
                            if (h3cMessage.getToUid() == mMinneUid) {//被主持人请出会议
                                exitMeeting();
                                Toast.makeText(MeetingActivity.this, getResources().getString(R.string.your_are_get_out_meeting), Toast.LENGTH_SHORT).show();
                            }
                            mVideoInfoList.remove(h3cMessage.getToUid());
                            refreshControlAndHandList();
                            refreshVideoList(mMainUid,mMinneUid);
                        }
                    });

                } else if ("SWSignal_EndMeeting".equals(h3cMessage.getType())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MeetingActivity.this, getResources().getString(R.string.host_already_end_meeting), Toast.LENGTH_SHORT).show();
                            exitMeeting();
                        }
                    });


                } else if ("SWSignal_MainImage_Install".equals(h3cMessage.getType())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            prepareSwitchImage();
                            //记录当前主画面uid
                            setMainUid();


                                if (mMinneUid == h3cMessage.getToUid()){
                                    //被选中到主画面
                                    set720P();
                                    if (mMinneUid == mMainUid){
                                        Toast.makeText(MeetingActivity.this, getResources().getString(R.string.current_is_main_image), Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    switchLocalViewToMain();
                                }else if (mMinneUid == mMainUid){
                                    //原先是主画面被后来被切换
                                    switchMainToLocal();
                                    switchRemoteViewToMain(mVideoInfoList.get(h3cMessage.getToUid()));
                                }
                                else {
                                    switchRemoteViewToMain(mVideoInfoList.get(h3cMessage.getToUid()));
                                }

                            refreshControlAndHandList();
                        }
                    });
                } else if ("SWSignal_MainImage_Cancel".equals(h3cMessage.getType())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            prepareSwitchImage();
                            //记录当前主画面uid
                            setMainUid();

                                if(mMinneUid == mMainUid){
                                    //主画面人变回主持人
                                    if (mMinneUid == h3cMessage.getToUid()){//当前有主画面正在被切换出去
                                        set360P();
                                        switchMainToLocal();
                                        switchHostToMain();
                                    }else {
                                        switchHostToMain();
                                    }

                                }else {//其他人变成主画面
                                    switchHostToMain();
                                }


                            refreshControlAndHandList();
                        }
                    });
                }
                else if ("SWSignal_HandUp_On".equals(h3cMessage.getType())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dealHangUp(h3cMessage);
                        }
                    });
                }
                else if ("SWSignal_Handle_HandUp_Pass".equals(h3cMessage.getType())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dealPassHandUp(h3cMessage);
                        }
                    });
                }else if ("SWSignal_ClearUpHand".equals(h3cMessage.getType())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dealCleanHandUpRecord();
                        }
                    });
                }else if ("SWSignal_HandUp_Forbid".equals(h3cMessage.getType())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            IS_HANG_UP_FORBID = true;
                            if (mRaiseHandView.hasFocus()){
                                mRaiseHandView.setImageResource(R.mipmap.hangup_forbid_focused);
                            }else {
                                mRaiseHandView.setImageResource(R.mipmap.hangup_forbid);
                            }
                        }
                    });

                }else if ("SWSignal_HandUp_Allow".equals(h3cMessage.getType())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            IS_HANG_UP_FORBID = false;
                            if (mRaiseHandView.hasFocus()){
                                mRaiseHandView.setImageResource(R.mipmap.hangup_focused);
                            }else {
                                mRaiseHandView.setImageResource(R.mipmap.hangup);
                            }
                        }
                    });

                }else if ("SWSignal_Video_Start".equals(h3cMessage.getType())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dealOpenPersonVideo(h3cMessage);
                        }
                    });
                }else if ("SWSignal_Video_Pause".equals(h3cMessage.getType())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dealClosePersonVideo(h3cMessage);
                        }
                    });
                }else if ("SWSignal_HandUp_Down".equals(h3cMessage.getType())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //发言状态的用户结束发言
                            changeToAudience(h3cMessage.getToUid());
                        }
                    });
                }
                else if ("SWSignal_Stop_Screen_Sharing".equals(h3cMessage.getType())){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            removeScreenShareVideo();
                        }
                    });
                }
            }

            String account = fromMember.getUserId();
            String msg = message.getText();
            LogUtils.iTagSpaceParams("", "onChannelMessageReceived account----" + account, "msg----" + msg);
        }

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
                    LogUtils.iTagSpaceParams("", "onMemberLeft  userId----" + member.getUserId() + "   time----" + System.currentTimeMillis());
                }
            });


        }


    }
}
