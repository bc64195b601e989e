package ir.normebex.mpl.pecpayment.network.callback;

public interface TextCallback {
    void onTextEntered(String enData, String message, int status);
}
