/*
 * Defines the message-type strings carried in RTM messages to tag meeting control signals. They
 * are grouped as host commands, ordinary participant requests and common signals, plus two integer
 * flag values.
 */
package com.h3c.zhdj.app.meeting.model;

/**
 * 声网RTM消息库中MessageType常量类,根据接口规定.
 * 用于业务实现中的控制分类.
 */
public class RtmConstant {
    public static final String UPDTE_MEETING_INFO = "SWSignal_UpdateRoster";//修改会议信息
    public static final String GET_MEETING_INFO = "SWSignal_GetRoster";//获取会议信息
    /**
     * Unlike the other types, this value has no SWSignal_ prefix.
     */
    public static final String USER_OFFLINE_DROPPED = "user_offline_dropped";//用户退出了频道
    /**
     * These are numeric flags 1 and 0, not message types.
     */
    public static final int VALUE_1 = 1;
    public static final int VALUE_0 = 0;
    //主持人相关的信令
    public static final String KICK_OUT = "SWSignal_KickOut";//踢人
    /**
     * HANDUP_ALLOW and HANDUP_FORBID act on speaking generally. PASS_RASIE_HAND and
     * REFUSE_RASIE_HAND answer one person's request.
     */
    public static final String HANDUP_ALLOW = "SWSignal_HandUp_Allow";//会议中主持人允许发言
    public static final String HANDUP_FORBID = "SWSignal_HandUp_Forbid"; //禁止发言
    public static final String MUTE_ALL = "SWSignal_Mic_MuteAll";//禁麦所有
    public static final String PASS_RASIE_HAND = "SWSignal_Handle_HandUp_Pass";//允许某个人发言
    public static final String REFUSE_RASIE_HAND = "SWSignal_Handle_HandUp_Refuse";//拒绝某个人发言
    public static final String CLEAR_UP_HAND = "SWSignal_ClearUpHand";//清空举手列表
    /**
     * Holds the same string as CANCEL_RASIE_HAND. The two cannot appear as separate case labels in
     * one switch, and a receiver cannot tell them apart from the type string alone.
     */
    public static final String CHANGE_TO_AUDIENCE = "SWSignal_HandUp_Down";//降为旁听者

    //普通人相关的信令
    public static final String RASIE_HAND = "SWSignal_HandUp_On";//举手发言
    public static final String CANCEL_RASIE_HAND = "SWSignal_HandUp_Down";//取消举手
    public static final String PAUSE_VIDEO = "SWSignal_Video_Pause";//暂停视频
    public static final String START_VIDEO = "SWSignal_Video_Start";//开启视频
    public static final String OPEN_MIC = "SWSignal_Mic_Open";//开启麦克风
    public static final String MUTE_MIC = "SWSignal_Mic_Mute";//关闭麦克风
    //公共的信令
    public static final String SET_MAIN_IMAGE = "SWSignal_MainImage_Install";//设置为主图像
    public static final String CANCEL_MAIN_IMAGE = "SWSignal_MainImage_Cancel";//取消主图像
    public static final String POST_USERNAME = "SWSignal_PostUserName";//转发用户名
    public static final String SWSIGNAL_CHANGEHOST = "SWSignal_ChangeHost";//切换主持人
    public static final String SWSIGNAL_SCREEN_SHARE_START = "SWSignal_Start_Screen_Sharing";//请求屏幕共享
    public static final String SWSIGNAL_SCREEN_SHARE_STOP = "SWSignal_Stop_Screen_Sharing";//取消屏幕共享
    public static final String END_MEETING = "SWSignal_EndMeeting";//结束会议
}
