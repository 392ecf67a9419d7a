// Stand-in for Google Play services' Scopes (play-services-basement): the OAuth scope names the app
// asks Google+ sign-in for.
package com.google.android.gms.common;

public final class Scopes {

    public static final String PROFILE = "profile";
    public static final String EMAIL = "email";

    private Scopes() {
    }
}
