package ir.normebex.mpl.pecpayment.network.callback;

public interface RangeCallback {
    void onRangeChanged(int errCode, int index);
}
