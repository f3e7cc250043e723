// Stand-in for the Facebook Android SDK (sign-in service): com.facebook.AccessToken.
// No token exists unless a caller (a test, the example) sets one with setCurrentAccessToken.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;
    private final Set<String> permissions;
    private final Date expires;
    private final Date lastRefresh;

    public AccessToken(String accessToken, Collection<String> permissions, Date expirationTime, Date lastRefreshTime) {
        this.token = accessToken;
        this.permissions = permissions == null ? Collections.<String>emptySet()
                : Collections.unmodifiableSet(new HashSet<>(permissions));
        this.expires = expirationTime;
        this.lastRefresh = lastRefreshTime;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * Held only in memory; the library's setter also caches the token and notifies token
     * listeners.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public Date getExpires() {
        return expires;
    }

    public Date getLastRefresh() {
        return lastRefresh;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }
}
