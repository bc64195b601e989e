package ir.normebex.mpl.pecpayment.model.entity;

public final class ConfigHolder {
    private static ConfigHolder instance = new ConfigHolder();

    private String merchantId;

    public static ConfigHolder getInstance() {
        return instance;
    }

    public final void setMerchantId(String paramString) {
        this.merchantId = paramString;
    }

    private ConfigHolder() {
    }
}
