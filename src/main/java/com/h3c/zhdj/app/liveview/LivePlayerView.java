/*
 * Plays a live stream URL into a TXCloudVideoView, with a top control bar for back, pause and full
 * screen, and an overlay hint shown while waiting or disconnected. Construction inflates the
 * layout, starts CountTimeThread and builds the TXLivePlayer; setLiveUrl then starts playback.
 * CountTimeThread posts MSG_HIDE to LiveHandler once 5 s pass without a touch, and each touch
 * resets that clock and toggles the bar. Player events drive the hint: play begin hides it, while
 * event 2103 shows it and starts a 2 s reconnect loop through RECONNECT_LIVE. Detaching stops
 * everything and nulls the player, which onAttachedToWindow takes as the sign to rebuild.
 */
package com.h3c.zhdj.app.liveview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.react.bridge.ReactContext;
import com.h3c.zhdj.app.R;
import com.h3c.zhdj.app.utils.LogUtils;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * live播放器
 */

public class LivePlayerView extends RelativeLayout implements View.OnClickListener, ITXLivePlayListener {

    private TXLivePlayer mLivePlayer;
    private String mPlayUrl;
    private TXCloudVideoView mCloudVidoeView;
    private LiveHandler mHandler;
    /**
     * Seconds without a touch before the top bar hides; CountTimeThread turns this into 5000 ms.
     */
    private static final int HIDE_TIME = 5;
    private CountTimeThread mCountTimeThread;
    /**
     * Holds the top bar state so a touch can toggle it; set only through hideLivePlayerLayout.
     */
    private boolean mIsTopMenuHidden;
    /**
     * Set only by the first onPauseLive tap; until then that button starts the url instead of
     * pausing.
     */
    private boolean mPlayStarted;
    private RelativeLayout mLiveTopLayout;
    private Context mContext;
    private ImageView mLiveBack;
    private TextView mLiveTitle;
    private RelativeLayout mDisconnectHintLayout;
    private TextView mDisconnectTv;
    private String mTitle;

    private ImageView mLivePause;
    private ImageView mFullScreen;
    private LinearLayout mQuitLayout;
    private boolean mIsWarningReconnectAppear = false;


    public LivePlayerView(Context context) {
        super(context);
        initView(context);
    }

