// Stand-in for Google Maps' OnMapReadyCallback (play-services-maps, whose support-library line is not
// served here): the callback SupportMapFragment.getMapAsync hands the GoogleMap to.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
