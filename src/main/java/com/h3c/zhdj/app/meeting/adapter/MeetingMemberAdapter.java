/*
 * Binds a list of VideoInfo meeting members to rows showing name, mic state, a main-video toggle
 * and a role badge, and turns taps on those rows into app-wide broadcasts rather than direct
 * callbacks. The caller's list is held by reference and refilled in place by refreshMemberList,
 * which then rebinds every row. Each broadcast carries the tapped row position and a source tag,
 * so a receiver can look the member up again, for example through getItem. Taps that come too
 * quickly after the last one are dropped before any broadcast is sent.
 */
package com.h3c.zhdj.app.meeting.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.h3c.zhdj.app.R;
import com.h3c.zhdj.app.meeting.model.VideoInfo;
import com.h3c.zhdj.app.utils.FastClickUtils;

import java.util.ArrayList;
import java.util.List;

public class MeetingMemberAdapter extends RecyclerView.Adapter<MeetingMemberAdapter.Holder>
{
    /**
     * Replaced by the constructor's list, so the adapter and its caller share one list object;
     * edits made by either side reach the screen only after a notify call.
     */
    private List<VideoInfo> mVideoList = new ArrayList<>();
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener
    {
        void onItemClick(View view, int position);
    }

    public MeetingMemberAdapter(Context context, List<VideoInfo> infoList)
    {
        this.mContext = context;
        this.mVideoList = infoList;
    }

    public void refreshMemberList(List<VideoInfo> infoList)
    {
        // Clearing comes before adding, so infoList must not be this adapter's own list (for
        // example the result of getMemberList): clearing it would leave nothing to add back.
        // notifyDataSetChanged rebinds every row, which keeps the positions captured by the click
        // listeners current.
        this.mVideoList.clear();
        this.mVideoList.addAll(infoList);
        this.notifyDataSetChanged();
    }

    public List<VideoInfo> getMemberList()
    {
        // Returns the live backing list, not a copy.
        return this.mVideoList;
    }

    public VideoInfo getItem(int position)
    {
        // Positions at or past the end give null, e.g. position 3 of a 3-item list; a negative
        // position still throws from ArrayList.get.
        return position < mVideoList.size() ? mVideoList.get(position) : null;
    }

