// Stand-in for Google+'s Person (play-services-plus is not served here): a signed-in user's profile.
// Nothing makes one, since no Google+ sign-in completes.
package com.google.android.gms.plus.model.people;

public interface Person {

    interface Image {
        String getUrl();
    }

    String getDisplayName();

    Image getImage();

    String getBirthday();

    String getId();

    int getGender();
}
