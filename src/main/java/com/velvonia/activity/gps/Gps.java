/*
 * Reads a position once, when the object is built. It checks the location permission, keeps the
 * newest last-known fix among the providers it may use, and asks each of those providers for one
 * fresh update delivered on the main thread. onLocationChanged then replaces the stored fix. The
 * getters read whatever is stored when they are called.
 */
package com.velvonia.activity.gps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.velvonia.activity.utils.Utils;

/**
 * The device's current position for distance figures: the last known fix of the GPS and network
 * providers, refreshed once by a single update. Without a fix (or without the permission) it falls
 * back to the app-wide coordinates in Utils.
 */
public class Gps implements LocationListener {

    private Location mLocation;

    public Gps(Context context) {
        boolean fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // With neither permission granted, nothing is registered and both getters return the Utils
        // values.
        if (!fine && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // Coarse permission alone limits it to the network provider, and disabled providers
            // are skipped.
            if ((fine || !LocationManager.GPS_PROVIDER.equals(provider)) && manager.isProviderEnabled(provider)) {
                Location last = manager.getLastKnownLocation(provider);
                // Keeps the newer of the fixes by time; for example, a network fix stamped later
                // than the GPS one replaces it.
                if (last != null && (mLocation == null || last.getTime() > mLocation.getTime())) {
                    mLocation = last;
                }
                manager.requestSingleUpdate(provider, this, Looper.getMainLooper());
            }
        }
    }

    public double getLatitude() {
        return mLocation != null ? mLocation.getLatitude() : Utils.mLatitude;
    }

    public double getLongitude() {
        return mLocation != null ? mLocation.getLongitude() : Utils.mLongitude;
    }

    @Override
    public void onLocationChanged(Location location) {
        // A fresh fix replaces the stored one whatever its provider or accuracy.
        mLocation = location;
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
}
