/*
 * Callback contract for double-tap and single-tap events on a video item.
 */
package com.h3c.zhdj.app.meeting.adapter;

import android.view.View;

public interface VideoViewEventListener
{
    void onItemDoubleClick(View view, Object item);
    
    void onSingleTapUp(View view, Object item);
}