    public LivePlayerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LivePlayerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LivePlayerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }


    /**
     * Starts playback at once. An empty url is stored but starts nothing, and the stored value
     * plays again after a reattach.
     */
    public void setLiveUrl(String url) {
        mPlayUrl = url;
        startLivePlay(mPlayUrl);

    }

    /**
     * An empty title keeps the text already shown.
     */
    public void setLiveTitle(String title) {
        mTitle = title;
        if (!TextUtils.isEmpty(mTitle)) {
            mLiveTitle.setText(mTitle);
        }
    }

    private void initView(Context context) {
        mContext = context;
        // Inflated with this as root and attached, so the returned view is this layout and the
        // lookups below search inside it.
        View view = LayoutInflater.from(context).inflate(R.layout.live_player_view_layout, this, true);
        mHandler = new LiveHandler();
        mLiveTopLayout = view.findViewById(R.id.layout_live_top);
        mDisconnectHintLayout = view.findViewById(R.id.live_diconnect_hint_layout);
        mDisconnectTv = view.findViewById(R.id.live_disconnect_hint);
        mCloudVidoeView = view.findViewById(R.id.live_cloud_video_view);
        mLiveBack = view.findViewById(R.id.iv_live_back);
        mLivePause = view.findViewById(R.id.iv_live_pause);
        mLiveTitle = view.findViewById(R.id.tv_live_title);
        if (!TextUtils.isEmpty(mTitle)) {
            mLiveTitle.setText(mTitle);

        }
        mFullScreen = view.findViewById(R.id.iv_fullscreen);
        mQuitLayout = view.findViewById(R.id.quit_layout);
        mFullScreen.setOnClickListener(this);
        mLiveBack.setOnClickListener(this);
        mLivePause.setOnClickListener(this);
        mQuitLayout.setOnClickListener(this);
        // The timer starts at construction, so the bar hides about 5 s after the view is made
        // unless it is touched.
        startCountTimeThread();
        initLivePlayer();

        FrameLayout.LayoutParams cloudVideoParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mCloudVidoeView.setLayoutParams(cloudVideoParams);
        //复用的情况，先从原父布局中移除
        ViewParent videoParents = mCloudVidoeView.getParent();
        if (videoParents != null) {
            FrameLayout group = (FrameLayout) videoParents;
            group.removeView(mCloudVidoeView);
        }
        // The video, top bar and hint are added straight under this view in that order, so the
        // hint draws over the bar and the bar over the video.
        addView(mCloudVidoeView);

        FrameLayout.LayoutParams topParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mLiveTopLayout.setLayoutParams(topParams);
        //复用的情况，先从原父布局中移除
        ViewParent topParents = mLiveTopLayout.getParent();
        if (topParents != null) {
            FrameLayout group = (FrameLayout) topParents;
            group.removeView(mLiveTopLayout);
        }
        addView(mLiveTopLayout);

        FrameLayout.LayoutParams disconnectParms = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mDisconnectHintLayout.setLayoutParams(disconnectParms);
        //复用的情况，先从原父布局中移除
        ViewParent hintParents = mDisconnectHintLayout.getParent();
        if (hintParents != null) {
            FrameLayout group = (FrameLayout) hintParents;
            group.removeView(mDisconnectHintLayout);
        }
        addView(mDisconnectHintLayout);
        // The hint starts visible with the waiting text and stays until a play-begin or first
        // I-frame event hides it.
        mDisconnectHintLayout.setVisibility(VISIBLE);
        mDisconnectTv.setText(mContext.getResources().getString(R.string.waint_bradcast_in));
    }


    /**
     * 初始化TXLivePlayer
     */
    private void initLivePlayer() {
        mLivePlayer = new TXLivePlayer(mContext);
        // This view is the play listener, so onPlayEvent receives the player's events.
        mLivePlayer.setPlayerView(mCloudVidoeView);
        mLivePlayer.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);
        mLivePlayer.setPlayListener(this);
    }

    /**
     * 开始直播
     */
    private void startLivePlay(String url) {
        LogUtils.iTagSpaceParams("", "forward startLivePlay");
        // A null or empty url returns before the player is touched, so calls made before the url
        // is set do nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        mLivePlayer.startPlay(url, 3);

        LogUtils.iTagSpaceParams("", "startLivePlay");
    }

    //按钮点击事件
    @Override
    public void onClick(View v) {
        // Back and the quit layout both call quit, which stops playback and shows the disconnect
        // hint.
        switch (v.getId()) {
            case R.id.iv_live_back: {
                quit();
                break;
            }
            case R.id.quit_layout: {
                quit();
                break;
            }
            case R.id.iv_live_pause: {
                onPauseLive();
                break;
            }
            case R.id.iv_fullscreen: {
                fullScreen();
                break;
            }
            default:
                break;
        }
    }

    /**
     * 直播暂停
     */
    public void onPauseLive() {
        // First tap starts the url and sets the flag. Later taps toggle by isPlaying: they pause
        // and show the play icon, or resume and show the pause icon.
        if (!mPlayStarted) {
            startLivePlay(mPlayUrl);
            mPlayStarted = true;
            return;
        }
        if (mLivePlayer.isPlaying()) {
            mLivePlayer.pause();
            mLivePause.setImageResource(R.drawable.ic_vod_play_normal);
        } else if (!mLivePlayer.isPlaying()) {
            mLivePlayer.resume();
            mLivePause.setImageResource(R.drawable.ic_vod_pause_normal);
        }

    }

    /**
     * 直播重连
     */
    private void retryLivePlay() {
        // Each retry queues another one 2000 ms later. Retries repeat every 2 s until a play-begin
        // or first I-frame event, quit or detach removes message RECONNECT_LIVE.
        startLivePlay(mPlayUrl); // 重连
        Message message = Message.obtain();
        message.what = LiveHandler.RECONNECT_LIVE;
        if (mHandler != null) {
            mHandler.sendMessageDelayed(message, 2000);
        }
    }

    /**
     * 全屏
     */
    public void fullScreen() {
        // Turns the current activity (React Native builds this view with a ThemedReactContext).
        // Toggles orientation and swaps the full-screen and back icons.
        Activity activity = mContext instanceof ReactContext ? ((ReactContext) mContext).getCurrentActivity() : (Activity) mContext;
        // Any orientation value other than portrait or landscape matches neither branch, and
        // nothing changes.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mFullScreen.setImageResource(R.drawable.icon_control_shrink_screen);
            mLiveBack.setImageResource(R.drawable.end_call_white);// 返回图标
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mFullScreen.setImageResource(R.drawable.ic_vod_fullscreen);
            mLiveBack.setImageResource(R.drawable.btn_back_play);// 返回图标
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reattached after a detach: the handler, timer and player are made again and the url
        // plays again.
        if (mLivePlayer == null) {
            // Runs only after a detach, because the constructor already built the player and only
            // onDetachedFromWindow sets it to null.
            mHandler = new LiveHandler();
            startCountTimeThread();
            initLivePlayer();
            startLivePlay(mPlayUrl);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The interrupt ends CountTimeThread's loop; a new thread is made on reattach.
        mCountTimeThread.interrupt();
        if (mLivePlayer != null) {
            mLivePlayer.stopPlay(true);
            // A null player is what onAttachedToWindow checks to rebuild the handler, timer and
            // player.
            mLivePlayer = null;
            mCloudVidoeView.onDestroy();
        }
        // Nulling the handler ends the reconnect loop and stops the hide messages posted by
        // CountTimeThread, which the interrupt above ends.
        if (mHandler != null) {
            mHandler.removeMessages(LiveHandler.MSG_HIDE);
            mHandler.removeMessages(LiveHandler.RECONNECT_LIVE);
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    //退出
    public void quit() {
        // Unlike detach, this keeps the player and handler; removeCallbacksAndMessages(null) also
        // clears pending hide messages.
        mDisconnectHintLayout.setVisibility(VISIBLE);
        mDisconnectTv.setText(getResources().getString(R.string.live_disconnect_hint));
        if (mLivePlayer != null) {
            mLivePlayer.stopPlay(true);
        }
        if (mHandler != null) {
            mHandler.removeMessages(LiveHandler.RECONNECT_LIVE);
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    //上面控制栏的显示隐藏
    private void hideLivePlayerLayout(boolean isHide) {
        if (isHide) {
            mIsTopMenuHidden = true;
            mLiveTopLayout.setVisibility(GONE);
        } else {
            mIsTopMenuHidden = false;

            mLiveTopLayout.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onPlayEvent(int event, Bundle bundle) {
        //播放开始
        if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN || event == TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME) {
            // Removing pending RECONNECT_LIVE ends the reconnect loop started by retryLivePlay.
            mDisconnectHintLayout.setVisibility(GONE);
            if (mHandler != null) {
                mHandler.removeMessages(LiveHandler.RECONNECT_LIVE);
            }
        }
        //网络断连，需要重连
        if (event == 2103) {
            // Replaces the waiting text with the disconnect text.
            mDisconnectHintLayout.setVisibility(VISIBLE);
            mDisconnectTv.setText(getResources().getString(R.string.live_disconnect_hint));
            // A reconnect loop already pending goes on alone; only the first event starts one.
            if (mHandler == null || !mHandler.hasMessages(LiveHandler.RECONNECT_LIVE)) {
                retryLivePlay();
            }
        }
    }

    // 网络状态通知
    @Override
    public void onNetStatus(Bundle bundle) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch action restarts the 5 s hide clock. Only ACTION_DOWN toggles the bar and is
        // consumed, so a tap shows a hidden bar or hides a visible one.
        mCountTimeThread.resetStartTime();
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                if (!mIsTopMenuHidden) {
                    hideLivePlayerLayout(true);
                } else {
                    hideLivePlayerLayout(false);
                }
                return true;
            }
            default:
                return super.onTouchEvent(event);
        }
    }

    //开始计时
    private void startCountTimeThread() {
        mCountTimeThread = new CountTimeThread(HIDE_TIME);
        mCountTimeThread.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured first, then the base RelativeLayout pass runs.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        requestLayout();
    }

    private class CountTimeThread extends Thread {
        //超时时间
        private final long maxVisibleTime;
        //开始显示时间
        private long startVisibleTime;

        public CountTimeThread(int hideTime) {
            // Seconds to milliseconds: HIDE_TIME 5 gives 5000.
            maxVisibleTime = hideTime * 1000;
            // Daemon, so this loop does not keep the process alive.
            setDaemon(true);
        }

        /**
         * Called from onTouchEvent on each touch, while run reads the field on this worker thread.
         */
        private synchronized void resetStartTime() {
            startVisibleTime = System.currentTimeMillis();
        }

        @Override
        public void run() {
            startVisibleTime = System.currentTimeMillis();
            while (!isInterrupted()) {
                // Checked once a second. After a touch at t ms, the first hide is posted at the
                // first check past t + 5000, then again each second until the next touch.
                if (System.currentTimeMillis() > startVisibleTime + maxVisibleTime) {
                    // Posting through mHandler moves the view change onto the handler's thread
                    // instead of this worker.
                    // Read once: the UI thread nulls the field at detach.
                    LiveHandler handler = mHandler;
                    if (handler != null) {
                        handler.sendHideControllMessage();
                    }
                }
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    // Interrupted at detach: the flag is set again, so the loop ends.
                    interrupt();
                }
            }
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it handles messages on the looper of the
     * thread that constructs or reattaches the view.
     */
    class LiveHandler extends Handler {
        /**
         * MSG_HIDE comes from CountTimeThread, and RECONNECT_LIVE from the delayed send in
         * retryLivePlay.
         */
        private static final int MSG_HIDE = 0x01;
        private static final int RECONNECT_LIVE = 0x02;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE:
                    hideLivePlayerLayout(true);
                    break;
                case RECONNECT_LIVE:
                    // Each handled reconnect restarts play and queues the next one, which keeps
                    // the loop going.
                    retryLivePlay();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

        public void sendHideControllMessage() {
            // obtainMessage takes a pooled Message aimed at this handler, and sendToTarget queues
            // it with no delay.
            obtainMessage(MSG_HIDE).sendToTarget();
        }

    }

}
