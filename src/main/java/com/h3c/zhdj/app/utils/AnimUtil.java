/*
 * Scales a view to the given x and y factors over duration milliseconds through its property
 * animator.
 */
package com.h3c.zhdj.app.utils;

import android.support.annotation.NonNull;
import android.view.View;

public class AnimUtil {

    public static void scaleAnim(@NonNull View view, float x, float y, long duration) {
        view.animate().scaleX(x).scaleY(y).setDuration(duration).start();
    }
}
