/*
 * Plain mutable holder; each setter overwrites its field and each getter returns it unchanged,
 * with no checks.
 */
package ir.normebex.mpl.pecpayment.model.entity;

/**
 * A payment answer: its enData and status, with a name and a payload of any type.
 */
public final class Envelope {

    private String name;

    private String enData;

    /**
     * Kept as a short, so a caller with an int status must cast it, and values outside -32768 to
     * 32767 do not fit.
     */
    private short status;

    /**
     * Untyped, so a reader must know what was stored and cast it back.
     */
    private Object payload;

    public final String getEnData() {
        return this.enData;
    }

    public final void setEnData(String enData) {
        this.enData = enData;
    }

    public final void setStatus(short status) {
        this.status = status;
    }

    public final short getStatus() {
        return this.status;
    }

    public final void setPayload(Object payload) {
        this.payload = payload;
    }

    public final Object getPayload() {
        return this.payload;
    }

    public final void setName(String name) {
        this.name = name;
    }


    public final String getName() {
        return this.name;
    }

}
