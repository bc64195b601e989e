package ir.normebex.mpl.pecpayment.model.entity;

/**
 * Named, labelled wrapper around a payload of any type.
 */
public final class Envelope {

    private String name;

    private String label;

    /**
     * A short holds -32768 to 32767, so larger codes do not fit.
     */
    private short code;

    private Object payload;

    public final String getLabel() {
        return this.label;
    }

    public final void setLabel(String paramString) {
        this.label = paramString;
    }

    public final void setCode(short paramShort) {
        this.code = paramShort;
    }

    public final short getCode() {
        return this.code;
    }

    public final void setPayload(Object paramObject) {
        this.payload = paramObject;
    }

    /**
     * Untyped, so callers must know the stored type and cast it.
     */
    public final Object getPayload() {
        return this.payload;
    }

    public final void setName(String paramString) {
        this.name = paramString;
    }


    public final String getName() {
        return this.name;
    }

}
