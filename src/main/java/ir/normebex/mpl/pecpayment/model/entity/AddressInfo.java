/*
 * Carries the token and device details that CardRepository.submit copies into the ctc/session
 * request body under the keys Token, AndroidId, Os, Device and Ip; every field starts null and is
 * a plain get/set pair.
 */
package ir.normebex.mpl.pecpayment.model.entity;

/**
 * Token and device details sent when a card-to-card session starts.
 */
public final class AddressInfo {

    /**
     * The order token of the card-to-card payment, sent as Token.
     */
    private String token;

    private String androidId;

    private String os;

    private String device;

    private String ip;

    public final String getToken() {
        return this.token;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    public final String getAndroidId() {
        return this.androidId;
    }

    public final void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public final String getOs() {
        return this.os;
    }

    public final void setOs(String os) {
        this.os = os;
    }

    public final String getDevice() {
        return this.device;
    }

    public final void setDevice(String device) {
        this.device = device;
    }

    public final String getIp() {
        return this.ip;
    }

    public final void setIp(String ip) {
        this.ip = ip;
    }

}
