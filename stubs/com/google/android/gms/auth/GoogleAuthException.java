// Stand-in for Google Play services, which needs a device with the Play services app: only the
// members google-api-client-android 1.20.0 (GoogleAccountCredential) reaches.
package com.google.android.gms.auth;

/**
 * An authentication failure that the user cannot fix.
 */
public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
