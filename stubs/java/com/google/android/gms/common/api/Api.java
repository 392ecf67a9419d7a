// Stand-in for Google Play services' Api (play-services-base): one API that a GoogleApiClient connects,
// given by the stand-in that serves it (LocationServices.API, Plus.API), which says how it connects.
package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

public abstract class Api {

    /** Connects the client to this API: SUCCESS, or why it cannot. */
    protected abstract ConnectionResult connect(GoogleApiClient client);

    /** Ends what the client started through this API. */
    protected abstract void disconnect(GoogleApiClient client);
}
