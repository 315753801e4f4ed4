/*
 * Shows a toast with a custom layout: plain text, text with a success or failure icon that spins
 * on its Y axis, or text with a progress spinner. Each public showText overload resolves a string
 * resource if given, maps its boolean to an icon type and calls showToast. showToast rebuilds a
 * single shared Toast through init, toggles the icon and progress views, and shows it. Because the
 * Toast and its views live in static fields, each new call cancels the toast still on screen.
 */
package com.h3c.zhdj.app.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.h3c.zhdj.app.R;

public class ToastUtils {
    /**
     * Icon types chosen inside showToast. Only these four values are handled; any other leaves the
     * icon and progress views as the layout defines them.
     */
    private static final int ICON_NONE = 0;
    private static final int ICON_SUCCEED = 1;
    private static final int ICON_FAILED = 2;
    private static final int ICON_PROGRESS = 3;

    private static TextView mToastContent;
    private static ImageView mToastIcon;
    private static ProgressBar mToastProgress;
    private static LayoutInflater inflater;
    private static Toast mToast;

    private static void showToast(Context context,
                                  CharSequence text, int duration, int iconType) {
        init(context, text);

        switch (iconType) {
            case ICON_NONE:
                mToastIcon.setVisibility(View.GONE);
                mToastProgress.setVisibility(View.GONE);
                break;
            case ICON_SUCCEED:
                mToastIcon.setBackgroundResource(R.drawable.toast_y);
                mToastIcon.setVisibility(View.VISIBLE);
                mToastProgress.setVisibility(View.GONE);
                // Turns the icon from 30 to 180 degrees and back to 0 around its vertical axis
                // within 1000 ms, so it ends facing front.
                ObjectAnimator animator = ObjectAnimator.ofFloat(mToastIcon, "rotationY", 30, 180, 0);
                animator.setDuration(1000).start();
                break;
            case ICON_FAILED:
                mToastIcon.setBackgroundResource(R.drawable.toast_n);
                mToastIcon.setVisibility(View.VISIBLE);
                mToastProgress.setVisibility(View.GONE);
                ObjectAnimator animator2 = ObjectAnimator.ofFloat(mToastIcon, "rotationY", 30, 180, 0);
                animator2.setDuration(1000).start();
                break;
            case ICON_PROGRESS:
                mToastIcon.setVisibility(View.GONE);
                mToastProgress.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // Any duration other than LENGTH_LONG falls back to short, so passing 5000 still gives
        // LENGTH_SHORT.
        if (duration == Toast.LENGTH_LONG) {
            mToast.setDuration(Toast.LENGTH_LONG);
        } else {
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    private static void init(Context context, CharSequence text) {
        try {
            // Cancelling first keeps only the newest message visible instead of queueing it behind
            // the previous one.
            if (mToast != null) {
                mToast.cancel();
            }
            // makeText only creates the Toast object; its default view is replaced by the inflated
            // layout below.
            mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
            inflater = LayoutInflater.from(context);

            View view = inflater.inflate(R.layout.toast_layout, null);
            mToastIcon = view.findViewById(R.id.toast_img);
            mToastContent = view.findViewById(R.id.toast_text);
            mToastContent.setText(text);
            mToastProgress = view.findViewById(R.id.toast_progress);
            mToast.setView(view);
            // Centred on screen and moved 80 up by the negative y offset.
            mToast.setGravity(Gravity.CENTER, 0, -80);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The resource id overloads turn the id into text through the context before showing it.
     */
    public static void showText(Context context, int resId) {
        showToast(context, context.getString(resId), Toast.LENGTH_SHORT, ICON_NONE);
    }

    public static void showText(Context context, CharSequence text) {
        showToast(context, text, Toast.LENGTH_SHORT, ICON_NONE);
    }

    /**
     * True shows the success icon and false the failure icon; both get the same spin.
     */
    public static void showText(Context context, int resId,
                                boolean succeed) {
        showToast(context, context.getString(resId), Toast.LENGTH_SHORT,
                succeed ? ICON_SUCCEED : ICON_FAILED);
    }

    public static void showText(Context context,
                                CharSequence text, boolean succeed) {
        showToast(context, text, Toast.LENGTH_SHORT, succeed ? ICON_SUCCEED : ICON_FAILED);
    }

    public static void showText(Context context, int resId,
                                int duration) {
        showToast(context, context.getString(resId), duration, ICON_NONE);
    }

    public static void showText(Context context,
                                CharSequence text, int duration) {
        showToast(context, text, duration, ICON_NONE);
    }

    public static void showText(Context context, int resId,
                                int duration, boolean succeed) {
        showToast(context, context.getString(resId), duration,
                succeed ? ICON_SUCCEED : ICON_FAILED);
    }

    public static void showText(Context context,
                                CharSequence text, int duration,
                                boolean succeed) {
        showToast(context, text, duration, succeed ? ICON_SUCCEED : ICON_FAILED);
    }

    /**
     * Shows the progress spinner instead of an icon; the duration rule is the same as for the
     * other overloads.
     */
    public static void showProgessText(Context context,
                                       CharSequence text, int duration) {
        showToast(context, text, duration, ICON_PROGRESS);
    }

}
