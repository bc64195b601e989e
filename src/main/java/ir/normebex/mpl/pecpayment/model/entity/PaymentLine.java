/*
 * Built by CardRepository.submit from each SourceCards entry. Id, Mask and Pan are required, while
 * ExpM and ExpY may be missing or JSON null.
 */
package ir.normebex.mpl.pecpayment.model.entity;

/**
 * A saved card: its id, masked number, card number and stored expiry month and year.
 */
public final class PaymentLine {

    private String id;

    private String mask;

    private String pan;

    /**
     * Null when the answer's ExpM is absent or JSON null; otherwise it is the server's string as
     * given, with no range check.
     */
    private String expiryMonth;

    /**
     * Null under the same rule, read from ExpY.
     */
    private String expiryYear;

    public final String getId() {
        return this.id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final String getMask() {
        return this.mask;
    }

    public final void setMask(String mask) {
        this.mask = mask;
    }

    public final String getPan() {
        return this.pan;
    }

    public final void setPan(String pan) {
        this.pan = pan;
    }

    public final String getExpiryMonth() {
        return this.expiryMonth;
    }

    public final void setExpiryMonth(String expiryMonth) {
        this.expiryMonth = expiryMonth;
    }

    public final String getExpiryYear() {
        return this.expiryYear;
    }

    public final void setExpiryYear(String expiryYear) {
        this.expiryYear = expiryYear;
    }

}
