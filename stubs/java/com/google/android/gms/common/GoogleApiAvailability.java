// Stand-in for Google Play services' GoogleApiAvailability (play-services-base, which talks to the Play
// services app that these machines do not have). The stand-ins under com.google.android.gms serve the
// app's Play services APIs here, so Play services counts as present: there is no error to resolve,
// show in a dialog or explain.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    /** As the real one for an error the user cannot resolve: no dialog. */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode,
                                 DialogInterface.OnCancelListener cancelListener) {
        return null;
    }

    public String getErrorString(int errorCode) {
        return new ConnectionResult(errorCode).toString();
    }
}
