/*
 * Stand-in for React Native's ViewManager: a native view type that JavaScript can use, known by
 * its name. Nothing here makes views; the project has no view managers.
 */
package com.facebook.react.uimanager;

public abstract class ViewManager {

    public abstract String getName();
}
