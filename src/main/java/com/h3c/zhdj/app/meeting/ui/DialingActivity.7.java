package com.h3c.zhdj.app.meeting.ui;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.h3c.zhdj.app.R;
import com.h3c.zhdj.app.meeting.adapter.MeetingMemberAdapter;
import com.h3c.zhdj.app.meeting.adapter.RaiseHandAdapter;
import com.h3c.zhdj.app.meeting.model.AGEventHandler;
import com.h3c.zhdj.app.meeting.model.DialActionMember;
import com.h3c.zhdj.app.meeting.model.VideoInfo;
import com.h3c.zhdj.app.utils.LogUtils;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import java.util.HashMap;
import java.util.Map;

public class DialingActivity extends AgoraBaseActivity implements AGEventHandler, View.OnClickListener {

    // 发言人列表
    private RecyclerView mControlMemberList;


    private MeetingMemberAdapter mMemberAdapter;
    private RecyclerView mRaiseHandList;
    private RaiseHandAdapter mRaiseHandAdapter;

    //存储视频数据的数据集
    private HashMap<Integer, VideoInfo> mVideoInfoList = new HashMap<>();
    private boolean mLocalVideoOpen = true;

    private RelativeLayout controlBtnContainer;
    private RelativeLayout mRaiseHandLayout;

    /**
     * The three initial ids are distinct negatives so none of them matches another or a real uid
     * before being set; switchHostToMain compares mHostUid against -3 to mean the host has not
     * joined, so keep the two values in sync.
     */
    private int mMainUid = -2;// 主画面展示用户id
    private int mHostUid = -3;// 主持人id
    private int mTempHostUid = -4;// 临时主持人id


    private FrameLayout mMainLayout;
    private FrameLayout mWaitHostLayout;// 等待主持人
    private TextView mWaitHostTvHint;
    private FrameLayout mLocalLayout;
    private FrameLayout mLocalInfoLayout;
    private TextView mMainImageName;

    private TextView mLocalSendRate;
    private TextView mLocalSendFrame;
    private TextView mLocalTargetRate;
    private TextView mLocalTargetFrame;

    private TextView mRemoteVideoUid;
    private TextView mRemoteVideoRevRate;
    private TextView mRemoteVideoRevFrame;
    private TextView mRemoteVideoRevRealRate;
    private TextView mRemoteVideoStreamType;
    private TextView mRemoteVideoDelay;
    private TextView mRemoteVideoLostPercent;

    private TextView mRemoteAudioUid;
    private TextView mRemoteAudioQuity;
    private TextView mRemoteAudioBufferDelay;
    private TextView mRemoteAudioNetDelay;
    private TextView mRemoteAudioLostPercent;
    private TextView mRemoteAudioRevRate;

    private TextView mNetUpQuity;
    private TextView mNetDownQuity;

    private boolean mShareViewAdd = false;

