package com.payu.india.Payu;

import android.content.Context;

/**
 * Stand-in for PayU's SDK entry point (the PayU library is not here): it only keeps the application
 * context it is given.
 */
public class Payu {

    private static Context context;

    public static void setInstance(Context context) {
        Payu.context = context.getApplicationContext();
    }
}
