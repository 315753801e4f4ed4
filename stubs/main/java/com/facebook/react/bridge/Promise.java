/*
 * Stand-in for React Native's host (the served react-native AAR needs its JNI library and a JavaScript
 * engine, which cannot load on the JVM): called members only.
 */
package com.facebook.react.bridge;

public interface Promise {

    void resolve(Object value);

    /** A promise written as a lambda over resolve drops a rejection. */
    default void reject(String code, Throwable throwable) {
    }
}
