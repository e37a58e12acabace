package com.payu.custombrowser.util;

/**
 * Stand-in for PayU's PaymentOption (the PayU library is not here): the UPI apps a payment can use.
 */
public enum PaymentOption {
    PHONEPE,
    SAMSUNGPAY,
    TEZ
}
