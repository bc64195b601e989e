package ir.normebex.mpl.pecpayment.network.callback;

import ir.normebex.mpl.pecpayment.model.entity.OrderRecord;

public interface ValueCallback {
    void onFormUpdated(OrderRecord order, int errorType);
}
