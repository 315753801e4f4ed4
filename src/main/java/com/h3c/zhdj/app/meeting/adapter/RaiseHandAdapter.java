/*
 * Shows members who raised a hand, with name, mic state, main-video toggle, role badge and a
 * button to approve the raised hand, and turns taps into broadcasts tagged with this adapter as
 * their source. The list passed to the constructor is held by reference and refilled in place by
 * refreshHandsList, which rebinds every row. Mic, main-video and badge handling match
 * MeetingMemberAdapter; the extra step is approval, which is broadcast only while the request is
 * not yet permitted. Taps that come too quickly after the last one are ignored.
 */
package com.h3c.zhdj.app.meeting.adapter;

import android.annotation.SuppressLint;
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

public class RaiseHandAdapter extends RecyclerView.Adapter<RaiseHandAdapter.Holder>
{
    /**
     * Replaced by the constructor's list, so the adapter and its caller share one list object.
     */
    private List<VideoInfo> mHandsList = new ArrayList<>();
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    
    public RaiseHandAdapter(Context context, List<VideoInfo> infoList)
    {
        this.mContext = context;
        this.mHandsList = infoList;
    }
    
    public void refreshHandsList(List<VideoInfo> infoList)
    {
        // Clearing comes before adding, so infoList must not be this adapter's own list: clearing
        // it would leave nothing to add back. notifyDataSetChanged rebinds every row, keeping the
        // captured click positions current.
        this.mHandsList.clear();
        this.mHandsList.addAll(infoList);
        this.notifyDataSetChanged();
    }
    
    
    public VideoInfo getItem(int position)
    {
        // Positions at or past the end give null, e.g. position 2 of a 2-item list; a negative
        // position still throws from ArrayList.get.
        return position < mHandsList.size() ? mHandsList.get(position) : null;
    }
    
    public void setOnItemClickLitener(OnItemClickListener onItemClickLitener)
    {
        this.mOnItemClickListener = onItemClickLitener;
    }
    
    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false so that RecyclerView adds the row to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_hand, parent, false);
        return new Holder(v);
    }
    
    @Override
    public void onBindViewHolder(@NonNull final Holder holder, @SuppressLint("RecyclerView") final int position)
    {
        final VideoInfo info = mHandsList.get(position);
        // A null entry returns before anything is set: the row keeps its inflated content, gets no
        // listeners, and its holder stays recyclable because setIsRecyclable is never reached.
        if (info == null)
        {
            return;
        }
        
        // A non-recyclable holder is not handed to another position, so the listeners attached
        // below stay tied to this member.
        holder.setIsRecyclable(false);
        holder.name.setText(info.getUserName());
        if (info.isMicMuted())
        {
            holder.mic.setImageResource(R.mipmap.list_item_mic_muted);
        }
        else
        {
            holder.mic.setImageResource(R.mipmap.list_item_mic_normal);
        }
        if (info.isMainVideo())
        {
            holder.setMainImage.setText(mContext.getResources().getString(R.string.cancel_main_video));
        }
        else
        {
            holder.setMainImage.setText(mContext.getResources().getString(R.string.set_main_video));
        }
        
        // 设置视频标识
        if (info.isMainVideo())
        {
            // Main video takes priority over level type; HOST, COMMITTEE and TEMP_BROADCAST share
            // the small-window badge, and any other level gets a hard-coded audience label.
            holder.iconFlag.setImageResource(R.mipmap.host_icon);
            holder.levelType.setText(mContext.getResources().getString(R.string.main_image_tv));
            holder.levelType.setVisibility(View.VISIBLE);
            holder.levelType.setBackgroundResource(R.drawable.stroke_rectange_red);
        }
        else if (info.getLevelType() == VideoInfo.HOST)
        {
            holder.iconFlag.setImageResource(R.mipmap.small_window_icon);
            holder.levelType.setText(mContext.getResources().getString(R.string.small_window_tv));
            holder.levelType.setVisibility(View.VISIBLE);
            holder.levelType.setBackgroundResource(R.drawable.stroke_rectange_red);
            
        }
        else if (info.getLevelType() == VideoInfo.COMMITTEE || info.getLevelType() == VideoInfo.TEMP_BROADCAST)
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
        
        // The icon shows whether the raised hand was already permitted; the click handler below
        // reads the same flag.
        if (info.isRaiseHandPermited())
        {
            holder.raiseHand.setImageResource(R.mipmap.list_item_raise_hand_permited);
        }
        else
        {
            holder.raiseHand.setImageResource(R.mipmap.list_item_raise_hand_normal);
        }
        
        
        holder.raiseHand.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (FastClickUtils.isFastClick())
                {
                    return;
                }
                // An already-permitted hand only gets a toast; otherwise the pass action is
                // broadcast with this position, and the flag is left for the receiver to change.
                if (info.isRaiseHandPermited())
                {
                    Toast.makeText(mContext, "举手已同意过了", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    sendActionBroadCast("com.h3c.it.tv.pass.hang.up", position);
                }
            }
        });
        
        holder.mic.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (FastClickUtils.isFastClick())
                {
                    return;
                }
                // Muted sends the mic-open action and unmuted the mic-mute action, both with this
                // row's position.
                if (info != null && info.isMicMuted())
                {
                    sendActionBroadCast("com.h3c.it.tv.mic.open", position);
                }
                else if (info != null && !info.isMicMuted())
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
                // A main-video member gets the cancel-main action; an audience member gets only a
                // toast; any other level gets the set-main action.
                if (info.isMainVideo())
                {
                    sendActionBroadCast("com.h3c.it.tv.cancel.main", position);
                }
                else
                {
                    // 当前选择设置的为旁听用户，则提示
                    if (info.getLevelType() == VideoInfo.AUDIENCE)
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
        
    }
    
    /**
     * Same extras as MeetingMemberAdapter's broadcasts, but broadcast_from is raise_hand_adapter,
     * so a receiver can tell which list the position indexes. Nothing is sent when the context is
     * null.
     */
    private void sendActionBroadCast(String actionName, int position)
    {
        if (null != mContext)
        {
            Intent intent = new Intent();
            intent.setAction(actionName);
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            bundle.putString("broadcast_from", "raise_hand_adapter");
            intent.putExtras(bundle);
            mContext.sendBroadcast(intent);
        }
    }
    
    @Override
    public int getItemCount()
    {
        return mHandsList.size();
    }
    
    public interface OnItemClickListener
    {
        void onItemClick(View view, int position);
    }
    
    /**
     * Looks up each child view once when the row is created; raiseHand, mic and setMainImage are
     * public.
     */
    public static class Holder extends RecyclerView.ViewHolder
    {
        private ImageView iconFlag;
        private TextView name;
        private TextView levelType;
        public ImageView raiseHand;
        public ImageView mic;
        public TextView setMainImage;
        
        Holder(View itemView)
        {
            super(itemView);
            iconFlag = itemView.findViewById(R.id.icon_flag);
            name = itemView.findViewById(R.id.name);
            levelType = itemView.findViewById(R.id.level_type);
            raiseHand = itemView.findViewById(R.id.list_raise_hand);
            mic = itemView.findViewById(R.id.mic);
            setMainImage = itemView.findViewById(R.id.set_to_main_image);
        }
    }
    
}
