// Stand-in for Google Play services' FusedLocationProviderApi (play-services-location, which talks to
// the Play services app that these machines do not have). It hands on to the device's LocationManager:
// the last location is the last known fix of the GPS provider, else of the network provider; location
// updates register the app's listener with the request's providers, until the client disconnects.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderApi {

    private final Map<GoogleApiClient, List<android.location.LocationListener>> mListeners =
            new HashMap<GoogleApiClient, List<android.location.LocationListener>>();

    FusedLocationProviderApi() {
    }

    static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Location getLastLocation(GoogleApiClient client) {
        Location gps = manager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return gps != null ? gps : manager(client).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                        final LocationListener listener) {
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        for (String provider : request.providers()) {
            manager(client).requestLocationUpdates(provider, request.interval(), 0, forward, Looper.getMainLooper());
        }
        if (!mListeners.containsKey(client)) {
            mListeners.put(client, new ArrayList<android.location.LocationListener>());
        }
        mListeners.get(client).add(forward);
        return new PendingResult<Status>(new Status(LocationSettingsStatusCodes.SUCCESS));
    }

    /** The client's disconnect: its listeners stop getting updates. */
    void removeLocationUpdates(GoogleApiClient client) {
        List<android.location.LocationListener> listeners = mListeners.remove(client);
        if (listeners != null) {
            for (android.location.LocationListener listener : listeners) {
                manager(client).removeUpdates(listener);
            }
        }
    }
}
