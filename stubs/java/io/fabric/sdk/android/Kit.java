/*
 * Stand-in for Fabric's Kit: one service (such as Crashlytics) started by Fabric.with.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
