/*
 * Carries a card-to-card payment that CardRepository.submitPayment posts to ctc/pay as Token,
 * EncData, SourceId and KeepCard; a null sourceId goes out as an empty string.
 */
package ir.normebex.mpl.pecpayment.model.entity;

/**
 * A card-to-card payment request: saved source card id, token, keep-card flag and encrypted card data.
 */
public final class PersonName {

    private String sourceId;

    private String token;

    /**
     * Sent as KeepCard; it is false unless set, since a boolean field starts false.
     */
    private boolean keepCard;

    private String encData;

    public final String getSourceId() {
        return this.sourceId;
    }

    public final void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public final String getToken() {
        return this.token;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    public final boolean isKeepCard() {
        return this.keepCard;
    }

    public final void setKeepCard(boolean keepCard) {
        this.keepCard = keepCard;
    }

    public final String getEncData() {
        return this.encData;
    }

    public final void setEncData(String encData) {
        this.encData = encData;
    }

}
