package com.dorlador.util;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class UtilClass {

    /**
     * The signature half of the x_authorize header: HMAC-SHA256, keyed by the user's secret key,
     * over the exact URL followed by the exact body text (none for a null body), in lower-case hex.
     */
    public static String authorizeRequestHeader(String url, String body, String secretKey) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            // URL and body are joined with no separator, so the verifier must sign the same
            // concatenation, with the same scheme.
            byte[] digest = mac.doFinal((url + (body == null ? "" : body)).getBytes(StandardCharsets.UTF_8));
            StringBuilder signature = new StringBuilder();
            for (byte b : digest) {
                // Negative bytes print unsigned here: -1 gives "ff". The 32-byte digest gives 64
                // characters.
                signature.append(String.format("%02x", b));
            }
            return signature.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a null secretKey, returns an empty signature instead of
            // throwing.
            return "";
        }
    }

    /**
     * The last known position from GPS or the network, or null when there is none.
     */
    public static LatLng getCurrentLocation(Activity activity) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        try {
            // GPS wins whenever it has a fix; network is used only when GPS has none, whatever the
            // ages of the two.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    return new LatLng(location.getLatitude(), location.getLongitude());
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return null;
    }
}
