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

    @Override
    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        values.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    @Override
    public void putNull(String key) {
        values.put(key, null);
    }

    @Override
    public boolean hasKey(String key) {
        return values.containsKey(key);
    }

    /** The string under key; null when absent or null; ClassCastException when not a string. */
    @Override
    public String getString(String key) {
        return (String) values.get(key);
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        return new HashMap<String, Object>(values);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof JavaOnlyMap && values.equals(((JavaOnlyMap) other).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
