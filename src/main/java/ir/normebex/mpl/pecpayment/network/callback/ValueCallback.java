/*
 * Hands back an order record together with an error type.
 */
package ir.normebex.mpl.pecpayment.network.callback;

import ir.normebex.mpl.pecpayment.model.entity.OrderRecord;

public interface ValueCallback {
    void onSessionAnswer(OrderRecord order, int errorType);
}
