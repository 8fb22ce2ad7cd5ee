// Stand-in for Google Play services, which needs a device with the Play services app: only the
// members google-api-client-android 1.20.0 (GoogleAccountCredential) reaches.
package com.google.android.gms.auth;

import android.content.Intent;

/**
 * An authentication failure the user can fix: the intent opens the screen that fixes it.
 */
public class UserRecoverableAuthException extends GoogleAuthException {

    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
