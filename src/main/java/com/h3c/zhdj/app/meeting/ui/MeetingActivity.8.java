package com.h3c.zhdj.app.meeting.ui;

import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.h3c.zhdj.app.R;
import com.h3c.zhdj.app.meeting.adapter.MeetingMemberAdapter;
import com.h3c.zhdj.app.meeting.adapter.SmallVideoViewAdapter;
import com.h3c.zhdj.app.meeting.model.AGEventHandler;
import com.h3c.zhdj.app.meeting.model.Member;
import com.h3c.zhdj.app.meeting.model.VideoInfo;
import com.h3c.zhdj.app.utils.LogUtils;

import io.agora.rtc.IRtcEngineEventHandler;
import java.util.HashMap;
import java.util.Map;

/**
 * 会议界面
 */
public class MeetingActivity extends AgoraBaseActivity implements AGEventHandler, View.OnClickListener {

    // 音视频流统计数据
    private TextView mRemoteVideoUid;
    private TextView mRemoteVideoStreamType;
    private TextView mRemoteVideoRevRate;
    private TextView mRemoteVideoDelay;
    private TextView mRemoteVideoLostPercent;
    private TextView mRemoteVideoRevRealRate;
    private TextView mRemoteVideoRevFrame;

    private TextView mRemoteAudioUid;
    private TextView mRemoteAudioQuity;
    private TextView mRemoteAudioNetDelay;
    private TextView mRemoteAudioBufferDelay;
    private TextView mRemoteAudioLostPercent;
    private TextView mRemoteAudioRevRate;

    private TextView mNetDownQuity;
    private TextView mNetUpQuity;

    private HashMap<Integer, VideoInfo> mVideoInfoList = new HashMap<>();

    private boolean mLocalVideoOpen = true;
    private TextView mMainImageName;

    private FrameLayout mMainLayout;
    private FrameLayout mLocalLayout;
    private FrameLayout mLocalInfoLayout;
    private RecyclerView mRecycleVideoList;

    private FrameLayout mWaitHostLayout;
    private TextView mWaitHostTvHint;

    private RelativeLayout mLocalCover;

    private RelativeLayout btnVideoBox;
    private RelativeLayout controlBtnContainer;
    private RelativeLayout mEndMeetingLayout;
    private RelativeLayout mMicContainer;
    private RelativeLayout mRaiseHandLayout;
    private RelativeLayout mToggleSmallCellLayout;
    private LinearLayout mPopDialog;

    private MeetingMemberAdapter mMemberAdapter;

    // 小视频列表管理
    private SmallVideoViewAdapter mSmallVideoViewAdapter;
    private int mScrollTo;
    private LinearLayoutManager mSmallWindowLayoutManager;
    /**
     * Both intervals are in milliseconds.
     */
    private int NEXT_SCROLL_TIME = 10000;
    private int OPEN_AUTO_SCROLL_TIME = 20000;
    private RecyclerView mControlMemberList;
    private static boolean NO_CLICKED = true;

    // 本地、主界面、主持人的 uid
    private int mMinneUid = -1;
    private int mMainUid = -2;
    private int mHostUid = -3;

    // 当前分享人的 uid
    private int mScreenShareUid;
    private boolean mShareViewAdd = false;

