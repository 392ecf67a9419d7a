// Stand-in for Google Play services' ResultCallback (play-services-basement): what a PendingResult
// hands its outcome to.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {

    void onResult(R result);
}
