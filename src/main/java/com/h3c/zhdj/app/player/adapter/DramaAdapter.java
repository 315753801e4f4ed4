/*
 * Binds a list of Drama items to RecyclerView rows and reports taps on them. Each row shows the
 * item's title on a background that depends on whether the item is selected. setDramaList copies
 * the caller's items into the adapter's own list and redraws every row. Taps are passed to the
 * registered listener with the row position at tap time and the Drama bound to that row.
 */
package com.h3c.zhdj.app.player.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.h3c.zhdj.app.R;
import com.h3c.zhdj.app.player.bean.Drama;

import java.util.ArrayList;
import java.util.List;

/**
 * 剧集列表适配器
 */
public class DramaAdapter extends RecyclerView.Adapter<DramaAdapter.ViewHolder> {

    /**
     * The adapter owns this list. setDramaList copies into it instead of swapping the reference,
     * so later changes to a caller's list do not reach the rows.
     */
    private List<Drama> mDramaList = new ArrayList<>();
    private Context mContext;
    private OnItemClickListener mClickListener;

    public DramaAdapter(Context context) {
        this.mContext = context;
    }

    public void setClickListener(OnItemClickListener listener) {
        this.mClickListener = listener;
    }

    /**
     * Returns the internal list itself, so edits made through it show only after a notify call on
     * the adapter.
     */
    public List<Drama> getDramaList() {
        return mDramaList;
    }

    /**
     * A null argument is ignored and the current rows stay. An empty list clears every row.
     */
    public void setDramaList(List<Drama> list) {
        if (this.mDramaList != null && list != null) {
            this.mDramaList.clear();
            this.mDramaList.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.drama_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.itemView.setTag(position);
        if (mDramaList != null && mDramaList.size() > 0) {
            final Drama drama = mDramaList.get(position);
            if (drama != null) {
                // The string concatenation always produces a String, so setText receives text
                // whatever getTitle returns.
                holder.mTitle.setText("" + drama.getTitle());
                if (drama.isSelected()) {
                    holder.mTitle.setBackgroundResource(R.drawable.drama_selected);
                } else {
                    holder.mTitle.setBackgroundResource(R.drawable.drama_normal);
                }
            }
            // Each bind sets a new listener on the recycled view, replacing the old one. It
            // reports getLayoutPosition at tap time rather than the bound position, along with the
            // Drama captured at bind.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickListener != null) {
                        mClickListener.onItemClick(v, holder.getLayoutPosition(), drama);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mDramaList != null ? mDramaList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // There is only one view type, so every row uses the drama_item_layout view.
        return 1;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTitle;

        ViewHolder(View view) {
            super(view);
            mTitle = itemView.findViewById(R.id.drama_name);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, Object object);
    }
}
