/*
 * One process-wide instance, created when the class loads, holds a bill type and a card number,
 * each settable on its own; the private constructor keeps it the only one.
 */
package ir.normebex.mpl.pecpayment.model.entity;

public final class SessionHolder {
    private static SessionHolder instance = new SessionHolder();

    private String billType;

    private String cardNumber;

    public static SessionHolder getInstance() {
        return instance;
    }

    public final void setBillType(String billType) {
        this.billType = billType;
    }

    public final void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    private SessionHolder() {
    }
}
