package ir.normebex.mpl.pecpayment.model.entity;

import java.util.ArrayList;

/**
 * Batch result with its items, message and label, plus status, count and finished values.
 */
public final class BatchResponse {

    /**
     * Starts empty, but setItems can replace it with any list, null included.
     */
    private ArrayList<KeyValuePair> items = new ArrayList();

    private String message;

    private String label;

    private int status;
    private int count;

    private boolean finished;

    /**
     * Returns the live list held now, not a copy.
     */
    public final ArrayList<KeyValuePair> getItems() {
        return this.items;
    }

    public final void setItems(ArrayList<KeyValuePair> items) {
        this.items = items;
    }

    public final String getMessage() {
        return this.message;
    }

    public final void setMessage(String paramString) {
        this.message = paramString;
    }

    public final String getLabel() {
        return this.label;
    }

    public final void setLabel(String paramString) {
        this.label = paramString;
    }


    public final int getCount() {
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
