/*
 * Wraps one RTC video engine for meetings behind a process-wide instance from get(). The
 * constructor builds the event handler first because the engine is created with that handler's
 * callback object, then enables video. Screens call configEngine for role and encoder, preview for
 * the local camera, then joinChannel and leaveChannel around a meeting, each recording its state
 * in the shared EngineConfig. exit destroys the engine and drops the instance.
 */
package com.h3c.zhdj.app.meeting.model;

import android.content.Context;
import android.view.SurfaceView;

import com.h3c.zhdj.app.utils.SharedUtil;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

/**
 * 会议的视频引擎：用保存的声网 app id 创建 RtcEngine，管理引擎设置、本地预览、加入和离开频道。
 * One worker serves one meeting; after exit() the next meeting gets a new one.
 */
public class Worker {

    private static Worker sWorker;

    private final EngineConfig mEngineConfig = new EngineConfig();
    private final MyEngineEventHandler mEngineEventHandler;
    private final RtcEngine mRtcEngine;

    /**
     * Synchronized on Worker.class, the same lock exit takes, so the static field is always read
     * and written under one lock.
     */
    public static synchronized Worker get(Context context) {
        if (sWorker == null) {
            sWorker = new Worker(context.getApplicationContext());
        }
        return sWorker;
    }

    private Worker(Context context) {
        mEngineEventHandler = new MyEngineEventHandler(context, mEngineConfig);
        mRtcEngine = RtcEngine.create(context, SharedUtil.getInstance().getAppId(), mEngineEventHandler.mRtcEventHandler);
        mRtcEngine.enableVideo();
    }

    public RtcEngine getRtcEngine() {
        return mRtcEngine;
    }

    public EngineConfig getEngineConfig() {
        return mEngineConfig;
    }

    public MyEngineEventHandler eventHandler() {
        return mEngineEventHandler;
    }

    /**
     * Without a dimension, the main image is sent at the largest size and the others at the
     * default profile.
     */
    public void configEngine(boolean mainImage, int cRole, VideoEncoderConfiguration.VideoDimensions dimension) {
        if (dimension == null) {
            // Example: with mainImage true the last VIDEO_DIMENSIONS entry is used whatever
            // DEFAULT_PROFILE_IDX is; with false, the entry at DEFAULT_PROFILE_IDX.
            dimension = ConstantApp.VIDEO_DIMENSIONS[mainImage ? ConstantApp.VIDEO_DIMENSIONS.length - 1 : ConstantApp.DEFAULT_PROFILE_IDX];
        }
        // The chosen role and size are mirrored into EngineConfig, which activities read back
        // through config().
        mEngineConfig.mClientRole = cRole;
        mEngineConfig.mVideoDimension = dimension;
        mRtcEngine.setClientRole(cRole);
        // Frame rate stays at 30 fps and orientation stays adaptive, so between calls only the
        // dimension and role change.
        mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(dimension,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30, 0,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE));
    }

    public void preview(boolean start, SurfaceView view, int uid) {
        if (start) {
            // HIDDEN render mode scales the video to fill the view and crops what overflows.
            mRtcEngine.setupLocalVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid));
            mRtcEngine.startPreview();
        } else {
            mRtcEngine.stopPreview();
        }
    }

    public void joinChannel(String token, String channel, int uid) {
        mRtcEngine.joinChannel(token, channel, null, uid);
        mEngineConfig.mChannel = channel;
    }

    public void leaveChannel(String channel) {
        // A null channel means the engine is not asked to leave, but the config is reset either
        // way.
        if (channel != null) {
            mRtcEngine.leaveChannel();
        }
        mEngineConfig.reset();
    }

    public void exit() {
        // The engine is destroyed first. sWorker is cleared only while it still points at this
        // worker, so an exit on an old worker cannot drop a newer one.
        RtcEngine.destroy();
        synchronized (Worker.class) {
            if (sWorker == this) {
                sWorker = null;
            }
        }
    }
}
