package com.payu.custombrowser.util;

import android.content.Context;

/**
 * Stand-in for PayU's CBUtil (the PayU library is not here): builds analytics log lines and reads
 * one field of form-encoded post data.
 */
public class CBUtil {

    public static String getLogMessage(Context context, String key, String value, String bank, String merchantKey,
                                       String txnId, String pageType) {
        return "package=" + context.getPackageName() + "&key=" + key + "&value=" + value + "&bank=" + bank
                + "&merchant_key=" + merchantKey + "&txnid=" + txnId + "&page_type=" + pageType;
    }

    /** The value of key in "a=1&b=2", or null when it is not there. */
    public String getDataFromPostData(String postData, String key) {
        if (postData == null) {
            return null;
        }
        for (String pair : postData.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts[0].equals(key)) {
                return parts.length > 1 ? parts[1] : "";
            }
        }
        return null;
    }
}
