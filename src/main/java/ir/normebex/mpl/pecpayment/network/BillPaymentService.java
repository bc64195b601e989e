/*
 * Routes the shared payment-service flow to ResultCallback. A server answer becomes
 * onInquiryResult and a failed request becomes onInquiryError, while PaymentService builds and
 * sends every request.
 */
package ir.normebex.mpl.pecpayment.network;

import android.content.Context;

import ir.normebex.mpl.pecpayment.model.entity.Envelope;
import ir.normebex.mpl.pecpayment.model.entity.KeyValuePair;
import ir.normebex.mpl.pecpayment.network.callback.ResultCallback;

import java.util.ArrayList;

/**
 * Balance inquiries: answers ResultCallback.
 */
public final class BillPaymentService extends PaymentService<ResultCallback> {

    private static BillPaymentService instance;

    private BillPaymentService() {
    }

    /** The one instance; the context becomes the one that results go back to. */
    public static BillPaymentService getInstance(Context context) {
        if (instance == null) {
            instance = new BillPaymentService();
        }
        // Runs on every call, even when the instance already existed, so sendResult reaches
        // whichever context asked last.
        instance.setContext(context);
        return instance;
    }

    @Override
    void deliver(ResultCallback callback, Envelope envelope, String message, int step, ArrayList<KeyValuePair> rows, boolean successful, int messageType) {
        callback.onInquiryResult(envelope, message, step, rows, successful, messageType);
    }

    @Override
    void fail(ResultCallback callback, int code) {
        // Code 1000 here means the request got no usable answer from the server.
        callback.onInquiryError(code);
    }
}
