package ir.normebex.mpl.pecpayment.model.entity;

/**
 * Answer of a card-to-card inquiry: destination card, its bank, its owner and the amount.
 */
public final class CardDetails {

    private String amount;

    private String cardNumber;

    private String expiry;

    private String cvv;

    public final String getAmount() {
        return this.amount;
    }

    public final void setAmount(String amount) {
        this.amount = amount;
    }

    public final String getCardNumber() {
        return this.cardNumber;
    }

    public final void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public final String getExpiry() {
        return this.expiry;
    }

    public final void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public final String getCvv() {
        return this.cvv;
    }

    public final void setCvv(String cvv) {
        this.cvv = cvv;
    }

}
