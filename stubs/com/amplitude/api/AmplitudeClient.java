/* Stand-in for the Amplitude analytics SDK's client (not served; an analytics service): events and user properties go to the log. */
package com.amplitude.api;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class AmplitudeClient {
    private static final String TAG = "Amplitude";
    private String userId;

    public AmplitudeClient initialize(Context context, String apiKey) {
        return this;
    }

    public AmplitudeClient enableForegroundTracking(Application application) {
        return this;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserProperties(JSONObject properties) {
        Log.d(TAG, "user " + userId + " properties " + properties);
    }

    public void clearUserProperties() {
        Log.d(TAG, "user " + userId + " properties cleared");
    }

    public void logEvent(String event, JSONObject properties) {
        Log.d(TAG, "event " + event + " " + properties);
    }
}
