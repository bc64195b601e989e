package ir.normebex.mpl.pecpayment.network.callback;

public interface IndexCallback {
    void onIndexChanged(int index);
}
