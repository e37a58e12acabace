package com.payu.custombrowser.bean;

import com.payu.custombrowser.PayuCustomBrowserCallback;
import com.payu.custombrowser.util.PaymentOption;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for PayU's CustomBrowserState (the PayU library is not here): the shared state of the
 * custom browser, the current callback and the payment options found available.
 */
public enum CustomBrowserState {
    SINGLETON;

    private PayuCustomBrowserCallback payuCustomBrowserCallback;
    private final Set<PaymentOption> paymentOptions = new HashSet<>();

    public PayuCustomBrowserCallback getPayuCustomBrowserCallback() {
        return payuCustomBrowserCallback;
    }

    public void setPayuCustomBrowserCallback(PayuCustomBrowserCallback payuCustomBrowserCallback) {
        this.payuCustomBrowserCallback = payuCustomBrowserCallback;
    }

    public void setPaymentOption(PaymentOption paymentOption) {
        paymentOptions.add(paymentOption);
    }

    public void removePaymentOption(PaymentOption paymentOption) {
        paymentOptions.remove(paymentOption);
    }
}
