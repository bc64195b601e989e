/*
 * Stand-in for React Native's DeviceEventManagerModule: only its RCTDeviceEventEmitter, the
 * interface that sends events to JavaScript. ReactContext.getJSModule serves one that keeps the
 * events for the host (ReactContext.getEmittedEvents).
 */
package com.facebook.react.modules.core;

public final class DeviceEventManagerModule {

    private DeviceEventManagerModule() {
    }

    public interface RCTDeviceEventEmitter {

        void emit(String eventName, Object data);
    }
}
