/*
 * Hands a listener a batch response along with an error code.
 */
package ir.normebex.mpl.pecpayment.network.callback;

import ir.normebex.mpl.pecpayment.model.entity.BatchResponse;

public interface ItemCallback {
    void onPaymentAnswer(BatchResponse response, int errCode);
}
