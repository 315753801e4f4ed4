package com.h3c.zhdj.app.utils;

/**
 * 此接口由宿主Activity实现, <br>
 * Fragment将会使用此接口中的方法从而实现将选中的Fragment对象传递给Activity
 */
public interface BackHandledInterface {

    /**
     * 设置当前选中的Fragment
     *
     * @param selectedFragment 当前选中的Fragment
     */
    void setSelectedFragment(BackHandledFragment selectedFragment);

}
