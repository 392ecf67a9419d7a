// Stand-in for Google Maps' LatLngBounds (play-services-maps is not served here): the box around the
// points given to its Builder. Only a camera move takes it, and no map is drawn, so the points are not
// kept.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    private LatLngBounds() {
    }

    public static final class Builder {

        public Builder include(LatLng point) {
            return this;
        }

        public LatLngBounds build() {
            return new LatLngBounds();
        }
    }
}
