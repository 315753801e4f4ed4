package com.h3c.zhdj.app.meeting.ui;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceView;
import android.view.View;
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
import com.h3c.zhdj.app.meeting.model.Member;
import com.h3c.zhdj.app.meeting.model.VideoInfo;
import com.h3c.zhdj.app.utils.LogUtils;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import java.util.HashMap;
import java.util.Map;

/**
 * Meeting screen that keeps one VideoInfo per uid in mVideoInfoList. Engine callbacks such as
 * onUserJoined arrive off the UI thread, so they hand their view work to runOnUiThread.
 */
public class MeetingActivity extends AgoraBaseActivity implements AGEventHandler, View.OnClickListener {

  /**
   * Static, so both maps outlive a single activity instance until deInitUIandEvent clears them and
   * sets them to null. Entries count as level 1 only when the stored value equals the key.
   */
  private static Map<Integer, Integer> mUidList = new HashMap<>();                               // 级别为1的成员的Uid
  private static Map<Integer, Member> mMemberList = new HashMap<>();                             // 用于显示当前所有的参与人的详细信息，比如名字，用户名等
  private RelativeLayout mMicContainer;                                                            // 静音键的外容器
  private ImageView mMicView;
  private TextView mMuteMicLabel;

  private ImageView mCloseVideoView;                                                               // 关闭摄像头
  private boolean isMuteDisable;
  /**
   * The three defaults -1, -2 and -3 differ, so before real uids arrive no pair compares equal.
   * For example, mMainUid == mMinneUid stays false until one of them is assigned.
   */
  private int mMinneUid = -1;
  private int mMainUid = -2;                                                                    // 主界面显示的用户的Uid
  private int mHostUid = -3;
  private boolean mIsMainImage;
  private LinearLayout mSwitchCameraLayout;

  private RecyclerView mControlMemberList;
  /**
   * -1 means no row of the member control list is selected.
   */
  private int mControlChildSelectPosition = -1;
  private MeetingMemberAdapter mMemberAdapter;
  private LinearLayout mPopDialog;

  private RecyclerView mRaiseHandList;
  private RaiseHandAdapter mRaiseHandAdapter;
  private TextView mSmallCellHintTv;

  private FrameLayout mScreenShareLayout;
  private boolean mShareViewAdd = false;
  private int mScreenShareUid;

  private RelativeLayout mDownLayout;
  private RelativeLayout mUpLayout;
  private RelativeLayout mLocalCover;
  private FrameLayout mLocalInfoLayout;
  private FrameLayout mLocalLayout;
  private TextView mLocalSendFrame;
  private TextView mLocalSendRate;
  private TextView mLocalTargetFrame;
  private TextView mLocalTargetRate;
  private TextView mMainImageName;
  private FrameLayout mMainLayout;
  private RecyclerView mRecycleVideoList;
  private LinearLayout mShowFlowLayout;
  private SmallVideoViewAdapter mSmallVideoViewAdapter;
  private FrameLayout mWaitHostLayout;
  private TextView mWaitHostTvHint;
  private LinearLayout toolTop;
  private LinearLayout toolbottom;
  private HashMap<Integer, VideoInfo> mVideoInfoList = new HashMap<>();
  private boolean isMicphoneMuted = true;
  private boolean mLocalVideoOpen = true;

  /**
   * Posted by showOper so the tool bars hide themselves again after a delay.
   */
  private Runnable toggleFuncBar = new Runnable() {
    @Override
    public void run() {
      hideOper();
    }
  };

  private void hideSmallCellAndLocalViews() {
    // Acts only when the small-cell list is visible and has items. The local views and the hint
    // text are updated on every call.
    if (mSmallVideoViewAdapter != null && mSmallVideoViewAdapter.getItemCount() != 0 && mRecycleVideoList.getVisibility() == View.VISIBLE) {
      mRecycleVideoList.setVisibility(View.GONE);
      for (VideoInfo tempInfo : mSmallVideoViewAdapter.mVideoList) {
        tempInfo.getSurfaceView().setVisibility(View.GONE);
      }

      mUpLayout.setVisibility(View.GONE);
      mDownLayout.setVisibility(View.GONE);

      mSmallCellHintTv.setText(getResources().getString(R.string.display_small_cells_agora));
      mSmallVideoViewAdapter.notifyDataSetChanged();
    }

    hideLocalViews();
    mSmallCellHintTv.setText(getResources().getString(R.string.display_small_cells_agora));
  }

