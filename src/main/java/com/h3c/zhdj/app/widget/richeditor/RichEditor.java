/*
 * Reports taps on images in a WebView. Each finger lift in onTouchEvent calls performClick, which
 * reads the WebView's hit test and hands the image URL to the listener when an image was hit. The
 * normal click and touch handling run afterwards.
 */
package com.h3c.zhdj.app.widget.richeditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * 显示富文本（html）的 WebView，点击其中的图片时把图片地址交给 OnClickImageTagListener
 */
public class RichEditor extends WebView {

    public interface OnClickImageTagListener {
        void onClick(String url);
    }

    private OnClickImageTagListener mImageTagListener;

    public RichEditor(Context context) {
        super(context);
    }

    public RichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnClickImageTagListener(OnClickImageTagListener listener) {
        mImageTagListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return super.onTouchEvent(event);
    }

    /**
     * 点中的是图片时通知监听者
     */
    @Override
    public boolean performClick() {
        HitTestResult result = getHitTestResult();
        // An image inside a link is its own hit type, so both types count as an image tap.
        if (mImageTagListener != null && result != null && (result.getType() == HitTestResult.IMAGE_TYPE
                || result.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
            mImageTagListener.onClick(result.getExtra());
        }
        // The super call still runs any OnClickListener.
        return super.performClick();
    }
}
