/*
 * Listener of PurchasePaymentService: answers carry the envelope's enData as title and its status
 * as code.
 */
package ir.normebex.mpl.pecpayment.network.callback;

import ir.normebex.mpl.pecpayment.model.entity.KeyValuePair;

import java.util.ArrayList;

public interface ListCallback {
    void onPurchaseAnswer(String title, String message, int code, ArrayList<KeyValuePair> resultList, boolean appCallBack, int confirmcode);

    void onPurchaseFailed(int code);
}
