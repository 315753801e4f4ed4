/*
 * Plays a live stream whose URL and title arrive as the "playUrl" and "playTitle" extras, with the
 * screen kept on, navigation hidden and the display switched to landscape if it starts in
 * portrait. onCreate reads the extras, binds the views, starts a background timer thread and then
 * builds a TXLivePlayer that reports play events back here. The timer thread checks once a second
 * whether five seconds have passed since the last touch and posts a hide message through
 * LiveHandler to the main thread. Touches reset that timer and toggle the top bar. Play events
 * show or hide a disconnect hint and rebuild the player after certain events.
 */
package com.h3c.zhdj.app.player;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h3c.zhdj.app.R;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.lang.ref.WeakReference;

public class LivePlayerActivity extends AppCompatActivity implements View.OnClickListener, ITXLivePlayListener {

    private TXCloudVideoView mCloudVidoeView;
    private TXLivePlayer mLivePlayer;
    private TextView mLiveTitle;
    private String mPlayUrl;
    private String mTitle;
    private RelativeLayout mLiveTopLayout;
    private RelativeLayout mDisconnectHintLayout;
    /**
     * Set by event 2103 and cleared just before a retry; it gates the restart on event 2006 in
     * onPlayEvent.
     */
    private boolean mIsWarningReconnectAppear = false;
    private ImageView mLiveBack;
    private ImageView mFullScreen;
    private ImageView mLivePause;
    private LinearLayout mQuitLayout;
    /**
     * Built during field initialisation on the main thread, so the handler is tied to the main
     * looper and its messages touch views there.
     */
    private LiveHandler mHandler = new LiveHandler(this);
    private CountTimeThread mCountTimeThread;
    //控制器可见的时间长度
    private static final int HIDE_TIME = 5;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_live_player);
        WindowManager.LayoutParams params = getWindow().getAttributes();  //沉浸式，导航栏隐藏
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getWindow().setAttributes(params);
        // 横屏
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // initData must run first so mTitle and mPlayUrl are set when initView and the player read
        // them.
        initData();
        initView();
    }

    private void initData() {
        Bundle extras = getIntent().getExtras();
        // Without extras both stay null: the title keeps its layout text and startLivePlay returns
        // without playing.
        if (extras != null) {
            mPlayUrl = extras.getString("playUrl");
            mTitle = extras.getString("playTitle");
        }
    }

    private void initView() {
        mLiveTopLayout = findViewById(R.id.layout_live_top);
        mDisconnectHintLayout = findViewById(R.id.live_diconnect_hint_layout);
        mCloudVidoeView = findViewById(R.id.live_cloud_video_view);
        mLiveBack = findViewById(R.id.iv_live_back);
        mLivePause = findViewById(R.id.iv_live_pause);
        mLiveTitle = findViewById(R.id.tv_live_title);
        if(!TextUtils.isEmpty(mTitle)){

            mLiveTitle.setText(mTitle);
        }

        mFullScreen = findViewById(R.id.iv_fullscreen);
        mQuitLayout = findViewById(R.id.quit_layout);
        mFullScreen.setOnClickListener(this);
        mLiveBack.setOnClickListener(this);
        mLivePause.setOnClickListener(this);
        mQuitLayout.setOnClickListener(this);
        // The timer starts before the player exists, so the top bar hides about five seconds after
        // opening whether or not the stream has begun.
        startCountTimeThread();
        initLivePlayer();
    }


    private void initLivePlayer() {
        //创建LivePlayer
        mLivePlayer = new TXLivePlayer(this);
        //关联player对象与界面view
        mLivePlayer.setPlayerView(mCloudVidoeView);
        mLivePlayer.setRenderMode(1);
        mLivePlayer.setPlayListener(this);   //设置监听
        startLivePlay(mPlayUrl);
    }

    private void startLivePlay(final String url){
        // With a null or empty URL the player is created and bound but stays idle.
        if (TextUtils.isEmpty(url)){
            return;
        }
        // runOnUiThread only calls this object's run() as a Runnable; no new thread is started,
        // and on the UI thread it runs at once.
        runOnUiThread(new Thread() {
            public void run() {
                mLivePlayer.startPlay(url, 3);
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_live_back:
                quit();
                break;
            case R.id.quit_layout:
                quit();
                break;
            case R.id.iv_live_pause:
                // The icon shows the action the next tap will perform: the play icon while paused,
                // the pause icon while playing.
                if (mLivePlayer.isPlaying()) {
                    mLivePlayer.pause();
                    mLivePause.setImageResource(R.drawable.ic_vod_play_normal);
                } else if(!mLivePlayer.isPlaying()) {
                    mLivePlayer.resume();
                    mLivePause.setImageResource(R.drawable.ic_vod_pause_normal);
                }
                break;
            case R.id.iv_fullscreen:
                fullScreen();
                break;
            default:
                break;
        }
    }

    //直播重播
    private void retryLivePlay() {
        // Stops the old player and clears its view, then initLivePlayer creates a fresh
        // TXLivePlayer bound to the same view and listener and plays the same mPlayUrl.
        mLivePlayer.stopPlay(true);
        initLivePlayer();
    }

    //横竖屏切换
    private void fullScreen(){
        // The icons follow the requested orientation: the shrink icon in landscape, the fullscreen
        // icon in portrait. Any other orientation value leaves everything unchanged.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mFullScreen.setImageResource(R.drawable.icon_control_shrink_screen);
            mLiveBack.setImageResource(R.drawable.end_call_white);
        }else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mFullScreen.setImageResource(R.drawable.ic_vod_fullscreen);
            mLiveBack.setImageResource(R.drawable.btn_back_play);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mLivePlayer != null) {
            // Playback stays paused on return; the button shows the play icon so the user can
            // resume with one tap.
            if (mLivePlayer.isPlaying()) {
                mLivePlayer.pause();
                mLivePause.setImageResource(R.drawable.ic_vod_play_normal);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mCountTimeThread is always set here because onCreate reaches initView, which starts it;
        // interrupting it ends its loop.
        mCountTimeThread.interrupt();
        if (mLivePlayer != null) {
            mLivePlayer.stopPlay(true);
            mLivePlayer = null;
            mCloudVidoeView.onDestroy();
        }
    }

    public void quit(){
        // After quit, onDestroy still sees a non-null player and stops it again before releasing
        // the view.
        if (mLivePlayer != null) {
            mLivePlayer.stopPlay(true);
        }
        finish();
    }

    //隐藏或显示头部
    private void hideLivePlayerLayout(boolean isHide) {
        if (isHide) {
            mLiveTopLayout.setVisibility(View.GONE);
        } else {
            mLiveTopLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPlayEvent(int event, Bundle param) {
        // 开始播放或收到首帧时隐藏断线提示
        if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN || event == TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME) {
            mDisconnectHintLayout.setVisibility(View.GONE);
        }

        // 重连警告时显示断线提示
        if (event == 2103) {
            mIsWarningReconnectAppear = true;
            mDisconnectHintLayout.setVisibility(View.VISIBLE);
        }

        // && binds tighter than ||, so a rebuild happens for event 2006 only after an earlier
        // 2103, but for event -2301 every time. For example, -2301 with the flag false still
        // rebuilds. Clearing the flag first means a later 2006 without a new 2103 is ignored.
        if (mIsWarningReconnectAppear && event == 2006 || event == -2301) {
            mIsWarningReconnectAppear = false;
            retryLivePlay();
        }
    }

    @Override
    public void onNetStatus(Bundle bundle) {

    }
    //点击收起或显示播放头部
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Every touch action, not only a press, restarts the five-second window.
        mCountTimeThread.resetStartTime();
        // Only a press toggles the bar, and it is consumed; other actions go to the default
        // handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            boolean isLiveControlllerVisible = mLiveTopLayout.getVisibility() == View.VISIBLE;
            if (!isLiveControlllerVisible) {
                hideLivePlayerLayout(false);
                return true;

            } else {
                hideLivePlayerLayout(true);
                return true;
            }

        }

        return super.onTouchEvent(event);
    }

    // 处理隐藏头部的消息
    class LiveHandler extends Handler{

        /**
         * The weak reference means a message arriving after the activity has been collected does
         * nothing.
         */
        private WeakReference<LivePlayerActivity> weakReference;
        private final int MSG_HIDE = 1;

        public LiveHandler(LivePlayerActivity activity) {
            weakReference = new WeakReference<LivePlayerActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LivePlayerActivity activity = weakReference.get();
            if (activity != null){
                if (msg.what == MSG_HIDE){
                    activity.hideLivePlayerLayout(true);
                }
            }

            super.handleMessage(msg);
        }

        /**
         * obtainMessage takes a pooled Message. While the bar stays hidden the thread sends one of
         * these every second, and each just sets the bar GONE again.
         */
        public void sendHideControllMessage(){
            Message message = obtainMessage(MSG_HIDE);
            message.sendToTarget();
        }
    }

    // 播放器控制器的隐藏显示
    private class CountTimeThread extends Thread{
        private long startVisibleTime;
        private final long maxVisibleTime;
        public CountTimeThread(int second){
            // For example, 5 seconds becomes 5000 ms.
            maxVisibleTime = second * 1000;
            // Daemon, so this loop does not keep the VM alive on its own.
            setDaemon(true);
        }
        /**
         * Called from onTouchEvent on the UI thread; it moves the deadline to now plus
         * maxVisibleTime.
         */
        private synchronized void resetStartTime(){
            this.startVisibleTime = System.currentTimeMillis();
        }
        @Override
        public void run() {
            // The window opens when the thread starts, not at the first touch.
            startVisibleTime = System.currentTimeMillis();
            while (!isInterrupted()){
                // This fires on every pass after the deadline, not once. With the last touch at
                // t=0, the checks near 6, 7 and 8 s each send a hide.
                if (System.currentTimeMillis() > startVisibleTime + maxVisibleTime) {
                    mHandler.sendHideControllMessage();
                }
                try {
                    // Polling once a second means the bar hides between five and six seconds after
                    // the last touch.
                    Thread.sleep(1000);
                }catch (Exception e){
                    // Interrupted at destroy: the flag is set again, so the loop ends.
                    interrupt();
                }

            }
        }
    }

    //可见时间长度设置
    private void startCountTimeThread(){
        mCountTimeThread = new CountTimeThread(HIDE_TIME);
        mCountTimeThread.start();
    }

}