  private void displaySmallCellAndLocalViews() {
    if (mSmallVideoViewAdapter != null && mSmallVideoViewAdapter.getItemCount() != 0 && mRecycleVideoList.getVisibility() == View.GONE) {
      mRecycleVideoList.setVisibility(View.VISIBLE);
      for (VideoInfo tempInfo : mSmallVideoViewAdapter.mVideoList) {
        tempInfo.getSurfaceView().setVisibility(View.VISIBLE);
      }

      mSmallCellHintTv.setText(getResources().getString(R.string.hide_small_cells_agora));
      mSmallVideoViewAdapter.notifyDataSetChanged();

      mUpLayout.setVisibility(View.VISIBLE);
      mDownLayout.setVisibility(View.VISIBLE);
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

  private void displayLocalViews() {
    // The local preview is shown only when the local user has a VideoInfo and is not already on
    // the main screen, so the same user is never drawn twice.
    if (mVideoInfoList != null && mVideoInfoList.get(mMinneUid) != null && !mVideoInfoList.get(mMinneUid).isMainVideo()) {
      mLocalLayout.setVisibility(View.VISIBLE);
      mLocalInfoLayout.setVisibility(View.VISIBLE);
      if (mLocalVideoOpen) {
        mLocalCover.setVisibility(View.GONE);
      } else {
        mLocalCover.setVisibility(View.VISIBLE);
      }
      for (int i = 0; i < mLocalLayout.getChildCount(); i++) {
        mLocalLayout.getChildAt(i).setVisibility(View.VISIBLE);
      }
    }
  }

  private boolean mVisible = true;

  public void hideOper() {
    toolTop.setVisibility(View.GONE);
    toolbottom.setVisibility(View.GONE);
    mSwitchCameraLayout.setVisibility(View.GONE);
    mShowFlowLayout.setVisibility(View.GONE);
    mVisible = false;
  }

  public void showOper() {
    mVisible = true;

    mSwitchCameraLayout.setVisibility(View.VISIBLE);
    mShowFlowLayout.setVisibility(View.VISIBLE);
    toolTop.setVisibility(View.VISIBLE);
    toolbottom.setVisibility(View.VISIBLE);

    // 1000 * 10 = 10000 ms, so the bars disappear 10 seconds after being shown.
    mHandler.postDelayed(toggleFuncBar, 1000 * 10);
  }

  /*
   * 设置本地和主界面视频为开摄像头或者关摄像头状态
   */
  private void setVideoState(boolean value) {
    // When the local user is on the main screen, mWaitHostLayout with the busy text is the cover.
    // Otherwise mLocalCover over the small preview is used.
    if (value) {
      mCloseVideoView.setImageResource(R.mipmap.video_normal);
      if (mMainUid == mMinneUid) {
        mWaitHostLayout.setVisibility(View.GONE);
      } else {
        mLocalCover.setVisibility(View.GONE);
      }
    } else {
      mCloseVideoView.setImageResource(R.mipmap.video_muted);

      if (mMainUid == mMinneUid) {
        mWaitHostLayout.setVisibility(View.VISIBLE);
        mWaitHostTvHint.setText(getResources().getString(R.string.user_is_bussing));
      } else {
        mLocalCover.setVisibility(View.VISIBLE);
      }
    }
  }

  /*
   * 判断本地客户端角色来刷新静音界面的显示
   */
  public void refreshMuteMicBtn() {
    // For level type 3, or with no local VideoInfo, the container's visibility is left as it was.
    // Only the icon is updated.
    if (isMuteDisable) {
      mMicContainer.setVisibility(View.GONE);
    } else if (mVideoInfoList != null && mVideoInfoList.get(mMinneUid) != null && mVideoInfoList.get(mMinneUid).getLevelType() != 3) {
      // 不是参会人员，能够说话
      mMicContainer.setVisibility(View.VISIBLE);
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

  // 设置当前分辨率
  private void doConfigEngine(int cfgIndex) {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
    int vProfile = pref.getInt("pref_profile_index", 4);
    vProfile = ConstantApp.VIDEO_DIMENSIONS.length - 1;
    // The resolution passed to the engine comes from mIsMainImage and cfgIndex.
    worker().configEngine(mIsMainImage, cfgIndex, null);
  }

  @Override
  protected void deInitUIandEvent() {
    // The event handler is removed before the lists are nulled, and all queued handler messages
    // and runnables are dropped. This stops delayed work, such as message 100 or toggleFuncBar,
    // from running against null fields.
    event().removeEventHandler(this);
    if (mVideoInfoList != null) {
      mVideoInfoList.clear();
      mVideoInfoList = null;
    }

    if (mMemberList != null) {
      mMemberList.clear();
      mMemberList = null;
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

  private void doLeaveChannel() {
    // Leave the channel, stop the local preview, and only then shut the worker down.
    worker().leaveChannel(config().mChannel);
    worker().preview(false, null, mMinneUid);

    worker().exit();

  }

  public void exitMeeting() {
    doLeaveChannel();

    leaveAndReleaseRtmChannel();

  }

  /*
   * 为远端用户创建视频视图
   */
  private void doRenderRemoteUi(final int uid) {
    // No surface is created once the activity is finishing.
    if (isFinishing()) {
      return;
    }
    SurfaceView surface = RtcEngine.CreateRendererView(getApplicationContext());
    VideoInfo userInfo = new VideoInfo();
    userInfo.setSurfaceView(surface);
    userInfo.setUid(uid);

    // Level type is 0 for the host, 1 for uids listed in mUidList, and 3 for everyone else.
    if (uid == mHostUid) {
      userInfo.setLevelType(0);
    } else if (mUidList != null && mUidList.size() > 0 && mUidList.get(uid) != null && mUidList.get(uid) == uid) {
      userInfo.setLevelType(1);
    } else {
      userInfo.setLevelType(3);
    }

    userInfo.setMainVideo(false);
    userInfo.setRoleType(1);
    userInfo.setLocalVideo(false);

    if (mMemberList.get(uid) != null) {
      userInfo.setUserName(mMemberList.get(uid).getName());
    }

    userInfo.setJoinOrder(0);
    userInfo.setRaiseHand(false);
    userInfo.setRaiseHandPermited(false);

    // 设定别人打开的时候，本地拉下来默认是静音的
    if (uid == mHostUid) {
      userInfo.setMicMuted(false);
    } else {
      userInfo.setMicMuted(true);
    }

    userInfo.setMicMuted(true);
    mVideoInfoList.put(uid, userInfo);

    // The engine binds the local uid through setupLocalVideo and every other uid through
    // setupRemoteVideo.
    if (mMinneUid == uid) {
      rtcEngine().setupLocalVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, uid));
    } else {
      rtcEngine().setupRemoteVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, uid));
    }

    // Redraw the video cells and the member and raise-hand lists so the new user appears.
    refreshVideoList(mMainUid, mMinneUid);
    refreshControlAndHandList();
  }

  /*
   * join the Channel Success 当前通道链接之后
   */
  @Override
  public void onJoinChannelSuccess(String channel, final int uid, int elapsed) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (isFinishing()) {
          return;
        }

        // A non-host joins with local audio muted at 360P. The host is configured for 720P.
        if (mMinneUid != mHostUid) {
          rtcEngine().muteLocalAudioStream(true);
          set360P();
        } else if (mMinneUid == mHostUid) {
          set720P();
        }

        // Record the client role in config so later code can read it.
        if (isBroadcaster()) {
          config().mClientRole = Constants.CLIENT_ROLE_BROADCASTER;
        } else {
          config().mClientRole = Constants.CLIENT_ROLE_AUDIENCE;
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
        // 判断消失的设备号在1000000-1001000之间代表PC端用户
        if (uid >= 1000000 && uid <= 1001000) {
          LogUtils.iTagSpaceParams("", "onUserOffline PC端监控用户  " + uid);
          return;
        }

        // The screen-share stream has no VideoInfo entry and is removed separately.
        if (uid == mScreenShareUid) {
          removeScreenShareVideo();
          return;
        }

        //当前pop弹框打开，参会人员已经消失，关闭弹框
        if (mControlChildSelectPosition != -1 && mMemberAdapter != null) {
          VideoInfo tempInfo = mMemberAdapter.getItem(mControlChildSelectPosition);
          if (tempInfo != null && tempInfo.getUid() == uid && mPopDialog != null && mPopDialog.getVisibility() == View.VISIBLE) {
            mPopDialog.setVisibility(View.GONE);
            topTobottom();
          }
        }

        // 删除不存在的视频信息
        final VideoInfo tempInfo = mVideoInfoList.get(uid);
        if (tempInfo != null) {
          tempInfo.getSurfaceView().setVisibility(View.GONE);
        }

        // Must run before remove, because it reads the leaving user's own entry.
        refreshCommiteeOrder(uid);
        mVideoInfoList.remove(uid);

        setHandUpNum();
        refreshControlAndHandList();

      }
    });

