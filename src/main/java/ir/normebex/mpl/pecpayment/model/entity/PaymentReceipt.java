package ir.normebex.mpl.pecpayment.model.entity;

/**
 * Strings of a card-to-card inquiry. Every field starts null and each setter stores what it is
 * given, including null.
 */
public final class PaymentReceipt {

    private String token;

    private String sourceId;

    private String encData;

    private String destId;

    public final String getToken() {
        return this.token;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    public final String getEncData() {
        return this.encData;
    }

    public final void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public final String getDestId() {
        return this.destId;
    }

    public final void setDestId(String destId) {
        this.destId = destId;
    }

    public final String getSourceId() {
        return this.sourceId;
    }

    public final void setEncData(String encData) {
        this.encData = encData;
    }

}
