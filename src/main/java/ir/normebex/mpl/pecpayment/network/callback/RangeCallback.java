/*
 * Reports an error code and an index when a destination card is deleted.
 */
package ir.normebex.mpl.pecpayment.network.callback;

public interface RangeCallback {
    void onDestCardDeleted(int errCode, int index);
}
