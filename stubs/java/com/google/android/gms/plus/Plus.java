// Stand-in for Google+'s Plus entry point (play-services-plus is not served here), a sign-in service.
// API is a real common Api, so GoogleApiClient.Builder.addApi/build work. Its client needs Google Play
// services, so GoogleApiClient's own availability check fails the connection first; if connect is still
// reached, the client reports API_UNAVAILABLE. No sign-in completes: PeopleApi has no current person,
// AccountApi no account name, and their pending results carry a failed status.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;
import com.google.android.gms.plus.model.people.Person;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

public final class Plus {

    public static final class PlusOptions implements Api.ApiOptions.Optional {
    }

    private static final Api.ClientKey<PlusClient> CLIENT_KEY = new Api.ClientKey<PlusClient>();

    public static final Api<PlusOptions> API = new Api<PlusOptions>("Plus.API",
            new Api.AbstractClientBuilder<PlusClient, PlusOptions>() {
                @Override
                public PlusClient buildClient(Context context, Looper looper, ClientSettings clientSettings,
                                              PlusOptions options, GoogleApiClient.ConnectionCallbacks callbacks,
                                              GoogleApiClient.OnConnectionFailedListener listener) {
                    return new PlusClient();
                }
            }, CLIENT_KEY);

    public static final People PeopleApi = new People() {
        @Override
        public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient googleApiClient, String pageToken) {
            LoadPeopleResult result = new LoadPeopleResult() {
                @Override
                public Status getStatus() {
                    return new Status(CommonStatusCodes.SIGN_IN_REQUIRED);
                }
            };
            return PendingResults.immediateFailedResult(result, googleApiClient);
        }

        @Override
        public Person getCurrentPerson(GoogleApiClient googleApiClient) {
            return null;
        }
    };

    public static final Account AccountApi = new Account() {
        @Override
        public String getAccountName(GoogleApiClient googleApiClient) {
            return null;
        }

        @Override
        public void clearDefaultAccount(GoogleApiClient googleApiClient) {
        }

        @Override
        public PendingResult<Status> revokeAccessAndDisconnect(GoogleApiClient googleApiClient) {
            googleApiClient.disconnect();
            return PendingResults.immediateFailedResult(new Status(CommonStatusCodes.SIGN_IN_REQUIRED),
                    googleApiClient);
        }
    };

    private Plus() {
    }

    /** The Google+ connection: it needs Google Play services and never connects. */
    private static final class PlusClient implements Api.Client {

        @Override
        public void connect(BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            callbacks.onReportServiceBinding(new ConnectionResult(ConnectionResult.API_UNAVAILABLE));
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean isConnected() {
            return false;
        }

        @Override
        public boolean isConnecting() {
            return false;
        }

        @Override
        public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
        }

        @Override
        public boolean requiresSignIn() {
            return false;
        }

        @Override
        public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
            callbacks.onSignOutComplete();
        }

        @Override
        public boolean requiresAccount() {
            return false;
        }

        @Override
        public boolean requiresGooglePlayServices() {
            return true;
        }

        @Override
        public boolean providesSignIn() {
            return false;
        }

        @Override
        public Intent getSignInIntent() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        @Override
        public IBinder getServiceBrokerBinder() {
            return null;
        }

        @Override
        public Feature[] getRequiredFeatures() {
            return new Feature[0];
        }

        @Override
        public String getEndpointPackageName() {
            return GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_PACKAGE;
        }

        @Override
        public int getMinApkVersion() {
            return GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
        }

        @Override
        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }
    }
}
