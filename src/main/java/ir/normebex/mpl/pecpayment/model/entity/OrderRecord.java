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
    private HashMap<String, Boolean> flags = new HashMap<>();

    private ArrayList<PaymentLine> payments = new ArrayList<>();

    private ArrayList<LinkInfo> links = new ArrayList<>();

    /**
     * Minimum amount by six-digit prefix.
     */
    private HashMap<String, Integer> counts = new HashMap<>();

    /**
     * Maximum amount by six-digit prefix.
     */
    private HashMap<String, Integer> scores = new HashMap<>();

    private String reference;

    private String merchantName;

    public final HashMap<String, Boolean> getFlags() {
        return this.flags;
    }

    public final ArrayList<PaymentLine> getPayments() {
        return this.payments;
    }

    public final void removePayment(int position) {
        this.payments.remove(position);
    }

    public final ArrayList<LinkInfo> getLinks() {
        return this.links;
    }

    public final void removeLink(int position) {
        this.links.remove(position);
    }

    public final HashMap<String, Integer> getCounts() {
        return this.counts;
    }

    public final HashMap<String, Integer> getScores() {
        return this.scores;
    }

    public final String getReference() {
        return this.reference;
    }

    public final void setReference(String reference) {
        this.reference = reference;
    }

    public final String getMerchantName() {
        return this.merchantName;
    }

    public final void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

}
