package com.payu.custombrowser.bean;

import android.view.View;

/**
 * Stand-in for PayU's CustomBrowserConfig (the PayU library is not here): the settings of one UPI
 * payment, which nothing here sets.
 */
public class CustomBrowserConfig {

    /**
     * No setters here, so every getter returns null or 0.
     */
    private String payuPostData;
    private int isPhonePeUserCacheEnabled;
    private String paymentType;
    private int merchantResponseTimeout;
    private int gmsProviderUpdatedStatus;
    private View progressDialogCustomView;
    private String postURL;

    public String getPayuPostData() {
        return payuPostData;
    }

    public int getIsPhonePeUserCacheEnabled() {
        return isPhonePeUserCacheEnabled;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public int getMerchantResponseTimeout() {
        return merchantResponseTimeout;
    }

    public int getGmsProviderUpdatedStatus() {
        return gmsProviderUpdatedStatus;
    }

    public View getProgressDialogCustomView() {
        return progressDialogCustomView;
    }

    public String getPostURL() {
        return postURL;
    }
}
