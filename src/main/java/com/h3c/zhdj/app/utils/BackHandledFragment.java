/*
 * On every onStart the fragment registers itself again with its host, so the most recently started
 * one becomes the host's selected fragment.
 */
package com.h3c.zhdj.app.utils;

import android.app.Fragment;

/**
 * 需要处理返回键的 Fragment：显示时通过 BackHandledInterface 把自己交给宿主 Activity。
 */
public abstract class BackHandledFragment extends Fragment {

    @Override
    public void onStart() {
        super.onStart();
        // instanceof is false for a null activity, so a detached fragment makes no cast.
        if (getActivity() instanceof BackHandledInterface) {
            ((BackHandledInterface) getActivity()).setSelectedFragment(this);
        }
    }
}
