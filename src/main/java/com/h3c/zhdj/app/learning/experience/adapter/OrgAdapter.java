/*
 * Shows a list of Organization rows in a RecyclerView, each with the organization name and a
 * selected or unselected icon taken from the bean's selected flag. refreshData copies in a new
 * list and redraws every row. onBindViewHolder fills a recycled holder and sends row taps to the
 * OnItemClickListener with the row's position, which the listener can look up through getItem.
 */
package com.h3c.zhdj.app.learning.experience.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.h3c.zhdj.app.R;
import com.h3c.zhdj.app.learning.experience.bean.Organization;

import java.util.ArrayList;
import java.util.List;

public class OrgAdapter extends RecyclerView.Adapter<OrgAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Filled only by refreshData; it starts empty, so getItemCount is 0 until the first refresh.
     */
    private List<Organization> mItems = new ArrayList<>();
    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public OrgAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(mContext, R.layout.share_org_list_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // A null entry skips the text and icon, so the recycled holder keeps what it last showed;
        // the click listener is still set.
        final Organization bean = mItems.get(position);
        if (bean != null) {

            holder.mOrgName.setText(bean.getOrgName());
            // The adapter only reads the selected flag to pick the icon; it never changes it.
            if (bean.isSelected()) {
                holder.mSelectFlag.setImageResource(R.mipmap.icon_selected);
            } else {
                holder.mSelectFlag.setImageResource(R.mipmap.icon_no_select);
            }
        }

        // The position is captured at bind time and passed to the listener; with no listener set,
        // taps do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(position);
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mOrgName;
        private ImageView mSelectFlag;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mOrgName = itemView.findViewById(R.id.org_name);
            mSelectFlag = itemView.findViewById(R.id.select_icon);
        }
    }

    /**
     * 获取指定位置的 item
     */

    public Organization getItem(int position) {
        // An index outside the list throws inside the try and ends in null, so callers get null
        // rather than an exception.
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
        return mItems.size();
    }

    /**
     * 刷新列表数据
     */
    public void refreshData(List<Organization> items) {
        // Copies the references from items, so later changes to the caller's list show only after
        // the next refresh; items must not be null.
        mItems.clear();
        mItems.addAll(items);
        this.notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }
}
