/*
 * Mutable holder filled one field at a time through setters, with no checks on any value.
 */
package ir.normebex.mpl.pecpayment.model.entity;

/**
 * A payment request. Only the request id and the encrypted card data are read back.
 */
public final class ErrorReport {

    /**
     * Stays 0 until setCode stores a value.
     */
    private int code;

    private String encData;

    private String requestId;

    private String reference;

    /**
     * A long that stays 0 until setTimestamp stores a value.
     */
    private long timestamp;

    /**
     * Stays null until setDetail is called; the reference is kept exactly as given.
     */
    private EmptyModel detail;

    public final String getEncData() {
        return this.encData;
    }

    public final void setEncData(String encData) {
        this.encData = encData;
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


    public final void setRequestId(String requestId) {
        this.requestId = requestId;
    }


    public final String getRequestId() {
        return this.requestId;
    }

    public final void setDetail(EmptyModel detail) {
        this.detail = detail;
    }

}
