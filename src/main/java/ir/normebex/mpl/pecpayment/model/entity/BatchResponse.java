/*
 * Mutable holder with plain getters and setters and no logic of its own; callers fill it field by
 * field and read back items, enData, message and status, while the numeric and boolean fields
 * start at 0 and false until set.
 */
package ir.normebex.mpl.pecpayment.model.entity;

import java.util.ArrayList;

/**
 * Answer of a card-to-card payment: its receipt rows, enData and message, plus status, count and
 * finished values.
 */
public final class BatchResponse {

    /**
     * Starts as an empty list; getItems hands out this same list, so callers that add rows change
     * this object, and setItems swaps the reference, null included.
     */
    private ArrayList<KeyValuePair> items = new ArrayList();

    private String enData;

    private String message;

    private int status;
    private int count;

    private boolean finished;

    public final ArrayList<KeyValuePair> getItems() {
        return this.items;
    }

    public final void setItems(ArrayList<KeyValuePair> items) {
        this.items = items;
    }

    public final String getEnData() {
        return this.enData;
    }

    public final void setEnData(String enData) {
        this.enData = enData;
    }

    public final String getMessage() {
        return this.message;
    }

    public final void setMessage(String message) {
        this.message = message;
    }


    public final int getStatus() {
        return this.status;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final void setFinished(boolean finished) {
        this.finished = finished;
    }

    public final void setCount(int count) {
        this.count = count;
    }

}
