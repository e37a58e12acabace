package com.payu.custombrowser.upi;

import com.payu.custombrowser.PayuCustomBrowserCallback;

/**
 * Stand-in for PayU's UPI callback base (the PayU library is not here): holds the listener that
 * UpiPaymentHandler reports to.
 */
public class UpiCallbackBase {

    protected PayuCustomBrowserCallback callback;
}
