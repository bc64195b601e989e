/*
 * Listener for a payment: onSuccess gets an answer's envelope, message, step, rows and flags, even
 * when successful is false, and onPaymentFailed gets only a code.
 */
package ir.normebex.mpl.pecpayment.network.callback;

import ir.normebex.mpl.pecpayment.model.entity.Envelope;
import ir.normebex.mpl.pecpayment.model.entity.KeyValuePair;

import java.util.ArrayList;

public interface PaymentCallback {
    void onSuccess(Envelope envelope, String message, int step, ArrayList<KeyValuePair> resultList, boolean successful, int messageType);

    void onPaymentFailed(int code);
}
