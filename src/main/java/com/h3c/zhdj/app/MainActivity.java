package com.h3c.zhdj.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.facebook.react.ReactActivity;
import com.h3c.zhdj.app.utils.SharedUtil;
import com.h3c.zhdj.app.utils.SplashUtil;

/**
 * The React Native screen, with the splash (first_screen) over it until JavaScript hides it. The splash
 * shows the advert picture that RTModule.RNStorageAdvert stored, if any.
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
        String advert = SharedUtil.getInstance().getSplashPictureUrl();
        if ("IMAGE".equals(SharedUtil.getInstance().getSplashPictureType()) && !TextUtils.isEmpty(advert)) {
            Glide.with(this).load(advert).into((ImageView) findViewById(R.id.first_screen));
        }
    }
}
