package com.h3c.zhdj.app.meeting.ui;
import android.graphics.PixelFormat;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.h3c.zhdj.app.R;
import com.h3c.zhdj.app.meeting.adapter.MeetingMemberAdapter;
import com.h3c.zhdj.app.meeting.adapter.RaiseHandAdapter;
import com.h3c.zhdj.app.meeting.adapter.SmallVideoViewAdapter;
import com.h3c.zhdj.app.meeting.model.AGEventHandler;
import com.h3c.zhdj.app.meeting.model.ConstantApp;
import com.h3c.zhdj.app.meeting.model.DialActionMember;
import com.h3c.zhdj.app.meeting.model.VideoInfo;
import com.h3c.zhdj.app.utils.LogUtils;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialingActivity extends AgoraBaseActivity implements AGEventHandler, View.OnClickListener {

    private HashMap<Integer, VideoInfo> mVideoInfoList = new HashMap<Integer, VideoInfo>();

    // local camera, video, mute
    private ImageView mCloseVideoView;
    private RelativeLayout mLocalCover;

    private RelativeLayout mRaiseHandLayout;
    // body
    private FrameLayout mMainLayout;
    private FrameLayout mWaitHostLayout;
    private FrameLayout mLocalLayout;
    private FrameLayout mLocalInfoLayout;
    private FrameLayout mScreenShareLayout;
    private int mScreenShareUid;

    private TextView mSmallCellHintTv;
    private RelativeLayout mUpLayout;
    private RelativeLayout mDownLayout;
    private RecyclerView mRecycleVideoList;
    private SmallVideoViewAdapter mSmallVideoViewAdapter;
  
    private boolean isMicphoneMuted = true;
    private RelativeLayout mMicContainer;
    private ImageView mMicView;
    private boolean mIsMainImage;

    private boolean mLocalVideoOpen = true;
    // 上方布局
    private RelativeLayout controlBtnContainer;
    private LinearLayout toolTop;
    private LinearLayout toolbottom;
    private LinearLayout mShowFlowLayout;
    private LinearLayout mSwitchCameraLayout;
    private LinearLayout mChangeHostLayout;
    private TextView mWaitHostTvHint;

    private LinearLayout controlContainer;

    private RecyclerView mControlMemberList;
    private MeetingMemberAdapter mMemberAdapter;
    private RaiseHandAdapter mRaiseHandAdapter;
    private RecyclerView mRaiseHandList;
    private LinearLayout mRaiseHandContainer;
    private LinearLayout mPopDialog;
    private boolean mVisible = true;
    // 关闭拉开的控制界面
    private boolean isClosingControlPanel = false;
    // 关闭拉开的举手列表
    private boolean isClosingRaiseList = false;
    // 控制界面点击的位置position
    private int mControlChildSelectPosition = -1;

    // 小窗口是否被隐藏
    private boolean IS_HIDE_LOCAL_AND_SMALL = false;
    // 是否被禁言
    private boolean isMuteDisable=false;
    // mainUid静音按钮开关
    private TextView mMuteMicLabel;

    // 本人、全屏、主持人、临时主持人的uid
    private int mMinneUid = -1;
    /**
     * The four role uids start as distinct negative values, so no two roles compare equal until
     * real uids are assigned.
     */
    private int mMainUid = -2;
    private int mHostUid = -3;
    private int mTempHostUid = -4;
    // 已登录人员列表
    private Map<Integer, DialActionMember> mUidList = new HashMap<Integer, DialActionMember>();

    private boolean mShareViewAdd = false;

    private void displayRaiseHandList() {
        mRaiseHandContainer.setVisibility(View.VISIBLE);
        isClosingRaiseList = true;
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.trans_right_to_left);
        mRaiseHandContainer.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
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
        // The adapter is built on first open. Later opens refresh it with the current raised or
        // permitted members.
        if (mRaiseHandAdapter == null) {
            initRaiseHandList();
        } else {
            mRaiseHandAdapter.refreshHandsList(getRaiseHandList(mVideoInfoList));
        }
        hideOper();
    }

    /**
     * Visibility becomes GONE only at animation end, so the slide-out stays visible.
     * isClosingControlPanel is true while the animation runs.
     */
    private void hideControlList() {
        isClosingControlPanel = true;
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.trans_left_to_right);
        animation.setAnimationListener(new Animation.AnimationListener() {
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
                        controlContainer.clearFocus();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        controlContainer.startAnimation(animation);
    }

    /**
     * The container is made visible before the animation starts so the slide-in is drawn. The flag
     * is true for both opening and closing.
     */
    private void displayControlList() {
        controlContainer.setVisibility(View.VISIBLE);
        isClosingControlPanel = true;
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.trans_right_to_left);
        controlContainer.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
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
        // The adapter is built on first open. Later opens pass it a fresh list built from
        // mVideoInfoList.
        if (mMemberAdapter == null) {
            initControlList();
        } else {
            mMemberAdapter.refreshMemberList(getVideoList(mVideoInfoList));
        }
        hideOper();
    }

    private void initRaiseHandList() {
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        mRaiseHandList.setItemAnimator(itemAnimator);
        LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRaiseHandList.setLayoutManager(manager);
        mRaiseHandAdapter = new RaiseHandAdapter(this, getRaiseHandList(mVideoInfoList));
        mRaiseHandList.setAdapter(mRaiseHandAdapter);
        mRaiseHandAdapter.notifyDataSetChanged();
    }

    /**
     * Includes members who raised a hand or were already permitted. A null map gives an empty
     * list.
     */
    private List<VideoInfo> getRaiseHandList(HashMap<Integer, VideoInfo> videoInfoList) {
        List<VideoInfo> list = new ArrayList<VideoInfo>();
        if (videoInfoList != null) {
            for (Map.Entry<Integer, VideoInfo> entry : videoInfoList.entrySet()) {
                VideoInfo videoInfo = entry.getValue();
                if (videoInfo.isRaiseHand() || videoInfo.isRaiseHandPermited()) {
                    list.add(videoInfo);
                }
            }
        }
        return list;
    }


    /**
     * Copies the values into a new list so adapters do not hold the live map. Order follows
     * HashMap iteration, not join order. A null map gives an empty list.
     */
    private synchronized List<VideoInfo> getVideoList(HashMap<Integer, VideoInfo> videoInfoList) {
        List<VideoInfo> list = new ArrayList<VideoInfo>();
        if (videoInfoList != null) {
            for (Map.Entry<Integer, VideoInfo> entry : videoInfoList.entrySet()) {
                VideoInfo videoInfo = entry.getValue();
                list.add(videoInfo);
            }
        }
        return list;
    }

    private void initControlList() {
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        mControlMemberList.setItemAnimator(itemAnimator);
        LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mControlMemberList.setLayoutManager(manager);

        mMemberAdapter = new MeetingMemberAdapter(this, getVideoList(mVideoInfoList));
        mControlMemberList.setAdapter(mMemberAdapter);
        mMemberAdapter.notifyDataSetChanged();

    }

    /**
     * Flips the flag first, then applies the new state.
     */
    private void hideOrDisplaySmallWindows() {
        IS_HIDE_LOCAL_AND_SMALL = !IS_HIDE_LOCAL_AND_SMALL;
        if (IS_HIDE_LOCAL_AND_SMALL) {
            hideSmallCellAndLocalViews();
        } else {
            displaySmallCellAndLocalViews();
        }
    }

    /**
     * The small list is touched only when it has items and is visible. The hint text is set again
     * below so it matches even when the list is empty.
     */
    private void hideSmallCellAndLocalViews() {
        if (mSmallVideoViewAdapter != null && mSmallVideoViewAdapter.getItemCount() != 0) {
            if (mRecycleVideoList.getVisibility() == View.VISIBLE) {
                mRecycleVideoList.setVisibility(View.GONE);
                for (VideoInfo info : mSmallVideoViewAdapter.mVideoList) {
                    info.getSurfaceView().setVisibility(View.GONE);
                }
                mUpLayout.setVisibility(View.GONE);
                mDownLayout.setVisibility(View.GONE);

                mSmallCellHintTv.setText(getResources()
                        .getString(R.string.display_small_cells_agora));
                mSmallVideoViewAdapter.notifyDataSetChanged();
            }
        }
        hideLocalViews();
        mSmallCellHintTv.setText(getResources().getString(R.string.display_small_cells_agora));
    }

    /**
     * The small list is restored only when it has items and is hidden. The local views and hint
     * are updated in every case.
     */
    private void displaySmallCellAndLocalViews() {
        if (mSmallVideoViewAdapter != null && mSmallVideoViewAdapter.getItemCount() != 0) {
            if (mRecycleVideoList.getVisibility() == View.GONE) {
                mRecycleVideoList.setVisibility(View.VISIBLE);
                for (VideoInfo info : mSmallVideoViewAdapter.mVideoList) {
                    info.getSurfaceView().setVisibility(View.VISIBLE);
                }

                mSmallCellHintTv.setText(getResources()
                        .getString(R.string.hide_small_cells_agora));
                mSmallVideoViewAdapter.notifyDataSetChanged();
                mUpLayout.setVisibility(View.VISIBLE);
                mDownLayout.setVisibility(View.VISIBLE);
            }
        }
        displayLocalViews();
        mSmallCellHintTv.setText(getResources().getString(R.string.hide_small_cells_agora));
    }

    private void hideLocalViews() {
        mLocalLayout.setVisibility(View.GONE);
        mLocalInfoLayout.setVisibility(View.GONE);
        for (int i = 0; i < mLocalLayout.getChildCount(); i++) {
            mLocalLayout.getChildAt(i).setVisibility(View.GONE);
        }
    }

    /**
     * Returns without change when the own entry is missing or self is full screen. The cover shows
     * when local video is off.
     */
    private void displayLocalViews() {
        if (mVideoInfoList == null || mVideoInfoList.get(mMinneUid) == null || mVideoInfoList.get(mMinneUid).isMainVideo()) {// 自己在全屏时不显示本地小窗
            return;
        } else {
            mLocalLayout.setVisibility(View.VISIBLE);
            mLocalInfoLayout.setVisibility(View.VISIBLE);
            if(mLocalVideoOpen){
                mLocalCover.setVisibility(View.GONE);
            }else{
                mLocalCover.setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < mLocalLayout.getChildCount(); i++) {
                mLocalLayout.getChildAt(i).setVisibility(View.VISIBLE);
            }

        }
    }


    public void hideOper() {
        toolTop.setVisibility(View.GONE);
        toolbottom.setVisibility(View.GONE);
        mSwitchCameraLayout.setVisibility(View.GONE);
        mShowFlowLayout.setVisibility(View.GONE);
        mChangeHostLayout.setVisibility(View.GONE);
        mVisible = false;
    }

    /**
     * Each call posts its own hide after 10000 ms, which is 10 s. Host controls show only when
     * self is host or self is in mUidList.
     */
    public void showOper() {
        mVisible = true;
        mSwitchCameraLayout.setVisibility(View.VISIBLE);
        mShowFlowLayout.setVisibility(View.VISIBLE);
        toolTop.setVisibility(View.VISIBLE);
        toolbottom.setVisibility(View.VISIBLE);
        if(mMinneUid==mHostUid||(mUidList!=null&&mUidList.containsKey(mMinneUid))){
            mChangeHostLayout.setVisibility(View.VISIBLE);
        }
        mHandler.postDelayed(toggleFuncBar, 10000);
    }

    private Runnable toggleFuncBar = new Runnable() {
        @Override
        public void run() {
            hideOper();
        }
    };

    /**
     * When self is full screen, the wait layout with the busy hint covers the main view. Otherwise
     * the local cover is used.
     */
    private void setVideoState(boolean isOpen) {
        if (isOpen) {
            mCloseVideoView.setImageResource(R.mipmap.video_normal);
            if (mMainUid == mMinneUid) {
               mWaitHostLayout.setVisibility(View.GONE);
            }else{
                mLocalCover.setVisibility(View.GONE);
            }
        } else {
            mCloseVideoView.setImageResource(R.mipmap.video_muted);
            if(mMainUid==mMinneUid){
                mWaitHostLayout.setVisibility(View.VISIBLE);
                mWaitHostTvHint.setText(getResources().getString(R.string.user_is_bussing));
            }else{
                mLocalCover.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * When mic use is allowed but own level is 3, the container's visibility is left unchanged.
     * The icon is refreshed in every case.
     */
    public void refreshMuteMicBtn() {
        if (isMuteDisable) {
            mMicContainer.setVisibility(View.GONE);
        } else {
            if(mVideoInfoList!=null&&mVideoInfoList.get(mMinneUid)!=null
                    &&mVideoInfoList.get(mMinneUid).getLevelType()!=3){
                mMicContainer.setVisibility(View.VISIBLE);
            }
        }
        setMicphoneMuted(isMicphoneMuted);
    }
    public void setMicphoneMuted(boolean isMuted) {
        if (isMuted) {
            mMicView.setImageResource(R.mipmap.mic_muted);
            mMuteMicLabel.setText(R.string.mute_mic);
        } else {
            mMicView.setImageResource(R.mipmap.mic);
            mMuteMicLabel.setText(R.string.mute_mic);
        }
    }

    private void doConfigEngine(int vProfile) {
        PreferenceManager.getDefaultSharedPreferences(this).getInt("pref_profile_index", 4);
        int maxProfileIndex = ConstantApp.VIDEO_DIMENSIONS.length - 1;
        worker().configEngine(mIsMainImage, vProfile,null);
    }

    /**
     * Handler callbacks are removed before the handler is nulled, so a pending toggleFuncBar
     * cannot run after teardown. The maps become null, which is why other methods check them.
     */
    @Override
    protected void deInitUIandEvent() {
        event().removeEventHandler(this);
        if (mVideoInfoList != null) {
            mVideoInfoList.clear();
            mVideoInfoList = null;
        }
        if (mUidList != null) {
            mUidList.clear();
            mUidList = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        uninitReceiver();
    }

    /**
     * Leaves the channel, then stops the local preview, then exits the worker.
     */
    private void doLeaveChannel() {
        worker().leaveChannel(config().mChannel);
        worker().preview(false, null, mMinneUid);
        worker().exit();
    }

    public void exitMeeting() {
        doLeaveChannel();
        leaveAndReleaseRtmChannel();
    }

    /**
     * Skips creating a renderer view once the activity is finishing.
     */
    private void doRenderRemoteUi(final int uid) {
        if (isFinishing()) {
            return;
        }
        SurfaceView surface = RtcEngine.CreateRendererView(getApplicationContext());

        VideoInfo videoinfo = new VideoInfo();
        videoinfo.setSurfaceView(surface);
        videoinfo.setUid(uid);
        // Level rule: the host gets 0, a uid whose mUidList entry carries the same uid gets 1, and
        // every other uid gets 3, including when mUidList is empty.
        if (uid == mHostUid) {
            videoinfo.setLevelType(0);
        } else {
            if (mUidList != null && mUidList.size() > 0) {
                if (mUidList.get(uid) != null && mUidList.get(uid).getUid() == uid) {
                    videoinfo.setLevelType(1);
                } else {
                    videoinfo.setLevelType(3);
                }
            } else {
                videoinfo.setLevelType(3);
            }
        }
        videoinfo.setMainVideo(false);
        videoinfo.setRoleType(1);
        videoinfo.setLocalVideo(false);
        if (mUidList.get(uid) != null) {
            videoinfo.setUserName(mUidList.get(uid).getName());
        }
        videoinfo.setJoinOrder(0);
        videoinfo.setRaiseHand(false);
        videoinfo.setRaiseHandPermited(false);
        if (uid == mHostUid) {
            videoinfo.setMicMuted(false);
        } else {
            videoinfo.setMicMuted(true);
        }
        videoinfo.setMicMuted(true);
        mVideoInfoList.put(uid, videoinfo);
        // The local uid is bound as local video and every other uid as remote. Both use
        // RENDER_MODE_HIDDEN, which crops to fill the cell.
        if (mMinneUid == uid) {
            rtcEngine().setupLocalVideo(new VideoCanvas(surface,
                    VideoCanvas.RENDER_MODE_HIDDEN, uid));
        } else {
            rtcEngine().setupRemoteVideo(new VideoCanvas(surface,
                    VideoCanvas.RENDER_MODE_HIDDEN, uid));
        }
        refreshVideoList(mMainUid, mMinneUid);
        refreshControlAndHandList();
    }

    @Override
    public void onJoinChannelSuccess(final String channel, final int uid, final int elapsed) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                } else {
                    LogUtils.i("", "onJoinChannelSuccess");
                    // Non-host members start with local audio muted at 360P. The host uses 720P.
                    if(mMinneUid!=mHostUid){
                        rtcEngine().muteLocalAudioStream(true);
                        set360P();
                    }else if(mMinneUid == mHostUid) {
                        set720P();

                    }
                    // Client role 1 is stored for a broadcaster and 2 otherwise.
                    if (isBroadcaster()) {
                        config().mClientRole=1;
                    } else {
                        config().mClientRole=2;
                    }
                }
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onUserOffline(final int uid, int reason) {

        LogUtils.i("", "onUserOffline---- " + uid);


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                // This range is inclusive, 1000000 to 1001000, and must match the one in
                // onUserJoined so such uids never enter mVideoInfoList.
                if (uid >= 1000000 && uid <= 1001000){//PC监控用户
                    LogUtils.iTagSpaceParams("","onUserOffline PC端监控用户  "+uid);
                    return;
                }
                // Screen share uids return here so they never reach the member list or hand count.
                if (uid == mScreenShareUid) {
                    removeScreenShareVideo();
                    return;
                }
                // Closes the popup only when it is open for the member who just left.
                if (mControlChildSelectPosition != -1) {
                    if (mMemberAdapter != null) {
                        VideoInfo videoInfo = mMemberAdapter.getItem(mControlChildSelectPosition);
                        if (videoInfo != null && videoInfo.getUid() == uid) {
                            if (mPopDialog != null && mPopDialog.getVisibility() == View.VISIBLE) {
                                mPopDialog.setVisibility(View.GONE);
                                topTobottom();
                            }
                        }
                    }
                }
                VideoInfo videoInfo = mVideoInfoList.get(uid);
                if (videoInfo != null) {
                    videoInfo.getSurfaceView().setVisibility(View.GONE);
                }
                // Must run before the remove below, because it reads the leaving member's level
                // and join order.
                refreshCommiteeOrder(uid);
                mVideoInfoList.remove(uid);
                setHandUpNum();
                refreshControlAndHandList();
            }
        });
        // The posted runnable removes uid from mVideoInfoList. runOnUiThread runs it at once when
        // this callback already arrives on the UI thread, and then the isMainVideo lookup finds
        // nothing and only uid == mMainUid decides. The null check covers the map after
        // deInitUIandEvent.
        if (uid == mMainUid || (mVideoInfoList != null && mVideoInfoList.get(uid) != null && mVideoInfoList.get(uid).isMainVideo()) ) {
            fullScreenAccountOffline(uid, reason);
        } else {
            doRemoveRemoteUi(uid, reason);
        }
    }

    /**
     * 判断临时主持人是否已经存在
     */
    private boolean isSommeBodyGetHost() {
        boolean isSommeBodyGetHost=false;
        for (Map.Entry<Integer, VideoInfo> info : mVideoInfoList.entrySet()) {
            if (info.getKey() == mHostUid) {
                continue;
            }
            if (info.getValue().getLevelType()== 0) {
                isSommeBodyGetHost=true;
            }
        }
        return isSommeBodyGetHost;
    }

    /**
     * When the leaving member has level 2 and join order 1, every other level-2 member with order
     * 2 moves up to order 1. Members with any other level or order are left as they are.
     */
    private void refreshCommiteeOrder(int uid) {
        VideoInfo videoInfo = mVideoInfoList.get(uid);
        if (videoInfo != null && videoInfo.getLevelType() == 2 && videoInfo.getJoinOrder() == 1) {
            for (Map.Entry<Integer, VideoInfo> info : mVideoInfoList.entrySet()) {
                if (info.getKey() == uid) {
                    continue;
                }
                if (info.getValue().getLevelType() == 2 && info.getValue().getJoinOrder()==2) {
                    info.getValue().setJoinOrder(1);
                }
            }
        }
    }

    /**
     * Checks run in this order: temp host left, host left, a temp host exists, self is host, else
     * the host goes to main. Moving a branch changes who ends up full screen.
     */
    private void fullScreenAccountOffline(final int uid,int reason) {
        runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    prepareSwitchImage();
                    if(uid == mTempHostUid){
                        if(mHostUid==mMinneUid){//临主下线 自己是主持人
                            mRaiseHandLayout.setVisibility(View.VISIBLE);
                            controlBtnContainer.setVisibility(View.VISIBLE);
                            switchLocalViewToMain();
                        }else{//别人是主持人 切换主持人到全屏
                            switchHostToMain();
                        }
                    }else if(uid == mHostUid){//下线的是主持人
                        if(isSommeBodyGetHost() ){//有人当选为临时主持人,则临时主持人切换到全屏
                            switchTempHostToMain();
                        }else{//无人当选为临时主持人，显示主持人为空
                            mMainLayout.removeAllViews();
                            mWaitHostLayout.setVisibility(View.VISIBLE);
                            mWaitHostTvHint.setText(getResources().getString(R.string.waiting_for_host_coming));
                        }
                    }else if(isSommeBodyGetHost()){
                        if(mTempHostUid==mMinneUid){
                            mRaiseHandLayout.setVisibility(View.VISIBLE);
                            controlBtnContainer.setVisibility(View.VISIBLE);
                            switchLocalViewToMain();
                        }else{
                            switchTempHostToMain();
                        }
                    }else if(mHostUid==mMinneUid){
                        mRaiseHandLayout.setVisibility(View.VISIBLE);
                        controlBtnContainer.setVisibility(View.VISIBLE);
                        switchLocalViewToMain();
                    }else{
                        switchHostToMain();
                    }
            }
        });
    }

    /**
     * 其他会员上线
     */
    @Override
    public void onUserJoined(final int uid, int elapsed) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (uid >= 1000000 && uid <= 1001000){//PC监控用户
                    LogUtils.iTagSpaceParams("","屏蔽PC端监控用户  "+uid);
                    return;
                }
                LogUtils.iTagSpaceParams("","onUserJoined----"+uid);
                // The host goes straight to full screen only when no non-host member already holds
                // main video. Otherwise the host is rendered like any other member.
                boolean hasMainVidwo = false;
                for (Map.Entry<Integer, VideoInfo> info : mVideoInfoList.entrySet()) {
                    if (info.getValue().isMainVideo() && info.getKey() != mHostUid) {
                        hasMainVidwo = true;
                    }
                }
                if (uid == mHostUid && !hasMainVidwo) {
                    mainUserJoin(uid);
                    return;
                } else {
                    doRenderRemoteUi(uid);
                }
            }
        });
    }
    /**
     * Calling again first clears the layout, so only one share surface exists at a time.
     */
    private synchronized void addScreenShareVideo() {
        mShareViewAdd = true;
        mScreenShareLayout.removeAllViews();
        mScreenShareLayout.setVisibility(View.VISIBLE);
        //全屏
        SurfaceView surfaceV = RtcEngine.CreateRendererView(getApplicationContext());
        // Z-order on top with a transparent format lets this surface draw over the other
        // SurfaceViews. FIT shows the whole shared screen instead of cropping it.
        surfaceV.setZOrderOnTop(true);
        surfaceV.getHolder().setFormat(PixelFormat.TRANSPARENT);
        surfaceV.setZOrderMediaOverlay(true);
        mScreenShareLayout.addView(surfaceV,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        rtcEngine().setupRemoteVideo(new VideoCanvas(surfaceV, VideoCanvas.RENDER_MODE_FIT, mScreenShareUid));
        hideSmallCellAndLocalViews();
    }
}
