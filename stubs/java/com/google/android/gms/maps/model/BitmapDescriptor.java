// Stand-in for Google Maps' BitmapDescriptor (play-services-maps is not served here): names the image
// of a marker (here a drawable resource id); nothing draws it.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }
}
