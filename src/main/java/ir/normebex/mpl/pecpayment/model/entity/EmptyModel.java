package ir.normebex.mpl.pecpayment.model.entity;

/**
 * Has no state.
 */
public final class EmptyModel {
}
