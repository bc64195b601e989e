package ir.normebex.mpl.pecpayment.model.entity;

/**
 * A request to delete a saved card: the card (its pan, or its id for a destination card), the
 * token, and the position of its row, which the answer hands back.
 */
public final class ErrorInfo {

    /**
     * deleteCard sends this as CardNumber, and removeCard sends it as CardId.
     */
    private String card;

    private String token;

    /**
     * The position is never sent; it comes back to the dialog unchanged with the answer.
     */
    private int position;

    public final String getCard() {
        return this.card;
    }

    public final void setCard(String card) {
        this.card = card;
    }

    public final String getToken() {
        return this.token;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    public final int getPosition() {
        return this.position;
    }

    public final void setPosition(int position) {
        this.position = position;
    }

}
