/*
 * Stand-in for React Native's JavaOnlyMap: a WritableMap kept in a plain HashMap on the Java side.
 */
package com.facebook.react.bridge;

import java.util.HashMap;

public class JavaOnlyMap implements WritableMap {

    private final HashMap<String, Object> values = new HashMap<String, Object>();

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }

    /** The string under key; null when absent or null; ClassCastException when not a string. */
    @Override
    public String getString(String key) {
        return (String) values.get(key);
    }
}
