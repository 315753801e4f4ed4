/*
 * A single-method callback through which a cancelled progress action is reported to whoever
 * implements it.
 */
package com.h3c.zhdj.app.netutils;

/**
 * @Description: 回调取消
 */

public interface ProgressCancelListener {
    void onCancelProgress();
}
