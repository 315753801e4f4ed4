/*
 * Stand-in for React Native's host (the served react-native AAR needs its JNI library and a JavaScript
 * engine, which cannot load on the JVM): called members only.
 */
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {

    /** Hands an event to JavaScript. */
    public interface RCTDeviceEventEmitter {

        void emit(String eventName, Object data);
    }
}
