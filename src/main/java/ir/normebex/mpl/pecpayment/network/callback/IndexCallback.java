/*
 * Tells a listener the index of a deleted card.
 */
package ir.normebex.mpl.pecpayment.network.callback;

public interface IndexCallback {
    void onCardDeleted(int index);
}
