package com.payu.custombrowser.util;

import android.util.Log;

/**
 * Stand-in for PayU's LogUtil (the PayU library is not here): writes to the Android debug log.
 */
public class LogUtil {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
