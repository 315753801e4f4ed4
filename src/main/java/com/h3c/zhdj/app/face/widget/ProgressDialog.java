/*
 * A title-less dialog that shows only a spinning ProgressBar and cannot be closed by Back or an
 * outside touch, so callers must dismiss it themselves.
 */
package com.h3c.zhdj.app.face.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 加载中对话框
 */
public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context) {
        super(context);
        // Must run before setContentView, which fixes the window's features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        setCancelable(false);
    }
}
