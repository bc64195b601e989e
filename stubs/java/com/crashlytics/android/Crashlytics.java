/*
 * Stand-in for Crashlytics, the crash-reporting kit: setString keeps custom keys in the kit that
 * Fabric.with started (readable through getKeys()); nothing is reported. As with the real one,
 * setString before Fabric.with(context, new Crashlytics()) throws IllegalStateException.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class Crashlytics extends Kit {

    private final Map<String, String> keys = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    public Crashlytics() {
    }

    /** The started kit, or null before Fabric.with. */
    public static Crashlytics getInstance() {
        return Fabric.getKit(Crashlytics.class);
    }

    /** Keeps value under key; a null value is kept as "", a null key is ignored. */
    public static void setString(String key, String value) {
        Crashlytics crashlytics = getInstance();
        if (crashlytics == null) {
            throw new IllegalStateException("Crashlytics must be initialized by calling Fabric.with(Context) prior to calling Crashlytics.getInstance()");
        }
        if (key != null) {
            crashlytics.keys.put(key, value == null ? "" : value);
        }
    }

    /** The custom keys set so far (a copy). */
    public Map<String, String> getKeys() {
        synchronized (keys) {
            return new LinkedHashMap<String, String>(keys);
        }
    }
}
