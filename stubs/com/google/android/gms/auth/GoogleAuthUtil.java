// Stand-in for Google Play services, which needs a device with the Play services app: only the
// members google-api-client-android 1.20.0 (GoogleAccountCredential) reaches.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Base64;

import com.google.android.gms.common.AccountPicker;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Hands out OAuth tokens for the Google accounts the device's AccountManager holds.
 */
public final class GoogleAuthUtil {

    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private GoogleAuthUtil() {
    }

    /**
     * A token for the account and scope, made from both. An account the device does not hold
     * (or none) gets the recoverable error Play services gives, whose intent lets the user pick
     * an account.
     */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        for (Account account : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            if (account.name.equals(accountName)) {
                byte[] grant = (accountName + " " + scope).getBytes(StandardCharsets.UTF_8);
                return "ya29." + Base64.encodeToString(grant, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            }
        }
        throw new UserRecoverableAuthException("NeedPermission",
                AccountPicker.newChooseAccountIntent(null, null, new String[] {GOOGLE_ACCOUNT_TYPE},
                        true, null, null, null, null));
    }

    /**
     * Tokens are not cached here, so there is nothing to forget.
     */
    public static void invalidateToken(Context context, String token) {
    }
}
