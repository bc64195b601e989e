/*
 * Filled by PaymentService.rows from each Key and Value object of an answer's Rows array, in the
 * array's order.
 */
package ir.normebex.mpl.pecpayment.model.entity;

/**
 * One row of a receipt.
 */
public final class KeyValuePair {

    private String key;

    private String value;

    public final String getKey() {
        return this.key;
    }

    public final void setKey(String key) {
        this.key = key;
    }

    public final String getValue() {
        return this.value;
    }

    public final void setValue(String value) {
        this.value = value;
    }

}
