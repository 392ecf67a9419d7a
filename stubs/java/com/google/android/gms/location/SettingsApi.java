// Stand-in for Google Play services' SettingsApi (play-services-location, which talks to the Play
// services app that these machines do not have). It checks the device's LocationManager: SUCCESS when
// one of the providers the requests ask for is on, else RESOLUTION_REQUIRED with a resolution that
// opens the system's location settings.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {

    SettingsApi() {
    }

    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
                                                                       LocationSettingsRequest request) {
        LocationManager manager = FusedLocationProviderApi.manager(client);
        for (LocationRequest wanted : request.mRequests) {
            for (String provider : wanted.providers()) {
                if (manager.isProviderEnabled(provider)) {
                    return new PendingResult<LocationSettingsResult>(
                            new LocationSettingsResult(new Status(LocationSettingsStatusCodes.SUCCESS)));
                }
            }
        }
        PendingIntent settings = PendingIntent.getActivity(client.getContext(), 0,
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
        return new PendingResult<LocationSettingsResult>(new LocationSettingsResult(
                new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, settings)));
    }
}
