// Stand-in for Google Play services' LocationListener (play-services-location): what the fused
// location's updates are handed to.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);
}
