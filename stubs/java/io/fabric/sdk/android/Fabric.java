/*
 * Stand-in for Fabric, the starter of crash-reporting kits: the first with() keeps its kits for
 * the life of the process (later calls return the same Fabric, as the real one does). Nothing is
 * reported anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private static Fabric singleton;

    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(kits.clone());
        }
        return singleton;
    }

    /** The started kit of that class, or null when Fabric or the kit was not started. */
    public static synchronized <T extends Kit> T getKit(Class<T> type) {
        // Before with(), null here; real Fabric throws IllegalStateException.
        if (singleton != null) {
            for (Kit kit : singleton.kits) {
                if (type.isInstance(kit)) {
                    return type.cast(kit);
                }
            }
        }
        return null;
    }
}
