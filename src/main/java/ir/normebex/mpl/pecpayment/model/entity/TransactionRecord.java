/*
 * Mutable record of string details, a count, a validity flag and two lists; entries grows one line
 * at a time through addEntry, while items is replaced whole through setItems, and each getter
 * returns its field as stored.
 */
package ir.normebex.mpl.pecpayment.model.entity;

import java.util.ArrayList;

public final class TransactionRecord {
    private String title;

    private String owner;

    private String reference;

    /**
     * A Boolean object rather than a primitive, so it is null until setValid runs, and unboxing
     * getValid's result before then throws a NullPointerException.
     */
    private Boolean valid;

    private String code;

    private String summary;

    private int count;

    private String message;

    /**
     * Starts empty, so addEntry can append at once; getEntries returns this same list, not a copy.
     */
    private ArrayList<PaymentLine> entries = new ArrayList();

    /**
     * Raw ArrayList with no initial value: getItems returns null until setItems is called, unlike
     * entries.
     */
    private ArrayList items;

    public final ArrayList<PaymentLine> getEntries() {
        return this.entries;
    }

    public final void addEntry(PaymentLine Line) {
        this.entries.add(Line);
    }

    public final void setItems(ArrayList items) {
        this.items = items;
    }

    public final ArrayList getItems() {
        return this.items;
    }

    public final Boolean getValid() {
        return this.valid;
    }

    public final void setValid(Boolean valid) {
        this.valid = valid;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final int getCount() {
        return this.count;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final String getSummary() {
        return this.summary;
    }

    public final void setSummary(String summary) {
        this.summary = summary;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setOwner(String owner) {
        this.owner = owner;
    }

    public final String getOwner() {
        return this.owner;
    }

    public final void setReference(String reference) {
        this.reference = reference;
    }

    public final String getReference() {
        return this.reference;
    }


    public final void setCode(String code) {
        this.code = code;
    }

    public final String getCode() {
        return this.code;
    }


}
