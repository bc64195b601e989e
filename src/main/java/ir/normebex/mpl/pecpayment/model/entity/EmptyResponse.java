/*
 * Carries no state; its only constructor takes no arguments and does nothing.
 */
package ir.normebex.mpl.pecpayment.model.entity;

public final class EmptyResponse {

    public EmptyResponse()
    {
    }

 }