    // 用户列表，用于存储对应 uid 的用户信息
    private static Map<Integer, Member> mMemberList = new HashMap<>();
    /**
     * 远程视频质量统计
     */
    @Override
    public void onRemoteVideoStats(final IRtcEngineEventHandler.RemoteVideoStats stats) {
        // Engine callbacks are posted to the UI thread because views may only be changed there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Null stats are ignored.
                if (stats != null) {
                    // 接收比特率
                    mRemoteVideoRevRate.setText(stats.receivedBitrate + "Kbps");
                    // 视频渲染帧率
                    mRemoteVideoRevFrame.setText(stats.rendererOutputFrameRate + "fps");
                    LogUtils.iTagSpaceParams("onRemoteVideo", "远程 " + stats.receivedBitrate + "Kbps", stats.rendererOutputFrameRate + "fps");
                    // 接收视频流的类型
                    if (stats.rxStreamType == 0) {
                        mRemoteVideoStreamType.setText("大流");
                    } else if (stats.rxStreamType == 1) {
                        mRemoteVideoStreamType.setText("小流");
                    }

                    // 共享屏幕的流到达且尚未添加时，添加共享视图
                    if (stats.uid == mScreenShareUid && !mShareViewAdd) {
                        addScreenShareVideo();
                    }
                }
            }
        });
    }


    /**
     * 远程视频传输统计
     */
    @Override
    public void onRemoteVideoTransportStats(final int uid, final int delay, final int lost, final int rxKBitRate) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Falls back to the numeric uid when no member is known for it.
                if (mMemberList != null && mMemberList.get(uid) != null) {
                    mRemoteVideoUid.setText(mMemberList.get(uid).getName());
                } else {
                    mRemoteVideoUid.setText(uid + "");
                }
                mRemoteVideoRevRealRate.setText(rxKBitRate + "Kbps");
                mRemoteVideoDelay.setText(delay + "ms");
                mRemoteVideoLostPercent.setText(lost + "%");
                LogUtils.iTagSpaceParams("onRemoteVideo", "uid--" + uid, "delay--" + delay, "lost--" + lost, "rxKbitRate--" + rxKBitRate);

            }
        });
    }

    /**
     * 网络质量
     */
    @Override
    public void onNetworkQuality(final int uid, final int txQuality, final int rxQuality) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // tx is the uplink quality and rx the downlink quality.
                mNetUpQuity.setText(getNetStatus(txQuality));
                mNetDownQuity.setText(getNetStatus(rxQuality));
            }
        });
    }

    /**
     * 远程音频数据统计
     */
    @Override
    public void onRemoteAudioStats(final IRtcEngineEventHandler.RemoteAudioStats stats) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String quity = "";
                // Values outside 0–6 leave the label empty.
                switch (stats.quality) {
                    case 1:
                        quity = "质量极好";
                        break;
                    case 2:
                        quity = "质量好";
                        break;
                    case 3:
                        quity = "一般";
                        break;
                    case 4:
                        quity = "不好";
                        break;
                    case 5:
                        quity = "非常差";
                        break;
                    case 6:
                        quity = "网络断开";
                        break;
                    case 0:
                        quity = "网络连接中";
                        break;
                }
                if (mMemberList != null && mMemberList.get(stats.uid) != null) {
                    mRemoteAudioUid.setText(mMemberList.get(stats.uid).getName());
                } else {
                    mRemoteAudioUid.setText(stats.uid + "");
                }
                mRemoteAudioQuity.setText("" + quity);
                mRemoteAudioBufferDelay.setText(stats.jitterBufferDelay + "ms");
            }
        });
    }

    /**
     * 远程音频传输统计
     */
    @Override
    public void onRemoteAudioTransportStats(int uid, int delay, int lost, int rxKBitRate) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRemoteAudioNetDelay.setText(delay + "ms");
                mRemoteAudioLostPercent.setText(lost + "%");
                mRemoteAudioRevRate.setText(rxKBitRate + "Kbps");
            }
        });
    }

    /**
     * 设置接收的视频流类型
     * setRemoteVideoStreamType(int uid,int streamType);
     * 大流为 0，小流为 1
     */
    private void requestRemoteStreamType() {
        // Waits 500 ms, then asks for the high stream (0) only for the main video and the low
        // stream (1) for every other uid in mVideoInfoList.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry entry : mVideoInfoList.entrySet()) {
                    if (((VideoInfo) entry.getValue()).isMainVideo()) {
                        rtcEngine().setRemoteVideoStreamType((Integer) entry.getKey(), 0);
                    } else {
                        rtcEngine().setRemoteVideoStreamType((Integer) entry.getKey(), 1);
                    }
                }
            }
        }, 500);
    }

    /**
     * 远端用户离开后刷新小视频列表
     *
     * @param uid
     */
    private void doRemoveRemoteUi(final int uid, int reason) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips UI work once the activity is finishing.
                if (isFinishing()) {
                    return;
                }
                LogUtils.i("", "Remote uid----" + uid);
                refreshVideoList(mMainUid, mMinneUid);
            }
        });
    }


    /**
     * The parent must be a FrameLayout or the cast throws. A view that still has a parent cannot
     * be added to another ViewGroup, so callers strip it first.
     */
    protected final void stripSurfaceView(SurfaceView view) {
        ViewParent parent = view.getParent();
        if (parent != null) {
            FrameLayout group = (FrameLayout) parent;
            group.removeView(view);
        }
    }

    /**
     * 切换用户到主 View 动作
     */
    private void switchRemoteViewToMain(VideoInfo info) {


        if (info != null) {
            if (isFinishing())
                return;
            SurfaceView view = info.getSurfaceView();
            // Clear the main container, then detach the surface from wherever it was shown, before
            // re-adding it at index 0.
            mMainLayout.removeAllViews();
            stripSurfaceView(view);
            // The main surface stays below other surfaces, so the local small window, which is set
            // on top, remains visible over it.
            view.setZOrderOnTop(false);
            view.getHolder().setFormat(PixelFormat.TRANSPARENT);
            mMainLayout.addView(view, 0);
            view.setZOrderMediaOverlay(false);
            if (info.isVideoMuted()) {
                mWaitHostLayout.setVisibility(View.VISIBLE);
                mWaitHostTvHint.setText(getResources().getString(R.string.user_is_bussing));
            } else {
                mWaitHostLayout.setVisibility(View.GONE);
            }

            // Clears the main flag on the previous main uid and sets it on the new one, keeping
            // the flags in line with mMainUid.
            for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
                if (mMainUid == entry.getKey()) {
                    entry.getValue().setMainVideo(false);
                } else if (info.getUid() == entry.getKey()) {
                    entry.getValue().setMainVideo(true);
                }
            }
            // 设置当前会议主界面图像
            mMainUid = info.getUid();
            mMainImageName.setText(info.getUserName());
            refreshVideoList(mMainUid, mMinneUid);
        }

        // Message 100 is posted even when info is null.
        Message message = Message.obtain();
        message.what = 100;
        mHandler.sendMessageDelayed(message, 600);
        LogUtils.iTagSpaceParams("界面切换", "switchRemoteViewToMain");

        filterLastUidSetMainRecordUid();
    }

    /**
     * 切换主持人到主 View 动作
     */
    private void switchHostToMain() {
        if (isFinishing()) {
            return;
        }

        // -3 is the initial host uid, so no host has been identified yet.
        if (mHostUid == -3) {
            return;
        }

        VideoInfo info = mVideoInfoList.get(mHostUid);
        if (info != null) {
            SurfaceView view = info.getSurfaceView();
            if (view == null) {
                mWaitHostLayout.setVisibility(View.VISIBLE);
            }
            mMainLayout.removeAllViews();
            stripSurfaceView(view);
            view.setZOrderOnTop(false);
            view.getHolder().setFormat(PixelFormat.TRANSPARENT);
            mMainLayout.addView(view, 0);
            view.setZOrderMediaOverlay(false);
            if (info.isVideoMuted()) {
                mWaitHostLayout.setVisibility(View.VISIBLE);
                mWaitHostTvHint.setText(getResources().getString(R.string.user_is_bussing));
            } else {
                mWaitHostLayout.setVisibility(View.GONE);
            }

            for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
                if (mMainUid == entry.getKey()) {
                    entry.getValue().setMainVideo(false);
                } else if (mHostUid == entry.getKey()) {
                    entry.getValue().setMainVideo(true);
                }
            }


            // 设置当前会议主界面图像
            mMainUid = mHostUid;
            mMainImageName.setText(mVideoInfoList.get(mHostUid).getUserName());
            refreshVideoList(mMainUid, mMinneUid);

            // The member list is refreshed only while the control list is shown, and is created
            // the first time it is shown.
            if (mMemberAdapter != null && mControlMemberList.getVisibility() == View.VISIBLE) {
                mMemberAdapter.refreshMemberList(getVideoList(mVideoInfoList));
            } else if (mMemberAdapter == null && mControlMemberList.getVisibility() == View.VISIBLE) {
                initControlList();
            }

            // When the local user is the host, the small local window is hidden and 720P is used.
            // Otherwise message 100 follows after 500 ms.
            if (mHostUid == mMinneUid) {
                hideLocalViews();
                set720P();
            } else {
                Message message = Message.obtain();
                message.what = 100;
                mHandler.sendMessageDelayed(message, 500);
            }

            LogUtils.iTagSpaceParams("界面切换", "switchHostToMain");

        } else {
            mWaitHostLayout.setVisibility(View.VISIBLE);
            mWaitHostTvHint.setText(getResources().getString(R.string.waiting_for_host_coming));
        }

        filterLastUidSetMainRecordUid();
    }

    private void switchLocalViewToMain() {
        if (isFinishing()) {
            return;
        }
        VideoInfo info = mVideoInfoList.get(mMinneUid);
        if (info != null) {
            SurfaceView view = info.getSurfaceView();

            // Takes the local surface out of the small window before it is moved to the main
            // layout.
            for (int i = 0; i < mLocalLayout.getChildCount(); i++) {
                if (mLocalLayout.getChildAt(i) instanceof SurfaceView) {
                    mLocalLayout.removeViewAt(i);
                }
            }

            mLocalInfoLayout.setVisibility(View.GONE);
            hideLocalViews();
            // Shows the busy hint in the main area while the local camera is off.
            if (mLocalVideoOpen == false) {
                mWaitHostLayout.setVisibility(View.VISIBLE);
                mWaitHostTvHint.setText(getResources().getString(R.string.user_is_bussing));
            } else {
                mWaitHostLayout.setVisibility(View.GONE);
            }
            mMainLayout.removeAllViews();
            stripSurfaceView(view);
            view.setZOrderOnTop(false);
            view.getHolder().setFormat(PixelFormat.TRANSPARENT);
            mMainLayout.addView(view, 0);
            view.setZOrderMediaOverlay(false);

            for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
                if (mMainUid == entry.getKey()) {
                    entry.getValue().setMainVideo(false);
                } else if (mMinneUid == entry.getKey()) {
                    entry.getValue().setMainVideo(true);
                }
            }

            // 设置当前会议主界面图像
            mMainUid = mMinneUid;
            mMainImageName.setText(info.getUserName());
            refreshVideoList(mMainUid, mMinneUid);

            LogUtils.iTagSpaceParams("界面切换", "switchLocalViewToMain");

        }
        // 720P is set even when no local VideoInfo exists.
        set720P();

        filterLastUidSetMainRecordUid();
    }

    /**
     * Syncs mMainUid from the flags. If several entries are flagged, the last one met in HashMap
     * order wins; if none is flagged, mMainUid stays unchanged.
     */
    public int setMainUid() {
        for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
            if (entry.getValue().isMainVideo()) {
                mMainUid = entry.getKey();
            }
        }
        return mMainUid;
    }

    /**
     * 把本地视图从主界面移回本地小窗口
     */
    private void switchMainToLocal() {
        if (isFinishing()) {
            return;
        }
        VideoInfo info = mVideoInfoList.get(mMinneUid);
        if (info != null) {
            SurfaceView view = info.getSurfaceView();
            mLocalLayout.removeAllViews();
            stripSurfaceView(view);

            mLocalInfoLayout.setVisibility(View.VISIBLE);
            mLocalLayout.setVisibility(View.VISIBLE);
            mLocalInfoLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < mLocalLayout.getChildCount(); i++) {
                mLocalLayout.getChildAt(i).setVisibility(View.VISIBLE);
            }
            if (mLocalVideoOpen) {
                mLocalCover.setVisibility(View.GONE);
            } else {
                mLocalCover.setVisibility(View.VISIBLE);
            }

            // Back in the small window, the local surface is drawn on top of the main surface.
            view.setZOrderOnTop(true);
            view.getHolder().setFormat(PixelFormat.TRANSPARENT);
            mLocalLayout.addView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.setZOrderMediaOverlay(true);

            // Only the local entry loses its main flag here; mMainUid is not reassigned.
            for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
                if (mMinneUid == entry.getKey()) {
                    entry.getValue().setMainVideo(false);
                }
            }
            refreshControlAndHandList();
            mMainImageName.setText("");
            // The small window uses the lower 360P profile, in contrast to 720P for the main view.
            set360P();

            LogUtils.iTagSpaceParams("界面切换", "switchMainToLocal");
        }

        // Message 100 is posted even when no local VideoInfo exists.
        Message message = Message.obtain();
        message.what = 100;
        mHandler.sendMessageDelayed(message, 500);

    }


    /**
     * 刷新小视频列表
     *
     * @param mainUid  主界面的 uid
     * @param minneUid 本地的 uid
     */
    private void refreshVideoList(int mainUid, int minneUid) {
        bindToSmallVideoView(mainUid, minneUid);
    }

    /**
     * 创建或更新小视频列表
     *
     * @param mainUid
     */
    private void bindToSmallVideoView(int mainUid, int minneUid) {
        boolean create = false;

        // The list and its layout manager are created once and reused on later refreshes.
        if (mRecycleVideoList == null) {
            mRecycleVideoList = (RecyclerView) findViewById(R.id.recycler_video_list);
            mRecycleVideoList.setHasFixedSize(true);
            mRecycleVideoList.setItemViewCacheSize(-1);
            mSmallWindowLayoutManager = new LinearLayoutManager(MeetingActivity.this,
                    LinearLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            // Snaps the list to item boundaries so a page never stops halfway through a cell.
            PagerSnapHelper snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(mRecycleVideoList);
            mRecycleVideoList.setLayoutManager(mSmallWindowLayoutManager);
        }

        if (mSmallVideoViewAdapter == null) {
            // 只传入数据，不用传入 relativeLayout， surfaceView 等
            mSmallVideoViewAdapter = new SmallVideoViewAdapter(this, mVideoInfoList, mainUid, minneUid, null);

            create = true;
            // 使用稳定 id，避免刷新 item 时闪烁
            mSmallVideoViewAdapter.setHasStableIds(true);
            mRecycleVideoList.setAdapter(mSmallVideoViewAdapter);

            if (mSmallVideoViewAdapter.getVideoList().size() != 0) {
                // 起始位置取中间，便于向两个方向翻页
                mScrollTo = (Integer.MAX_VALUE - (Integer.MAX_VALUE % mSmallVideoViewAdapter.getVideoList().size())) >> 1;
            }
            // With an empty list mScrollTo keeps its previous value, which is 0 on first creation.
            mRecycleVideoList.scrollToPosition(mScrollTo);
            sendMsgToScroll();
        }

        // On first creation the adapter already received the data in its constructor, so it is
        // only notified on later calls.
        if (!create) {
            mSmallVideoViewAdapter.notifyUiChanged(this.mVideoInfoList, mainUid, minneUid);
        }

    }

    private void sendMsgToScroll() {
        Message message = Message.obtain();
        message.what = 110;
        // Drops any pending scroll message so only one auto-scroll timer is active at a time.
        mHandler.removeMessages(110);
        mHandler.sendMessageDelayed(message, NEXT_SCROLL_TIME);
    }

    /**
     * 滚动至下一页
     *
     * @param mScrollTo
     */
    private void moveToNextPage(int mScrollTo) {
        if (mSmallWindowLayoutManager != null) {
            mSmallWindowLayoutManager.scrollToPositionWithOffset(mScrollTo, 0);
        }
    }

    private void openAutoScroll() {
        Message message = Message.obtain();
        message.what = 112;
        mHandler.removeMessages(112);
        // Delay is 20000 - 10000 = 10000 ms after a manual page before message 112 is sent.
        mHandler.sendMessageDelayed(message, OPEN_AUTO_SCROLL_TIME - NEXT_SCROLL_TIME);
    }

    /**
     * 向上翻一页
     */
    private void pageUp() {
        int PAGE_ITEM = 4;

        // With 4 or fewer videos everything fits on one page of PAGE_ITEM items, so paging only
        // shows a hint.
        if (mSmallVideoViewAdapter != null && mSmallVideoViewAdapter.getVideoList().size() <= 4) {
            Toast.makeText(MeetingActivity.this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
            return;
        }

        // Static, so the manual-paging flag is shared by every instance of this activity.
        NO_CLICKED = false;

        // A position of 0 means the list is either at the lower clamp or not yet positioned, so it
        // restarts from the middle before stepping back.
        if (mScrollTo == 0 && mSmallVideoViewAdapter != null) {
            mScrollTo = (Integer.MAX_VALUE - (Integer.MAX_VALUE % mSmallVideoViewAdapter.getVideoList().size())) >> 1;
        }
        mScrollTo = mScrollTo - PAGE_ITEM;

        // Never scroll to a negative position; paging up stops at 0.
        if (mScrollTo <= 0) {
            mScrollTo = 0;
        }

        if (mSmallVideoViewAdapter != null && mSmallVideoViewAdapter.getVideoList().size() > 4) {
            moveToNextPage(mScrollTo);
        }

        openAutoScroll();
    }

    /**
     * 向下翻一页
     */
    private void pageDown() {
        int PAGE_ITEM = 4;

        if (mSmallVideoViewAdapter != null && mSmallVideoViewAdapter.getVideoList().size() <= 4) {
            Toast.makeText(MeetingActivity.this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
            return;
        }

        NO_CLICKED = false;

        // Once the position has been clamped at the upper end, it jumps back to the middle before
        // the next page step.
        if (mScrollTo == Integer.MAX_VALUE - 1 && mSmallVideoViewAdapter != null) {
            mScrollTo = (Integer.MAX_VALUE - (Integer.MAX_VALUE % mSmallVideoViewAdapter.getVideoList().size())) >> 1;
        }
        mScrollTo += PAGE_ITEM;


        // Adding 4 near Integer.MAX_VALUE overflows to a negative number. For example, (MAX_VALUE
        // - 2) + 4 wraps negative, so any wrapped or maxed value is clamped back to MAX_VALUE - 1.
        if (mScrollTo == Integer.MAX_VALUE || mScrollTo < 0) {
            mScrollTo = Integer.MAX_VALUE - 1;
        }

        if (mSmallVideoViewAdapter != null && mSmallVideoViewAdapter.getVideoList().size() > 4) {
            moveToNextPage(mScrollTo);
        }

        openAutoScroll();
    }

    private void bottomToTop() {
        Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.trans_bottom_to_top);
        mPopDialog.startAnimation(loadAnimation);
    }

    private void topTobottom() {
        Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.trans_top_to_bottom);
        mPopDialog.startAnimation(loadAnimation);
    }

    /**
     * 把指定 uid 的嘉宾（levelType 2）改为观众（levelType 3）
     *
     * @param uid
     */
    private void changeToAudience(int uid) {
        for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
            // Only guests (level 2) with the given uid are demoted. The mic is muted, join order
            // is reset to 0 and the hand-raise permission is cleared.
            if (entry.getValue().getLevelType() == 2) {
                if (uid == entry.getKey()) {
                    entry.getValue().setLevelType(3);
                    entry.getValue().setMicMuted(true);
                    entry.getValue().setJoinOrder(0);
                    entry.getValue().setRaiseHandPermited(false);
                }
            }
        }
        // 若自身状态发生改变，则把左边状态栏替换
        if (uid == mMinneUid) {

            muteLocalAudioVideo();
            controlBtnContainer.setVisibility(View.GONE);
            btnVideoBox.setVisibility(View.GONE);
            mMicContainer.setVisibility(View.GONE);
            mRaiseHandLayout.setVisibility(View.VISIBLE);
            mEndMeetingLayout.setVisibility(View.VISIBLE);
            mToggleSmallCellLayout.setVisibility(View.VISIBLE);

        }
        refreshControlAndHandList();
        setHandUpNum();
        refreshVideoList(mMainUid, mMinneUid);
    }
}
