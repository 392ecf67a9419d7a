// Stand-in for Google Cloud Messaging's GcmPubSub (play-services-gcm is not served here), the push
// service's topic subscription. There is no GCM server to tell, so subscribe does nothing.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class GcmPubSub {

    private static GcmPubSub sInstance;

    private GcmPubSub() {
    }

    public static synchronized GcmPubSub getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GcmPubSub();
        }
        return sInstance;
    }

    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
    }
}
