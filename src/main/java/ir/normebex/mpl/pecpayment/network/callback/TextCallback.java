/*
 * Reports the end of a transfer with its enData, message and status.
 */
package ir.normebex.mpl.pecpayment.network.callback;

public interface TextCallback {
    void onTransferFinished(String enData, String message, int status);
}