    public void setOnItemClickLitener(OnItemClickListener onItemClickLitener)
    {
        this.mOnItemClickListener = onItemClickLitener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false so that RecyclerView, not the inflater, adds the row to the
        // parent.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_person, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position)
    {
        final VideoInfo videoInfo = mVideoList.get(position);
        
        // A non-recyclable holder is not handed to another position, so its views and the click
        // listeners attached below stay tied to this member.
        holder.setIsRecyclable(false);
        holder.name.setText(videoInfo.getUserName());
        
        if (videoInfo.isMicMuted())
        {
            holder.mic.setImageResource(R.mipmap.list_item_mic_muted);
        }
        else
        {
            holder.mic.setImageResource(R.mipmap.list_item_mic_normal);
        }
        if (videoInfo.isMainVideo())
        {
            holder.setMainImage.setText(mContext.getResources().getString(R.string.cancel_main_video));
        }
        else
        {
            holder.setMainImage.setText(mContext.getResources().getString(R.string.set_main_video));
        }
        // The action is chosen from the muted flag read at click time: muted sends the mic-open
        // action and unmuted sends the mic-mute action, each with this row's position. The flag is
        // not changed here, so the icon only updates after the list is refreshed.
        holder.mic.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clicks that FastClickUtils.isFastClick reports as too quick end here with no
                // broadcast.
                if (FastClickUtils.isFastClick())
                {
                    return;
                }
                if (videoInfo != null && videoInfo.isMicMuted())
                {
                    sendActionBroadCast("com.h3c.it.tv.mic.open", position);
                }
                else if (videoInfo != null && !videoInfo.isMicMuted())
                {
                    sendActionBroadCast("com.h3c.it.tv.mic.mute", position);
                }
            }
        });
        
        holder.setMainImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (FastClickUtils.isFastClick())
                {
                    return;
                }
                // A main-video member gets the cancel-main action; otherwise an audience member
                // only gets a toast, and any other level gets the set-main action.
                if (videoInfo.isMainVideo())
                {
                    sendActionBroadCast("com.h3c.it.tv.cancel.main", position);
                }
                else
                {
                    // 当前选择设置的为旁听用户，则提示
                    if (videoInfo.getLevelType() == VideoInfo.AUDIENCE)
                    {
                        Toast.makeText(mContext,
                                mContext.getResources().getString(R.string.current_is_audience_user),
                                Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        sendActionBroadCast("com.h3c.it.tv.set.main", position);
                    }
                }
            }
        });
        
        holder.more.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (FastClickUtils.isFastClick())
                {
                    return;
                }
                // The more button broadcasts the pop-more action with this position whatever the
                // member's state.
                sendActionBroadCast("com.h3c.it.pop.more", position);
            }
        });
        
        // 设置视频标识
        if (videoInfo.isMainVideo())
        {
            // Main video takes priority over level type, so a HOST who is the main video shows the
            // main-image badge; HOST, COMMITTEE and TEMP_BROADCAST share the small-window badge;
            // any other level gets a hard-coded audience label.
            holder.iconFlag.setImageResource(R.mipmap.host_icon);
            holder.levelType.setText(mContext.getResources().getString(R.string.main_image_tv));
            holder.levelType.setVisibility(View.VISIBLE);
            holder.levelType.setBackgroundResource(R.drawable.stroke_rectange_red);
        }
        else if (videoInfo.getLevelType() == VideoInfo.HOST)
        {
            holder.iconFlag.setImageResource(R.mipmap.small_window_icon);
            holder.levelType.setText(mContext.getResources().getString(R.string.small_window_tv));
            holder.levelType.setVisibility(View.VISIBLE);
            holder.levelType.setBackgroundResource(R.drawable.stroke_rectange_red);
            
        }
        else if (videoInfo.getLevelType() == VideoInfo.COMMITTEE || videoInfo.getLevelType() == VideoInfo.TEMP_BROADCAST)
        {
            holder.iconFlag.setImageResource(R.mipmap.small_window_icon);
            holder.levelType.setText(mContext.getResources().getString(R.string.small_window_tv));
            holder.levelType.setVisibility(View.VISIBLE);
            holder.levelType.setBackgroundResource(R.drawable.stroke_rectange_red);
        }
        else
        {
            holder.iconFlag.setImageResource(R.mipmap.small_window_icon);
            holder.levelType.setText(" 观众 ");
            holder.levelType.setBackgroundResource(R.drawable.stroke_rectange_red);
        }
    }
    
    /**
     * Sends an implicit broadcast carrying the row position and a broadcast_from tag; the tag
     * separates these from RaiseHandAdapter's broadcasts, which use the same action names and
     * extras keys. Nothing is sent when the context is null.
     */
    private void sendActionBroadCast(String actionName, int position)
    {
        if (null != mContext)
        {
            Intent intent = new Intent();
            intent.setAction(actionName);
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            bundle.putString("broadcast_from", "meeting_member_adapter");
            intent.putExtras(bundle);
            mContext.sendBroadcast(intent);
        }
    }
    
    @Override
    public int getItemCount()
    {
        return mVideoList.size();
    }
    
    public static class Holder extends RecyclerView.ViewHolder
    {
        private ImageView iconFlag;
        private TextView name;
        private TextView levelType;
        public ImageView mic;
        public TextView setMainImage;
        private ImageView more;
        
        Holder(View itemView)
        {
            super(itemView);
            iconFlag = itemView.findViewById(R.id.icon_flag);
            name = itemView.findViewById(R.id.name);
            levelType = itemView.findViewById(R.id.level_type);
            mic = itemView.findViewById(R.id.mic);
            setMainImage = itemView.findViewById(R.id.set_to_main_image);
            more = itemView.findViewById(R.id.more);
        }
    }
    
}
