/*
 * Runs the in-call video screen for a meeting or live session on the NemoSDK singleton.
 * onViewCreated binds the views from the merged ActivityParam. Public methods such as
 * onRosterChange, onVideoDataSourceChange, onConfMgmtStateChanged and onNetworkIndicatorLevel take
 * call events from outside and update the layout, the mic state and the participant list held by
 * MyAdapter. Taps send requests through MeetingSubscribe; most success paths re-fetch the roster.
 * One Handler, mHandler, carries the timed work: the one-second call timer, the six-second toolbar
 * auto-hide, the two-second count refresh, the delayed detail reload and a two-step follow-up
 * after setting a main image. onStop mutes, onResume restores, and onDestroy hangs up and clears
 * the shared GlobalData state.
 */
package com.h3c.zhdj.app.xy;

import android.app.Activity;
import android.app.Fragment;
import android.log.L;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ainemo.sdk.otf.NemoSDK;
import com.ainemo.sdk.otf.Roster;
import com.ainemo.sdk.otf.RosterWrapper;
import com.ainemo.sdk.otf.VideoInfo;
import com.alibaba.fastjson.JSONObject;
import com.h3c.zhdj.app.R;
import com.h3c.zhdj.app.bean.ActivityParam;
import com.h3c.zhdj.app.netsubscribe.ActivitySubscribe;
import com.h3c.zhdj.app.netsubscribe.MeetingSubscribe;
import com.h3c.zhdj.app.netutils.OnSuccessAndFaultListener;
import com.h3c.zhdj.app.netutils.OnSuccessAndFaultSub;
import com.h3c.zhdj.app.utils.CommonTime;
import com.h3c.zhdj.app.utils.GlobalData;
import com.h3c.zhdj.app.utils.JSONUtils;
import com.h3c.zhdj.app.utils.SharedPrefUtils;
import com.h3c.zhdj.app.utils.VolumeManager;
import com.h3c.zhdj.app.view.VideoCell;
import com.h3c.zhdj.app.view.VideoGroupView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Listens for its own view clicks, force-layout requests from VideoGroupView, speaker-mute changes
 * from VolumeManager and participant-row clicks from MyAdapter, so all of these arrive on this one
 * object.
 */
public class VideoFragment extends Fragment implements View.OnClickListener, VideoGroupView.ForceLayoutListener, VolumeManager.MuteCallback, MyAdapter.OnItemClickListener {

    private static final String TAG = "VideoFragment";
    private Activity activity;
    private LinearLayout toolbottom;
    private ImageButton mMuteMicBtn;
    private TextView mMuteMicLabel;
    private RelativeLayout mMicContainer;
    private ImageButton mToggleSmallCellImag;
    private TextView mSmallCellHintTv;
    private LinearLayout mToggleSmallCellLayout;
    /**
     * Captured when the fragment is built and used by muteChanged; the other methods call
     * NemoSDK.getInstance() directly.
     */
    private NemoSDK nemoSDK = NemoSDK.getInstance();
    private VideoGroupView mVideoView;
    private TextView networkStateTimer;
    private TextView mPeronNum;
    RecyclerView recyclerView;
    private ImageButton closeMeeting;
    private LinearLayout confirmPanel;
    private Button controlBottomHangupBtn, controlBottomEndBtn, controlBottomMainBtn, controlBottomCancelBtn;
    private Button muteAll;
    private LinearLayout controlContainer;
    private RelativeLayout controlBtnContainer;
    private View controlOut;
    private ImageView mNetworkState;
    private LinearLayout recordLayout;
    private ImageView mFlashView;
    private MyAdapter myAdapter;
    /**
     * Elapsed call time in milliseconds; TimerRunnable adds 1000 on each tick.
     */
    private long timer = 0;
    /**
     * Set to true in onDestroy so that a tick still in flight stops adding time.
     */
    private boolean isStopCount = false;
    /**
     * Cached copy of NemoSDK.isMicMuted(), refreshed by refreshMuteMicBtn; it picks the mic icon
     * and decides whether onStop and onResume touch the mic.
     */
    private boolean isMicphoneMuted = false;
    /**
     * Last value passed to setMicphoneMuted; onResume reads it back to restore the mic and its
     * button.
     */
    private AtomicBoolean audioMuteStatus = new AtomicBoolean(false);
    /**
     * what codes for mHandler; each is handled by one case in handleMessage.
     */
    private static final int REFRESH_ACTIVITY_DETAIL = 100;
    private static final int GET_MEMBER_LIST = 300;
    private static final int GET_MEMBER_NUM = 400;
    private static final int GET_XY_CALL_BACK_FIRST = 500;
    private static final int GET_XY_CALL_BACK_SECOND = 600;
    //前置摄像头  true  后置摄像头false
    private boolean foregroundCamera = true;
    /**
     * JSON of the participant row last tapped in the list; control() and the
     * GET_XY_CALL_BACK_FIRST step read its device and muteStatus, and it is null until a row is
     * tapped.
     */
    private JSONObject roster;
    /**
     * Local camera mute state, flipped by the close_video buttons; onStop and onResume only act on
     * the camera when this is false.
     */
    private boolean videoMute = false;
    private ImageButton controlBtn;

