// Stand-in for Google's InstanceID (play-services-iid is not served here), the push service's device
// registration. There is no Google Play services to ask, so getToken does not throw IOException as the
// real one would there: it makes a token locally from a random UUID, once per process, so the app's
// registration path (store the token, subscribe to topics, send it to the back-end) runs.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private static InstanceID sInstance;

    private String mToken;

    private InstanceID() {
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new InstanceID();
        }
        return sInstance;
    }

    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (mToken == null) {
            mToken = UUID.randomUUID().toString();
        }
        return mToken;
    }
}
