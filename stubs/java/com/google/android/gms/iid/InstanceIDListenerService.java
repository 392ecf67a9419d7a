// Stand-in for Google's InstanceIDListenerService (play-services-iid is not served here), the push
// service's token-refresh service. A start with the action com.google.android.gms.iid.InstanceID
// (the action the app's manifest filters on) calls onTokenRefresh; nothing else sends one.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.android.gms.iid.InstanceID".equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
