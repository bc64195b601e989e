/*
 * Turns any Volley failure for a card request into a listener notification on the owning
 * RequestManager, with status -1 and the error flag set.
 */
package ir.normebex.mpl.pecpayment.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class ErrorListener implements Response.ErrorListener {

    private RequestManager outer;

    ErrorListener(RequestManager outer) {
        this.outer = outer;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        outer.notifyListeners(-1, true);
    }
}
