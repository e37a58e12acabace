package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/**
 * Stand-in for Google Play services' ConnectionResult (the real one comes from a program on the device
 * that is not here): the outcome of a failed GoogleApiClient.connect().
 * A resolution (choosing an account again) has no screen here, so starting it always fails.
 */
public class ConnectionResult {

    private final int errorCode;
    private final String errorMessage;
    private final boolean resolution;

    public ConnectionResult(int errorCode, String errorMessage, boolean resolution) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.resolution = resolution;
    }

    public boolean hasResolution() {
        return resolution;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("No account chooser on this device");
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
