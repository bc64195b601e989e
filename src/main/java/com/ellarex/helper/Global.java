package com.ellarex.helper;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's Application: holds the one Volley queue that LazyHttp sends through.
 */
public class Global extends Application {
    private static Global instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is set only here, so getInstance returns null until the Application has
        // been created.
        instance = this;
    }

    public static synchronized Global getInstance() {
        return instance;
    }

    /**
     * Made on first use.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // The queue is built from the application context, so it holds no activity.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    /**
     * Cancels the request, so its answer no longer reaches its listener; a finished request is
     * left as it is.
     */
    public void cancelPendingRequests(Request<?> request) {
        request.cancel();
    }
}
