package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Paytm's payment gateway service (the Paytm library is not here): no payment is made,
 * so a transaction answers unpaid (STATUS TXN_FAILURE) on the main looper.
 */
public class PaytmPGService {

    private PaytmOrder order;

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    /**
     * The certificate is ignored here.
     */
    public void initialize(PaytmOrder order, PaytmClientCertificate certificate) {
        this.order = order;
    }

    /** The two flags change nothing here. */
    public void startPaymentTransaction(Context context, boolean firstFlag, boolean secondFlag,
                                        final PaytmPaymentTransactionCallback callback) {
        final Bundle response = new Bundle();
        // Always this status here, whatever the order holds.
        response.putString("STATUS", "TXN_FAILURE");
        response.putString("ORDER_ID", order.params.get("ORDER_ID"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onTransactionResponse(response);
            }
        });
    }
}
