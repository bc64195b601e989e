/*
 * Mutable holder for a customer's contact details and a list of payment lines. Lines are added one
 * at a time through addLineItem, and there is no setter for the list, so its reference stays the
 * one created with the object; the other fields are plain setters and getters.
 */
package ir.normebex.mpl.pecpayment.model.entity;

import java.util.ArrayList;

public final class OrderSummary {

    /**
     * Starts empty rather than null, so getLineItems can be iterated before anything is added; the
     * returned list is this same object.
     */
    private ArrayList<PaymentLine> lineItems = new ArrayList();

    private String customerAddress;

    private String customerName;

    private String code;

    private String phoneNumber;

    private String emailAddress;

    public final ArrayList<PaymentLine> getLineItems() {
        return this.lineItems;
    }

    public final void addLineItem(PaymentLine Line) {
        this.lineItems.add(Line);
    }

    public final void setCustomerAddress(String customerAddress) {
        this.customerAddress = customerAddress;
    }

    public final String getCustomerName() {
        return this.customerName;
    }

    public final void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public final void setCode(String code) {
        this.code = code;
    }

    public final String getCode() {
        return this.code;
    }

    public final void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public final String getPhoneNumber() {
        return this.phoneNumber;
    }

    public final void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public final String getEmailAddress() {
        return this.emailAddress;
    }

}
