/*
 * A Volley JSON POST that RequestManager builds for each card request, passing its response and
 * error listeners to the superclass, which delivers them.
 */
package ir.normebex.mpl.pecpayment.network;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

final class JsonPostRequest extends JsonObjectRequest {

    private RequestManager outer;

    JsonPostRequest(RequestManager outer, String url, JSONObject jsonRequest, ResponseListener listener, ErrorListener errorListener) {
        super(Request.Method.POST, url, jsonRequest, listener, errorListener);

        this.outer = outer;

    }

    @Override
    public final String getBodyContentType() {
        return "application/json";
    }
}
