/*
 * Base activity for meeting screens that gives subclasses the shared RTC Worker, its EngineConfig
 * and event handler, and one RtmClientManager shared by all such activities. The worker is fetched
 * in onCreate, so worker(), config(), event() and rtcEngine() work only from then on.
 */
package com.h3c.zhdj.app.meeting.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.h3c.zhdj.app.meeting.model.EngineConfig;
import com.h3c.zhdj.app.meeting.model.MyEngineEventHandler;
import com.h3c.zhdj.app.meeting.model.RtmClientManager;
import com.h3c.zhdj.app.meeting.model.Worker;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

/**
 * 声网会议界面的基类：视频引擎 worker、其配置和事件、实时消息客户端。
 * The subclass builds its screen in initUIandEvent, called once the activity is created (after its
 * content view is set), and tears it down in deInitUIandEvent when the activity is destroyed.
 */
public abstract class AgoraBaseActivity extends AppCompatActivity {

    private static RtmClientManager sRtmClientManager;

    private Worker mWorker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Worker.get returns the process-wide instance, so every meeting activity shares one
        // engine until some caller runs exit.
        mWorker = Worker.get(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initUIandEvent();
    }

    @Override
    protected void onDestroy() {
        // Subclass teardown runs before super.onDestroy, while the activity is still fully alive.
        deInitUIandEvent();
        super.onDestroy();
    }

    protected abstract void initUIandEvent();

    protected abstract void deInitUIandEvent();

    protected final Worker worker() {
        return mWorker;
    }

    protected final EngineConfig config() {
        return mWorker.getEngineConfig();
    }

    protected final MyEngineEventHandler event() {
        return mWorker.eventHandler();
    }

    protected RtcEngine rtcEngine() {
        return mWorker.getRtcEngine();
    }

    protected RtmClientManager getRtmClientManager() {
        // The class lock lets only one manager be created even if several activities ask at once.
        // It is static so it outlives each activity, and it keeps only the application context.
        synchronized (AgoraBaseActivity.class) {
            if (sRtmClientManager == null) {
                sRtmClientManager = new RtmClientManager(this);
            }
            return sRtmClientManager;
        }
    }

    /**
     * Empty by default; subclasses override these two probe callbacks when they need them.
     */
    public void onLastmileQuality(int quality) {
    }

    public void onLastmileProbeResult(IRtcEngineEventHandler.LastmileProbeResult result) {
    }
}
