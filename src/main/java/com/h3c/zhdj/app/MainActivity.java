package com.h3c.zhdj.app;

import android.os.Bundle;
import android.view.ViewGroup;

import com.facebook.react.ReactActivity;
import com.h3c.zhdj.app.utils.SplashUtil;

/**
 * The React Native screen, with the splash (first_screen) over it until JavaScript hides it.
 */
public class MainActivity extends ReactActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SplashUtil.getInstance().setActivity(this);
        SplashUtil.getInstance().setNoTitleBar();
        SplashUtil.getInstance().setFullScreen();
        super.onCreate(savedInstanceState);
        addContentView(getLayoutInflater().inflate(R.layout.launch_screen, null),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
