/*
 * Drives one video call screen from NemoSDK callbacks. onCreate registers the listener and then
 * shows InitCall; the first CONNECTED report swaps in VideoFragment, and later roster,
 * video-source, conference, recording and network reports go to that fragment through toCall.
 * videoFragment doubles as the "call is on screen" flag that showCall and toCall both check.
 * onDestroy clears the SDK listener and releases the VolumeManager.
 */
package com.h3c.zhdj.app;

import android.content.pm.PackageManager;
import android.log.L;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.ainemo.sdk.otf.NemoSDK;
import com.ainemo.sdk.otf.NemoSDKListener;
import com.ainemo.sdk.otf.RosterWrapper;
import com.ainemo.sdk.otf.VideoInfo;
import com.h3c.zhdj.app.utils.VolumeManager;
import com.h3c.zhdj.app.xy.InitCall;
import com.h3c.zhdj.app.xy.VideoFragment;

import java.util.List;

/**
 * The xylink call, opened with the "params" extra (the activity's JSON): InitCall logs in and dials,
 * VideoFragment is the call once it is connected. The SDK reports on its own thread; its reports are
 * handed to VideoFragment on the UI thread. The screen closes when the call ends.
 */
public class CallActivity extends AppCompatActivity {

    private static final String TAG = "CallActivity";

    /**
     * Null until the first CONNECTED report, and set only once, in showCall.
     */
    private VideoFragment videoFragment;
    /**
     * Created together with the fragment in showCall, so it stays null if the call never
     * connected; onDestroy checks for that.
     */
    private VolumeManager volumeManager;

    private final NemoSDKListener nemoListener = new NemoSDKListener() {
        @Override
        public void onCallStateChange(final CallState state, final String reason) {
            L.i(TAG, "call " + state + " " + reason);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // CONNECTED shows the call; every other reported state finishes the activity.
                    if (state == CallState.CONNECTED) {
                        showCall();
                    } else {
                        finish();
                    }
                }
            });
        }

        @Override
        public void onRosterChange(final RosterWrapper roster) {
            // Like the four reports below, this one is dropped, not queued, if it arrives before
            // the call is on screen.
            toCall(new Runnable() {
                @Override
                public void run() {
                    videoFragment.onRosterChange(roster);
                }
            });
        }

        @Override
        public void onVideoDataSourceChange(final List<VideoInfo> videoInfos) {
            toCall(new Runnable() {
                @Override
                public void run() {
                    videoFragment.onVideoDataSourceChange(videoInfos);
                }
            });
        }

        @Override
        public void onConfMgmtStateChanged(final int callIndex, final String operation, final boolean isMuteDisabled) {
            toCall(new Runnable() {
                @Override
                public void run() {
                    videoFragment.onConfMgmtStateChanged(callIndex, operation, isMuteDisabled);
                }
            });
        }

        @Override
        public void onRecordStatusNotification(final int recordId, final boolean isRecording, final String dataSourceId) {
            toCall(new Runnable() {
                @Override
                public void run() {
                    videoFragment.onRecordStatusNotification(recordId, isRecording, dataSourceId);
                }
            });
        }

        @Override
        public void onNetworkIndicatorLevel(final int level) {
            toCall(new Runnable() {
                @Override
                public void run() {
                    videoFragment.onNetworkIndicatorLevel(level);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is set before InitCall is added, so no state report from its dialing is
        // missed.
        NemoSDK.getInstance().setNemoSDKListener(nemoListener);
        // android.R.id.content is the activity's root view, so neither fragment needs a layout
        // file of this activity.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new InitCall()).commit();
    }

    /** The call is connected: VideoFragment takes InitCall's place, and hears of the speaker volume. */
    private void showCall() {
        // Guards against a repeated CONNECTED report replacing the fragment twice, and against a
        // transaction on a screen that is already closing.
        if (videoFragment != null || isFinishing()) {
            return;
        }
        videoFragment = new VideoFragment();
        // commitAllowingStateLoss lets the swap go through even after the state was saved, where
        // commit would throw.
        getFragmentManager().beginTransaction().replace(android.R.id.content, videoFragment).commitAllowingStateLoss();
        // Runs the swap at once, so the fragment is added before VolumeManager is given it and
        // before any report already posted to the UI thread reaches it.
        getFragmentManager().executePendingTransactions();
        volumeManager = new VolumeManager(this, videoFragment);
    }

    /** Runs the report on the UI thread while the call is on screen. */
    private void toCall(final Runnable report) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked when the posted work runs, not when it was posted, so a report queued
                // just before finish() is still dropped.
                if (videoFragment != null && !isFinishing()) {
                    report.run();
                }
            }
        });
    }

    /** InitCall's request (code 0) for the camera and the microphone. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes are left to the superclass.
        if (requestCode != 0) {
            return;
        }
        // The first denied permission shows the toast once and stops; an empty result array, as a
        // cancelled request gives, shows nothing.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.call_permission_denied, Toast.LENGTH_LONG).show();
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The SDK instance outlives the activity; clearing the listener stops reports reaching a
        // destroyed screen and lets the anonymous listener, and with it this activity, be freed.
        NemoSDK.getInstance().setNemoSDKListener(null);
        if (volumeManager != null) {
            volumeManager.release();
        }
    }
}
