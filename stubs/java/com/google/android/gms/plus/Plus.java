// Stand-in for Google+'s Plus entry point (play-services-plus is not served here), a sign-in service.
// No sign-in completes: API's connection fails with SIGN_IN_REQUIRED and no resolution, so the app's
// onConnectionFailed runs; PeopleApi has no current person, AccountApi no account name, and their
// pending results carry a failed status.
package com.google.android.gms.plus;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {

    public static final Api API = new Api() {
        @Override
        protected ConnectionResult connect(GoogleApiClient client) {
            return new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED);
        }

        @Override
        protected void disconnect(GoogleApiClient client) {
        }
    };

    public static final People PeopleApi = new People() {
        @Override
        public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient googleApiClient, String pageToken) {
            LoadPeopleResult result = new LoadPeopleResult() {
                @Override
                public Status getStatus() {
                    return new Status(ConnectionResult.SIGN_IN_REQUIRED);
                }
            };
            return new PendingResult<LoadPeopleResult>(result);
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
            return new PendingResult<Status>(new Status(ConnectionResult.SIGN_IN_REQUIRED));
        }
    };

    private Plus() {
    }
}
