package com.payu.custombrowser;

import com.payu.custombrowser.bean.CustomBrowserResultData;

/**
 * Stand-in for PayU's custom browser callback (the PayU library is not here): what a UPI payment
 * reports to the merchant's app.
 */
public interface PayuCustomBrowserCallback {

    void onPaymentSuccess(String payuResponse, String merchantResponse);

    void onPaymentFailure(String payuResponse, String merchantResponse);

    void onCBErrorReceived(int code, String errorMessage);

    void isPaymentOptionAvailable(CustomBrowserResultData resultData);

    void onPaymentTerminate();

    void onVpaEntered(String vpa, PackageListDialogFragment packageListDialogFragment);
}
