/*
 * Stand-in for React Native's ReactApplicationContext: the ReactContext of the whole app, built
 * on the application context of the context given (see ReactContext for the host's part).
 */
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {

    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
