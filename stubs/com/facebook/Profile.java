// Stand-in for the Facebook Android SDK (sign-in service): com.facebook.Profile.
// No profile exists unless a caller (a test, the example) sets one with setCurrentProfile;
// a change is reported to every ProfileTracker that is tracking.
package com.facebook;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Objects;

public final class Profile {
    private static Profile currentProfile;

    private final String id;
    private final String firstName;
    private final String middleName;
    private final String lastName;
    private final String name;
    private final Uri linkUri;

    public Profile(String id, String firstName, String middleName, String lastName, String name, Uri linkUri) {
        this.id = id;
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
        this.name = name;
        this.linkUri = linkUri;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile oldProfile = currentProfile;
        currentProfile = profile;
        if (!Objects.equals(oldProfile, profile)) {
            for (ProfileTracker tracker : new ArrayList<>(ProfileTracker.TRACKING)) {
                tracker.onCurrentProfileChanged(oldProfile, profile);
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getName() {
        return name;
    }

    public Uri getLinkUri() {
        return linkUri;
    }
}
