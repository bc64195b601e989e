/*
 * Stand-in for React Native's WritableMap: the key-value map sent to JavaScript (with getString
 * of ReadableMap folded in, for the host to read). Arguments.createMap() makes one.
 */
package com.facebook.react.bridge;

public interface WritableMap {

    void putString(String key, String value);

    String getString(String key);
}
