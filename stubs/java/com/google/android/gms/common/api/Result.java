// Stand-in for Google Play services' Result (play-services-basement): an outcome that has a Status.
package com.google.android.gms.common.api;

public interface Result {

    Status getStatus();
}
