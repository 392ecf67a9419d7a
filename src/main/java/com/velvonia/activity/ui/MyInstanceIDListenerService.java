package com.velvonia.activity.ui;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

/**
 * Called if InstanceID token is updated; restarts the registration service.
 */
@Override
public void onTokenRefresh() {
    Intent intent = new Intent(this, RegistrationIntentService.class);
    startService(intent);
}
}
