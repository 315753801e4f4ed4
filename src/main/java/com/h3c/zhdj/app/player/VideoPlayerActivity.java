/*
 * Plays one video, or one entry of an episode list, full screen with TXVodPlayer, plus its own
 * controls, episode picker and end-of-play panel. onCreate reads the URL, id, play type, title,
 * resume point, cover and episode list from the intent extras. It then wires the views, starts the
 * idle timer and builds the episode list, and only then starts playback and the orientation
 * listener. Player events drive the progress display, server progress sync through
 * SynchroPlayProgress and the end panel, and seek bar drags become seeks. Switching episode either
 * restarts at zero (XXWK) or first fetches the saved position and starts from it. A daemon
 * CountTimeThread and VideoHandler hide the control bars after five seconds without a touch.
 */
package com.h3c.zhdj.app.player;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.h3c.zhdj.app.R;
import com.h3c.zhdj.app.netsubscribe.MeetingSubscribe;
import com.h3c.zhdj.app.netutils.HttpMethods;
import com.h3c.zhdj.app.player.adapter.DramaAdapter;
import com.h3c.zhdj.app.player.bean.Drama;
import com.h3c.zhdj.app.utils.AlertUtil;
import com.h3c.zhdj.app.utils.LogUtils;
import com.h3c.zhdj.app.utils.SharedPrefUtils;
import com.h3c.zhdj.app.utils.TimeFormatUtils;
import com.h3c.zhdj.app.widget.CommonDialog;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import io.reactivex.observers.DisposableObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * The activity is its own click, player-event, seek-bar and episode-item listener, so each
 * callback branches on the view id or event code.
 */
