/*
 * Reports an error code and an index when a source card is deleted.
 */
package ir.normebex.mpl.pecpayment.network.callback;

public interface ProgressCallback {
    void onSourceCardDeleted(int errCode, int index);
}
