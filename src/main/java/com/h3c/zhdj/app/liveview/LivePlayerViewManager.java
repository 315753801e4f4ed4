/*
 * Exposes LivePlayerView to React Native under the name LivePlayerView. It creates one view per
 * instance from the ThemedReactContext and forwards the url and title props to it.
 */
package com.h3c.zhdj.app.liveview;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.h3c.zhdj.app.utils.LogUtils;

/**
 * live播放器manager
 */

public class LivePlayerViewManager extends SimpleViewManager<LivePlayerView> {

    private static final String LIVEPLAYERVIEW = "LivePlayerView";
    private ThemedReactContext mContext;

    @Override
    protected LivePlayerView createViewInstance(ThemedReactContext reactContext) {
        mContext = reactContext;
        return new LivePlayerView(reactContext);
    }

    /**
     * Each change to the url prop logs the url and restarts playback through setLiveUrl.
     */
    @ReactProp(name = "url")
    public void setLiveUrl(LivePlayerView view, String url) {
        if (view != null) {
            LogUtils.iTagSpaceParams("", url);
            view.setLiveUrl(url);
        }
    }

    /**
     * An empty title leaves the shown text as it was.
     */
    @ReactProp(name = "title")
    public void setLiveTitle(LivePlayerView view, String title) {
        if (view != null) {
            view.setLiveTitle(title);
        }
    }

    @Override
    public String getName() {
        return LIVEPLAYERVIEW;
    }
}
