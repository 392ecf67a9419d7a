// Stand-in for Google Maps' BitmapDescriptor (play-services-maps is not served here): the image of a
// marker; nothing draws it, so it carries nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
