// Stand-in for Google Play services' LocationServices (play-services-location, which talks to the Play
// services app that these machines do not have). The location API connects at once and is served by
// the device's own LocationManager: FusedLocationApi hands on to it, SettingsApi checks its providers.
// Disconnecting the client removes the location updates it asked for, as the real client does.
package com.google.android.gms.location;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class LocationServices {

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static final SettingsApi SettingsApi = new SettingsApi();

    public static final Api API = new Api() {
        @Override
        protected ConnectionResult connect(GoogleApiClient client) {
            return new ConnectionResult(ConnectionResult.SUCCESS);
        }

        @Override
        protected void disconnect(GoogleApiClient client) {
            FusedLocationApi.removeLocationUpdates(client);
        }
    };

    private LocationServices() {
    }
}
