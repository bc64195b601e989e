/*
 * Built by CardRepository.submit from each DestCards entry, taking Mask, Pan, Owner and Id. All
 * four must be present, or the whole session answer is reported as a connection error.
 */
package ir.normebex.mpl.pecpayment.model.entity;

/**
 * A saved destination card: masked number, card number, owner and id.
 */
public final class LinkInfo {

    private String mask;

    private String pan;

    private String ownerName;

    private String id;

    public final String getMask() {
        return this.mask;
    }

    public final void setMask(String mask) {
        this.mask = mask;
    }

    public final String getPan() {
        return this.pan;
    }

    public final void setPan(String pan) {
        this.pan = pan;
    }

    public final String getOwnerName() {
        return this.ownerName;
    }

    public final void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public final String getId() {
        return this.id;
    }

    public final void setId(String id) {
        this.id = id;
    }

}
