// Stand-in for the Facebook Android SDK (sign-in service): com.facebook.ProfileTracker.
// Tracks from construction until stopTracking; Profile.setCurrentProfile calls it on a change.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker {
    static final List<ProfileTracker> TRACKING = new ArrayList<>();

    public ProfileTracker() {
        TRACKING.add(this);
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void stopTracking() {
        TRACKING.remove(this);
    }
}
