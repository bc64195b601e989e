/*
 * One process-wide instance, created when the class loads, holds a card number; the private
 * constructor keeps it the only one.
 */
package ir.normebex.mpl.pecpayment.model.entity;

public final class CustomerHolder {
    private static CustomerHolder instance = new CustomerHolder();

    private String cardNumber;

    public static CustomerHolder getInstance() {
        return instance;
    }

    public final void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    private CustomerHolder() {
    }
}