    /**
     * Set by hideOper and showOper; frameClick decides from the views' real visibility instead.
     */
    private boolean mVisible = true;
    private List<Roster> rosters = new ArrayList<Roster>();
    private Roster nowRoster;
    /**
     * True while a liveStart or livePause request is pending; further taps on the live toggle
     * return early until it is cleared by onSuccess or onFault.
     */
    private boolean reuestLiving;
    /**
     * Whether the stream is running; it picks livePause or liveStart on the next toggle.
     */
    private boolean isLiving;
    private ImageButton toggleLiveBtn;
    private RelativeLayout toggleLiveBtnContainer;
    private TextView toggleLiveLabel;
    private ActivityParam param;
    private RelativeLayout videoContainer;
    private TextView btnVideoText;
    private ImageView btnVideo;
    private RelativeLayout btnVideoBox;
    private LinearLayout switchCameraLayout;
    /**
     * True while the control panel slides in or out; a tap on control_out is ignored until the
     * animation ends and clears it.
     */
    private boolean isClosingControlPanel = false;
    /**
     * externalUserId of the participant last targeted by control(); setMainImage compares it with
     * mUserId to tell whether that target was the local user.
     */
    private String externalUserId = "";
    private String mUserId = "";
    private String mUserName = "";
    /**
     * Set from onConfMgmtStateChanged; while true, refreshMuteMicBtn hides the mic button.
     */
    private boolean isMuteDisable;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, as Fragment requires; the framework attaches the view
        // to container.
        return inflater.inflate(R.layout.video_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Starts the one-second call timer; its first tick writes to networkStateTimer, which
        // initialization binds in the same call.
        countTimer();
        // User id and name are read before initialization because buildLocalLayoutInfo and the
        // host checks made inside it use them.
        mUserId = (String) SharedPrefUtils.getParam(getActivity(), "userId", "");
        mUserName = (String) SharedPrefUtils.getParam(getActivity(), "userName", "");
        initialization(view);
        //如果mic非禁止使能，实际初始上mic打开
        NemoSDK.getInstance().enableMic(false, false);
        // Must follow initialization, which binds mMicContainer and the mic views that
        // refreshMuteMicBtn updates.
        refreshMuteMicBtn();
        // Kept for the "connecting" toast in the live toggle, which uses this field and not
        // getActivity().
        activity = getActivity();
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Describes the local camera preview for VideoGroupView under the data source id
     * "LocalPreviewID". A name of 11 or more characters is cut to its first 10 plus "...": a
     * 12-character name shows 10 characters and "...", a 10-character name shows whole. A null
     * name leaves the remote name unset.
     */
    private VideoInfo buildLocalLayoutInfo() {
        VideoInfo localVideoInfo = new VideoInfo();
        localVideoInfo.setLayoutVideoState("kLayoutStateReceived");
        localVideoInfo.setDataSourceID("LocalPreviewID");
        if (mUserName != null) {
            if (mUserName.length() >= 11) {
                localVideoInfo.setRemoteName(mUserName.substring(0, 10) + "...");
            } else {
                localVideoInfo.setRemoteName(mUserName);
            }
        }
        Log.i(TAG, "getLayoutVideoState buildLocalLayoutInfo: " + localVideoInfo.toString());
        return localVideoInfo;
    }

    /**
     * Binds every view and listener, decides which controls the current role and session type
     * show, and starts the count-down and roster requests. If the merged param is null it returns
     * first, before any view is bound.
     */
    private void initialization(View view) {
        String params = getActivity().getIntent().getStringExtra("params");
        // Merges the "params" intent extra into the GlobalData param; later code reads both
        // this.param and GlobalData's copy.
        this.param = JSONUtils.paramToActivityParam(GlobalData.getInstance().getParam(), params);
        if (this.param == null) return;

        //通话时间
        networkStateTimer = view.findViewById(R.id.network_state_timer);
        mVideoView = view.findViewById(R.id.remote_video_view);
        // The video view is set up before the local layout and force-layout callback are handed
        // over; setForceLayout later forwards its options to the SDK.
        mVideoView.init();
        mVideoView.setOnHoldMode(false);
        VideoInfo localVideoInfo = buildLocalLayoutInfo();
        mVideoView.setLocalLayoutInfo(localVideoInfo);
        mVideoView.setForceLayoutListener(this);
        switchCameraLayout = view.findViewById(R.id.switch_camera_layout);
        ImageButton switchCameraBtn = view.findViewById(R.id.switch_camera);
        switchCameraLayout.setOnClickListener(this);
        switchCameraBtn.setOnClickListener(this);

        // 挂断
        ImageButton dropCallBtn = view.findViewById(R.id.drop_call);

        LinearLayout hangupLL = view.findViewById(R.id.ll_drop_call);
        dropCallBtn.setOnClickListener(this);
        hangupLL.setOnClickListener(this);

        mMicContainer = view.findViewById(R.id.mic_mute_container);
        mMuteMicLabel = view.findViewById(R.id.mute_mic_btn_label);
        mMuteMicBtn = view.findViewById(R.id.mute_mic_btn);
        mMuteMicLabel.setOnClickListener(this);
        mMuteMicBtn.setOnClickListener(this);
        mMicContainer.setOnClickListener(this);

        btnVideo = view.findViewById(R.id.close_video);
        btnVideoBox = view.findViewById(R.id.close_video_box);
        btnVideoText = view.findViewById(R.id.video_mute_text);

        btnVideoBox.setOnClickListener(this);

        toolbottom = view.findViewById(R.id.ll_bottom);
        videoContainer = view.findViewById(R.id.video_container);
        recordLayout = view.findViewById(R.id.conversation_recording_layout);
        mFlashView = view.findViewById(R.id.video_recording_icon);
        //录音
        if ("1".equals(param.getIsRecord()) && GlobalData.getInstance().getParam().getType() != null && GlobalData.getInstance().getParam().getType().toLowerCase().equals("meeting")) {
            recordLayout.setVisibility(LinearLayout.VISIBLE);
            mFlashView.postDelayed(flashingViewRunnable, 500);
        } else if ("yes".equals(param.getLiveRecord()) && param.isXyLive()) {
            recordLayout.setVisibility(LinearLayout.VISIBLE);
            mFlashView.postDelayed(flashingViewRunnable, 500);
        } else {
            mFlashView.removeCallbacks(flashingViewRunnable);
            recordLayout.setVisibility(LinearLayout.GONE);
        }
        //在这里设置名字

        TextView tv_call_number = view.findViewById(R.id.tv_call_number);
        tv_call_number.setText(param.getSubject());
        L.e(TAG, "xxxxxx:param:" + param.getSubject());

        // Hides the toolbar after 6 s unless a click first restarts the timer.
        mHandler.postDelayed(toggleFuncBar, 6000);
        mNetworkState = view.findViewById(R.id.network_state);

        controlBtn = view.findViewById(R.id.control_btn);
        TextView controlBtnLabel = view.findViewById(R.id.control_btn_label);
        controlBtn.setOnClickListener(this);
        controlContainer = view.findViewById(R.id.control_container);
        controlContainer.setOnClickListener(this);
        controlOut = view.findViewById(R.id.control_out);
        controlOut.setOnClickListener(this);
        confirmPanel = view.findViewById(R.id.confirm_panel);
        mPeronNum = view.findViewById(R.id.person_num);

        // The adapter reports row taps to onItemClick and starts with the GlobalData roster entry,
        // before the server list from getMeetingNumber arrives.
        myAdapter = new MyAdapter(getActivity());
        myAdapter.setOnItemClickLitener(this);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setAdapter(myAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        controlBottomCancelBtn = view.findViewById(R.id.control_bottom_cancel_btn);
        controlBottomCancelBtn.setOnClickListener(this);
        controlBottomHangupBtn = view.findViewById(R.id.control_bottom_hangup_btn);
        controlBottomHangupBtn.setOnClickListener(this);
        controlBottomEndBtn = view.findViewById(R.id.control_bottom_end_btn);
        controlBottomEndBtn.setOnClickListener(this);
        controlBottomMainBtn = view.findViewById(R.id.control_bottom_main_btn);
        controlBottomMainBtn.setOnClickListener(this);
        muteAll = view.findViewById(R.id.mute_all);
        muteAll.setOnClickListener(this);
        closeMeeting = view.findViewById(R.id.close_meeting);
        closeMeeting.setOnClickListener(this);
        myAdapter.addRoster(GlobalData.getInstance().getRoster());
        myAdapter.notifyDataSetChanged();
        controlBtnContainer = view.findViewById(R.id.control_btn_container);
        controlBtnContainer.setOnClickListener(this);
        // Only meeting sessions show the control button; the creator, matched on createdBy equal
        // to mUserId, gets the host label plus mute-all and close-meeting, and everyone else gets
        // the plain label without them.
        if (GlobalData.getInstance().getParam().getType() != null && GlobalData.getInstance().getParam().getType().toLowerCase().equals("meeting")) {
            controlBtnContainer.setVisibility(View.VISIBLE);
            if (GlobalData.getInstance().getParam().getCreatedBy().equals(mUserId)) {
                controlBtnLabel.setText(R.string.conf_control_text);
                muteAll.setVisibility(View.VISIBLE);
                closeMeeting.setVisibility(View.VISIBLE);
            } else {
                controlBtnLabel.setText(R.string.conf_control_text_nor);
                muteAll.setVisibility(View.GONE);
                closeMeeting.setVisibility(View.GONE);
            }
        }

        mToggleSmallCellLayout = view.findViewById(R.id.hide_small_cells_layout);
        mToggleSmallCellImag = view.findViewById(R.id.hide_small_cells_img);
        toggleLiveLabel = view.findViewById(R.id.toggle_live_label);
        mSmallCellHintTv = view.findViewById(R.id.small_cell_hint);
        toggleLiveBtnContainer = view.findViewById(R.id.toggle_live_btn_container);
        toggleLiveBtn = view.findViewById(R.id.toggle_live_btn);
        toggleLiveBtn.setOnClickListener(this);
        // Live sessions show the live toggle and hide the small-cell toggle.
        if (GlobalData.getInstance().getParam().isXyLive()) {
            toggleLiveBtnContainer.setVisibility(View.VISIBLE);
            mToggleSmallCellLayout.setVisibility(View.GONE);
        }
        toggleLiveLabel.setOnClickListener(this);
        mToggleSmallCellLayout.setOnClickListener(this);
        mToggleSmallCellImag.setOnClickListener(this);
        // getCountDownTime() is used directly as a delay in milliseconds: a value of 5000 makes
        // getActivityDetail run 5 s later, and zero or negative schedules nothing.
        if (this.param.getCountDownTime() > 0) {
            Message message = Message.obtain();
            message.what = REFRESH_ACTIVITY_DETAIL;
            mHandler.sendMessageDelayed(message, param.getCountDownTime());
        }
        // Starts the first roster fetch and the two-second member-count loop.
        getMeetingNumber();
        setRosterNumber();
    }


    /**
     * TimerRunnable calls this again at the end of every tick, so together they form a one-second
     * loop that only ends when onDestroy removes the callback.
     */
    private void countTimer() {
        mHandler.postDelayed(TimerRunnable, 1000);
    }

    /**
     * Re-reads the mute state from the SDK every time. When mic control is disabled it only hides
     * the button and caches the state; otherwise it shows the button and passes the state to
     * setMicphoneMuted, which draws it.
     */
    public void refreshMuteMicBtn() {
        //设置mic
        if (isMuteDisable) {
            mMicContainer.setVisibility(View.GONE);
            isMicphoneMuted = NemoSDK.getInstance().isMicMuted();
        } else {
            isMicphoneMuted = NemoSDK.getInstance().isMicMuted();
            mMicContainer.setVisibility(View.VISIBLE);
            setMicphoneMuted(isMicphoneMuted);
        }
    }


    /**
     * Fetches the roster for the current activity id; on success the map goes to the adapter, and
     * on failure the list keeps its old data.
     */
    public void getMeetingNumber() {
        MeetingSubscribe.getRosters(param.getId(), new OnSuccessAndFaultSub<>(new OnSuccessAndFaultListener<Map>() {
            @Override
            public void onSuccess(Map result) {
                myAdapter.bindData(result);
            }

            @Override
            public void onFault(String errorMsg) {
            }
        }));
    }

    /**
     * Does nothing before mVideoView is bound. It stores the argument in audioMuteStatus and in
     * the video view, but the icon follows the isMicphoneMuted field, which refreshMuteMicBtn sets
     * just before calling here. It then copies that field into the GlobalData roster entry and
     * redraws the list.
     */
    public void setMicphoneMuted(boolean micphoneMuted) {
        if (mVideoView != null) {
            Log.i(TAG, "setMicphoneMuted1==::" + micphoneMuted);
            audioMuteStatus.set(micphoneMuted);
            mVideoView.setMuteLocalAudio(micphoneMuted);
            // 显示mute状态还是unmute状态.
            if (isMicphoneMuted) {
                Log.i(TAG, "setMicphoneMuted2==::" + isMicphoneMuted);
                mMuteMicBtn.setImageResource(R.mipmap.ic_toolbar_mic_muted);
                mMuteMicLabel.setText(R.string.mute_mic);
            } else {
                Log.i(TAG, "setMicphoneMuted3==::" + isMicphoneMuted);
                mMuteMicBtn.setImageResource(R.mipmap.ic_toolbar_mic);
                mMuteMicLabel.setText(R.string.mute_mic);
            }
            GlobalData.getInstance().getRoster().setAudioMute(isMicphoneMuted);
            myAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Re-fetches the roster at once and again 1 s later, through a GET_MEMBER_LIST message,
     * whenever the roster changes.
     */
    public void onRosterChange(RosterWrapper rosterWrapper) {
        //在这  去刷新列表
        getMeetingNumber();
        Message message = Message.obtain();
        message.what = GET_MEMBER_LIST;
        if (mHandler != null) {
            mHandler.sendMessageDelayed(message, 1000);
        }
    }

    /**
     * The new layout list first goes to the view, then setMainImage reorders cells and picks the
     * local cell size from the same list.
     */
    public void onVideoDataSourceChange(List<VideoInfo> list) {
        if (mVideoView != null) {
            mVideoView.setLayoutInfo(list, false, false);
        }
        setMainImage(list);
    }

    /**
     * Picks which cell is big in three stages, and every switch is skipped once the user has
     * picked a cell in the view. First, if the adapter has a main image: its cell is moved to the
     * front when present, or the local view becomes big when neither the main image nor the local
     * user is in the list, and the method returns if the main image was found. Second, if param is
     * set, the compere decides and the method always returns. Last, with no param, only the first
     * list entry is checked, because both branches return.
     */
    public void setMainImage(List<VideoInfo> list) {
        //通过onVideoDataSourceChange变化后的list来布局组大小
        if (list == null) return;
        JSONObject mainImageData = myAdapter.getMainImageData();
        boolean isHavMainImage = false;
        boolean isHavSelf = false;
        String mainImageName = "";
        if (mainImageData != null) {
            String mainImageId = mainImageData.getString("id");
            for (VideoInfo videoInfo : list) {
                String vedioRemoteId = videoInfo.getRemoteID();
                if (!TextUtils.isEmpty(vedioRemoteId)) {
                    // Remote ids are compared without the "@SOFT" text: a layout id "123@SOFT"
                    // matches a main image id "123".
                    vedioRemoteId = vedioRemoteId.replaceAll("@SOFT", "");
                }
                if (mainImageId != null && vedioRemoteId != null && mainImageId.equals(vedioRemoteId)) {
                    mainImageName = videoInfo.getRemoteName();
                    isHavMainImage = true;
                }
                if (videoInfo.getRemoteName().equalsIgnoreCase(mUserName)) {
                    isHavSelf = true;
                }
            }
            // The main image goes first only when it is someone other than the local user, and the
            // last participant acted on through control() was not the local user.
            if (isHavMainImage && !mainImageName.equalsIgnoreCase("") && !mainImageName.equalsIgnoreCase(mUserName) && !mUserId.equalsIgnoreCase(externalUserId) && !mVideoView.isVideoCellClicked()) {
                //显示大视图
                List<VideoCell> thumbCellNew = mVideoView.getThumbCells();
                if (thumbCellNew != null) {
                    int pos = -1;
                    for (int i = 0; i < thumbCellNew.size(); i++) {
                        VideoCell videoCell = thumbCellNew.get(i);
                        String remoteId = videoCell.getLayoutInfo().getRemoteID().replaceAll("@SOFT", "");
                        if (remoteId.equalsIgnoreCase(mainImageId)) {
                            pos = i;
                            break;
                        }
                    }
                    if (pos != -1 && !mVideoView.isVideoCellClicked()) {
                        // Swaps the main-image cell with index 0 and hands the list back, so it
                        // shows as the first thumbnail.
                        Collections.swap(thumbCellNew, 0, pos);
                        mVideoView.setThumbCells(thumbCellNew);
                    }
                }
                mVideoView.switchLocalViewToSmallCell();
            } else if (!isHavMainImage && !isHavSelf && !mVideoView.isVideoCellClicked()) {
                //自己显示大
                List<VideoCell> thumbCells = mVideoView.getThumbCells();
                if (thumbCells != null) {
                    int pos = -1;
                    for (int i = 0; i < thumbCells.size(); i++) {
                        VideoCell videoCell = thumbCells.get(i);
                        String remoteName = videoCell.getLayoutInfo().getRemoteName();
                        if (remoteName.equalsIgnoreCase(mUserName)) {
                            pos = i;
                            break;
                        }
                    }
                    if (pos != -1 && pos != 0 && !mVideoView.isVideoCellClicked()) {
                        Collections.swap(thumbCells, 0, pos);
                        mVideoView.setThumbCells(thumbCells);
                    }
                }
                mVideoView.switchLocalViewToBigCell();
            } else if (!mVideoView.isVideoCellClicked() && currentAcccoutIsHost() && mUserId.equalsIgnoreCase(externalUserId) && !mVideoView.ismLocalFullScreen()) {
                mVideoView.switchLocalViewToBigCell();
            } else if (!mVideoView.isVideoCellClicked()) {
                mVideoView.switchLocalViewToSmallCell();
            }
            if (isHavMainImage) {
                return;
            }
        }
        // Falls back to the compere: compereName is matched against layout names, and the
        // compere's participantId comes from the adapter row whose device externalUserId equals
        // createdBy.
        if (param != null) {
            String compereName = param.getCompereName();
            boolean haveCompere = false;
            for (VideoInfo videoInfo : list) {
                if (compereName != null && compereName.equalsIgnoreCase(videoInfo.getRemoteName())) {
                    haveCompere = true;
                }
            }
            // Stays -1 when the compere is absent or no roster entry's externalUserId equals
            // createdBy. The loop below then only matches a layout entry whose participant id is
            // -1.
            int participantId = -1;
            if (haveCompere) {
                for (int i = 0; i < myAdapter.getItemCount(); i++) {
                    JSONObject jsonObject = myAdapter.getData(i);
                    // A null adapter row ends setMainImage here, with no layout change.
                    if (jsonObject == null) return;
                    JSONObject device = (JSONObject) jsonObject.get("device");
                    String externalUserId = device.getString("externalUserId");
                    if (externalUserId != null && externalUserId.equals(param.getCreatedBy())) {
                        participantId = device.getInteger("participantId");
                        break;
                    }
                }
            }

            boolean compereInLayout = false;
            for (VideoInfo videoInfo : list) {
                if (videoInfo.getParticipantId() == participantId) {
                    compereInLayout = true;
                }
            }
            // The local view goes big when the compere's participant is not in the layout, or when
            // the current account is the host.
            if ((!compereInLayout && !mVideoView.isVideoCellClicked()) || (currentAcccoutIsHost() && !mVideoView.isVideoCellClicked())) {
                mVideoView.switchLocalViewToBigCell();
            } else if (compereInLayout && !currentAcccoutIsHost() && !mVideoView.isVideoCellClicked()) {
                //将主持人校正为第一个
                List<VideoCell> thumbCells = mVideoView.getThumbCells();
                if (thumbCells != null) {
                    int pos = -1;
                    for (int i = 0; i < thumbCells.size(); i++) {
                        VideoCell videoCell = thumbCells.get(i);
                        String remoteName = videoCell.getLayoutInfo().getRemoteName();
                        if (remoteName.equalsIgnoreCase(compereName)) {
                            pos = i;
                            break;
                        }
                    }
                    if (pos != -1 && pos != 0 && !mVideoView.isVideoCellClicked()) {
                        Collections.swap(thumbCells, 0, pos);
                        mVideoView.setThumbCells(thumbCells);
                    }
                }
                mVideoView.switchLocalViewToSmallCell();
            } else if (!mVideoView.isVideoCellClicked()) {
                mVideoView.switchLocalViewToSmallCell();
            }
            return;
        }
        // Reached only when param is null; a full-screen local view is left as it is.
        if (mVideoView.ismLocalFullScreen()) {
            return;
        }
        for (VideoInfo videoInfo : list) {
            if (videoInfo.getRemoteName().equalsIgnoreCase(mUserName) && !mVideoView.isVideoCellClicked()) {
                mVideoView.switchLocalViewToSmallCell();
                return;
            } else if (!mVideoView.isVideoCellClicked()) {
                mVideoView.switchLocalViewToBigCell();
                return;
            }
        }
    }

    /**
     * Case-insensitive match of createdBy against the userId read fresh from shared preferences,
     * not the cached mUserId.
     */
    private boolean currentAcccoutIsHost() {
        return param.getCreatedBy().equalsIgnoreCase((String) SharedPrefUtils.getParam(getActivity(), "userId", ""));
    }

    public void onRecordStatusNotification(int recordID, boolean isRecording, String dataSourceID) {
    }

    /**
     * Passes the layout option from VideoGroupView straight to the SDK.
     */
    @Override
    public void setForceLayout(int option) {
        NemoSDK.getInstance().forceLayout(option);
    }

    @Override
    public void notificationLockPeople(boolean lockPeople, boolean lockContent, boolean localLock) {

    }

    @Override
    public void notificationMute(boolean mute, boolean unmute) {

    }

    /**
     * Records whether the server disabled the mic mute control. The operation, matched
     * case-insensitively, picks the state: "mute" calls enableMic(true, false) and "unmute" calls
     * enableMic(false, false), and each also sets the view's local-audio flag as shown. Any other
     * operation changes neither. The button is then redrawn from the SDK's state.
     */
    public void onConfMgmtStateChanged(int callIndex, String opearation, boolean isMicMuteDisabled) {
        isMuteDisable = isMicMuteDisabled;
        L.e(TAG, "onConfMgmtStateChanged called, callIndex=" + callIndex
                + ", opearation=" + opearation + ", isMuteDisable=" + isMicMuteDisabled);
        if (opearation.equalsIgnoreCase("unmute")) {
            NemoSDK.getInstance().enableMic(false, false);
            if(mVideoView!=null) {
                mVideoView.setMuteLocalAudio(true);
            }
        } else if (opearation.equalsIgnoreCase("mute")) {
            NemoSDK.getInstance().enableMic(true, false);
            if(mVideoView!=null) {
                mVideoView.setMuteLocalAudio(false);
            }
        }
        L.i(TAG, "isMicMutedNow=" + NemoSDK.getInstance().isMicMuted());

        refreshMuteMicBtn();
    }

    /**
     * Passes the argument to the video view, but the icon and label follow the videoMute field. So
     * in onStop, where videoMute is false, the view is muted while the button keeps its unmuted
     * look.
     */
    private void setVideoState(boolean videoMuteStatus) {
        mVideoView.setMuteLocalVideo(videoMuteStatus, getActivity().getString(R.string.call_video_mute));
        if (videoMute) {
            btnVideo.setImageResource(R.mipmap.video_disable1);
            btnVideoText.setText(getResources().getString(R.string.open_video));
        } else {
            btnVideo.setImageResource(R.mipmap.video_normal1);
            btnVideoText.setText(getResources().getString(R.string.close_video));
        }
    }

    /**
     * Uses INVISIBLE, not GONE, so the layout keeps its size while the toolbars are hidden.
     */
    public void hideOper() {
        videoContainer.setVisibility(View.INVISIBLE);
        toolbottom.setVisibility(View.INVISIBLE);
        switchCameraLayout.setVisibility(View.INVISIBLE);
        mToggleSmallCellLayout.setVisibility(View.INVISIBLE);
        mVisible = false;
    }

    /**
     * The small-cell toggle comes back only for meeting sessions that are not live; the 6 s
     * auto-hide is scheduled again.
     */
    public void showOper() {
        mVisible = true;
        videoContainer.setVisibility(View.VISIBLE);
        toolbottom.setVisibility(View.VISIBLE);
        switchCameraLayout.setVisibility(View.VISIBLE);
        if (GlobalData.getInstance().getParam().isXyLive()) {
            mToggleSmallCellLayout.setVisibility(View.GONE);
        } else if (GlobalData.getInstance().getParam().getType() != null && GlobalData.getInstance().getParam().getType().toLowerCase().equals("meeting")) {
            mToggleSmallCellLayout.setVisibility(View.VISIBLE);
        } else {
            mToggleSmallCellLayout.setVisibility(View.GONE);
        }
        mHandler.postDelayed(toggleFuncBar, 6000);
    }

    /**
     * Toggles the toolbars on a video tap, based on the real visibility of the three views. Any
     * pending auto-hide is removed first so it cannot hide the bars just shown.
     */
    private Runnable frameClick = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "videoFrameCellClickListener==::" + mVisible);
            mHandler.removeCallbacks(toggleFuncBar);
            if (videoContainer.getVisibility() == View.VISIBLE
                    && toolbottom.getVisibility() == View.VISIBLE
                    && switchCameraLayout.getVisibility() == View.VISIBLE) {
                hideOper();
            } else {
                showOper();
            }

        }
    };

    /**
     * Video cell taps run frameClick 100 ms later through mHandler rather than at once.
     */
    private View.OnClickListener videoFrameCellClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mHandler.postDelayed(frameClick, 100);
        }
    };

    /**
     * Handles every button in the fragment. Any click first restarts the 6 s auto-hide, so the
     * toolbar stays up while the user interacts.
     */
    @Override
    public void onClick(View v) {
        //移除
        mHandler.removeCallbacks(toggleFuncBar);
        //延迟
        mHandler.postDelayed(toggleFuncBar, 6000);
        //点击时添加倒计时
        switch (v.getId()) {
            case R.id.switch_camera_layout:
            case R.id.switch_camera:
                //切换前后摄像头
                foregroundCamera = !foregroundCamera;
                // 1 selects the front camera and 0 the back one; the flag starts true, so the
                // first tap selects the back camera.
                NemoSDK.getInstance().switchCamera(foregroundCamera ? 1 : 0);
                break;
            case R.id.mute_all:
                //全体静音
                muteAll(true);
                break;
            case R.id.close_video_box:
            case R.id.close_video:
                //控制视频的
                videoMute = !videoMute;
                //关闭本地视频--视频小窗的播放和停止
                setVideoState(videoMute);
                Log.i(TAG, "videoMute==" + 1 + videoMute);
                // 关闭摄像头
                NemoSDK.getInstance().setVideoMute(videoMute);
                break;
            case R.id.mic_mute_container:
            case R.id.mute_mic_btn_label:
            case R.id.mute_mic_btn:
                // Flips the SDK's current mute state, then refreshMuteMicBtn reads it back to
                // redraw the button.
                NemoSDK.getInstance().enableMic(!NemoSDK.getInstance().isMicMuted(), true);
                refreshMuteMicBtn();
                break;
            case R.id.hide_small_cells_layout:
            case R.id.hide_small_cells_img:
                // Returns when there are no thumbnails, leaving the hint and icon unchanged; the
                // auto-hide was already restarted above.
                if (mVideoView.getThumbCells().size() == 0) {
                    return;
                }
                mVideoView.setThumbCellVisible();
                if (mVideoView.getSmallCellVisible()) {
                    mSmallCellHintTv.setText(getActivity().getResources().getString(R.string.hide_small_cells));
                    mToggleSmallCellImag.setBackground(getResources().getDrawable(R.drawable.meeting_small_hidden_icon));
                } else {
                    mSmallCellHintTv.setText(getActivity().getResources().getString(R.string.display_small_cells));
                    mToggleSmallCellImag.setBackground(getResources().getDrawable(R.drawable.meeting_small_show));
                }
                break;
            case R.id.ll_drop_call:
            case R.id.drop_call:
                //挂断
                NemoSDK.getInstance().hangup();
                break;
            case R.id.toggle_live_btn:
            case R.id.toggle_live_label:
                // Only one live request at a time; the flag is cleared in both callbacks so a
                // failed request allows a retry.
                if (reuestLiving) {
                    return;
                }
                reuestLiving = true;
                Toast.makeText(activity, "连接中，请稍候！", Toast.LENGTH_SHORT).show();
                if (isLiving) {
                    MeetingSubscribe.livePause(param.getId(), new OnSuccessAndFaultSub<>(new OnSuccessAndFaultListener<Object>() {
                        @Override
                        public void onSuccess(Object result) {
                            Toast.makeText(getActivity(), "直播已暂停", Toast.LENGTH_SHORT).show();
                            reuestLiving = false;
                            isLiving = false;
                            toggleLiveBtn.setImageResource(R.mipmap.start_live);
                            toggleLiveLabel.setText(R.string.start_live);
                            mFlashView.removeCallbacks(flashingViewRunnable);
                            recordLayout.setVisibility(LinearLayout.GONE);

                        }

                        @Override
                        public void onFault(String errorMsg) {
                            Toast.makeText(getActivity(), "请求失败：" + errorMsg, Toast.LENGTH_SHORT).show();
                            reuestLiving = false;
                        }
                    }));

                } else {
                    MeetingSubscribe.liveStart(param.getId(), new OnSuccessAndFaultSub<>(new OnSuccessAndFaultListener<Object>() {
                        @Override
                        public void onSuccess(Object result) {
                            Toast.makeText(getActivity(), "直播已开始", Toast.LENGTH_SHORT).show();
                            reuestLiving = false;
                            isLiving = true;
                            toggleLiveBtn.setImageResource(R.mipmap.pause_live);
                            toggleLiveLabel.setText(R.string.pause_live);
                            recordLayout.setVisibility(LinearLayout.VISIBLE);
                            mFlashView.postDelayed(flashingViewRunnable, 500);
                        }

                        @Override
                        public void onFault(String errorMsg) {
                            Toast.makeText(getActivity(), "请求失败：" + errorMsg, Toast.LENGTH_SHORT).show();
                            reuestLiving = false;
                        }
                    }));
                }
                break;
            case R.id.control_btn:
                // Opening the control panel refreshes the list, slides the panel in, closes any
                // open second-level panel and hides the toolbars.
                getMeetingNumber();
                controlContainer.setVisibility(View.VISIBLE);
                // Set before the slide-in starts so a tap on control_out during the animation is
                // ignored.
                isClosingControlPanel = true;
                Animation animIn = AnimationUtils.loadAnimation(getActivity(), R.anim.trans_right_to_left);
                controlContainer.startAnimation(animIn);
                hideDialog();
                //动画的监听器
                animIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        Log.d("TAG", "动画开始！！！");
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Log.d("TAG", "动画结束！！！");
                        isClosingControlPanel = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        Log.d("TAG", "动画重复！！！");
                    }
                });
                hideOper();
                break;
            case R.id.control_out:
                // Ignores repeat taps while a slide is running; the panel is hidden only once the
                // slide-out animation ends.
                if (isClosingControlPanel) return;
                isClosingControlPanel = true;
                Animation animationOut = AnimationUtils.loadAnimation(getActivity(), R.anim.trans_left_to_right);
                animationOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        Log.d("TAG", "动画开始！！！");
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Log.d("TAG", "动画结束！！！");
                        isClosingControlPanel = false;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                controlContainer.setVisibility(View.GONE);
                                hideDialog();
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        Log.d("TAG", "动画重复！！！");
                    }
                });
                controlContainer.startAnimation(animationOut);
                break;
            case R.id.close_meeting:
            case R.id.control_bottom_end_btn:
                //结束会议
                MeetingSubscribe.meetingControl("CLOSE", new OnSuccessAndFaultSub<>(new OnSuccessAndFaultListener<String>() {

                    @Override
                    public void onSuccess(String result) {
                        Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFault(String errorMsg) {
                        Toast.makeText(getActivity(), "操作失败：" + errorMsg, Toast.LENGTH_SHORT).show();
                    }
                }));
                break;
            case R.id.control_bottom_main_btn:
                //主会场
                if (getActivity().getResources().getString(R.string.meeting_main_image).equals(controlBottomMainBtn.getText())) {
                    control("MAINIMAGE", true);
                } else if (getActivity().getResources().getString(R.string.cancel_meeting_main_image).equals(controlBottomMainBtn.getText())) {
                    control("MAINIMAGE_CANCEL", true);
                }
                break;
            case R.id.control_bottom_hangup_btn:
                //挂断
                if (roster != null) {
                    control("KICK", true);
                }
                break;
            case R.id.control_bottom_cancel_btn:
                //二级菜单得关闭按钮
                hideDialog();
                break;
        }
    }

    /**
     * isNeedToast controls both toasts; a success also re-fetches the list so the new mute states
     * show.
     */
    private void muteAll(final boolean isNeedToast) {
        MeetingSubscribe.meetingControl("MUTE_ALL", new OnSuccessAndFaultSub<>(new OnSuccessAndFaultListener<String>() {

            @Override
            public void onSuccess(String result) {
                if (isNeedToast) {
                    Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_SHORT).show();
                }
                getMeetingNumber();
            }

            @Override
            public void onFault(String errorMsg) {
                if (isNeedToast) {
                    Toast.makeText(getActivity(), "操作失败：" + errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        }));
    }

    /**
     * Stores the tapped row as roster and reads its device externalUserId and id as strings, each
     * "" when missing. The row is treated as the local user when externalUserId equals the prefs
     * userId.
     */
    @Override
    public void onItemClick(View view, int position) {
        JSONObject jsonObject = myAdapter.getData(position);
        if (jsonObject == null) return;
        this.roster = jsonObject;
        String externalUserId = "";
        JSONObject device = (JSONObject) jsonObject.get("device");
        if (device != null && device.containsKey("externalUserId") && device.get("externalUserId") != null) {
            externalUserId = device.get("externalUserId").toString();
        }
        String id = "";
        if (device != null && device.containsKey("id") && device.get("id") != null) {
            id = device.get("id").toString();
        }
        String account = (String) SharedPrefUtils.getParam(getActivity(), "userId", "");
        boolean isMe = account.equals(externalUserId);
        switch (view.getId()) {
            case R.id.mute_person_layout:
            case R.id.mute_person:
                //静音  自己静音   非自己情况  直接对其他人静音
                if (isMe) {
                    NemoSDK.getInstance().enableMic(!NemoSDK.getInstance().isMicMuted(), true);
                    GlobalData.getInstance().getRoster().setAudioMute(!NemoSDK.getInstance().isMicMuted());
                    myAdapter.notifyItemChanged(0);
                    refreshMuteMicBtn();
                    getMeetingNumber();
                } else {
                    // Another participant's muteStatus "1" sends UNMUTE; any other value sends
                    // MUTE.
                    String opration = jsonObject.get("muteStatus").toString().equals("1") ? "UNMUTE" : "MUTE";
                    control(opration, true);
                }
                break;
            case R.id.control_more_layout:
            case R.id.control_more:
                //二级弹框  控制弹框
                JSONObject mainImageData = myAdapter.getMainImageData();
                //设置弹框的种类
                String mainImageId = "";
                if (mainImageData != null) {
                    mainImageId = mainImageData.getString("id");
                }
                // The main-image button offers cancel only when this row's non-empty device id
                // equals the current main image id; otherwise it offers set.
                if (mainImageId.equals(id) && !TextUtils.isEmpty(id)) {
                    controlBottomMainBtn.setText(getActivity().getResources().getString(R.string.cancel_meeting_main_image));
                } else {
                    controlBottomMainBtn.setText(getActivity().getResources().getString(R.string.meeting_main_image));
                }
                // The local user's panel offers end-meeting; for anyone else it offers hang-up,
                // which sends KICK.
                if (isMe) {
                    confirmPanel.setVisibility(View.VISIBLE);
                    controlBottomEndBtn.setVisibility(View.VISIBLE);
                    controlBottomHangupBtn.setVisibility(View.GONE);
                } else {
                    confirmPanel.setVisibility(View.VISIBLE);
                    controlBottomHangupBtn.setVisibility(View.VISIBLE);
                    controlBottomEndBtn.setVisibility(View.GONE);
                }
                break;
        }
    }


    /**
     * Sends a per-participant operation for the stored roster row. participantId is "" when the
     * device lacks it, and the externalUserId field keeps its previous value when the device lacks
     * that key. Before any reply arrives, the local view is made big if the target is the local
     * user and small otherwise, unless the user picked a cell. A host's MAINIMAGE also clears the
     * manual pick and starts the two-step follow-up in mHandler.
     */
    private void control(String opration, final boolean isNeedToast) {
        String participantId = "";
        JSONObject device = (JSONObject) roster.get("device");
        if (device != null && device.containsKey("participantId") && device.get("participantId") != null) {
            participantId = device.get("participantId").toString();
        }
        if (device != null && device.containsKey("externalUserId") && device.get("externalUserId") != null) {
            externalUserId = device.get("externalUserId").toString();
        }
        MeetingSubscribe.meetingUserControl(participantId, opration, new OnSuccessAndFaultSub<>(new OnSuccessAndFaultListener<String>() {

            @Override
            public void onSuccess(String result) {
                if (isNeedToast) {
                    Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_SHORT).show();
                }
                // On success the list is re-fetched and the second-level panel closed; a failure
                // leaves the panel open.
                getMeetingNumber();
                hideDialog();
            }

            @Override
            public void onFault(String errorMsg) {
                if (isNeedToast) {
                    Toast.makeText(getActivity(), "操作失败：" + errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        }));
        if (mUserId.equalsIgnoreCase(externalUserId) && !mVideoView.isVideoCellClicked()) {
            mVideoView.switchLocalViewToBigCell();
        } else if (!mVideoView.isVideoCellClicked()) {
            mVideoView.switchLocalViewToSmallCell();
        }
        if ("MAINIMAGE".equalsIgnoreCase(opration) && currentAcccoutIsHost()) {
            mVideoView.setVideoCellClicked(false);
            Message message = Message.obtain();
            message.what = GET_XY_CALL_BACK_FIRST;
            mHandler.sendMessage(message);
        }


    }

    /**
     * Closes the second-level panel and hides both of its optional buttons, so the next row tap
     * starts from a clean state.
     */
    private void hideDialog() {
        confirmPanel.setVisibility(View.GONE);
        controlBottomHangupBtn.setVisibility(View.GONE);
        controlBottomEndBtn.setVisibility(View.GONE);
    }

    @Override
    public void muteChanged(boolean isMute) {
        // Passes VolumeManager's speaker-mute change to the SDK.
        nemoSDK.setSpeakerMute(isMute);
    }

    public void onNetworkIndicatorLevel(int level) {
        //信号增减的监听
        L.i(TAG, "onNetworkIndicatorLevel" + level);
        if (mNetworkState != null) {
            // Levels 1 to 4 map to the four signal drawables; 0 and any other value leave the
            // current icon in place.
            switch (level) {
                case 0:
                    break;
                case 1://level1:1格
                    L.i(TAG, "onNetworkIndicatorLevel=" + level);
                    mNetworkState.setImageResource(R.drawable.network_state_one);
                    break;
                case 2://level2:2格
                    L.i(TAG, "onNetworkIndicatorLevel=" + level);
                    mNetworkState.setImageResource(R.drawable.network_state_two);
                    break;
                case 3://level3:3格
                    L.i(TAG, "onNetworkIndicatorLevel=" + level);
                    mNetworkState.setImageResource(R.drawable.network_state_three);
                    break;
                case 4://level4:4格
                    L.i(TAG, "onNetworkIndicatorLevel=" + level);
                    mNetworkState.setImageResource(R.drawable.network_state_four);
                    break;
            }
        }
    }

    /**
     * Blinks the badge by flipping its visibility every 500 ms. It reposts itself on mFlashView,
     * so it stops only through mFlashView.removeCallbacks.
     */
    private Runnable flashingViewRunnable = new Runnable() {
        @Override
        public void run() {
            mFlashView.setVisibility(mFlashView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
            mFlashView.postDelayed(flashingViewRunnable, 500);
        }
    };

    /**
     * Created with the no-argument constructor, so it runs on the Looper of the thread that builds
     * the fragment; every delayed step below goes through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_ACTIVITY_DETAIL:
                    getActivityDetail();
                    break;
                case GET_MEMBER_LIST:
                    getMeetingNumber();
                    break;
                case GET_MEMBER_NUM:
                    // setRosterNumber queues this same message again, giving a count refresh every
                    // 2 s.
                    setRosterNumber();
                    break;
                // Resends MUTE or UNMUTE from the stored row's muteStatus without a toast, then
                // queues a plain MUTE 2 s later. These operations are not MAINIMAGE, so control()
                // does not restart this sequence.
                case GET_XY_CALL_BACK_FIRST:
                    String opration = roster.get("muteStatus").toString().equals("1") ? "UNMUTE" : "MUTE";
                    control(opration, false);
                    getMeetingNumber();
                    Message message = Message.obtain();
                    message.what = GET_XY_CALL_BACK_SECOND;
                    mHandler.sendMessageDelayed(message, 2000);
                    break;
                case GET_XY_CALL_BACK_SECOND:
                    control("MUTE", false);
                    break;
            }
        }
    };


    private Runnable toggleFuncBar = new Runnable() {
        @Override
        public void run() {
            hideOper();
        }
    };

    /**
     * Each tick adds 1000 ms and shows the total through CommonTime.formatDuration; after 65 ticks
     * timer is 65000. It schedules itself again even when counting has stopped.
     */
    private Runnable TimerRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isStopCount) {
                timer += 1000;
                String formatTime = CommonTime.formatDuration(timer);
                networkStateTimer.setText(formatTime);
            }
            countTimer();
        }
    };

    @Override
    public void onStart() {
        // Rendering resumes before super.onStart().
        mVideoView.onResume();
        super.onStart();
    }

    /**
     * Restores the saved audio state into the button and the SDK and reattaches the video tap
     * listener. It then unmutes the mic and camera if the user had not muted them, undoing what
     * onStop did.
     */
    @Override
    public void onResume() {
        super.onResume();
        //释放Audio发言
        boolean audioMuted = audioMuteStatus.get();
        Log.i(TAG, "onResume: audioStatus:" + audioMuted);
        setMicphoneMuted(audioMuted);
        NemoSDK.getInstance().enableMic(audioMuted, true);
        mVideoView.onResume();
        if (mVideoView != null) {
            mVideoView.setFrameCellClickListener(videoFrameCellClickListener);
        }
        if (!this.isMicphoneMuted) {
            NemoSDK.getInstance().enableMic(false, true);
        }
        if (!videoMute) {
            setVideoState(false);
            NemoSDK.getInstance().setVideoMute(false);
        }
    }

    /**
     * While the fragment is stopped, a mic or camera the user left on is muted. isMicphoneMuted
     * and videoMute are not changed, so onResume can tell what to switch back on.
     */
    @Override
    public void onStop() {
        super.onStop();
        //如果没有静音，Stop的时候  就暂停掉
        mVideoView.onPause();
        L.e(TAG, "xxxxxx:param:" + "onStop");
        if (!this.isMicphoneMuted) {
            NemoSDK.getInstance().enableMic(true, true);
        }
        if (!videoMute) {
            setVideoState(true);
            NemoSDK.getInstance().setVideoMute(true);
        }
    }

    /**
     * Stops counting first, hangs up, and removes every callback and message from mHandler (the
     * null token matches all). It then clears the shared GlobalData roster and param, and shuts
     * down and logs out of the SDK.
     */
    @Override
    public void onDestroy() {
        isStopCount = true;
        super.onDestroy();
        NemoSDK.getInstance().hangup();
        mHandler.removeCallbacks(TimerRunnable);
        mHandler.removeCallbacks(toggleFuncBar);
        mHandler.removeCallbacks(frameClick);
        mHandler.removeCallbacksAndMessages(null);
        NemoSDK.getInstance().enableMic(false, false);
        GlobalData.getInstance().setRoster(null);
        GlobalData.getInstance().setParam(null);
        NemoSDK.getInstance().shutdown();
        NemoSDK.getInstance().logout();
    }

    /**
     * Shows the adapter's row count as the participant number and schedules the next update 2 s
     * later.
     */
    public void setRosterNumber() {
        mPeronNum.setText("" + myAdapter.getItemCount());
        Message message = Message.obtain();
        message.what = GET_MEMBER_NUM;
        mHandler.sendMessageDelayed(message, 2000);
    }

    /**
     * Reloads the activity and rebuilds param from the result map's toString(), replacing both
     * this field and the GlobalData copy. A manual cell pick is also cleared so the next
     * setMainImage can pick the layout again. Failures keep the old param.
     */
    private void getActivityDetail() {
        ActivitySubscribe.getActivityDetail(param.getId(), new OnSuccessAndFaultSub<>(new OnSuccessAndFaultListener<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> result) {
                if (result != null) {
                    param = JSONUtils.paramToActivityParam(GlobalData.getInstance().getParam(), result.toString());
                    GlobalData.getInstance().setParam(param);
                    if (mVideoView.isVideoCellClicked()) {
                        mVideoView.setVideoCellClicked(false);
                    }
                }
            }

            @Override
            public void onFault(String errorMsg) {
            }
        }));
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A host entering a live session pauses the stream at once; this matches isLiving starting
        // false, so the first toggle calls liveStart.
        if (GlobalData.getInstance().getParam().isXyLive() && currentAcccoutIsHost()) {
            pauseLive();
        }

    }

    /**
     * Sends livePause for the current activity; both callbacks are empty, so the result is not
     * shown.
     */
    private void pauseLive() {
        MeetingSubscribe.livePause(param.getId(), new OnSuccessAndFaultSub<>(new OnSuccessAndFaultListener<String>() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFault(String errorMsg) {
            }
        }));
    }
}
