package ir.normebex.mpl.pecpayment.model.entity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A card-to-card session: the banks allowed as source with their amount limits, the saved source
 * and destination cards, the merchant and the RSA public key as XML.
 */
public final class OrderRecord {

    /**
     * Keyed by the six-digit prefix of each bank allowed as a source.
     */
    private HashMap<String, Boolean> sourceBanks = new HashMap<>();

    /**
     * The getters return these lists themselves, and CardRepository fills them in place.
     */
    private ArrayList<PaymentLine> sourceCards = new ArrayList<>();

    private ArrayList<LinkInfo> destCards = new ArrayList<>();

    /**
     * Minimum amount by six-digit prefix.
     */
    private HashMap<String, Integer> minAmounts = new HashMap<>();

    /**
     * Maximum amount by six-digit prefix.
     */
    private HashMap<String, Integer> maxAmounts = new HashMap<>();

    private String rsaKey;

    private String merchantName;

    /**
     * Only prefixes flagged Source are put, always with true, so a missing prefix means the bank
     * is not allowed as a source.
     */
    public final HashMap<String, Boolean> getSourceBanks() {
        return this.sourceBanks;
    }

    public final ArrayList<PaymentLine> getSourceCards() {
        return this.sourceCards;
    }

    /**
     * The position is an index into sourceCards; one out of range throws
     * IndexOutOfBoundsException.
     */
    public final void removeSourceCard(int position) {
        this.sourceCards.remove(position);
    }

    public final ArrayList<LinkInfo> getDestCards() {
        return this.destCards;
    }

    /**
     * The position is an index into destCards; one out of range throws IndexOutOfBoundsException.
     */
    public final void removeDestCard(int position) {
        this.destCards.remove(position);
    }

    /**
     * Every bank of the session answer has an entry here and in maxAmounts, whether or not it is a
     * source.
     */
    public final HashMap<String, Integer> getMinAmounts() {
        return this.minAmounts;
    }

    public final HashMap<String, Integer> getMaxAmounts() {
        return this.maxAmounts;
    }

    public final String getRsaKey() {
        return this.rsaKey;
    }

    public final void setRsaKey(String rsaKey) {
        this.rsaKey = rsaKey;
    }

    public final String getMerchantName() {
        return this.merchantName;
    }

    public final void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

}
