/*
 * Stand-in for the Tencent LiteAV player SDK (not served): the view that the player renders into. The
 * stand-in renders nothing, so it is a plain FrameLayout.
 */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {

    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Releases the render surface; the stand-in holds none. */
    public void onDestroy() {
    }
}
