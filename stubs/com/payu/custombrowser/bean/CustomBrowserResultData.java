package com.payu.custombrowser.bean;

import com.payu.custombrowser.util.PaymentOption;

/**
 * Stand-in for PayU's CustomBrowserResultData (the PayU library is not here): whether a UPI payment
 * option is available, as a callback receives it.
 */
public class CustomBrowserResultData {

    private PaymentOption paymentOption;
    private boolean paymentOptionAvailable;
    private String errorMessage;

    public PaymentOption getPaymentOption() {
        return paymentOption;
    }

    public void setPaymentOption(PaymentOption paymentOption) {
        this.paymentOption = paymentOption;
    }

    public void setPaymentOptionAvailable(boolean paymentOptionAvailable) {
        this.paymentOptionAvailable = paymentOptionAvailable;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
