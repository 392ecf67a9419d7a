/*
 * Runs on the IntentService worker thread to fetch a GCM instance ID token, store it in
 * Utils.mGcmToken and subscribe it to every topic in TOPICS. Success or failure is recorded in the
 * sentTokenToServer preference.
 */
package com.velvonia.activity.ui;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.velvonia.activity.utils.Utils;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    /**
     * Each entry is subscribed as a topic under the "/topics/" prefix.
     */
    private static final String[] TOPICS = {"global"};

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken("YOUR_GCM_SENDER_ID",
                    "GCM", null);
            Utils.mGcmToken = token;
            subscribeTopics(token);
            sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
        } catch (Exception e) {
            // Any failure in fetching the token or subscribing stores false, and the token field
            // keeps whatever it held before.
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }
        // Sent on both success and failure, so local receivers always learn that registration has
        // ended and can read sentTokenToServer for the outcome.
        Intent registrationComplete = new Intent("registrationComplete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Throws on the first subscription that fails, which leaves any later topics unsubscribed.
     */
    private void subscribeTopics(String token) throws IOException {
        for (String topic : TOPICS) {
            GcmPubSub pubSub = GcmPubSub.getInstance(this);
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }
}
