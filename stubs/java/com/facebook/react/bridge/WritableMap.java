/*
 * Stand-in for React Native's WritableMap: the key-value map sent to JavaScript (with the read
 * side of ReadableMap folded in). Arguments.createMap() makes one.
 */
package com.facebook.react.bridge;

import java.util.HashMap;

public interface WritableMap {

    void putString(String key, String value);

    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    void putDouble(String key, double value);

    void putNull(String key);

    boolean hasKey(String key);

    String getString(String key);

    HashMap<String, Object> toHashMap();
}
