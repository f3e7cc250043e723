/*
 * Holds the Google account fields that GoogleSignInHelper reads. It is built only through
 * GoogleProfileBuilder, whose build copies the four values into a new instance, and it is rendered
 * as JSON by toString.
 */
package com.pelvelor.gm.sdk.user.helper.google;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleProfile {
    private String playerId;
    private String displayName;
    /**
     * GoogleSignInHelper stores the account's family name here.
     */
    private String googleName;
    private String email;

    /**
     * null fields are dropped by JSONObject.put, so unset values produce no key. On JSONException
     * it falls back to Object.toString.
     */
    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("playerId", playerId);
            jsonObject.put("displayName", displayName);
            jsonObject.put("googleName", googleName);
            jsonObject.put("email", email);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.toString();
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getGoogleName() {
        return googleName;
    }

    public String getPlayerId() {
        return playerId;
    }

    /**
     * All fields start as null. The setters chain, and build copies the current values into a new
     * profile on each call.
     */
    public static class GoogleProfileBuilder {
        private String playerId = null;
        private String displayName = null;
        private String googleName = null;
        private String email = null;

        GoogleProfileBuilder setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        GoogleProfileBuilder setEmail(String email) {
            this.email = email;
            return this;
        }

        GoogleProfileBuilder setGoogleName(String googleName) {
            this.googleName = googleName;
            return this;
        }

        GoogleProfileBuilder setPlayerId(String playerId) {
            this.playerId = playerId;
            return this;
        }

        GoogleProfile build() {
            GoogleProfile profile = new GoogleProfile();

            profile.playerId = this.playerId;
            profile.displayName = this.displayName;
            profile.googleName = this.googleName;
            profile.email = this.email;
            return profile;
        }
    }
}
