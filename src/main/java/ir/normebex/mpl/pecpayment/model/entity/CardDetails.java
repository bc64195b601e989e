/*
 * Holds a card-to-card inquiry answer. CardRepository.submitInquiry fills each field from the
 * DestPan, BankName, Owner and Amount keys of an approved answer, and passes null instead when the
 * server's status is not zero.
 */
package ir.normebex.mpl.pecpayment.model.entity;

/**
 * Answer of a card-to-card inquiry: destination card, its bank, its owner and the amount.
 */
public final class CardDetails {

    private String destPan;

    private String bankName;

    private String ownerName;

    /**
     * Kept as the server's string, not parsed into a number.
     */
    private String amount;

    public final String getDestPan() {
        return this.destPan;
    }

    public final void setDestPan(String destPan) {
        this.destPan = destPan;
    }

    public final String getBankName() {
        return this.bankName;
    }

    public final void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public final String getOwnerName() {
        return this.ownerName;
    }

    public final void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public final String getAmount() {
        return this.amount;
    }

    public final void setAmount(String amount) {
        this.amount = amount;
    }

}
