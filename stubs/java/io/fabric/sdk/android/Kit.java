/*
 * Stand-in for Fabric's Kit: one service (such as Crashlytics) started by Fabric.with.
 */
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

    Context context;

    /** The application context given to Fabric.with, or null before that. */
    public Context getContext() {
        return context;
    }
}
