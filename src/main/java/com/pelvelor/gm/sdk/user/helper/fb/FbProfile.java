/*
 * Holds a snapshot of a Facebook user and access token. It is filled only through
 * FbProfileBuilder, whose package-private setters record values and whose build copies all ten of
 * them into a new instance. Outside code reads the values through getters or through toString,
 * which renders them as JSON. FacebookHelper fills every field except email.
 */
package com.pelvelor.gm.sdk.user.helper.fb;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class FbProfile {
    /**
     * The raw token string copied from the SDK's AccessToken.
     */
    private String accessToken;
    private String userId;
    private String firstName;
    private String lastName;
    private String middleName;
    private String name;
    private String email;
    private Uri linkUri;
    /**
     * Kept as text in whatever form the builder received. FacebookHelper supplies Date.toString
     * output for this and for refreshDate.
     */
    private String expiresDate;
    private String refreshDate;

    public String getRefreshDate() {
        return refreshDate;
    }

    /**
     * Writes all ten fields under their own names. JSONObject.put with a null value removes the
     * key, so unset fields such as email are left out instead of being written as null. On
     * JSONException it falls back to Object.toString.
     */
    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accessToken",accessToken);
            jsonObject.put("userId",userId);
            jsonObject.put("firstName",firstName);
            jsonObject.put("lastName",lastName);
            jsonObject.put("middleName",middleName);
            jsonObject.put("name",name);
            jsonObject.put("email",email);
            jsonObject.put("linkUri",linkUri);
            jsonObject.put("refreshDate",refreshDate);
            jsonObject.put("expiresDate",expiresDate);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.toString();
    }

    public String getEmail() {
        return email;
    }

    public String getExpiresDate() {
        return expiresDate;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public Uri getLinkUri() {
        return linkUri;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getName() {
        return name;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Every field starts as null. Each setter returns the builder so calls can be chained. build
     * may be called more than once and gives a new profile with the current values each time.
     */
    public static class FbProfileBuilder {

        private String accessToken = null;
        private String userId = null;
        private String firstName = null;
        private String lastName = null;
        private String middleName = null;
        private String name = null;
        private String email = null;
        private Uri linkUri = null;
        private String expiresDate = null;
        private String refreshDate = null;

        FbProfileBuilder setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        FbProfileBuilder setEmail(String email) {
            this.email = email;
            return this;
        }

        FbProfileBuilder setExpiresDate(String expiresDate) {
            this.expiresDate = expiresDate;
            return this;
        }

        FbProfileBuilder setFirstName(String firstName) {
            this.firstName = firstName;
            return this;
        }

        FbProfileBuilder setLastName(String lastName) {
            this.lastName = lastName;
            return this;
        }

        FbProfileBuilder setMiddleName(String middleName) {
            this.middleName = middleName;
            return this;
        }

        FbProfileBuilder setName(String name) {
            this.name = name;
            return this;
        }

        FbProfileBuilder setRefreshDate(String refreshDate) {
            this.refreshDate = refreshDate;
            return this;
        }

        FbProfileBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        FbProfileBuilder setLinkUri(Uri linkUri) {
            this.linkUri = linkUri;
            return this;
        }

        /**
         * Copies the fields one by one. A field added to both classes must also be copied here, or
         * it will stay null in every built profile.
         */
        FbProfile build() {
            FbProfile fbProfile = new FbProfile();
            fbProfile.accessToken = this.accessToken;
            fbProfile.userId = this.userId;
            fbProfile.firstName = this.firstName;
            fbProfile.lastName = this.lastName;
            fbProfile.middleName = this.middleName;
            fbProfile.name = this.name;
            fbProfile.email = this.email;
            fbProfile.linkUri = this.linkUri;
            fbProfile.refreshDate = this.refreshDate;
            fbProfile.expiresDate = this.expiresDate;

            return fbProfile;
        }
    }
}
