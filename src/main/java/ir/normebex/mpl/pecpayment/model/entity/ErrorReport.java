package ir.normebex.mpl.pecpayment.model.entity;

/**
 * Error details. Only statusText and description can be read back.
 */
public final class ErrorReport {

    private int code;

    private String statusText;

    private String description;

    private String reference;

    /**
     * Held as a long so millisecond epoch values fit without overflow.
     */
    private long timestamp;

    private EmptyModel detail;

    public final String getStatusText() {
        return this.statusText;
    }

    public final void setStatusText(String paramString) {
        this.statusText = paramString;
    }


    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }


    public final void setCode(int code) {
        this.code = code;
    }


    public final void setReference(String reference) {
        this.reference = reference;
    }


    public final void setDescription(String description) {
        this.description = description;
    }


    public final String getDescription() {
        return this.description;
    }

    public final void setDetail(EmptyModel detail) {
        this.detail = detail;
    }

}
