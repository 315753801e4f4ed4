/*
 * Stand-in for the CITIC open-bank party-pay SDK (billing; the SDK is not served): called members only.
 */
package com.citic.openbank.sdk;

/** The SDK's settings: the environment type that the app chooses. */
public class SDKConfig {

    private static final SDKConfig INSTANCE = new SDKConfig();

    private int sdkType;

    public static SDKConfig getInstance() {
        return INSTANCE;
    }

    public void setSdkType(int sdkType) {
        this.sdkType = sdkType;
    }
}