    //仅小屏幕用户离开，删除视频信息
    if (uid == mMainUid || (mVideoInfoList != null && mVideoInfoList.get(uid) != null && mVideoInfoList.get(uid).isMainVideo())) {
      fullScreenAccountOffline(uid, reason);
    } else {
      doRemoveRemoteUi(uid, reason);
    }
  }

  /**
   * When the level-2 member with join order 1 leaves, every other level-2 member with order 2
   * moves up to 1. For example, orders {1, 2} become {1} for the remaining member.
   */
  private void refreshCommiteeOrder(int uid) {
    VideoInfo tempInfo = mVideoInfoList.get(uid);
    if (tempInfo != null && tempInfo.getLevelType() == 2 && tempInfo.getJoinOrder() == 1) {
      for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
        if (entry.getKey() != uid && entry.getValue().getLevelType() == 2
          && entry.getValue().getJoinOrder() == 2) {
          entry.getValue().setJoinOrder(1);
        }
      }
    }
  }

  /**
   * Picks what fills the main screen after its user leaves: a waiting hint if the host left, the
   * local video if the local user is host, and otherwise the host's video.
   */
  private void fullScreenAccountOffline(final int uid, int reason) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        prepareSwitchImage();

        //全屏用户是主持人，离开之后显示等待主持人加入
        if (uid == mHostUid) {
          mMainLayout.removeAllViews();
          mWaitHostLayout.setVisibility(View.VISIBLE);
          mWaitHostTvHint.setText(getResources().getString(R.string.waiting_for_host_coming));
          //本地为主持人，把本地视频显示在主界面
        } else if (mHostUid == mMinneUid) {
          switchLocalViewToMain();
          //小屏用户为主持人，显示到主界面
        } else {
          switchHostToMain();
        }

      }
    });

  }

  /*
   * joined progress  每一个会议成员的刷新信息的入口
   */
  @Override
  public void onUserJoined(final int uid, int elapsed) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (isFinishing()) {
          return;
        }

        if (uid >= 1000000 && uid <= 1001000) {
          LogUtils.iTagSpaceParams("", "屏蔽PC端监控用户  " + uid);
          return;
        }
        LogUtils.iTagSpaceParams("", "onUserJoined----" + uid);

        // The host goes straight to the main screen only when no non-host user already holds it.
        // Otherwise the host gets a small cell like everyone else.
        boolean mHasAnyOneMainScreen = false;
        for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
          if (entry.getValue().isMainVideo() && entry.getKey() != mHostUid) {
            mHasAnyOneMainScreen = true;
          }
        }
        if (uid == mHostUid && !mHasAnyOneMainScreen) {
          mainUserJoin(uid);
        } else {
          doRenderRemoteUi(uid);
        }

        // While a screen share is shown, small cells stay hidden, including newly added ones.
        if (mShareViewAdd) {
          hideSmallCellAndLocalViews();
        }

      }
    });
  }

  /**
   * The share surface is put on top with a transparent format so it overlays the other video
   * surfaces. RENDER_MODE_FIT keeps the whole shared screen visible instead of cropping it.
   */
  private synchronized void addScreenShareVideo() {
    mShareViewAdd = true;
    mScreenShareLayout.removeAllViews();
    mScreenShareLayout.setVisibility(View.VISIBLE);

    SurfaceView surface = RtcEngine.CreateRendererView(getApplicationContext());
    surface.setZOrderOnTop(true);
    surface.getHolder().setFormat(PixelFormat.TRANSPARENT);
    surface.setZOrderMediaOverlay(true);

    mScreenShareLayout.addView(surface, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    rtcEngine().setupRemoteVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_FIT, mScreenShareUid));
    hideSmallCellAndLocalViews();
  }

  private void mainUserJoin(int uid) {
    SurfaceView surface = RtcEngine.CreateRendererView(getApplicationContext());
    // The main layout holds a single surface, so any earlier one is removed first.
    mMainLayout.removeAllViews();

    // Not on top, so small cells and overlays can draw above the main video.
    surface.setZOrderOnTop(false);
    surface.getHolder().setFormat(PixelFormat.TRANSPARENT);
    mMainLayout.addView(surface, 0);
    surface.setZOrderMediaOverlay(false);

    if (mMinneUid == uid) {
      rtcEngine().setupLocalVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, uid));
    } else {
      rtcEngine().setupRemoteVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, uid));
    }

    // mMainUid is set here and in resetMainImage whenever the main video changes.
    mMainUid = uid;
    mWaitHostLayout.setVisibility(View.GONE);

    VideoInfo userInfo = new VideoInfo();
    userInfo.setSurfaceView(surface);
    userInfo.setUid(uid);

    if (uid == mHostUid) {
      userInfo.setLevelType(0);
    } else if (mUidList != null && mUidList.size() > 0 && mUidList.get(uid) != null && mUidList.get(uid) == uid) {
      userInfo.setLevelType(1);
    } else {
      userInfo.setLevelType(3);
    }

    userInfo.setRoleType(1);
    userInfo.setLocalVideo(false);

    if (mMemberList != null && mMemberList.get(uid) != null) {
      userInfo.setUserName(mMemberList.get(uid).getName());
    }

    userInfo.setMainVideo(true);
    userInfo.setJoinOrder(0);
    userInfo.setRaiseHand(false);
    userInfo.setRaiseHandPermited(false);

    mVideoInfoList.put(uid, userInfo);

    if (mMemberList != null && mMemberList.get(uid) != null) {
      mMainImageName.setText(mMemberList.get(uid).getName());
    }
    refreshControlAndHandList();

    Message msg = Message.obtain();
    msg.what = 100;
    mHandler.sendMessageDelayed(msg, 500);

    filterLastUidSetMainRecordUid();

  }

  /**
   * Moves an existing user's surface into the main layout. The delayed message is sent even when
   * the uid has no entry.
   */
  private void resetMainImage(int uid) {
    VideoInfo mVideoInfo = mVideoInfoList.get(uid);
    if (mVideoInfo != null) {
      mMainLayout.removeAllViews();
      mVideoInfo.setMainVideo(true);
      SurfaceView surfaceView = mVideoInfo.getSurfaceView();
      // addView throws if the surface still has a parent, so it is stripped first.
      stripSurfaceView(surfaceView);
      surfaceView.setZOrderOnTop(false);
      surfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
      mMainLayout.addView(surfaceView, 0);
      surfaceView.setZOrderMediaOverlay(false);
      mMainUid = uid;

      if (mVideoInfo.isVideoMuted()) {
        mWaitHostLayout.setVisibility(View.VISIBLE);
        mWaitHostTvHint.setText(getResources().getString(R.string.user_is_bussing));
      } else {
        mWaitHostLayout.setVisibility(View.GONE);
      }
      mVideoInfoList.put(uid, mVideoInfo);
      if (mMemberList != null && mMemberList.get(uid) != null) {
        mMainImageName.setText(mMemberList.get(uid).getName());
      }
      refreshControlAndHandList();
      LogUtils.iTagSpaceParams("", "resetMainImage");
    }
    Message msg = Message.obtain();
    msg.what = 100;
    mHandler.sendMessageDelayed(msg, 500);
  }

  /**
   * Each adapter is created the first time its list becomes visible. A hidden list is not
   * refreshed, and picks up the current state once it is shown.
   */
  private void refreshControlAndHandList() {
    if (mRaiseHandAdapter != null && mRaiseHandList.getVisibility() == View.VISIBLE) {
      mRaiseHandAdapter.refreshHandsList(getRaiseHandList(mVideoInfoList));
    } else if (mRaiseHandAdapter == null && mRaiseHandList.getVisibility() == View.VISIBLE) {
      initRaiseHandList();
    }

    if (mMemberAdapter != null && mControlMemberList.getVisibility() == View.VISIBLE) {
      mMemberAdapter.refreshMemberList(getVideoList(mVideoInfoList));
    } else if (mMemberAdapter == null && mControlMemberList.getVisibility() == View.VISIBLE) {
      initControlList();
    }

  }

  /**
   * Shows the local video's sent and target bitrate and frame rate.
   */
  @Override
  public void onLocalVideoStats(final IRtcEngineEventHandler.LocalVideoStats stats) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Bitrates are shown in Kbps and frame rates in fps.
        if (stats != null) {
          mLocalSendRate.setText(stats.sentBitrate + "Kbps");
          mLocalSendFrame.setText(stats.sentFrameRate + "fps");

          mLocalTargetRate.setText(stats.targetBitrate + "Kbps");
          mLocalTargetFrame.setText(stats.targetFrameRate + "fps");
        }
      }
    });
  }

}
