/*
 * Bare holder for video tiles; VideoViewAdapter finds the child views by id at bind time.
 */
package com.h3c.zhdj.app.meeting.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class VideoUserStatusHolder extends RecyclerView.ViewHolder
{
    public VideoUserStatusHolder(View itemView)
    {
        super(itemView);
    }
}
