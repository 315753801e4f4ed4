package com.h3c.zhdj.app.netutils;

/**
 * <p>成功回调处理</p>
 */
public interface OnSuccessAndFaultListener<T> {
    /**
     * 回调成功
     */
    void onSuccess(T result);

    /**
     * 回调异常
     */
    void onFault(String e);

}
