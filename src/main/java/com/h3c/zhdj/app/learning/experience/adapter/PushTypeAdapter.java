/*
 * Lists push types as tappable names in a RecyclerView and reports the position of a tapped name
 * through OnItemClickListener. Data enters only through refreshData, which replaces the list
 * contents and redraws; getItem returns the entry at a position, or null when the position is out
 * of range.
 */
package com.h3c.zhdj.app.learning.experience.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.h3c.zhdj.app.R;
import com.h3c.zhdj.app.learning.experience.bean.PushType;

import java.util.ArrayList;
import java.util.List;

public class PushTypeAdapter extends RecyclerView.Adapter<PushTypeAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Static, so every PushTypeAdapter instance reads and refreshes the same list: refreshing one
     * changes what the others show after their next redraw.
     */
    private static List<PushType> mItems = new ArrayList<>();
    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public PushTypeAdapter(Context context) {
        this.mContext = context;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(mContext, R.layout.publish_type_list_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        if (mItems != null) {
            final PushType bean = mItems.get(position);
            // A null bean or an empty name leaves the recycled holder's previous text in place.
            if (bean != null && !TextUtils.isEmpty(bean.getPushTypeName())) {
                holder.mPushTypeName.setText(bean.getPushTypeName());

            }
        }
        // Only the name TextView takes the tap, not the whole row; the position bound here goes to
        // the listener.
        holder.mPushTypeName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(position);
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mPushTypeName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mPushTypeName = itemView.findViewById(R.id.publish_type);
        }
    }

    /*
     * 获取指定位置的 item
     */
    public PushType getItem(int position) {
        // Out-of-range positions throw inside the try and end in null.
        try {
            if (mItems != null) {
                return mItems.get(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int getItemCount() {
        if (mItems != null) {
            return mItems.size();
        } else {
            return 0;
        }
    }

    /**
     * 刷新列表数据
     */
    public void refreshData(List<PushType> items) {
        // Replaces the shared list's contents; items must not be null, and notifyDataSetChanged
        // redraws only this adapter.
        if (mItems != null) {
            mItems.clear();
            mItems.addAll(items);
        }

        this.notifyDataSetChanged();
    }


    public interface OnItemClickListener {
        void onClick(int position);
    }
}
