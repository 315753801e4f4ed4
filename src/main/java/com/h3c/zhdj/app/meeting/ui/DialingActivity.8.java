package com.h3c.zhdj.app.meeting.ui;
import android.graphics.PixelFormat;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.h3c.zhdj.app.R;
import com.h3c.zhdj.app.meeting.adapter.RaiseHandAdapter;
import com.h3c.zhdj.app.meeting.adapter.SmallVideoViewAdapter;
import com.h3c.zhdj.app.meeting.model.AGEventHandler;
import com.h3c.zhdj.app.meeting.model.VideoInfo;
import com.h3c.zhdj.app.utils.ChannelMessageUtils;
import com.h3c.zhdj.app.utils.LogUtils;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DialingActivity extends AgoraBaseActivity implements AGEventHandler, View.OnClickListener {

    private RelativeLayout mToggleSmallCellLayout;
    private RelativeLayout mEndMeetingLayout;
    private RelativeLayout mRaiseHandLayout;
    private RelativeLayout btnVideoBox;
    private RelativeLayout mMicContainer;
    private RelativeLayout mLocalCover;

    private FrameLayout mLocalLayout;
    private FrameLayout mLocalInfoLayout;

    private RecyclerView mRecycleVideoList;
    private LinearLayoutManager mSmallWindowLayoutManager;
    private SmallVideoViewAdapter mSmallVideoViewAdapter;

    private HashMap<Integer, VideoInfo> mVideoInfoList = new HashMap<>();

    /**
     * Static, so its value is shared by all instances of this activity.
     */
    private static boolean NO_CLICKED = true;

    private LinearLayout mPopDialog;
    private RelativeLayout controlBtnContainer;
    private TextView mMainImageName;

    private RecyclerView mRaiseHandList;
    private RaiseHandAdapter mRaiseHandAdapter;

    private boolean mLocalVideoOpen = true;

    private int NEXT_SCROLL_TIME = 10000;//10秒后开始滑动
    private int OPEN_AUTO_SCROLL_TIME = 20000;//20秒后重新打开自动滑动
    /**
     * The two start values differ, so the local and main uids never match before either is set.
     */
    private int mMinneUid = -1;
    private int mMainUid = -2;

    private void switchMainToLocal() {
        if (isFinishing()) {
            return;
        }
        final VideoInfo user = mVideoInfoList.get(mMinneUid);
        if (user != null) {
            SurfaceView videoMain = user.getSurfaceView();
            mLocalLayout.removeAllViews();
            // addView throws if the SurfaceView still has a parent, so it must be detached from
            // any earlier container first.
            stripSurfaceView(videoMain);
            mLocalInfoLayout.setVisibility(View.VISIBLE);
            mLocalLayout.setVisibility(View.VISIBLE);
            mLocalInfoLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < mLocalLayout.getChildCount(); i++) {
                View view = mLocalLayout.getChildAt(i);
                view.setVisibility(View.VISIBLE);
            }
            if (mLocalVideoOpen) {
                mLocalCover.setVisibility(View.GONE);
            } else {
                mLocalCover.setVisibility(View.VISIBLE);
            }
            // The surface is put on top with a transparent format so the local preview draws over
            // the main video.
            videoMain.setZOrderOnTop(true);
            videoMain.getHolder().setFormat(PixelFormat.TRANSPARENT);
            mLocalLayout.addView(videoMain, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            videoMain.setZOrderMediaOverlay(true);
            // Only the local user's entry is cleared as main video.
            for (Map.Entry<Integer, VideoInfo> item : mVideoInfoList.entrySet()) {
                if (mMinneUid == item.getKey()) {
                    item.getValue().setMainVideo(false);
                }
            }

            refreshControlAndHandList();
            mMainImageName.setText("");
            set360P();
            LogUtils.iTagSpaceParams("界面切换", "switchMainToLocal");
        }
        // Posted even when the local user is not in the map yet.
        Message message1 = Message.obtain();
        message1.what = 100;
        mHandler.sendMessageDelayed(message1, 500);
    }

    private void refreshVideoList(int currentUid, int localUserVideoBoolean) {
        bindToSmallVideoView(currentUid, localUserVideoBoolean);
    }

    private int mScrollTo;

    private void bindToSmallVideoView(int currentUid, int localUserVideoBoolean) {
        boolean init = false;

        if (mRecycleVideoList == null) {
            mRecycleVideoList = findViewById(R.id_2.recycler_video_list);
            mRecycleVideoList.setHasFixedSize(true);
            mRecycleVideoList.setItemViewCacheSize(-1);
            mSmallWindowLayoutManager = new LinearLayoutManager(this,
                    LinearLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            new PagerSnapHelper().attachToRecyclerView(mRecycleVideoList);
            mRecycleVideoList.setLayoutManager(mSmallWindowLayoutManager);
        }

        if (mSmallVideoViewAdapter == null) {
            mSmallVideoViewAdapter = new SmallVideoViewAdapter(this, mVideoInfoList,
                    currentUid, localUserVideoBoolean, null);
            mSmallVideoViewAdapter.setHasStableIds(true);
            mRecycleVideoList.setAdapter(mSmallVideoViewAdapter);
            init = true;
            if (mSmallVideoViewAdapter.getVideoList().size() != 0) {
                // Starts in the middle of a very large virtual range so paging works in both
                // directions. The result is the largest multiple of the list size that fits in an
                // int, halved. For 5 videos, 2147483647 % 5 = 2, so 2147483645 >> 1 = 1073741822.
                // The size check above avoids dividing by zero; with an empty list, mScrollTo
                // keeps its earlier value.
                int mSharedTo = Integer.MAX_VALUE - (Integer.MAX_VALUE % mSmallVideoViewAdapter.getVideoList().size());
                mScrollTo = mSharedTo >> 1;
            }
            mRecycleVideoList.scrollToPosition(mScrollTo);
            sendMsgToScroll();
        }

        if (!init) {
            mSmallVideoViewAdapter.notifyUiChanged(mVideoInfoList, currentUid, localUserVideoBoolean);
        }
    }

    private void sendMsgToScroll() {
        Message message = Message.obtain();
        message.what = 110;
        // Drops any pending message of this kind so only one delayed scroll is ever queued.
        mHandler.removeMessages(110);
        mHandler.sendMessageDelayed(message, NEXT_SCROLL_TIME);
    }


    private void moveToNextPage(int position) {
        if (mSmallWindowLayoutManager != null) {
            mSmallWindowLayoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    private void openAutoScroll() {
        Message message = Message.obtain();
        message.what = 112;
        mHandler.removeMessages(112);
        // The delay is the difference of the two timeouts: 20000 - 10000 = 10000 ms.
        mHandler.sendMessageDelayed(message, OPEN_AUTO_SCROLL_TIME - NEXT_SCROLL_TIME);
    }

    private void pageUp() {
        //如果全都在视图中，就不需要翻页了
        if (mSmallVideoViewAdapter != null && mSmallVideoViewAdapter.getVideoList().size() <= 4) {
            Toast.makeText(this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
            return;
        }
        NO_CLICKED = false;
        // Once the top of the range is reached, recentre so paging up can go on.
        if (mScrollTo == 0) {
            if (mSmallVideoViewAdapter != null) {
                // The size check at the top returns early for 4 or fewer videos, so the size here
                // is above 4 and never zero.
                int mSharedTo = Integer.MAX_VALUE - (Integer.MAX_VALUE % mSmallVideoViewAdapter.getVideoList().size());
                mScrollTo = mSharedTo >> 1;
            }
        }
        // Steps one page of 4 cells, the same count the "all in view" check uses. The result is
        // clamped so it never goes below position 0.
        mScrollTo = mScrollTo - 4;
        if (mScrollTo <= 0) {
            mScrollTo = 0;
        }
        if (mSmallVideoViewAdapter != null && mSmallVideoViewAdapter.getVideoList().size() > 4) {
            moveToNextPage(mScrollTo);
        }
        openAutoScroll();
    }

    private void pageDown() {
        //如果全都在视图中，就不需要翻页了
        if (mSmallVideoViewAdapter != null && mSmallVideoViewAdapter.getVideoList().size() <= 4) {
            Toast.makeText(this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
            return;
        }
        NO_CLICKED = false;
        // At the last parked position, jump back to the middle of the range before stepping again.
        if (mScrollTo == Integer.MAX_VALUE - 1) {
            if (mSmallVideoViewAdapter != null) {
                int mSharedTo = Integer.MAX_VALUE - (Integer.MAX_VALUE % mSmallVideoViewAdapter.getVideoList().size());
                mScrollTo = mSharedTo >> 1;
            }
        }
        // Adding 4 near Integer.MAX_VALUE wraps to a negative number. The check below catches that
        // and parks the position at MAX_VALUE - 1, which the next pageDown recentres.
        mScrollTo = mScrollTo + 4;

        if (mScrollTo == Integer.MAX_VALUE || mScrollTo < 0) {
            mScrollTo = Integer.MAX_VALUE - 1;
        }

        if (mSmallVideoViewAdapter != null && mSmallVideoViewAdapter.getVideoList().size() > 4) {
            moveToNextPage(mScrollTo);
        }
        openAutoScroll();
    }

    private void bottomToTop() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.trans_bottom_to_top);
        mPopDialog.startAnimation(animation);
    }

    private void topTobottom() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.trans_top_to_bottom);
        mPopDialog.startAnimation(animation);
    }

    /**
     * Only a matching uid that currently has level type 2 is demoted. The local user's media and
     * controls are switched off when the uid is their own.
     */
    private void changeToAudience(int muteUid) {
        for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
            if (entry.getValue().getLevelType() == 2) {
                if (muteUid == entry.getKey()) {
                    entry.getValue().setLevelType(3);
                    entry.getValue().setMicMuted(true);
                    entry.getValue().setJoinOrder(0);
                    entry.getValue().setRaiseHandPermited(false);
                }
            }
        }
        //如果是当前用户
        if (muteUid == mMinneUid) {
            muteLocalAudioVideo();
            controlBtnContainer.setVisibility(View.GONE);
            btnVideoBox.setVisibility(View.GONE);
            mMicContainer.setVisibility(View.GONE);

            mRaiseHandLayout.setVisibility(View.VISIBLE);
            mEndMeetingLayout.setVisibility(View.VISIBLE);
            mToggleSmallCellLayout.setVisibility(View.VISIBLE);
        }
        setHandUpNum();
        refreshControlAndHandList();
        refreshVideoList(mMainUid, mMinneUid);
        return;
    }


    /**
     * At most two users may hold level type 2. If both slots are taken, the one with join order 1
     * is demoted, the other moves from 2 to 1, and the new user takes order 2. Which entry counts
     * as first depends on HashMap iteration order; join order decides who is demoted. With more
     * than two such users, nothing changes.
     */
    private void changeToCommtiee(int openNickUid) {

        int firstCommtiee = -100;
        int secondCommtiee = -100;
        int count = 0;
        for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
            if (entry.getValue().getLevelType() == 2) {
                count++;
                if (count == 1) {
                    firstCommtiee = entry.getKey();
                } else if (count == 2) {
                    secondCommtiee = entry.getKey();
                }
            }
        }

        if (count == 2) {
            for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
                if (firstCommtiee == entry.getKey() && entry.getValue().getJoinOrder() == 1) {
                    entry.getValue().setLevelType(3);
                    entry.getValue().setMicMuted(true);
                    entry.getValue().setJoinOrder(0);
                    entry.getValue().setRaiseHandPermited(false);
                } else if (secondCommtiee == entry.getKey() && entry.getValue().getJoinOrder() == 1) {
                    entry.getValue().setLevelType(3);
                    entry.getValue().setMicMuted(true);
                    entry.getValue().setJoinOrder(0);
                    entry.getValue().setRaiseHandPermited(false);
                } else {
                    continue;
                }
                count = 1;
            }

            for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
                if (firstCommtiee == entry.getKey() && entry.getValue().getJoinOrder() == 2) {
                    entry.getValue().setJoinOrder(1);
                } else if (secondCommtiee == entry.getKey() && entry.getValue().getJoinOrder() == 2) {
                    entry.getValue().setJoinOrder(1);
                }
            }

            for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
                if (openNickUid == entry.getKey()) {
                    entry.getValue().setLevelType(2);
                    entry.getValue().setMicMuted(false);
                    entry.getValue().setJoinOrder(2);
                    entry.getValue().setRaiseHandPermited(true);
                    entry.getValue().setRaiseHand(false);
                    break;
                }
            }
        }

        // With one or no holder, the new user takes the next join order: 2 or 1.
        if (count == 1 || count == 0) {
            for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
                if (openNickUid == entry.getKey()) {
                    entry.getValue().setLevelType(2);
                    entry.getValue().setMicMuted(false);
                    entry.getValue().setRaiseHandPermited(true);
                    entry.getValue().setRaiseHand(false);
                    if (count == 1) {
                        entry.getValue().setJoinOrder(2);
                    } else if (count == 0) {
                        entry.getValue().setJoinOrder(1);
                    }
                    break;
                }
            }
        }

        // The hand list is refreshed only while it is visible.
        if (mRaiseHandAdapter != null && mRaiseHandList.getVisibility() == View.VISIBLE) {
            mRaiseHandAdapter.notifyDataSetChanged();
        }
        setHandUpNum();
        refreshVideoList(mMainUid, mMinneUid);
    }

    private void commitieePassHandUp(VideoInfo mUser) {
        // The channel message is sent before the local map is updated.
        sendChannelMessage(ChannelMessageUtils.openMicMsg(mMinneUid, mUser.getUid()));
        for (Map.Entry<Integer, VideoInfo> entry : mVideoInfoList.entrySet()) {
            if (mUser.getUid() == entry.getKey()) {
                entry.getValue().setMicMuted(false);
                entry.getValue().setRaiseHandPermited(true);
            }
        }
        refreshControlAndHandList();
    }

    private boolean mInitFinish = false;

    /**
     * 处理返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before initialisation finishes, the key is reported as not handled.
        if (event.getAction() == KeyEvent.ACTION_DOWN && mInitFinish) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                deInitUIandEvent();
                exitMeeting();
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The delayed message is posted only if the local view or its info layer is showing.
        if ((mLocalLayout != null && mLocalLayout.getVisibility() == View.VISIBLE) ||
                (mLocalInfoLayout != null && mLocalInfoLayout.getVisibility() == View.VISIBLE)) {
            Message message = Message.obtain();
            message.what = 100;
            mHandler.sendMessageDelayed(message, 500);
        }

        if (worker() != null) {
            if (worker().getRtcEngine() != null) {
                // Two switches end on the same camera that was active before.
                worker().getRtcEngine().switchCamera();
                worker().getRtcEngine().switchCamera();
            }
        }
    }

    /**
     * Maps quality codes 0 to 6 to text. Any other value returns an empty string.
     */
    private String getNetStatus(int quality) {
        String Text = "";
        switch (quality) {
            case 0:
                Text = "网络连接中";
                break;

            case 1:
                Text = "质量极好";
                break;

            case 2:
                Text = "质量好";
                break;

            case 3:
                Text = "一般";
                break;

            case 4:
                Text = "不好";
                break;

            case 5:
                Text = "非常差";
                break;

            case 6:
                Text = "网络断开";
                break;

            default:
                break;
        }

        return Text;
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {

    }

    /**
     * Only role 1 counts as broadcaster. Every other value returns false.
     */
    private boolean isBroadcaster(int cRole) {
        return cRole == 1;
    }
}
