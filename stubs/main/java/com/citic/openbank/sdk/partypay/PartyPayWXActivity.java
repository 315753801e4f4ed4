/*
 * Stand-in for the CITIC open-bank party-pay SDK (billing; the SDK is not served): the WeChat-pay return
 * screen, which here closes at once (no payment is made).
 */
package com.citic.openbank.sdk.partypay;

import android.app.Activity;
import android.os.Bundle;

public class PartyPayWXActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
