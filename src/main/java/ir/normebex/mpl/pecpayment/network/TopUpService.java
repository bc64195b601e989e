/*
 * Singleton PaymentService for mobile top-ups that turns the base class's outcomes into
 * SubmitCallback calls: deliver hands an answer to onSubmit and fail hands an error code to
 * onRetry.
 */
package ir.normebex.mpl.pecpayment.network;

import android.content.Context;

import ir.normebex.mpl.pecpayment.model.entity.Envelope;
import ir.normebex.mpl.pecpayment.model.entity.KeyValuePair;
import ir.normebex.mpl.pecpayment.network.callback.SubmitCallback;

import java.util.ArrayList;

/**
 * Mobile top-ups: answers SubmitCallback.
 */
public final class TopUpService extends PaymentService<SubmitCallback> {

    private static TopUpService instance;

    private TopUpService() {
    }

    /** The one instance; the context becomes the one that results go back to. */
    public static TopUpService getInstance(Context context) {
        if (instance == null) {
            instance = new TopUpService();
        }
        // This runs on every call, not only the first, so the latest caller's context replaces the
        // earlier one on the shared instance.
        instance.setContext(context);
        return instance;
    }

    @Override
    void deliver(SubmitCallback callback, Envelope envelope, String message, int step, ArrayList<KeyValuePair> rows, boolean successful, int messageType) {
        // The whole envelope and the step are passed through unchanged.
        callback.onSubmit(envelope, message, step, rows, successful, messageType);
    }

    @Override
    void fail(SubmitCallback callback, int code) {
        callback.onRetry(code);
    }
}
