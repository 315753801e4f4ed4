/*
 * Stand-in for React Native's host (the served react-native AAR needs its JNI library and a JavaScript
 * engine, which cannot load on the JVM): called members only.
 */
package com.facebook.react;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

/** Shows the (empty) React root view and makes itself the React context's current activity. */
public abstract class ReactActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        getReactNativeHost().getReactContext().onHostResume(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getReactNativeHost().getReactContext().onHostResume(this);
    }

    @Override
    protected void onDestroy() {
        getReactNativeHost().getReactContext().onHostDestroy(this);
        super.onDestroy();
    }

    private ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) getApplication()).getReactNativeHost();
    }
}
