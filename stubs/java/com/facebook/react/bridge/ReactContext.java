/*
 * Stand-in for React Native's ReactContext. With no React Native running, the host does its part
 * by hand:
 *   - onHostResume(activity) sets the current activity;
 *   - onActivityResult(activity, requestCode, resultCode, data) hands a result to every
 *     ActivityEventListener added;
 *   - getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(name, data) keeps the
 *     event instead of sending it to JavaScript; getEmittedEvents() lists them in emit order.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {

    private final List<ActivityEventListener> activityEventListeners = new CopyOnWriteArrayList<ActivityEventListener>();
    private final List<EmittedEvent> emittedEvents = new CopyOnWriteArrayList<EmittedEvent>();
    private volatile Activity currentActivity;

    private final DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter =
            new DeviceEventManagerModule.RCTDeviceEventEmitter() {
                @Override
                public void emit(String eventName, Object data) {
                    emittedEvents.add(new EmittedEvent(eventName, data));
                }
            };

    public ReactContext(Context base) {
        super(base);
    }

    /** The activity last given to onHostResume, or null. */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /** Host: the activity is in front; it becomes the current activity. */
    public void onHostResume(Activity activity) {
        // Held strongly here; React Native keeps the activity through a weak reference.
        currentActivity = activity;
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        activityEventListeners.add(listener);
    }

    /** Host: hands an activity result to every listener, in the order they were added. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : activityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /** Only DeviceEventManagerModule.RCTDeviceEventEmitter is served. */
    public <T> T getJSModule(Class<T> jsInterface) {
        if (jsInterface == DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            return jsInterface.cast(eventEmitter);
        }
        throw new IllegalArgumentException("No JavaScript module " + jsInterface.getName());
    }

    /** Host: the events emitted so far, oldest first (a copy). */
    public List<EmittedEvent> getEmittedEvents() {
        return Collections.unmodifiableList(new ArrayList<EmittedEvent>(emittedEvents));
    }

    /** One event emitted through RCTDeviceEventEmitter: its name and data (often a WritableMap or null). */
    public static final class EmittedEvent {

        public final String name;
        public final Object data;

        public EmittedEvent(String name, Object data) {
            this.name = name;
            this.data = data;
        }
    }
}
