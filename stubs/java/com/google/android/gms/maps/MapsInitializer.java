// Stand-in for Google Maps' MapsInitializer (play-services-maps is not served here). There is no map
// renderer to set up, so initialize only reports success.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
