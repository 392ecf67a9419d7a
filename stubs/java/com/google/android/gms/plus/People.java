// Stand-in for Google+'s People API (play-services-plus is not served here): a sign-in service's
// profile calls. No sign-in completes, so there is never a current person.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.plus.model.people.Person;

public interface People {

    interface LoadPeopleResult extends Result {
    }

    PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient googleApiClient, String pageToken);

    Person getCurrentPerson(GoogleApiClient googleApiClient);
}
