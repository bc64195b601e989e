/*
 * Routes the shared payment-service flow to PaymentCallback. A server answer, approved or
 * declined, becomes onSuccess, and a failed request becomes onPaymentFailed. The bill picture and
 * name stored by configure are exposed for the dialog.
 */
package ir.normebex.mpl.pecpayment.network;

import android.content.Context;

import ir.normebex.mpl.pecpayment.model.entity.Envelope;
import ir.normebex.mpl.pecpayment.model.entity.KeyValuePair;
import ir.normebex.mpl.pecpayment.network.callback.PaymentCallback;

import java.util.ArrayList;

/**
 * Bill payments: answers PaymentCallback.
 */
public final class CardPaymentService extends PaymentService<PaymentCallback> {

    private static CardPaymentService instance;

    private CardPaymentService() {
    }

    /** The one instance; the context becomes the one that results go back to. */
    public static CardPaymentService getInstance(Context context) {
        if (instance == null) {
            instance = new CardPaymentService();
        }
        // Replaced on every call, so results go to the latest caller.
        instance.setContext(context);
        return instance;
    }

    /**
     * Null until configure runs, and also when the payment/info answer had no BillImageUrl.
     */
    public String getBillImageUrl() {
        return this.billImageUrl;
    }

    public String getBillName() {
        return this.billName;
    }

    @Override
    void deliver(PaymentCallback callback, Envelope envelope, String message, int step, ArrayList<KeyValuePair> rows, boolean successful, int messageType) {
        // Also used for declines: a non-zero status arrives here as step and messageType, with
        // empty rows.
        callback.onSuccess(envelope, message, step, rows, successful, messageType);
    }

    @Override
    void fail(PaymentCallback callback, int code) {
        callback.onPaymentFailed(code);
    }
}
