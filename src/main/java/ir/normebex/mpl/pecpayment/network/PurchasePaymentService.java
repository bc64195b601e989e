package ir.normebex.mpl.pecpayment.network;

import android.content.Context;

import ir.normebex.mpl.pecpayment.model.entity.Envelope;
import ir.normebex.mpl.pecpayment.model.entity.KeyValuePair;
import ir.normebex.mpl.pecpayment.network.callback.ListCallback;

import java.util.ArrayList;

/**
 * Purchase payments: answers ListCallback (onPurchaseAnswer with enData as title and the state as
 * code).
 */
public final class PurchasePaymentService extends PaymentService<ListCallback> {

    /**
     * One instance is shared by every caller; getInstance keeps only the last context passed in.
     */
    private static PurchasePaymentService instance;

    private PurchasePaymentService() {
    }

    /** The one instance; the context becomes the one that results go back to. */
    public static PurchasePaymentService getInstance(Context context) {
        if (instance == null) {
            instance = new PurchasePaymentService();
        }
        // This runs on every call, so a later caller's context replaces the earlier one.
        instance.setContext(context);
        return instance;
    }

    /** The order amount in rials. */
    public long getAmount() {
        return this.amount;
    }

    @Override
    void deliver(ListCallback callback, Envelope envelope, String message, int step, ArrayList<KeyValuePair> rows, boolean successful, int messageType) {
        // enData goes out as the title and the envelope status as the code. The step is not
        // passed, since ListCallback has no place for it.
        callback.onPurchaseAnswer(envelope.getEnData(), message, envelope.getStatus(), rows, successful, messageType);
    }

    @Override
    void fail(ListCallback callback, int code) {
        callback.onPurchaseFailed(code);
    }
}
