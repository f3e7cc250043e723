// Stand-in for the Facebook Android SDK (sign-in service): com.facebook.GraphRequest.
// No network: the answer comes from the current AccessToken and Profile. Without them it is an
// error (code 190, as for an invalid token); with them a DELETE answers {"success":true} and any
// other method the profile's fields. The callback runs on the main looper, like the real one.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public void executeAsync() {
        final GraphResponse response = answer();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onCompleted(response);
            }
        });
    }

    private GraphResponse answer() {
        Profile profile = Profile.getCurrentProfile();
        if (accessToken == null || accessToken != AccessToken.getCurrentAccessToken() || profile == null) {
            return new GraphResponse(null, new FacebookRequestError(190, "No signed-in user for " + graphPath));
        }
        try {
            JSONObject json = new JSONObject();
            if (httpMethod == HttpMethod.DELETE) {
                json.put("success", true);
            } else {
                json.put("id", profile.getId()).put("name", profile.getName())
                        .put("first_name", profile.getFirstName()).put("last_name", profile.getLastName());
            }
            return new GraphResponse(json, null);
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(-1, e.toString()));
        }
    }
}