public class VideoPlayerActivity extends AppCompatActivity implements View.OnClickListener, ITXVodPlayListener,
        SeekBar.OnSeekBarChangeListener, DramaAdapter.OnItemClickListener {
    private static final int UPDATE_INTERVAL_TIME = 4;
    /**
     * Seconds without a touch before the bars hide; CountTimeThread multiplies it by 1000, giving
     * 5000 ms.
     */
    private static final int HIDE_TIME = 5;
    /**
     * True from onStartTrackingTouch to onStopTrackingTouch; while set, updateVideoProgress leaves
     * the bar where the finger put it.
     */
    protected boolean mIsChangingSeekBarProgress;
    private CountTimeThread mCountTimeThread;
    private TXVodPlayer mVodPlayer;
    private VideoHandler mHandler = new VideoHandler(this);
    private TXCloudVideoView mCloudVideoView;
    /**
     * Whole seconds, refreshed on each progress event and sent with the XXWK end-of-play report.
     */
    private long mDuration;
    private LinearLayout mTopLayout;
    private TextView mVideoTitle;
    private RelativeLayout mLoadingLayout;
    private ImageView mVideoPause;
    private LinearLayout mBottomLayout;
    private ImageView mVideoBack;
    private AppCompatSeekBar mSeekbar;
    private ImageView mFullScreen;
    private String mVideoUrl;
    /**
     * Replaced whenever extras exist; if they lack "playType" it becomes null, and every
     * "XXWK".equalsIgnoreCase check then fails.
     */
    private String mPlayVideoType = "XXSP";
    /**
     * Start offset handed to setStartTime when positive; it comes from the extras or from the
     * saved-position lookup.
     */
    private int mLastPlayTime;
    private String mVideoId;
    /**
     * Seek bar positions at the start and end of a drag, compared to refuse forward drags for
     * XXWK.
     */
    private int mStartTouchProgress;
    private int mStopTouchProgress;
    private int mCurrentSeekbarProgress;
    private String mCoverPictureUrl;
    private String mTitle = "";
    private TextView mTvCurrent;
    private TextView mTvDuration;
    private boolean mIsPlayBegin;               //是否开始播放，防止视频没初始化就要退出给予提示
    /**
     * Set by the end event; while set and the player is stopped, the pause button restarts from
     * zero instead of resuming.
     */
    private boolean mIsPlayEnded;
    private ImageView mCoverPicture;
    private RelativeLayout mPlayEndDisplayLayout;
    private TextView mReplayTv;
    private TextView mSpiderTv;
    private TextView mPlayNextDramaTv;
    private TextView mSelectDramas;
    private RelativeLayout mDramasListLayout;
    private RecyclerView mDramasList;
    /**
     * Replaced by the extras list, which may be null; each item's selected flag is changed in
     * place as episodes change.
     */
    private List<Drama> mDramasData = new ArrayList<>();
    private DramaAdapter mAdapter;
    private ImageView mClosePlayEndLayout;
    private OrientationEventListener mOrientationListener;
    /**
     * Last bucketed angle (0, 90, 180 or 270) or ORIENTATION_UNKNOWN, compared on each sensor
     * reading to spot a change.
     */
    private int mOrientation;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video_player);
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Hides the navigation bar in immersive mode, so it returns only while the user swipes at
        // the edge.
        attrs.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        getWindow().setAttributes(attrs);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Always enters in landscape; fullScreen and the orientation listener may change this
            // later.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // initData must run first, because initView reads mTitle and mDramasData and starts
        // playback with mVideoUrl.
        initData();
        initView();
    }

    private void initData() {
        String httpBaseUrl = (String) SharedPrefUtils.getParam(this, "defaultUrl", "https://www.company.example");
        // The stored base address, or the fallback, gets a trailing slash before HttpMethods is
        // set up for the saved-position requests.
        httpBaseUrl = httpBaseUrl + "/";
        HttpMethods.getInstance().init(getApplicationContext(), httpBaseUrl);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mVideoId = bundle.getString("videoId");
            mPlayVideoType = bundle.getString("playType");
            mVideoUrl = bundle.getString("playUrl");
            mTitle = bundle.getString("playTitle");
            mLastPlayTime = bundle.getInt("lastPlayTime");
            mCoverPictureUrl = bundle.getString("coverPictureUrl");
            // Unchecked cast of the serialized list; a missing key leaves mDramasData null, which
            // every later reader checks.
            mDramasData = (List<Drama>) bundle.getSerializable("videoList");
        }
    }

    /**
     * 初始化View
     */
    private void initView() {
        mCloudVideoView = findViewById(R.id.cloud_video_view);
        mTopLayout = findViewById(R.id.layout_video_top);
        mBottomLayout = findViewById(R.id.layout_video_bottom);
        mLoadingLayout = findViewById(R.id.progress_loading_layout);
        mVideoBack = findViewById(R.id.iv_video_back);
        mVideoPause = findViewById(R.id.iv_video_pause);
        mVideoTitle = findViewById(R.id.tv_video_title);
        mVideoTitle.setText(mTitle);
        mSeekbar = findViewById(R.id.seekbar);
        mTvCurrent = findViewById(R.id.tv_current);
        mTvDuration = findViewById(R.id.tv_duration);
        mFullScreen = findViewById(R.id.iv_fullscreen);
        mCoverPicture = findViewById(R.id.cover_picture);

        mPlayEndDisplayLayout = findViewById(R.id.play_end_displays_layout);
        mReplayTv = findViewById(R.id.replay);
        mSpiderTv = findViewById(R.id.spider_line);
        mPlayNextDramaTv = findViewById(R.id.play_next);
        mSelectDramas = findViewById(R.id.select_a_drama);
        mDramasListLayout = findViewById(R.id.drama_list_layout);
        mDramasList = findViewById(R.id.drama_list);
        mClosePlayEndLayout = findViewById(R.id.close_play_end_layout);
        mClosePlayEndLayout.setOnClickListener(this);

        mReplayTv.setOnClickListener(this);
        mPlayNextDramaTv.setOnClickListener(this);
        mSelectDramas.setOnClickListener(this);
        mVideoBack.setOnClickListener(this);
        mVideoPause.setOnClickListener(this);
        mFullScreen.setOnClickListener(this);
        mSeekbar.setOnSeekBarChangeListener(this);
        // A null or single-item list hides the episode controls; any other size, including an
        // empty list, shows them.
        if (mDramasData != null && mDramasData.size() != 1) {
            mSelectDramas.setVisibility(View.VISIBLE);
            mSpiderTv.setVisibility(View.VISIBLE);
            mPlayNextDramaTv.setVisibility(View.VISIBLE);
        } else {
            mSelectDramas.setVisibility(View.GONE);
            mSpiderTv.setVisibility(View.GONE);
            mPlayNextDramaTv.setVisibility(View.GONE);
        }
        startCountTimeThread();
        initDramaList();
        initVideoPlayer();
        initOritentionListener();
    }

    private void initDramaList() {
        // With no list, mAdapter stays null, so refreshSelectedStatus skips the adapter update.
        if (mDramasData == null) {
            return;
        }
        for (Drama drama : mDramasData) {
            // Marks the current episode by URL or id, ignoring case; any item matching either is
            // marked.
            if ((drama != null && mVideoUrl != null && mVideoUrl.equalsIgnoreCase(drama.getUrl()))
                    || (mVideoId != null && mVideoId.equalsIgnoreCase(drama.getId()))) {
                LogUtils.iTagSpaceParams("dramaInfo", "初始化选中状态" + drama.getUrl());
                drama.setSelected(true);
            }
        }
        // The adapter gets this same list, so later setSelected calls show up once setDramaList is
        // called again.
        mAdapter = new DramaAdapter(this);
        mAdapter.setClickListener(this);
        mAdapter.setDramaList(mDramasData);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mDramasList.setLayoutManager(linearLayoutManager);
        mDramasList.setItemAnimator(new DefaultItemAnimator());
        mDramasList.setAdapter(mAdapter);
    }

    private void initOritentionListener() {
        mOrientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Kept to compare with the bucketed value below, so a change is acted on only
                // once.
                int old = mOrientation;
                if (orientation == ORIENTATION_UNKNOWN) {
                    // Reset to unknown so the next valid reading always counts as a change.
                    mOrientation = ORIENTATION_UNKNOWN;
                    return;  //手机平放时，检测不到有效的角度
                }
                //可以根据不同角度检测处理，这里只检测四个角度的改变
                if ((orientation <= 350) && (orientation >= 10)) {
                    if ((orientation > 80) && (orientation < 100)) {
                        mOrientation = 90;
                    } else if ((orientation > 170) && (orientation < 190)) {
                        mOrientation = 180;
                    } else if ((orientation > 260) && (orientation < 280)) {
                        mOrientation = 270;
                    }
                } else {
                    mOrientation = 0;
                }
                try {
                    // 判断当前是否开启了自动旋转
                    if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 0) {
                        return;
                    }
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
                if (old != mOrientation) {
                    // Drops the fixed landscape or portrait request set by onCreate or fullScreen,
                    // so the sensor decides the orientation again.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            }
        };
        // Stays on until onDestroy disables it.
        mOrientationListener.enable();
    }

    /**
     * 初始化腾讯播放器
     */
    private void initVideoPlayer() {
        mVodPlayer = new TXVodPlayer(this.getApplicationContext());
        mVodPlayer.setPlayerView(mCloudVideoView);
        mVodPlayer.setVodListener(this);
        HashMap<String, String> headers = new HashMap<>();
        // The stored token, or an empty string, is sent as the Authorization header on the
        // player's media requests through its config.
        headers.put("Authorization", (String) SharedPrefUtils.getParam(this, "token", ""));
        TXVodPlayConfig config = new TXVodPlayConfig();
        config.setHeaders(headers);
        mVodPlayer.setConfig(config);
        mVodPlayer.setRenderMode(1);
        // Shown until the PLAY_EVT_PLAY_BEGIN event hides it.
        mLoadingLayout.setVisibility(View.VISIBLE);
        startVideoPlay(mVideoUrl, mPlayVideoType, false);
    }

    /**
     * 开启视频播放
     *
     * @param playUrl              播放地址
     * @param playType             XXSP 或 XXWK
     * @param isRestartVideoPlayer 是否停止当前播放并从头开始播放
     */
    private void startVideoPlay(final String playUrl, final String playType, final boolean isRestartVideoPlayer) {
        // A null or empty URL returns at once, leaving any loading layout on screen.
        if (TextUtils.isEmpty(playUrl)) {
            return;
        }
        // When a cover URL exists and the current URL names an mp3, the cover image is loaded over
        // the video view; otherwise it is hidden.
        if (mCoverPictureUrl != null && (mVideoUrl.endsWith("mp3") || mVideoUrl.contains(".mp3"))) {
            mCoverPicture.setVisibility(View.VISIBLE);
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .priority(Priority.HIGH);
            Glide.with(this)
                    .asBitmap()
                    .load(mCoverPictureUrl)
                    .apply(requestOptions)
                    .into(mCoverPicture);
        } else {
            mCoverPicture.setVisibility(View.GONE);
        }
        LogUtils.iSpaceParams("dramaInfo", "-------mLastPlayTime---------" + mLastPlayTime);
        // The offset applies only when positive, so 0 leaves the player's own start point.
        if (mLastPlayTime > 0) {
            mVodPlayer.setStartTime(mLastPlayTime);
        }
        // The restart path stops the current stream and clearing the view, then sets start time 0
        // after the offset above, so a restart always begins at zero.
        if (isRestartVideoPlayer) {
            mVodPlayer.stopPlay(true);
            mVodPlayer.setStartTime(0);
            mLoadingLayout.setVisibility(View.VISIBLE);
        }
        // The Thread object is only used as a Runnable here; it is never started, and startPlay
        // runs on the UI thread.
        this.runOnUiThread(new Thread() {
            @Override
            public void run() {
                mVodPlayer.startPlay(playUrl);
            }
        });
    }

    /**
     * 获取课件上一次播放到的时间点
     *
     * @param videoId 视频id
     */
    private void getDramaLastPlayTime(String videoId) {
        // onNext sets mLastPlayTime from the reply, then onComplete starts playback without
        // restart so that offset applies. For example, a body with success true and data holding
        // lastTime 120 sets 120 and playback starts there. onError restarts from zero instead.
        DisposableObserver lastPlayTimeObserver = new DisposableObserver<ResponseBody>() {
            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    if (responseBody != null) {
                        String resultStr = responseBody.string();
                        JSONObject jsonObject = new JSONObject(resultStr);
                        // A missing or false "success", or a missing "data", resets the offset to
                        // 0; getString returns the data object as text, which is parsed again.
                        if (jsonObject.has("success") && jsonObject.getBoolean("success") && jsonObject.has("data")) {
                            String dataStr = jsonObject.getString("data");
                            JSONObject dataObject = new JSONObject(dataStr);
                            // If data has no lastTime, the item starts from zero.
                            if (dataObject.has("lastTime")) {
                                mLastPlayTime = dataObject.getInt("lastTime");
                                LogUtils.iTagSpaceParams("dramaInfo", "last play time----" + mLastPlayTime);
                            } else {
                                mLastPlayTime = 0;
                            }
                        } else {
                            mLastPlayTime = 0;
                        }
                        LogUtils.iTagSpaceParams("dramaInfo", "get drama last play time result----" + resultStr);
                    } else {
                        mLastPlayTime = 0;
                    }
                } catch (Exception e) {
                    // onComplete still follows and starts playback from zero.
                    mLastPlayTime = 0;
                    mIsPlayEnded = false;
                    mVideoPause.setImageResource(R.drawable.ic_vod_pause_normal);
                    LogUtils.iTagSpaceParams("dramaInfo", "get drama last play time onComplete");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Restart mode forces start time 0, so an error starts the episode from the
                // beginning.
                startVideoPlay(mVideoUrl, mPlayVideoType, true);
                mIsPlayEnded = false;
                mVideoPause.setImageResource(R.drawable.ic_vod_pause_normal);
                LogUtils.iTagSpaceParams("dramaInfo", "get drama last play time error");
            }

            @Override
            public void onComplete() {
                // No restart here, so the offset stored by onNext is applied by startVideoPlay.
                startVideoPlay(mVideoUrl, mPlayVideoType, false);
                mIsPlayEnded = false;
                mVideoPause.setImageResource(R.drawable.ic_vod_pause_normal);
                LogUtils.iTagSpaceParams("dramaInfo", "get drama last play time onComplete");
            }
        };
        // MeetingSubscribe carries out the request and calls this observer.
        MeetingSubscribe.getDramaLastPlayTime(videoId, lastPlayTimeObserver);
    }

    private void fullScreen() {
        // Toggles by the current configuration and swaps the fullscreen and back icons to match;
        // an orientation that is neither leaves everything unchanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //切换为横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mFullScreen.setImageResource(R.drawable.icon_control_shrink_screen);
            mVideoBack.setImageResource(R.drawable.vod_close);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //切换为竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mFullScreen.setImageResource(R.drawable.ic_vod_fullscreen);
            mVideoBack.setImageResource(R.drawable.btn_back_play);
        }

    }

    @Override
    public void onNetStatus(TXVodPlayer txVodPlayer, Bundle bundle) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses only a playing player and shows the play icon, so the pause button later takes
        // the resume branch.
        if (mVodPlayer != null && mVodPlayer.isPlaying()) {
            mVodPlayer.pause();
            mVideoPause.setImageResource(R.drawable.ic_vod_play_normal);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the hide timer, releases the player and nulls it so the null checks in quit and
        // onPause skip it, then releases the render view.
        mCountTimeThread.interrupt();
        if (mVodPlayer != null) {
            mVodPlayer.stopPlay(true);
            mVodPlayer = null;
        }
        mCloudVideoView.onDestroy();
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
    }

    @Override
    public void onClick(View view) {
        // Fullscreen, back, pause/play and seek input are ignored while the end panel is showing;
        // its own buttons still work.
        switch (view.getId()) {
            case R.id.iv_fullscreen:
                if (mPlayEndDisplayLayout.getVisibility() == View.VISIBLE) {
                    return;
                }
                fullScreen();
                break;
            case R.id.iv_video_back:
                if (mPlayEndDisplayLayout.getVisibility() == View.VISIBLE) {
                    return;
                }
                // Asks for confirmation only for XXWK content that has begun and not yet ended;
                // everything else closes at once.
                if ("XXWK".equalsIgnoreCase(mPlayVideoType) && (mIsPlayBegin && !mIsPlayEnded)) {
                    //弹框提示是否结束学习
                    popHintDialog();
                } else {
                    quit();
                }
                break;
            case R.id.iv_video_pause:
                if (mPlayEndDisplayLayout.getVisibility() == View.VISIBLE) {
                    return;
                }
                // Three cases: playing pauses; stopped after the end restarts from zero; any other
                // stopped state resumes where it was.
                if (mVodPlayer.isPlaying()) {
                    mVodPlayer.pause();
                    mVideoPause.setImageResource(R.drawable.ic_vod_play_normal);
                } else if (!mVodPlayer.isPlaying() && mIsPlayEnded) {//视频已经播放结束后,重新播放视频
                    startVideoPlay(mVideoUrl, mPlayVideoType, true);
                    mIsPlayEnded = false;
                    mVideoPause.setImageResource(R.drawable.ic_vod_pause_normal);
                } else if (!mVodPlayer.isPlaying()) {
                    mVodPlayer.resume();
                    mVideoPause.setImageResource(R.drawable.ic_vod_pause_normal);
                }
                break;
            case R.id.select_a_drama:
                if (mDramasListLayout.getVisibility() == View.VISIBLE) {
                    mDramasListLayout.setVisibility(View.GONE);
                } else {
                    mDramasListLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.close_play_end_layout:
                mPlayEndDisplayLayout.setVisibility(View.GONE);
                break;
            case R.id.replay:
                mPlayEndDisplayLayout.setVisibility(View.GONE);
                startVideoPlay(mVideoUrl, mPlayVideoType, true);
                mIsPlayEnded = false;
                mVideoPause.setImageResource(R.drawable.ic_vod_pause_normal);
                break;
            case R.id.play_next:
                mLoadingLayout.setVisibility(View.VISIBLE);
                mPlayEndDisplayLayout.setVisibility(View.GONE);
                // The next episode is found by the current id, so the current one must carry an id
                // for this to find anything.
                Drama nextDrama = getNextDrama(mVideoId);
                if (nextDrama == null) {
                    return;
                }
                mVideoUrl = nextDrama.getUrl();
                mVideoId = nextDrama.getId();
                mTitle = nextDrama.getOrignalTitle();
                mVideoTitle.setText(mTitle);
                refreshSelectedStatus(nextDrama);
                // XXWK always restarts from zero; other types fetch the saved position first, and
                // the observer's onComplete starts playback.
                if ("XXWK".equalsIgnoreCase(mPlayVideoType)) {
                    startVideoPlay(mVideoUrl, mPlayVideoType, true);
                    mIsPlayEnded = false;
                    mVideoPause.setImageResource(R.drawable.ic_vod_pause_normal);
                } else {
                    getDramaLastPlayTime(mVideoId);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取下一集课件信息
     *
     * @param currentVideoId 当前课件id
     * @return 下一集课件，没有则返回null
     */
    private Drama getNextDrama(String currentVideoId) {
        // A linear, case-insensitive search on id that returns the entry after the first match.
        // For ids a, b, c, the current "B" gives c, and "c" gives null. A null list or id, no
        // match, or a thrown exception such as a null entry before the match also gives null.
        Drama nextDrama = null;
        try {
            if (mDramasData == null || currentVideoId == null) {
                return nextDrama;
            }
            for (int i = 0; i < mDramasData.size(); i++) {
                if (currentVideoId.equalsIgnoreCase(mDramasData.get(i).getId())) {
                    if (i + 1 >= mDramasData.size()) {
                        return nextDrama;  //已经是最后一集
                    } else {
                        return mDramasData.get(i + 1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nextDrama;
    }

    private void quit() {
        // stopPlay(true) also clears the last frame before the activity closes.
        if (mVodPlayer != null) {
            mVodPlayer.stopPlay(true);
        }
        finish();
    }

    private void popHintDialog() {
        // Cancel only dismisses the dialog; confirm dismisses it and then quits.
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setTitle(getString(R.string.dialog_hint_title));
        dialog.setMessage(getString(R.string.is_quit));
        dialog.setCancelListener(getString(R.string.common_cancel), new CommonDialog.OnCancelClickListener() {
            @Override
            public void onCancelClick() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.setConfirmListener(getString(R.string.common_confirm), new CommonDialog.OnConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                quit();
            }
        });
        dialog.show();
    }

    @Override
    public void onPlayEvent(TXVodPlayer txVodPlayer, int event, Bundle bundle) {
        switch (event) {
            case 2006: // 播放结束
                // Stopping here makes isPlaying false while mIsPlayEnded is true, which routes the
                // next pause-button tap to a restart.
                mVodPlayer.stopPlay(true);
                mIsPlayEnded = true;
                mIsPlayBegin = false;
                mVideoPause.setImageResource(R.drawable.ic_vod_play_normal);
                // Non-XXWK types report the end by id; XXWK reports progress as the duration with
                // fraction 1f.
                if (!"XXWK".equalsIgnoreCase(mPlayVideoType)) {
                    SynchroPlayProgress.getInstance(getApplicationContext()).updatePlayEndToService(mVideoId);
                } else if ("XXWK".equalsIgnoreCase(mPlayVideoType)) {
                    SynchroPlayProgress.getInstance(getApplicationContext()).updateStudyPlayProgressToService(mVideoId, mDuration, 1f);
                }
                sendMsgToRN("NativeEvent_PlayEnd");
                // The end panel always shows; the next-episode button and its separator appear
                // only when getNextDrama finds a following entry.
                if (getNextDrama(mVideoId) == null) {
                    mPlayEndDisplayLayout.setVisibility(View.VISIBLE);
                    mSpiderTv.setVisibility(View.GONE);
                    mPlayNextDramaTv.setVisibility(View.GONE);
                } else {
                    mPlayEndDisplayLayout.setVisibility(View.VISIBLE);
                    mSpiderTv.setVisibility(View.VISIBLE);
                    mPlayNextDramaTv.setVisibility(View.VISIBLE);
                }
                break;
            case 2005: // 播放进度
                // Both values come in milliseconds and are cut to whole seconds by integer
                // division, so 65400 ms becomes 65.
                int progress = bundle.getInt("EVT_PLAY_PROGRESS_MS");
                mDuration = bundle.getInt("EVT_PLAY_DURATION_MS") / 1000;
                updateVideoProgress(progress / 1000, mDuration);
                break;
            case 2103: // 网络重连
                AlertUtil.toastText(getResources().getString(R.string.net_disconnect));
                break;
            case TXLiveConstants.PLAY_EVT_PLAY_BEGIN: // 开始播放
                mLoadingLayout.setVisibility(View.GONE);
                mIsPlayBegin = true;
                break;
            default:
                break;
        }
    }

    /**
     * Negative inputs are clamped to 0; the elapsed fraction 1 - left/duration equals
     * current/duration. For example, current 30 and duration 120 leave 90, giving 0.25, which is
     * 250 on a bar with max 1000.
     */
    public void updateVideoProgress(long currentTime, long duration) {
        if (currentTime < 0) {
            currentTime = 0;
        }
        if (duration < 0) {
            duration = 0;
        }
        if (mTvCurrent != null) {
            mTvCurrent.setText(TimeFormatUtils.formattedTime(currentTime));
        }
        long leftTime = duration - currentTime;
        float percentage = 1 - ((float) leftTime / duration);
        // With duration 0 the division gives NaN or infinity, which fails this range check, so the
        // bar and total-time text stay unchanged.
        if (percentage >= 0 && percentage <= 1) {
            if (mSeekbar != null) {
                int seekProgress = Math.round(mSeekbar.getMax() * percentage);
                // Skips the update during a drag so the thumb does not jump back under the finger.
                if (!mIsChangingSeekBarProgress) {
                    mSeekbar.setProgress(seekProgress);
                }
            }
            if (mTvDuration != null) {
                mTvDuration.setText(TimeFormatUtils.formattedTime(duration));
            }
        }
        //每隔4秒同步一次进度
        if ((currentTime != 0) && (currentTime % UPDATE_INTERVAL_TIME == 0) && !"XXWK".equalsIgnoreCase(mPlayVideoType)) {
            SynchroPlayProgress.getInstance(getApplicationContext()).updatePlayProgressToService(mVideoId, currentTime);
        } else if ((currentTime != 0) && (currentTime % UPDATE_INTERVAL_TIME == 0) && "XXWK".equalsIgnoreCase(mPlayVideoType)) {
            SynchroPlayProgress.getInstance(getApplicationContext()).updateStudyPlayProgressToService(mVideoId, currentTime, percentage);
        }
    }

    /**
     * 发送消息给RN
     *
     * @param type 消息类型
     */
    public void sendMsgToRN(String type) {
        //新建一个消息对象
        WritableMap msgMap = Arguments.createMap();
        //发送消息给RN侧
        RNCommonModule.sendMsgToRN(type, msgMap);
    }

    /**********************************************................  seekbar操作  ............************************************************/

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Every change is recorded, including ones set by updateVideoProgress, so
        // onStopTrackingTouch seeks to the last position shown.
        if (mPlayEndDisplayLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        mCurrentSeekbarProgress = progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (mPlayEndDisplayLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        // Recorded so onStopTrackingTouch can tell which way the finger moved.
        mStartTouchProgress = seekBar.getProgress();
        mIsChangingSeekBarProgress = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mPlayEndDisplayLayout.getVisibility() == View.VISIBLE) {
            // Clears the drag flag before returning so progress updates move the bar again.
            mIsChangingSeekBarProgress = false;
            return;
        }
        mStopTouchProgress = seekBar.getProgress();
        // XXWK 类型不允许向前拖动进度
        if (mStopTouchProgress >= mStartTouchProgress && ("XXWK".equalsIgnoreCase(mPlayVideoType))) {
            AlertUtil.toastText(R.string.xxwk_cannot_drag_hint);
            mIsChangingSeekBarProgress = false;
            return;
        }
        // Clamps the stored progress into 0..max before it becomes a fraction.
        if (mCurrentSeekbarProgress > mSeekbar.getMax()) {
            mCurrentSeekbarProgress = mSeekbar.getMax();
        }
        if (mCurrentSeekbarProgress < 0) {
            mCurrentSeekbarProgress = 0;
        }
        mSeekbar.setProgress(mCurrentSeekbarProgress);
        // The bar fraction times the player's duration gives the seek target; for example, 500 of
        // 1000 with a duration of 300 seeks to 150.
        float percentage = mCurrentSeekbarProgress * 1.0f / mSeekbar.getMax();
        float currentPlayTime = mVodPlayer.getDuration() * percentage;
        mVodPlayer.seek((int) currentPlayTime);
        mIsChangingSeekBarProgress = false;
    }

    /**
     * Both bars are always shown or hidden together; nothing changes while the end panel is
     * visible.
     */
    private void hideLivePlayerLayout(boolean isHide) {
        if (mPlayEndDisplayLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        if (isHide) {
            mTopLayout.setVisibility(View.GONE);
            mBottomLayout.setVisibility(View.GONE);
        } else {
            mTopLayout.setVisibility(View.VISIBLE);
            mBottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 视频选集条目点击事件
     */
    @Override
    public void onItemClick(View view, int position, Object data) {
        try {
            // Tapping the episode already playing does nothing; any other entry becomes selected,
            // takes over the URL, id and title, shows loading and starts by the same XXWK rule as
            // the next button.
            if (data instanceof Drama && mDramasData != null) {
                Drama drama = (Drama) data;
                if (drama != null && drama.isSelected()) {
                    return;
                }
                refreshSelectedStatus(drama);
                mVideoUrl = drama.getUrl();
                mVideoId = drama.getId();
                mTitle = drama.getOrignalTitle();
                mVideoTitle.setText(mTitle);
                if (mLoadingLayout.getVisibility() != View.VISIBLE) {
                    mLoadingLayout.setVisibility(View.VISIBLE);
                }
                if ("XXWK".equalsIgnoreCase(mPlayVideoType)) {
                    startVideoPlay(mVideoUrl, mPlayVideoType, true);
                    mIsPlayEnded = false;
                    mVideoPause.setImageResource(R.drawable.ic_vod_pause_normal);
                } else {
                    getDramaLastPlayTime(mVideoId);
                }
            }
            // The list is hidden 1500 ms after any tap, even one that changed nothing, through
            // VideoHandler.
            Message message = Message.obtain();
            message.what = VideoHandler.HIDE_VIDEO_LIST;
            mHandler.sendMessageDelayed(message, 1500);
        } catch (Exception e) {
            LogUtils.iTagSpaceParams("dramaInfo", "Exception");
            e.printStackTrace();
        }

    }

    /**
     * 刷新选中课件的状态
     *
     * @param drama 选中的课件
     */
    private void refreshSelectedStatus(Drama drama) {
        // Selects each item whose id or title matches the chosen one, ignoring case, and deselects
        // the rest, so duplicate titles can leave several selected; the list is then handed back
        // to the adapter to redraw.
        for (Drama item : mDramasData) {
            if (item != null && drama != null && ((drama.getId() != null && drama.getId().equalsIgnoreCase(item.getId()))
                    || (drama.getTitle() != null && drama.getTitle().equalsIgnoreCase(item.getTitle())))) {
                item.setSelected(true);
                LogUtils.iTagSpaceParams("dramaInfo", "setSelected----" + item.getTitle());
                LogUtils.iTagSpaceParams("dramaInfo", "url----" + item.getUrl(), "id----" + item.getId());
            } else if (item != null) {
                item.setSelected(false);
            }
        }
        if (mAdapter != null) {
            mAdapter.setDramaList(mDramasData);
        }
    }

    /**
     * 显示隐藏播放控制布局
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Restarts the idle countdown on each touch that reaches the activity, meaning touches no
        // child view consumed.
        mCountTimeThread.resetStartTime();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A tap outside the controls also closes an open episode list.
                if (mDramasListLayout.getVisibility() == View.VISIBLE) {
                    mDramasListLayout.setVisibility(View.GONE);
                }
                // Each press toggles the bars: hidden ones appear, visible ones hide, and the
                // event is consumed either way.
                boolean isShow = mTopLayout.getVisibility() == View.VISIBLE || mBottomLayout.getVisibility() == View.VISIBLE;
                if (!isShow) {
                    hideLivePlayerLayout(false);
                    return true;
                }
                hideLivePlayerLayout(true);
                return true;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 开始计时
     */
    private void startCountTimeThread() {
        // Must run before any touch, since onTouchEvent calls resetStartTime on this thread
        // object.
        mCountTimeThread = new CountTimeThread(HIDE_TIME);
        mCountTimeThread.start();
    }

    /**
     * Created in a field initializer on the main thread, so its messages are handled on the UI
     * thread. MSG_HIDE hides the bars through the activity, and HIDE_VIDEO_LIST hides the episode
     * list.
     */
    class VideoHandler extends Handler {
        private static final int HIDE_VIDEO_LIST = 0x2;   //隐藏选集列表
        /**
         * Sent by CountTimeThread through sendHideControllMessage once the idle time has passed.
         */
        private final int MSG_HIDE = 1;
        private WeakReference<VideoPlayerActivity> weakReference;

        public VideoHandler(VideoPlayerActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final VideoPlayerActivity activity = weakReference.get();
            // Messages that arrive after the activity is gone from the weak reference are dropped.
            if (activity != null) {
                switch (msg.what) {
                    case MSG_HIDE:
                        activity.hideLivePlayerLayout(true);
                        break;
                    case HIDE_VIDEO_LIST:
                        if (mDramasListLayout != null) {
                            mDramasListLayout.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }
            }
            super.handleMessage(msg);
        }

        public void sendHideControllMessage() {
            // Lets the background timer thread pass the hide request to the UI thread, where views
            // may be changed.
            obtainMessage(MSG_HIDE).sendToTarget();
        }
    }

    /**
     * Checks once a second; once 5000 ms pass without a touch, it sends a hide request on every
     * pass until resetStartTime moves the start forward. For example, with the last touch at t,
     * requests go out at about t+6 s, t+7 s and so on.
     */
    private class CountTimeThread extends Thread {
        private final long maxVisibleTime;
        private long startVisibleTime;

        public CountTimeThread(int hideTime) {
            super();
            maxVisibleTime = hideTime * 1000;
            // Daemon, so this loop does not hold the process open.
            setDaemon(true);
        }

        /**
         * Called on the UI thread by onTouchEvent; the loop sees the new start time on its next
         * one-second pass.
         */
        synchronized private void resetStartTime() {
            startVisibleTime = System.currentTimeMillis();
        }

        @Override
        public void run() {
            // Starts the countdown when the thread starts, so the bars first hide about five
            // seconds after launch.
            startVisibleTime = System.currentTimeMillis();
            while (!isInterrupted()) {
                if (System.currentTimeMillis() > startVisibleTime + maxVisibleTime) {
                    mHandler.sendHideControllMessage();
                }
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    // Interrupted at destroy: the flag is set again, so the loop ends.
                    interrupt();
                }
            }
        }
    }
}
