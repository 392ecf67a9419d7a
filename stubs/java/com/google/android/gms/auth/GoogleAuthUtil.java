// Stand-in for Google Play services' GoogleAuthUtil (play-services-auth-base, which talks to the Play
// services app that these machines do not have), a sign-in service's access tokens. No sign-in
// completes here, so there is no account to give a token for: getToken fails as for an unknown account.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        throw new GoogleAuthException("No Google account is signed in: " + accountName);
    }
}
