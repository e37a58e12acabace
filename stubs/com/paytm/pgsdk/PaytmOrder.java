package com.paytm.pgsdk;

import java.util.HashMap;

/**
 * Stand-in for Paytm's PaytmOrder (the Paytm library is not here): the order's request parameters.
 */
public class PaytmOrder {

    final HashMap<String, String> params;

    public PaytmOrder(HashMap<String, String> params) {
        this.params = params;
    }
}
