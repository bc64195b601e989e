package ir.normebex.mpl.pecpayment.model.entity;

/**
 * Plain holder for receipt strings. Every field starts null and each setter stores what it is
 * given, including null.
 */
public final class PaymentReceipt {

    private String description;

    private String date;

    private String referenceNumber;

    private String title;

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String paramString) {
        this.description = paramString;
    }

    public final String getReferenceNumber() {
        return this.referenceNumber;
    }

    public final void setDate(String paramString) {
        this.date = paramString;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String paramString) {
        this.title = paramString;
    }

    public final String getDate() {
        return this.date;
    }

    public final void setReferenceNumber(String paramString) {
        this.referenceNumber = paramString;
    }

}
