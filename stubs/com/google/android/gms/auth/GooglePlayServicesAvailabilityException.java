// Stand-in for Google Play services, which needs a device with the Play services app: only the
// members google-api-client-android 1.20.0 (GoogleAccountCredential) reaches.
package com.google.android.gms.auth;

import android.content.Intent;

/**
 * Play services missing or out of date on the device; the status code says which.
 */
public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {

    private final int connectionStatusCode;

    public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
        super(message, intent);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
