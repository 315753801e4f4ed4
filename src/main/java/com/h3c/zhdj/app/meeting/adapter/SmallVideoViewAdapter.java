/*
 * Fills the shared video list with remote members of level HOST, COMMITTEE or TEMP_BROADCAST,
 * leaving out the main and local uids, so they appear as small video tiles. Each kept entry is a
 * new VideoInfo that shares the original SurfaceView. After each rebuild it broadcasts whether the
 * list has entries, so another component can show or hide the small-window list.
 */
package com.h3c.zhdj.app.meeting.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.SurfaceView;

import com.h3c.zhdj.app.meeting.model.VideoInfo;

import java.util.HashMap;
import java.util.Map;

public class SmallVideoViewAdapter extends VideoViewAdapter
{
    public SmallVideoViewAdapter(Context context, HashMap<Integer, VideoInfo> uids, int mainUid, int localUid,
            VideoViewEventListener listener)
    {
        super(context, uids, mainUid, localUid, listener);
    }
    
    @Override
    protected void customizedInit(HashMap<Integer, VideoInfo> uids, boolean force)
    {
        // Entries follow the HashMap's iteration order, not join order. Kept surfaces are set to
        // draw on top with a transparent pixel format before being copied into the list.
        for (Map.Entry<Integer, VideoInfo> entry : uids.entrySet())
        {
            int uid = entry.getKey();
            VideoInfo info = entry.getValue();
            int levelType = info.getLevelType();
            if (uid != mMainUid && uid != mLocalUid && (levelType == VideoInfo.HOST || levelType == VideoInfo.COMMITTEE || levelType == VideoInfo.TEMP_BROADCAST))
            {
                SurfaceView surface = info.getSurfaceView();
                surface.setZOrderOnTop(true);
                surface.getHolder().setFormat(PixelFormat.TRANSPARENT);
                surface.setZOrderMediaOverlay(true);
                mVideoList.add(new VideoInfo(uid, info.getUserName(), surface, info.getLevelType(), info.getRoleType(), info.isMicMuted(), info.isVideoMuted(), info.isRaiseHand(), info.isRaiseHandPermited(), info.isMainVideo(), info.isLocalVideo(), info.getDeviceType(), info.getJoinOrder()));
            }
        }
        
        // The tile size is computed when forced or still zero. Example: heightPixels 1080 gives
        // 1080 - 240 = 840, so tiles are 420 wide by 210 high; the width is always twice the
        // height.
        if (force || mItemWidth == 0 || mItemHeight == 0)
        {
            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            
            int totalHeight = metrics.heightPixels - 140 - 100;
            mItemWidth = totalHeight / 2;
            mItemHeight = totalHeight / 4;
            refreshVideoListVisable();
        }
    }
    
    @Override
    public void notifyUiChanged(HashMap<Integer, VideoInfo> uids, int mainUid, int localUid)
    {
        // The list is rebuilt from scratch each time, so members who left or changed level drop
        // out.
        mVideoList.clear();
        for (Map.Entry<Integer, VideoInfo> entry : uids.entrySet())
        {
            int uid = entry.getKey();
            VideoInfo info = entry.getValue();
            SurfaceView surface = info.getSurfaceView();
            // Every incoming surface, including the main and local ones skipped below, gets
            // setZOrderMediaOverlay(false); kept surfaces are set back to true when a tile binds
            // them.
            surface.setZOrderMediaOverlay(false);
            int levelType = info.getLevelType();
            if (uid != mainUid && uid != localUid && (levelType == VideoInfo.HOST || levelType == VideoInfo.COMMITTEE || levelType == VideoInfo.TEMP_BROADCAST))
            {
                mVideoList.add(new VideoInfo(uid, info.getUserName(), surface, info.getLevelType(), info.getRoleType(), info.isMicMuted(), info.isVideoMuted(), info.isRaiseHand(), info.isRaiseHandPermited(), info.isMainVideo(), info.isLocalVideo(), info.getDeviceType(), info.getJoinOrder()));
            }
        }
        
        // Rows are rebound first, then the show or hide broadcast is chosen from the new list
        // size.
        notifyDataSetChanged();
        //根据成员列表判断显示
        refreshVideoListVisable();
    }
    
    /**
     * 显示/隐藏视频List
     */
    private void refreshVideoListVisable()
    {
        // A non-empty list sends the display action and an empty one the hide action; neither is
        // sent when the list is null.
        if (mVideoList != null && mVideoList.size() > 0)
        {
            Intent visableIntent = new Intent();
            visableIntent.setAction("com.h3c.it.tv.small.window.list.display");
            mContext.sendBroadcast(visableIntent);
        }
        else if (mVideoList != null && mVideoList.size() == 0)
        {
            Intent goneIntent = new Intent();
            goneIntent.setAction("com.h3c.it.tv.small.window.list.hide");
            mContext.sendBroadcast(goneIntent);
        }
        
    }
    
}
