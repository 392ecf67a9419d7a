// Stand-in for Google Play services' LocationRequest (play-services-location): how often and how
// precisely the app wants its location. On the device's LocationManager, high accuracy asks the GPS
// and network providers, any other priority the network provider; updates come at the interval.
package com.google.android.gms.location;

import android.location.LocationManager;

import java.util.Arrays;
import java.util.List;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    private static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long mInterval = 60 * 60 * 1000;
    private int mPriority = PRIORITY_BALANCED_POWER_ACCURACY;

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    /** LocationManager takes one rate, the interval, so no update comes faster anyway. */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    long interval() {
        return mInterval;
    }

    List<String> providers() {
        return mPriority == PRIORITY_HIGH_ACCURACY
                ? Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
                : Arrays.asList(LocationManager.NETWORK_PROVIDER);
    }
}
