/*
 * Wraps an html fragment in a full page whose CSS takes body padding and text colour from stored
 * fields, then loads it. setEditorFontColor and setPadding only store values, so they affect the
 * next loadRichEditorCode, not a page already shown.
 */
package com.h3c.zhdj.app.widget.richeditor;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * 加载一段 html 显示，字体颜色与页边距由 setEditorFontColor / setPadding 给出
 */
public class RichEditorNew extends RichEditor {

    private int mFontColor = Color.BLACK;
    private int mLeft, mTop, mRight, mBottom;

    public RichEditorNew(Context context) {
        super(context);
    }

    public RichEditorNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichEditorNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setEditorFontColor(int color) {
        mFontColor = color;
    }

    /**
     * 页面内容的边距（px）
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // The view's own padding stays unchanged; these values reach only the page CSS.
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
    }

    public void loadRichEditorCode(String html) {
        // Padding follows the CSS order top, right, bottom, left. The mask drops alpha, so
        // 0xFF336699 gives #336699.
        String style = String.format(Locale.US, "body{margin:0;padding:%dpx %dpx %dpx %dpx;color:#%06X;word-wrap:break-word}",
                mTop, mRight, mBottom, mLeft, 0xFFFFFF & mFontColor);
        String page = "<html><head><meta name=\"viewport\" content=\"width=device-width\"><style>" + style
                + "</style></head><body>" + html + "</body></html>";
        loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
    }
}
