package com.h3c.zhdj.app.meeting.ui;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import com.h3c.zhdj.app.R;
import com.h3c.zhdj.app.meeting.model.AGEventHandler;
import com.h3c.zhdj.app.meeting.model.DialActionMember;
import com.h3c.zhdj.app.meeting.model.H3cMessage;
import com.h3c.zhdj.app.meeting.model.VideoInfo;
import com.h3c.zhdj.app.utils.ChannelMessageUtils;
import com.h3c.zhdj.app.utils.LogUtils;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmMessage;
import java.util.HashMap;
import java.util.Map;

public class DialingActivity extends AgoraBaseActivity
        implements AGEventHandler, View.OnClickListener {

    private ImageView mRaiseHandView;
    private boolean IS_HANG_UP_FORBID;
    /** 远端视频列表 */
    private HashMap<Integer, VideoInfo> mVideoInfoList = new HashMap<>();

    private int mMinneUid = -1;
    private int mMainUid = -2;

    /** 与会所有成员 */
    private Map<Integer, DialActionMember> mUidList = new HashMap<>();

    class MeetingChannelListener implements RtmChannelListener {

        @Override
        public void onMessageReceived(RtmMessage rtmMessage, RtmChannelMember fromMember) {
            if (rtmMessage != null) {
                if (!TextUtils.isEmpty(rtmMessage.getText())) {
                    String result = rtmMessage.getText();
                    final H3cMessage h3cMessage = ChannelMessageUtils.msgToH3cMessage(result);
                    if (h3cMessage == null)
                        return;
                    if ("SWSignal_GetRoster".equals(h3cMessage.getType())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (h3cMessage.getToUid() == mMinneUid) {//如果是我 则回复发送人消息
                                    sendChannelMessage(
                                            ChannelMessageUtils.sendDialMeetingInfoMsg(mMinneUid, h3cMessage.getFromUid(),
                                                    mVideoInfoList, mUidList));
                                }
                            }
                        });
                    } else if ("SWSignal_UpdateRoster".equals(h3cMessage.getType())) {//所有人都是接受者
                        Message msg = Message.obtain();
                        msg.what = 700;
                        msg.obj = result;
                        mHandler.sendMessageDelayed(msg, 80);
                    } else if ("SWSignal_Mic_MuteAll".equals(h3cMessage.getType())) {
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
                                if (h3cMessage.getToUid() == mMinneUid) {
                                    exitMeeting();
                                    Toast.makeText(DialingActivity.this, getResources().getString(R.string.your_are_get_out_meeting), Toast.LENGTH_SHORT)
                                            .show();
                                }
                                mVideoInfoList.remove(h3cMessage.getToUid());
                                refreshControlAndHandList();
                                refreshVideoList(mMainUid, mMinneUid);
                            }
                        });
                    } else if ("SWSignal_EndMeeting".equals(h3cMessage.getType())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(DialingActivity.this,
                                        getResources().getString(R.string.host_already_end_meeting),
                                        Toast.LENGTH_SHORT).show();
                                exitMeeting();
                            }
                        });
                    } else if ("SWSignal_MainImage_Install".equals(h3cMessage.getType())) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                prepareSwitchImage();
                                setMainUid();

                                if (mMinneUid == h3cMessage.getToUid()) {//go local
                                    set720P();
                                    if (mMinneUid == mMainUid) {
                                        Toast.makeText(DialingActivity.this, getResources().getString(R.string.current_is_main_image),
                                                Toast.LENGTH_SHORT)
                                                .show();
                                        return;
                                    }
                                    switchLocalViewToMain();
                                } else {
                                    if (mMinneUid == mMainUid) {//本地画面自动切至旧的主画面
                                        switchMainToLocal();
                                        //确定主画面
                                        switchRemoteViewToMain(mVideoInfoList.get(h3cMessage.getToUid()));
                                    } else {
                                        switchRemoteViewToMain(mVideoInfoList.get(h3cMessage.getToUid()));
                                    }
                                }

                                refreshControlAndHandList();

                            }
                        });
                    }

                    //CLEAR MAIN IMAGE
                    else if ("SWSignal_MainImage_Cancel".equals(h3cMessage.getType())) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                prepareSwitchImage();

                                setMainUid();
                                if (mMinneUid == mMainUid) {
                                    if (mMinneUid == h3cMessage.getToUid()) {  //if current is main and the target, clear main image
                                        set360P();
                                        switchMainToLocal();
                                        if (isSommeBodyGetHost()) {
                                            switchTempHostToMain();
                                        } else {
                                            switchHostToMain();
                                        }
                                    } else {//else go main view
                                        if (isSommeBodyGetHost()) {
                                            switchTempHostToMain();
                                        } else {
                                            switchHostToMain();
                                        }
                                    }
                                } else {
                                    if (isSommeBodyGetHost()) {
                                        switchTempHostToMain();
                                    } else {
                                        switchHostToMain();
                                    }
                                }
                                refreshControlAndHandList();
                            }
                        });
                    } else if ("SWSignal_HandUp_On".equals(h3cMessage.getType())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dealHangUp(h3cMessage);
                            }
                        });
                    } else if ("SWSignal_Handle_HandUp_Pass".equals(h3cMessage.getType())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dealPassHandUp(h3cMessage);
                            }
                        });
                    } else if ("SWSignal_ClearUpHand".equals(h3cMessage.getType())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dealCleanHandUpRecord();
                            }
                        });
                    } else if ("SWSignal_HandUp_Forbid".equals(h3cMessage.getType())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                IS_HANG_UP_FORBID = true;
                                if (mRaiseHandView.hasFocus())
                                    mRaiseHandView.setImageResource(R.mipmap.hangup_forbid_focused);
                                else
                                    mRaiseHandView.setImageResource(R.mipmap.hangup_forbid);
                            }
                        });
                    } else if ("SWSignal_HandUp_Allow".equals(h3cMessage.getType())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                IS_HANG_UP_FORBID = false;
                                if (mRaiseHandView.hasFocus())
                                    mRaiseHandView.setImageResource(R.mipmap.hangup_focused);
                                else
                                    mRaiseHandView.setImageResource(R.mipmap.hangup);
                            }
                        });
                    } else if ("SWSignal_Video_Start".equals(h3cMessage.getType())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dealOpenPersonVideo(h3cMessage);
                            }
                        });
                    } else if ("SWSignal_Video_Pause".equals(h3cMessage.getType())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dealClosePersonVideo(h3cMessage);
                            }
                        });
                    } else if ("SWSignal_HandUp_Down".equals(h3cMessage.getType())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                changeToAudience(h3cMessage.getToUid());
                            }
                        });
                    } else if ("SWSignal_Start_Screen_Sharing".equals(h3cMessage.getType())) {
                        // 开始屏幕共享：此处不做处理
                    } else if ("SWSignal_Stop_Screen_Sharing".equals(h3cMessage.getType())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                removeScreenShareVideo();
                            }
                        });
                    } else if ("SWSignal_ChangeHost".equals(h3cMessage.getType())) {//转让主持人
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                changeToHost(h3cMessage.getToUid());
                                setHandUpNum();
                            }
                        });
                    } else if ("SWSignal_PostUserName".equals(h3cMessage.getType())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Message msg = Message.obtain();
                                msg.what = 900;
                                msg.obj = h3cMessage;
                                mHandler.sendMessageDelayed(msg, 2000);
                            }
                        });
                    }
                }

            }

            String userId = fromMember.getUserId();
            String msg = rtmMessage.getText();
            LogUtils.iTagSpaceParams("", "onChannelMessageReceived account----" + userId, "msg----" + msg);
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
                    LogUtils.iTagSpaceParams("", "onMemberLeft  userId----" + member.getUserId()
                            + "   time----" + System.currentTimeMillis());
                }
            });
        }
    }

}