    /**
     * Builds a new SurfaceView for muid, binds it through the engine and replaces whatever the
     * main layout held with it.
     */
    private void mainUserJoin(int muid) {
        SurfaceView view = RtcEngine.CreateRendererView(getApplicationContext());
        mMainLayout.removeAllViews();
        view.setZOrderOnTop(false);
        view.getHolder().setFormat(-2);
        mMainLayout.addView(view, 0);
        view.setZOrderMediaOverlay(false);

        // The local uid must go through setupLocalVideo; every other uid is bound as a remote
        // stream.
        if (mMinneUid == muid) {
            rtcEngine().setupLocalVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, muid));
        } else {
            rtcEngine().setupRemoteVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, muid));
        }

        mMainUid = muid;
        mWaitHostLayout.setVisibility(View.GONE);
        VideoInfo info = new VideoInfo();
        info.setSurfaceView(view);
        info.setUid(muid);
        // 级别类型：0 主持人，1 发言人，3 普通人员
        if (muid == mHostUid) {
            info.setLevelType(0);
        } else if (mUidList != null && mUidList.size() > 0 && mUidList.get(muid) != null && mUidList.get(muid).getUid() == muid) {
            info.setLevelType(1);
        } else {
            info.setLevelType(3);
        }
        info.setRoleType(1);
        info.setLocalVideo(false);
        // The name must be read from the old entry before the put below replaces it; otherwise the
        // new entry has no user name.
        if (mVideoInfoList != null && mVideoInfoList.get(muid) != null) {
            info.setUserName(mVideoInfoList.get(muid).getUserName());
        }
        info.setMainVideo(true);
        info.setJoinOrder(0);
        info.setRaiseHand(false);
        info.setRaiseHandPermited(false);
        mVideoInfoList.put(muid, info);


        if (mVideoInfoList != null && mVideoInfoList.get(muid) != null) {
            mMainImageName.setText(mVideoInfoList.get(muid).getUserName());
        }
        refreshControlAndHandList();
        // Posted after mMainUid and the list are updated, so the handler sees the new main user
        // when it runs.
        Message message = Message.obtain();
        message.what = 100;
        mHandler.sendMessageDelayed(message, 500);
    }

    /**
     * If muid has no entry, the main view is left unchanged, but the delayed message is still
     * posted.
     */
    private void resetMainImage(int muid) {
        VideoInfo view = mVideoInfoList.get(muid);
        if (view != null) {
            mMainLayout.removeAllViews();
            view.setMainVideo(true);
            SurfaceView head = view.getSurfaceView();

            // A View can have only one parent, so it must be detached before addView or Android
            // throws IllegalStateException.
            stripSurfaceView(head);
            head.setZOrderOnTop(false);
            head.getHolder().setFormat(-2);
            mMainLayout.addView(head, 0);
            head.setZOrderMediaOverlay(false);

            mMainUid = muid;
            if (view.isVideoMuted()) {
                //判断当前显示用户是否关闭视频
                mWaitHostLayout.setVisibility(View.VISIBLE);
                mWaitHostTvHint.setText(getResources().getString(R.string.user_is_bussing));
            } else {
                mWaitHostLayout.setVisibility(View.GONE);
            }
            mVideoInfoList.put(muid, view);
            if (mVideoInfoList != null && mVideoInfoList.get(muid) != null) {
                mMainImageName.setText(mVideoInfoList.get(muid).getUserName());
            }
            refreshControlAndHandList();
            LogUtils.iTagSpaceParams("", "resetMainImage");
        }
        Message message = Message.obtain();
        message.what = 100;
        mHandler.sendMessageDelayed(message, 500);
    }

    /**
     * 刷新举手列表和发言人列表
     */
    private void refreshControlAndHandList() {
        // 申请列表
        if (mRaiseHandAdapter != null && mRaiseHandList.getVisibility() == View.VISIBLE) {
            mRaiseHandAdapter.refreshHandsList(getRaiseHandList(mVideoInfoList));
        } else if (mRaiseHandAdapter == null && mRaiseHandList.getVisibility() == View.VISIBLE) {
            initRaiseHandList();
        }
        // 发言人名单
        if (mMemberAdapter != null && mControlMemberList.getVisibility() == View.VISIBLE) {
            mMemberAdapter.refreshMemberList(getVideoList(mVideoInfoList));
        } else if (mMemberAdapter == null && mControlMemberList.getVisibility() == View.VISIBLE) {
            initControlList();
        }
    }


    @Override
    public void onLocalVideoStats(final IRtcEngineEventHandler.LocalVideoStats stats) {
        // Engine callbacks may arrive off the main thread, and views may only be touched on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (stats != null) {
                    mLocalSendRate.setText(stats.sentBitrate + "Kbps");
                    mLocalSendFrame.setText(stats.sentFrameRate + "fps");
                    mLocalTargetRate.setText(stats.targetBitrate + "Kbps");
                    mLocalTargetFrame.setText(stats.targetFrameRate + "fps");
                }
            }
        });
    }

    private int mScreenShareUid;

    @Override
    public void onRemoteVideoStats(final IRtcEngineEventHandler.RemoteVideoStats stats) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (stats != null) {
                    mRemoteVideoRevRate.setText(stats.receivedBitrate + "Kbps");
                    mRemoteVideoRevFrame.setText(stats.rendererOutputFrameRate + "fps");
                    // Stream type 0 is the high stream and 1 the low stream; any other value
                    // leaves the previous text.
                    if (stats.rxStreamType == 0) {
                        mRemoteVideoStreamType.setText("大流");
                    } else if (stats.rxStreamType == 1) {
                        mRemoteVideoStreamType.setText("小流");
                    }
                    // The screen-share view is added only while mShareViewAdd is false.
                    if (stats.uid == mScreenShareUid && !mShareViewAdd) {
                        addScreenShareVideo();
                    }
                }
            }
        });
    }

    @Override
    public void onRemoteVideoTransportStats(final int uid, final int delay, final int lost, final int rxKBitRate) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mVideoInfoList != null && mVideoInfoList.get(uid) != null) {
                    mRemoteVideoUid.setText(mVideoInfoList.get(uid).getUserName());
                } else {
                    mRemoteVideoUid.setText("" + uid);
                }
                mRemoteVideoRevRealRate.setText(rxKBitRate + "Kbps");
                mRemoteVideoDelay.setText(delay + "ms");
                mRemoteVideoLostPercent.setText(lost + "%");
            }
        });
    }

    @Override
    public void onRemoteAudioStats(final IRtcEngineEventHandler.RemoteAudioStats stats) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A quality value not listed below leaves the label empty.
                String quity = "";
                switch (stats.quality) {
                    case Constants.QUALITY_EXCELLENT:
                        quity = "质量极好";
                        break;
                    case Constants.QUALITY_GOOD:
                        quity = "质量好";
                        break;
                    case Constants.QUALITY_POOR:
                        quity = "一般";
                        break;
                    case Constants.QUALITY_BAD:
                        quity = "不好";
                        break;
                    case Constants.QUALITY_VBAD:
                        quity = "非常差";
                        break;
                    case Constants.QUALITY_DOWN:
                        quity = "网络断开";
                        break;
                    case Constants.QUALITY_UNKNOWN:
                        quity = "网络连接中";
                        break;
                }
                // Shows the user name when the uid is known, otherwise the raw uid.
                if (mVideoInfoList != null && mVideoInfoList.get(stats.uid) != null) {
                    mRemoteAudioUid.setText(mVideoInfoList.get(stats.uid).getUserName());
                } else {
                    mRemoteAudioUid.setText("" + stats.uid);
                }
                mRemoteAudioQuity.setText("" + quity);
                mRemoteAudioBufferDelay.setText(stats.jitterBufferDelay + "ms");
            }
        });
    }

    @Override
    public void onRemoteAudioTransportStats(final int uid, final int delay, final int lost, final int rxKBitRate) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRemoteAudioNetDelay.setText(delay + "ms");
                mRemoteAudioLostPercent.setText(lost + "%");
                mRemoteAudioRevRate.setText(rxKBitRate + "Kbps");
            }
        });
    }

    @Override
    public void onNetworkQuality(int uid, final int txQuality, final int rxQuality) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The uid is ignored, so reports for different users overwrite the same two labels
                // and the last one wins.
                mNetUpQuity.setText(getNetStatus(txQuality));
                mNetDownQuity.setText(getNetStatus(rxQuality));
            }
        });
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called from a thread
     * that has one.
     */
    private void requestRemoteStreamType() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 500 ms later and reads the map as it is then: the main video gets the high
                // stream and every other entry the low stream.
                for (Map.Entry<Integer, VideoInfo> item : mVideoInfoList.entrySet()) {
                    if (item.getValue().isMainVideo()) {
                        rtcEngine().setRemoteVideoStreamType(item.getKey(), Constants.VIDEO_STREAM_HIGH);
                    } else {
                        rtcEngine().setRemoteVideoStreamType(item.getKey(), Constants.VIDEO_STREAM_LOW);
                    }
                }
            }
        }, 500);
    }

    private void doRemoveRemoteUi(final int uid, final int reason) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Already jumped to another activity
                if (isFinishing()) {
                    return;
                }
                switch (reason) {
                    // 用户正常离会
                    case Constants.USER_OFFLINE_QUIT:// 有人离会
                    case Constants.USER_OFFLINE_DROPPED:
                        // 用户掉线

                        break;
                    // 用户修改角色为不发言
                    case Constants.USER_OFFLINE_BECOME_AUDIENCE:
                        break;
                }

                LogUtils.i("", "Remote uid----" + uid);


                // 如果有临时主持人，并且他在里面讲话
                if (uid == mTempHostUid && mHostUid == mMinneUid) {

                    mRaiseHandLayout.setVisibility(View.VISIBLE);
                    controlBtnContainer.setVisibility(View.VISIBLE);

                }

                refreshVideoList(mMainUid, mMinneUid);
            }
        });
    }

    /**
     * Precondition: the view's parent must be a FrameLayout or null; any other parent type throws
     * ClassCastException.
     */
    protected final void stripSurfaceView(SurfaceView view) {
        ViewParent parent = view.getParent();
        if (parent != null) {
            FrameLayout group = (FrameLayout) parent;
            group.removeView(view);
        }
    }

    /**
     * A null info changes nothing on screen, but the delayed message is still posted.
     */
    private void switchRemoteViewToMain(VideoInfo info) {
        if (info != null) {
            // Already jumped to another activity
            if (isFinishing()) {
                return;
            }
            SurfaceView view = info.getSurfaceView();

            mMainLayout.removeAllViews();
            stripSurfaceView(view);
            view.setZOrderOnTop(false);
            view.getHolder().setFormat(-2);
            mMainLayout.addView(view, 0);
            view.setZOrderMediaOverlay(false);

            if (info.isVideoMuted()) {
                //判断当前显示用户是否关闭视频
                mWaitHostLayout.setVisibility(View.VISIBLE);
                mWaitHostTvHint.setText(getResources().getString(R.string.user_is_bussing));
            } else {
                mWaitHostLayout.setVisibility(View.GONE);
            }
            // 设置主画面切换
            for (Map.Entry<Integer, VideoInfo> item : mVideoInfoList.entrySet()) {
                if (mMainUid == item.getKey()) {
                    item.getValue().setMainVideo(false);
                } else if (info.getUid() == item.getKey()) {
                    item.getValue().setMainVideo(true);
                }
            }
            mMainUid = info.getUid();
            mMainImageName.setText(info.getUserName());
            refreshVideoList(mMainUid, mMinneUid);

        }
        Message message = Message.obtain();
        message.what = 100;
        mHandler.sendMessageDelayed(message, 600);
        LogUtils.iTagSpaceParams("界面切换", "switchRemoteViewToMain");
    }

    // 刷新临时主持人ID，以mVideoInfoList为准
    private void refreshTempHostUid() {
        // Takes the first non-host entry with level 0. HashMap order is unspecified, so if several
        // qualify the choice is arbitrary; if none does, mTempHostUid keeps its previous value.
        for (Map.Entry<Integer, VideoInfo> item : mVideoInfoList.entrySet()) {
            if (item.getKey() != mHostUid) {
                if (item.getValue().getLevelType() == 0) {
                    mTempHostUid = item.getKey();
                    break;
                }
            }
        }
    }

    private void switchHostToMain() {
        if (isFinishing()) {
            return;
        }
        // 主持人没有进会
        if (mHostUid == -3) {
            return;
        }
        VideoInfo info = mVideoInfoList.get(mHostUid);
        if (info != null) {
            SurfaceView view = info.getSurfaceView();
            // 视频没有接收到，显示等待主持人进会
            if (view == null) {
                mWaitHostLayout.setVisibility(View.VISIBLE);
                return;
            }
            mMainLayout.removeAllViews();
            stripSurfaceView(view);
            view.setZOrderOnTop(false);
            view.getHolder().setFormat(-2);
            mMainLayout.addView(view, 0);
            view.setZOrderMediaOverlay(false);
            if (info.isVideoMuted()) {
                //判断当前显示用户是否关闭视频
                mWaitHostLayout.setVisibility(View.VISIBLE);
                mWaitHostTvHint.setText(getResources().getString(R.string.user_is_bussing));
            } else {
                mWaitHostLayout.setVisibility(View.GONE);
            }
            // 设置主画面切换
            for (Map.Entry<Integer, VideoInfo> item : mVideoInfoList.entrySet()) {
                if (mMainUid == item.getKey()) {
                    item.getValue().setMainVideo(false);
                } else if (mHostUid == item.getKey()) {
                    item.getValue().setMainVideo(true);
                }
            }
            mMainUid = mHostUid;
            mMainImageName.setText(mVideoInfoList.get(mHostUid).getUserName());
            refreshVideoList(mMainUid, mMinneUid);
            if (mMemberAdapter != null && mControlMemberList.getVisibility() == View.VISIBLE) {
                mMemberAdapter.refreshMemberList(getVideoList(mVideoInfoList));
            } else if (mMemberAdapter == null && mControlMemberList.getVisibility() == View.VISIBLE) {
                initControlList();
            }
            // When the local user is host, the local views are hidden and set720P runs; otherwise
            // the delayed message is posted.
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
    }

    /**
     * 切换当前临时主持人为视频主讲
     */
    private void switchTempHostToMain() {
        if (isFinishing()) {
            return;
        }
        // The temporary host is recomputed from mVideoInfoList first, so a stale mTempHostUid is
        // not used.
        refreshTempHostUid();
        VideoInfo info = mVideoInfoList.get(mTempHostUid);
        if (info != null) {
            SurfaceView view = info.getSurfaceView();
            // 临时主持人没有视频，切换到主持人放在最大化
            if (view == null) {
                switchHostToMain();
                return;
            }

            mMainLayout.removeAllViews();

            stripSurfaceView(view);
            view.setZOrderOnTop(false);
            view.getHolder().setFormat(-2);
            mMainLayout.addView(view, 0);
            view.setZOrderMediaOverlay(false);
            if (info.isVideoMuted()) {
                //判断当前显示用户是否关闭视频
                mWaitHostLayout.setVisibility(View.VISIBLE);
                mWaitHostTvHint.setText(getResources().getString(R.string.user_is_bussing));
            } else {
                mWaitHostLayout.setVisibility(View.GONE);
            }
            // 设置要切换的人的画面为主画面
            for (Map.Entry<Integer, VideoInfo> item : mVideoInfoList.entrySet()) {
                if (mMainUid == item.getKey()) {
                    item.getValue().setMainVideo(false);
                } else if (mTempHostUid == item.getKey()) {
                    item.getValue().setMainVideo(true);
                }
            }
            mMainUid = mTempHostUid;
            mMainImageName.setText(mVideoInfoList.get(mTempHostUid).getUserName());
            refreshVideoList(mMainUid, mMinneUid);
            if (mMemberAdapter != null && mControlMemberList.getVisibility() == View.VISIBLE) {
                mMemberAdapter.refreshMemberList(getVideoList(mVideoInfoList));
            } else if (mMemberAdapter == null && mControlMemberList.getVisibility() == View.VISIBLE) {
                initControlList();
            }

            if (mTempHostUid == mMinneUid) {
                hideLocalViews();
                set720P();
            } else {
                Message message = Message.obtain();
                message.what = 100;
                mHandler.sendMessageDelayed(message, 500);
            }
            LogUtils.iTagSpaceParams("界面切换", "switchTempHostToMain");

        } else {
            // 没有临时主持人的视频信息
            switchHostToMain();
        }
    }

    private void switchLocalViewToMain() {
        if (isFinishing()) {
            return;
        }
        // If the local user has no entry, nothing is moved, but set720P at the end still runs.
        VideoInfo info = mVideoInfoList.get(mMinneUid);
        if (info != null) {
            SurfaceView view = info.getSurfaceView();
            for (int i = 0; i < mLocalLayout.getChildCount(); i++) {
                if (mLocalLayout.getChildAt(i) instanceof SurfaceView) {
                    mLocalLayout.removeViewAt(i);

                }
            }
            mLocalInfoLayout.setVisibility(View.GONE);

            hideLocalViews();
            // Uses the local flag mLocalVideoOpen rather than the entry's muted state to decide on
            // the busy hint.
            if (!mLocalVideoOpen) {
                //判断当前显示用户是否关闭视频
                mWaitHostLayout.setVisibility(View.VISIBLE);
                mWaitHostTvHint.setText(getResources().getString(R.string.user_is_bussing));
            } else {
                mWaitHostLayout.setVisibility(View.GONE);
            }
            mMainLayout.removeAllViews();

            stripSurfaceView(view);
            view.setZOrderOnTop(false);
            view.getHolder().setFormat(-2);
            mMainLayout.addView(view, 0);
            view.setZOrderMediaOverlay(false);
            for (Map.Entry<Integer, VideoInfo> item : mVideoInfoList.entrySet()) {
                if (mMainUid == item.getKey()) {
                    item.getValue().setMainVideo(false);
                } else if (mMinneUid == item.getKey()) {
                    item.getValue().setMainVideo(true);
                }
            }
            mMainUid = mMinneUid;
            mMainImageName.setText(info.getUserName());
            refreshVideoList(mMainUid, mMinneUid);
            LogUtils.iTagSpaceParams("界面切换", "switchLocalViewToMain");
        }
        set720P();
    }

    /*
     * 获取Main的ID
     */
    public int setMainUid() {
        // Returns the last flagged entry in map iteration order; if none is flagged, mMainUid is
        // returned unchanged.
        for (Map.Entry<Integer, VideoInfo> item : mVideoInfoList.entrySet()) {
            if (item.getValue().isMainVideo()) {
                mMainUid = item.getKey();
            }
        }
        return mMainUid;
    }

    /**
     * 存储举手审核的人ids
     */
    private Map<Integer, DialActionMember> mUidList = new HashMap<>();

    /**
     * Compared against each uid to decide between local and remote video setup and whether the
     * local user is host or temporary host.
     */
    private int mMinneUid = -1;

}
