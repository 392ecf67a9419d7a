// Stand-in for Google Play services' GoogleApiClient (play-services-base, which talks to the Play
// services app that these machines do not have). connect() connects each added API in turn; then, on
// the main thread as the real one does, the app's onConnected runs, or onConnectionFailed with the
// first API's failure. disconnect() ends what each API started for this client.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The connection is settled at once on the calling thread and only the callbacks are posted, so
 * isConnected is true right after connect returns, unlike the real client, where it stays false
 * until the connection completes.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context mContext;
        private final List<Api> mApis = new ArrayList<Api>();
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addApi(Api api) {
            mApis.add(api);
            return this;
        }

        /** The scopes are a sign-in's, and no sign-in completes here. */
        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            // Unlike the real builder, which throws IllegalArgumentException when no API was
            // added, this one builds, and connect then succeeds with no API.
            return new GoogleApiClient(this);
        }
    }

    private final Builder mSettings;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mConnected;

    private GoogleApiClient(Builder settings) {
        mSettings = settings;
    }

    public Context getContext() {
        return mSettings.mContext;
    }

    public void connect() {
        if (mConnected) {
            return;
        }
        ConnectionResult result = new ConnectionResult(ConnectionResult.SUCCESS);
        for (int i = 0; i < mSettings.mApis.size() && result.isSuccess(); i++) {
            result = mSettings.mApis.get(i).connect(this);
        }
        mConnected = result.isSuccess();
        final ConnectionResult outcome = result;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!outcome.isSuccess()) {
                    for (OnConnectionFailedListener listener : mSettings.mFailedListeners) {
                        listener.onConnectionFailed(outcome);
                    }
                } else if (mConnected) {
                    for (ConnectionCallbacks callbacks : mSettings.mCallbacks) {
                        callbacks.onConnected(null);
                    }
                }
            }
        });
    }

    public void disconnect() {
        if (mConnected) {
            for (Api api : mSettings.mApis) {
                api.disconnect(this);
            }
        }
        mConnected = false;
    }

    public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) {
        mSettings.mCallbacks.remove(callbacks);
    }

    public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
        mSettings.mFailedListeners.remove(listener);
    }

    public boolean isConnected() {
        return mConnected;
    }
}
