/*
 * Shows short toasts centered on screen through one reused Toast, created on first use from the
 * context that init stores under a weak reference. init must run before either toastText overload,
 * and it replaces the stored context only once the earlier one has been collected.
 */
package com.h3c.zhdj.app.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import java.lang.ref.WeakReference;

/**
 * 根据常量提示相关的信息到界面
 */
public class AlertUtil {
    private static Toast mToast;
    private static WeakReference<Context> mContext;

    public static void init(Context context) {
        System.out.print("---------");
        System.out.print(context);
        System.out.print("---------");
        if (mContext == null || mContext.get() == null) {
            mContext = new WeakReference<Context>(context);
        }
    }

    /**
     * 屏幕居中显示的Toast提示框
     * @param textId 显示的文本内容 R.String.xx
     */
    public static synchronized void toastText(int textId) {
        // One reused Toast means a new message replaces the text of the toast on screen instead of
        // queuing another.
        if (mToast == null && mContext.get() != null) {
            mToast = Toast.makeText(mContext.get(), "", Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
        }
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.setText(textId);
        mToast.show();
    }

    public static synchronized void toastText(String text) {
        if (mToast == null && mContext.get() != null) {
            mToast = Toast.makeText(mContext.get(), "", Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
        }
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.setText(text);
        mToast.show();
    }


}
