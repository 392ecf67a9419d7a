// Stand-in for Google Maps' CameraUpdate (play-services-maps is not served here): a camera move. No map
// is drawn, so GoogleMap does not keep it and it carries nothing.
package com.google.android.gms.maps;

public final class CameraUpdate {

    CameraUpdate() {
    }
}
