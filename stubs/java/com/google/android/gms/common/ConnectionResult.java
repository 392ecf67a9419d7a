// Stand-in for Google Play services' ConnectionResult (play-services-basement, which talks to the Play
// services app that these machines do not have): how a GoogleApiClient connection came out. No failure
// here has a resolution, since the only one is Google+ sign-in, which is not served.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public final class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;

    private final int mStatusCode;

    public ConnectionResult(int statusCode) {
        mStatusCode = statusCode;
    }

    public boolean isSuccess() {
        return mStatusCode == SUCCESS;
    }

    public boolean hasResolution() {
        return false;
    }

    /** Nothing to start: there is no resolution (hasResolution is false). */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
    }

    @Override
    public String toString() {
        return mStatusCode == SUCCESS ? "SUCCESS" : mStatusCode == SIGN_IN_REQUIRED ? "SIGN_IN_REQUIRED"
                : "UNKNOWN_ERROR_CODE(" + mStatusCode + ")";
    }
}
