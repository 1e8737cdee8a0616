/*
 * Stand-in for the Facebook SDK's Graph "me" request (Facebook's servers are not available here):
 * the profile is the one the stand-in sign-in screen (FacebookActivity) put into the access token,
 * limited to the requested fields, answered on the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.Iterator;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject profile = FacebookActivity.profileOf(accessToken == null ? null : accessToken.getToken());
            if (profile == null) {
                callback.onCompleted(null, new GraphResponse(null, new FacebookRequestError("Invalid OAuth access token.")));
                return;
            }
            JSONObject result = new JSONObject();
            try {
                result.put("id", profile.optString("id"));
                String fields = parameters.getString("fields");
                // With no fields parameter, Facebook's /me gives only id and name, but here every
                // profile key comes back; requested fields the profile lacks are left out
                // silently.
                if (fields == null) {
                    for (Iterator<String> keys = profile.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        result.put(key, profile.get(key));
                    }
                } else {
                    for (String field : fields.split(",")) {
                        String key = field.trim();
                        if (profile.has(key)) result.put(key, profile.get(key));
                    }
                }
            } catch (org.json.JSONException e) {
                callback.onCompleted(null, new GraphResponse(null, new FacebookRequestError(e.getMessage())));
                return;
            }
            callback.onCompleted(result, new GraphResponse(result, null));
        });
    }
}
