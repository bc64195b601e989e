/*
 * Handles a successful HTTP reply for one card request. It reads the integer Status and reports
 * the payment's position to RequestManager as a non-error when Status is 0, and as an error
 * otherwise.
 */
package ir.normebex.mpl.pecpayment.network;

import com.android.volley.Response;

import ir.normebex.mpl.pecpayment.model.entity.ErrorInfo;

import org.json.JSONObject;

final class ResponseListener implements Response.Listener<JSONObject> {

    private RequestManager outer;
    private ErrorInfo payment;

    ResponseListener(RequestManager outer, final ErrorInfo payment) {
        this.outer = outer;
        this.payment = payment;
    }

    @Override
    public final void onResponse(JSONObject result) {
        try {
            int status = result.getInt("Status");
            if (status == 0) {
                outer.notifyListeners(payment.getPosition(), false);
                return;
            }
            outer.notifyListeners(payment.getPosition(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
