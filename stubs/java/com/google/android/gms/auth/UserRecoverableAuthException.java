// Stand-in for Google Play services' UserRecoverableAuthException (play-services-auth-base): a
// GoogleAuthUtil failure the user could fix. None is thrown here, since no sign-in completes.
package com.google.android.gms.auth;

public class UserRecoverableAuthException extends GoogleAuthException {

    public UserRecoverableAuthException(String message) {
        super(message);
    }
}
