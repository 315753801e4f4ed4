/*
 * Holds a weak reference to the splash activity and changes its window: no title bar, full screen
 * on and off, and hiding the splash view. setActivity must be called before any other method,
 * since each one reads mActivity. Because the reference is weak, the activity can still be
 * collected, so every method first checks that it is alive. The flag changes and the view hide are
 * posted with runOnUiThread, so callers may invoke them from any thread.
 */
package com.h3c.zhdj.app.utils;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.h3c.zhdj.app.R;

import java.lang.ref.WeakReference;

/**
 * 改变闪屏界面的显示状态。
 */
public class SplashUtil {

    private static final SplashUtil ourInstance = new SplashUtil();

    public static SplashUtil getInstance() {
        return ourInstance;
    }

    private WeakReference<Activity> mActivity;

    private SplashUtil() {

    }

    /**
     * Each call replaces the reference, so later calls act only on the most recent activity.
     */
    public void setActivity(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }

    /**
     * 设置无标题栏
     */
    public void setNoTitleBar() {
        if (mActivity.get() != null) {
            // Runs directly rather than on the UI thread, and requestWindowFeature only takes
            // effect if it is called before the activity's content view is set.
            mActivity.get().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }

    /**
     * 全屏化
     */
    public void setFullScreen() {
        if (mActivity.get() != null) {
            mActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.get().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            });

        }
    }

    /**
     * 取消全屏化
     */
    public void cancelFullScreen() {
        if (mActivity.get() != null) {
            mActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 非全屏
                    WindowManager.LayoutParams params = mActivity.get().getWindow().getAttributes();
                    // Clears only the full-screen bit and leaves every other flag in the
                    // attributes as it was.
                    params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    mActivity.get().getWindow().setAttributes(params);
                    // Also drops the no-limits layout flag, so the window is laid out inside the
                    // system bars again.
                    mActivity.get().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                }
            });
        }
    }

    /**
     * 关闭闪屏界面
     */
    public void hideSplash() {
        if (mActivity.get() != null) {
            mActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // GONE hides the first_screen view and also frees its layout space for the
                    // content beneath.
                    mActivity.get().findViewById(R.id.first_screen).setVisibility(View.GONE);
                }
            });
        }
    }
}
