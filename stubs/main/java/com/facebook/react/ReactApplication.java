/*
 * Stand-in for React Native's host (the served react-native AAR needs its JNI library and a JavaScript
 * engine, which cannot load on the JVM): called members only.
 */
package com.facebook.react;

public interface ReactApplication {

    ReactNativeHost getReactNativeHost();
}
