package com.payu.india.Model;

import java.io.Serializable;

/**
 * Stand-in for PayU's PayuConfig (the PayU library is not here): the gateway environment, passed to
 * PayUBaseActivity as an Intent extra.
 */
public class PayuConfig implements Serializable {

    private int environment;

    /**
     * No getter here, unlike PayU's class.
     */
    public void setEnvironment(int environment) {
        this.environment = environment;
    }
}
