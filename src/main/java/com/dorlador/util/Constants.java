package com.dorlador.util;

import android.content.Context;
import android.provider.Settings;

import java.text.DecimalFormat;

public class Constants {

    public static final String DEFAULT_IMAGE = "https://api.vouchers.example/images/default_user.png";
    public static final String DEFAULT_FNAME = "Guest";
    public static final String DEFAULT_LNAME = "";
    public static final String DEFAULT_DORLADOR = "0";

    public static final String[] SUPPORT_EMAIL_ARRAY = {"support@vouchers.example"};

    /**
     * Set to 1 when a brand is tapped, so the brand screens skip their keyboard-hide toolbar reset;
     * BrandsFragment sets it back to 0 when the brands screen opens again.
     */
    public static int hideKeyboard = 0;

    /**
     * On Android 8 and later this value differs per app signing key and user.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Accepts whole or decimal text, such as "500" or "500.0".
     */
    public static String getRupeesStringByString(String amount) {
        // Throws NumberFormatException for non-numeric text and NullPointerException for null.
        return getRupeesStringByFloat(Float.parseFloat(amount));
    }

    public static String getRupeesStringByInt(int amount) {
        // No digit grouping: 100000 gives "₹ 100000".
        return "\u20B9 " + amount;
    }

    public static String getRupeesStringByFloat(float amount) {
        // At most two decimals and no trailing zeros: 500.0 gives "₹ 500" and 12.5 gives "₹ 12.5".
        // The separator follows the default locale.
        return "\u20B9 " + new DecimalFormat("0.##").format(amount);
    }
}
