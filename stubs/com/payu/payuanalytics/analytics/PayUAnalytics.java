package com.payu.payuanalytics.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for PayU's analytics (the PayU library is not here): nothing is sent; each event goes to
 * the Android debug log.
 */
public class PayUAnalytics {

    private static PayUAnalytics instance;

    private final String fileName;

    private PayUAnalytics(String fileName) {
        this.fileName = fileName;
    }

    public static synchronized PayUAnalytics getInstance(Context context, String fileName) {
        if (instance == null) {
            instance = new PayUAnalytics(fileName);
        }
        return instance;
    }

    public void log(String event) {
        Log.d("PayUAnalytics", fileName + ": " + event);
    }
}
