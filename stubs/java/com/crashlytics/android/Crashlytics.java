/*
 * Stand-in for Crashlytics, the crash-reporting kit: setString keeps custom keys in the kit that
 * Fabric.with started; nothing is reported. As with the real one, setString before
 * Fabric.with(context, new Crashlytics()) throws IllegalStateException.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Crashlytics extends Kit {

    private final Map<String, String> keys = new ConcurrentHashMap<String, String>();

    /** Keeps value under key; a null value is kept as "", a null key is ignored. */
    public static void setString(String key, String value) {
        Crashlytics crashlytics = Fabric.getKit(Crashlytics.class);
        if (crashlytics == null) {
            throw new IllegalStateException("Crashlytics must be initialized by calling Fabric.with(Context) first");
        }
        if (key != null) {
            crashlytics.keys.put(key, value == null ? "" : value);
        }
    }
}
