package ir.normebex.mpl.pecpayment.network.callback;

public interface ProgressCallback {
    void onProgress(int errCode, int index);
}
