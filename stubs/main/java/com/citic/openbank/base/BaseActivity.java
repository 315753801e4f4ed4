/*
 * Stand-in for the CITIC open-bank party-pay SDK (billing; the SDK is not served): called members only.
 */
package com.citic.openbank.base;

import android.app.Activity;
import android.os.Bundle;

/** The SDK's base screen: keeps itself in mActivity for its subclasses. */
public class BaseActivity extends Activity {

    protected Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
    }
}
