/*
 * Base adapter for video tiles: it keeps a list of VideoInfo, binds each entry's SurfaceView into
 * a fixed-size tile, and leaves choosing the entries and the tile size to subclasses through
 * customizedInit and notifyUiChanged. The constructor clears the list and calls customizedInit
 * with force true, so a subclass's init runs before that subclass's constructor body. With more
 * than four entries the list appears endless: the adapter reports Integer.MAX_VALUE items and
 * wraps each position back into the list.
 */
package com.h3c.zhdj.app.meeting.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h3c.zhdj.app.R;
import com.h3c.zhdj.app.meeting.model.VideoInfo;
import com.h3c.zhdj.app.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class VideoViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    protected final Context mContext;
    protected final LayoutInflater mInflater;
    protected final VideoViewEventListener mListener;
    
    protected int mMainUid;     //主频uid
    protected int mLocalUid;    //本地uid
    public final ArrayList<VideoInfo> mVideoList = new ArrayList<>();
    
    protected int mItemWidth;
    protected int mItemHeight;
    
    public VideoViewAdapter(Context context, HashMap<Integer, VideoInfo> uids, int mainUid, int localUid,
            VideoViewEventListener listener)
    {
        mContext = context;
        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException here.
        mInflater = ((Activity) mContext).getLayoutInflater();
        mListener = listener;
        mMainUid = mainUid;
        mLocalUid = localUid;
        
        init(uids);
    }
    
    private void init(HashMap<Integer, VideoInfo> uids)
    {
        
        mVideoList.clear();
        
        customizedInit(uids, true);
    }
    
    public abstract void notifyUiChanged(HashMap<Integer, VideoInfo> uids, int mainUid, int localUid);
    
    protected abstract void customizedInit(HashMap<Integer, VideoInfo> uids, boolean force);
    
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = mInflater.inflate(R.layout.remote_video_item_layout, parent, false);
        // Tile size comes from mItemWidth and mItemHeight, which customizedInit sets during
        // construction; inflating against the parent gives the view the layout params changed
        // here.
        itemView.getLayoutParams().width = mItemWidth;
        itemView.getLayoutParams().height = mItemHeight;
        return new VideoUserStatusHolder(itemView);
    }
    
    /**
     * A View can have only one parent, so the surface is detached before joining a new tile; the
     * cast assumes its current parent is a FrameLayout.
     */
    protected final void stripSurfaceView(SurfaceView view)
    {
        ViewParent parent = view.getParent();
        if (parent != null)
        {
            FrameLayout group = (FrameLayout) parent;
            group.removeView(view);
        }
    }
    
    /**
     * Overwritten on every bind, so these only ever hold the views of the tile bound most
     * recently.
     */
    private FrameLayout mRemoteLayout;
    private FrameLayout mInfoLayout;
    private TextView mRemoteName;
    private RelativeLayout mRemoteCover;
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Wraps endless positions back into the list: with 5 entries, position 7 binds entry 2. An
        // empty list reports 0 items, so this modulo never runs with size zero.
        position = position % mVideoList.size();
        VideoInfo info = mVideoList.get(position);
        FrameLayout container = (FrameLayout) holder.itemView;
        
        mRemoteLayout = container.findViewById(R.id.video_view_container);
        mInfoLayout = container.findViewById(R.id.info_layout);
        mRemoteName = container.findViewById(R.id.remote_name);
        mRemoteName.setText(info.getUserName() + "");
        mRemoteCover = container.findViewById(R.id.remote_cover);
        // Emptying the tile first keeps it from holding two surfaces.
        mRemoteLayout.removeAllViews();

        SurfaceView target = info.getSurfaceView();
        
        stripSurfaceView(target);
        target.setZOrderOnTop(true);
        target.getHolder().setFormat(PixelFormat.TRANSPARENT);

        mRemoteLayout.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        target.setZOrderMediaOverlay(true);
        LogUtils.iTagSpaceParams("onBindViewHolder", "setZOrderOnTop(true)");
        // The name overlay follows the surface's visibility, and the cover is shown while the
        // member's video is muted.
        if (target.getVisibility() == View.VISIBLE)
        {
            mInfoLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            mInfoLayout.setVisibility(View.GONE);
        }
        
        if (info.isVideoMuted())
        {
            mRemoteCover.setVisibility(View.VISIBLE);
        }
        else
        {
            mRemoteCover.setVisibility(View.GONE);
        }
        
        // A fresh listener is attached on every bind; its hooks are empty, so detected taps are
        // consumed without further effect.
        container.setOnTouchListener(new OnDoubleTapListener(mContext)
        {
            @Override
            public void onDoubleTap(View view, MotionEvent e) {}
            
            @Override
            public void onSingleTapUp(View view, MotionEvent e) {}
        });
    }
    
    @Override
    public int getItemCount()
    {
        int numberOfItems = mVideoList.size();
        // More than four entries switches to endless scrolling; four or fewer are each shown once.
        return numberOfItems > 4 ? Integer.MAX_VALUE : numberOfItems;
    }
    
    @Override
    public long getItemId(int position)
    {
        // The id is the raw position, so in endless mode the same entry has many ids.
        return position;
    }
    
    public List<VideoInfo> getVideoList()
    {
        return mVideoList;
    }
}
