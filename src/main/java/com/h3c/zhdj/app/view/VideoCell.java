package com.h3c.zhdj.app.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.ainemo.sdk.otf.VideoInfo;
import com.h3c.zhdj.app.R;

/**
 * One video source of the call (a participant's camera, or the local preview) in VideoGroupView. No
 * frames are drawn here: the cell shows the participant's name, and for the local cell whether its
 * camera or microphone is off, on its own colour.
 */
public class VideoCell extends TextView {

    private VideoInfo layoutInfo;
    private boolean audioMute;
    private String videoMuteHint;

    public VideoCell(Context context, boolean local) {
        super(context);
        setId(R.id.video_cell);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(local ? 0xFF455A64 : 0xFF1565C0);
    }

    public VideoInfo getLayoutInfo() {
        return layoutInfo;
    }

    void setLayoutInfo(VideoInfo layoutInfo) {
        this.layoutInfo = layoutInfo;
        show();
    }

    void setAudioMute(boolean audioMute) {
        this.audioMute = audioMute;
        show();
    }

    /** hint: what the cell says while the camera is off; null when it is on. */
    void setVideoMuteHint(String hint) {
        this.videoMuteHint = hint;
        show();
    }

    private void show() {
        StringBuilder text = new StringBuilder(layoutInfo == null || layoutInfo.getRemoteName() == null ? "" : layoutInfo.getRemoteName());
        if (videoMuteHint != null) {
            text.append('\n').append(videoMuteHint);
        }
        if (audioMute) {
            text.append('\n').append(getContext().getString(R.string.call_mic_muted));
        }
        setText(text);
    }
}
