package ir.normebex.mpl.pecpayment.model.entity;

public final class CustomerHolder {
    private static CustomerHolder instance = new CustomerHolder();

    private String customerName;

    public static CustomerHolder getInstance() {
        return instance;
    }

    public final void setCustomerName(String paramString) {
        this.customerName = paramString;
    }

    private CustomerHolder() {
    }
}
