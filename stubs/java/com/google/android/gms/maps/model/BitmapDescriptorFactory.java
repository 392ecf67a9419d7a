// Stand-in for Google Maps' BitmapDescriptorFactory (play-services-maps is not served here): makes the
// BitmapDescriptor of a marker image.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
