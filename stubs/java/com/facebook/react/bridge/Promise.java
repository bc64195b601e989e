/*
 * Stand-in for React Native's Promise: how a @ReactMethod answers JavaScript later. The host
 * implements it.
 */
package com.facebook.react.bridge;

public interface Promise {

    void resolve(Object value);

    void reject(String code, String message);

    void reject(String code, Throwable throwable);
}
