/*
 * Stand-in for React Native's ActivityEventListener: hears the activity results that the host
 * hands to the ReactContext.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Intent;

public interface ActivityEventListener {

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
