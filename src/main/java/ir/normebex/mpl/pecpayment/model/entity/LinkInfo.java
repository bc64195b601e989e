package ir.normebex.mpl.pecpayment.model.entity;

/**
 * A saved destination card: masked number, card number, owner and id.
 */
public final class LinkInfo {

    private String code;

    private String url;

    private String name;

    private String icon;

    public final String getCode() {
        return this.code;
    }

    public final void setCode(String code) {
        this.code = code;
    }

    public final String getUrl() {
        return this.url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getIcon() {
        return this.icon;
    }

    public final void setIcon(String icon) {
        this.icon = icon;
    }

}
