/*
 * Checks whether a location provider is switched on, using the LocationManager system service
 * fetched once at construction.
 */
package com.dorlador.util;

import android.content.Context;
import android.location.LocationManager;

public class GPSTracker {

    private LocationManager locationManager;

    public GPSTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * True when GPS or network location is switched on.
     */
    public boolean canGetLocation() {
        // Only providers being enabled is checked; a fix may still be absent.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
