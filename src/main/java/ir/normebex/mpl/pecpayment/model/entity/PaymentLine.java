package ir.normebex.mpl.pecpayment.model.entity;

/**
 * A saved card: its id, masked number, card number and stored expiry month and year.
 */
public final class PaymentLine {

    private String accountNumber;

    private String payAmount;

    private String branchCode;

    private String invoiceNumber;

    private String payerName;

    public final String getAccountNumber() {
        return this.accountNumber;
    }

    public final void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public final String getPayAmount() {
        return this.payAmount;
    }

    public final void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public final String getBranchCode() {
        return this.branchCode;
    }

    public final void setBranchCode(String branchCode) {
        this.branchCode = branchCode;
    }

    public final String getInvoiceNumber() {
        return this.invoiceNumber;
    }

    public final void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public final String getPayerName() {
        return this.payerName;
    }

    public final void setPayerName(String payerName) {
        this.payerName = payerName;
    }

}
