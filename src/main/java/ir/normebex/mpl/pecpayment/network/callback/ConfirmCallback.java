/*
 * Reports confirmed card details along with an error code and message.
 */
package ir.normebex.mpl.pecpayment.network.callback;

import ir.normebex.mpl.pecpayment.model.entity.CardDetails;

public interface ConfirmCallback {
    void onConfirm(CardDetails info, int errCode, String errMessage);
}
