package com.h3c.zhdj.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ainemo.sdk.otf.VideoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The call's video area: one big cell filling the view and a row of small cells over its top. The
 * local cell is big or small as the call's layout rules decide; the remote cells (the thumb cells)
 * follow the SDK's video sources, the first of them big while the local cell is small. Tapping a
 * small cell makes it the big one by hand, which the automatic rules then leave alone; tapping the big
 * one goes to the frame click listener.
 */
public class VideoGroupView extends ViewGroup {

    public interface ForceLayoutListener {
        /** Asks for this participant's video in full size. */
        void setForceLayout(int participantId);

        void notificationLockPeople(boolean lockPeople, boolean lockContent, boolean localLock);

        void notificationMute(boolean mute, boolean unmute);
    }

    private VideoCell localCell;
    private List<VideoCell> thumbCells = new ArrayList<>();
    private boolean mLocalFullScreen = true;
    private boolean videoCellClicked;
    private boolean smallCellVisible = true;
    private boolean onHold;
    private ForceLayoutListener forceLayoutListener;
    private OnClickListener frameCellClickListener;

    private final OnClickListener cellClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == getChildAt(0)) {
                if (frameCellClickListener != null) {
                    frameCellClickListener.onClick(v);
                }
                return;
            }
            videoCellClicked = true;
            if (v == localCell) {
                mLocalFullScreen = true;
            } else {
                thumbCells.remove(v);
                thumbCells.add(0, (VideoCell) v);
                mLocalFullScreen = false;
                if (forceLayoutListener != null) {
                    forceLayoutListener.setForceLayout(((VideoCell) v).getLayoutInfo().getParticipantId());
                }
            }
            arrange();
        }
    };

    public VideoGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init() {
        localCell = new VideoCell(getContext(), true);
        localCell.setOnClickListener(cellClickListener);
        arrange();
    }

    /** On hold, nothing comes in from the others: only the local cell shows. */
    public void setOnHoldMode(boolean onHold) {
        this.onHold = onHold;
        arrange();
    }

    public void setLocalLayoutInfo(VideoInfo info) {
        localCell.setLayoutInfo(info);
    }

    public void setForceLayoutListener(ForceLayoutListener listener) {
        forceLayoutListener = listener;
    }

    public void setFrameCellClickListener(OnClickListener listener) {
        frameCellClickListener = listener;
    }

    public void setMuteLocalAudio(boolean mute) {
        localCell.setAudioMute(mute);
    }

    public void setMuteLocalVideo(boolean mute, String hint) {
        localCell.setVideoMuteHint(mute ? hint : null);
    }

    /** The remote sources now, in the SDK's order; a source keeps its cell. Neither flag changes the layout here. */
    public void setLayoutInfo(List<VideoInfo> infos, boolean hasContent, boolean isAudioOnly) {
        List<VideoCell> cells = new ArrayList<>();
        for (VideoInfo info : infos) {
            VideoCell cell = null;
            for (VideoCell old : thumbCells) {
                if (old.getLayoutInfo().getDataSourceID().equals(info.getDataSourceID())) {
                    cell = old;
                }
            }
            if (cell == null) {
                cell = new VideoCell(getContext(), false);
                cell.setOnClickListener(cellClickListener);
            }
            cell.setLayoutInfo(info);
            cells.add(cell);
        }
        thumbCells = cells;
        arrange();
    }

    public List<VideoCell> getThumbCells() {
        return thumbCells;
    }

    public void setThumbCells(List<VideoCell> cells) {
        thumbCells = cells;
        arrange();
    }

    public void switchLocalViewToBigCell() {
        mLocalFullScreen = true;
        arrange();
    }

    public void switchLocalViewToSmallCell() {
        mLocalFullScreen = false;
        arrange();
    }

    public boolean ismLocalFullScreen() {
        return mLocalFullScreen;
    }

    public boolean isVideoCellClicked() {
        return videoCellClicked;
    }

    public void setVideoCellClicked(boolean clicked) {
        videoCellClicked = clicked;
    }

    /** Shows or hides the small cells. */
    public void setThumbCellVisible() {
        smallCellVisible = !smallCellVisible;
        arrange();
    }

    public boolean getSmallCellVisible() {
        return smallCellVisible;
    }

    /** The call is on screen: the screen stays on. */
    public void onResume() {
        setKeepScreenOn(true);
    }

    public void onPause() {
        setKeepScreenOn(false);
    }

    /** Puts the big cell first, then the small ones that show. */
    private void arrange() {
        removeAllViews();
        List<VideoCell> remote = onHold ? new ArrayList<VideoCell>() : thumbCells;
        boolean localBig = mLocalFullScreen || remote.isEmpty();
        addView(localBig ? localCell : remote.get(0));
        if (smallCellVisible) {
            if (!localBig) {
                addView(localCell);
            }
            for (int i = localBig ? 0 : 1; i < remote.size(); i++) {
                addView(remote.get(i));
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            int w = i == 0 ? width : width / 4;
            int h = i == 0 ? height : height / 4;
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View cell = getChildAt(i);
            if (i == 0) {
                cell.layout(0, 0, width, height);
            } else {
                int left = (i - 1) % 4 * (width / 4);
                int top = height / 8 + (i - 1) / 4 * (height / 4);
                cell.layout(left, top, left + width / 4, top + height / 4);
            }
        }
    }
}
