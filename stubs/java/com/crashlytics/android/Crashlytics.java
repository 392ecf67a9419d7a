// Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics is not served here), crash
// reporting. Nothing is reported, so the user details are dropped.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public static void setUserIdentifier(String identifier) {
    }

    public static void setUserEmail(String email) {
    }

    public static void setUserName(String name) {
    }
}
