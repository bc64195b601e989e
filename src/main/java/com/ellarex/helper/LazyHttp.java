/*
 * Sends one JSON string as a POST body as soon as it is constructed, through the request queue
 * held by the Global singleton. A successful response string is logged through LazyLog and passed
 * to listener.onResponse. A failure calls listener.onError with "connection error" and then shows
 * an indefinite snackbar on the activity, whose action runs the retry listener. The built request
 * is kept so that cancel() can remove it from the same queue.
 */
package com.ellarex.helper;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes server requests and handles errors
 */
public class LazyHttp extends Volley{
    /**
     * Kept after construction so that cancel() can target this exact request.
     */
    StringRequest req;
    LazyHttpListener listener;

    public LazyHttp(final Activity activity, String url, final String json, final LazyHttpListener listener, View.OnClickListener retry){
        this.listener=listener;
        String url_encoded=Uri.encode(url, "@#&=*+-_.,:!?()/~%");
        req=new StringRequest(Request.Method.POST, url_encoded,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LazyLog.d("response", response);
                        listener.onResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("## Volley", "Error: " + error.getMessage());
                        // The caller is told first; the snackbar action only invokes retry and
                        // does not resend this request itself.
                        listener.onError("connection error");
                        Snackbar snackbar = Snackbar
                                .make(activity.findViewById(android.R.id.content), "خطا در اتصال", Snackbar.LENGTH_INDEFINITE)
                                .setAction("تلاش مجدد", retry);
                        snackbar.setActionTextColor(Color.WHITE);
                        View view = snackbar.getView();
                        // The direction setters exist only from API 17, so older devices keep the
                        // default direction.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                            view.setTextDirection(View.TEXT_DIRECTION_RTL);
                        }
                        TextView textView = (TextView) view.findViewById(android.support.design.R.id.snackbar_text);
                        textView.setTextColor(Color.parseColor("#fe4242"));
                        snackbar.show();
                    }
                }
        ) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // Uses the platform default charset, which is UTF-8 on Android.
                return json.getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        int socketTimeout = 0;
        // One retry means Volley can send the request at most twice before the error listener
        // runs.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);
        Global.getInstance().addToRequestQueue(req);
    }

    /**
     * Cancelling goes through the same Global queue the request was added to; Volley delivers no
     * callback for a cancelled request.
     */
    public void cancel(){
        Global.getInstance().cancelPendingRequests(req);
    }

    public interface LazyHttpListener{
        /**
         * An http request finished
         */
        void onResponse(String result);
        /**
         * An error produced in the http request
         */
        void onError(String result);
    }
}
