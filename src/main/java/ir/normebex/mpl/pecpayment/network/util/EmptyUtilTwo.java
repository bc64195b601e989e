package ir.normebex.mpl.pecpayment.network.util;

/**
 * Has no state.
 */
public final class EmptyUtilTwo {
}
