// Stand-in for Google Play services' Scope (play-services-basement): an OAuth scope a sign-in asks for.
// No sign-in completes here (GoogleApiClient.Builder.addScope), so nothing reads it.
package com.google.android.gms.common.api;

public final class Scope {

    public Scope(String scopeUri) {
    }
}
