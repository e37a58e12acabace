package com.paytm.pgsdk;

/**
 * Stand-in for Paytm's client certificate (the Paytm library is not here): the app passes none, so it
 * holds nothing.
 */
public class PaytmClientCertificate {
}
