package com.obvomex.ObvoMex.api.model.request;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * One API call's input: the ids that fill the request type's path, query and header parameters,
 * the JSON body, and metadata that is handed back with the response.
 */
public class APIRequest {
    private String[] pathIds = new String[0];
    private final Map<String, String> queryParameters = new LinkedHashMap<>();
    private final Map<String, String> headerParameters = new LinkedHashMap<>();
    private final JSONObject body = new JSONObject();
    private Bundle metadata;

    public void setPathIds(String... ids) {
        pathIds = ids == null ? new String[0] : ids;
    }

    public String[] getPathIds() {
        return pathIds;
    }

    public void setKeyValue(String key, String value) {
        put(key, value);
    }

    public void setKeyValue(String key, int value) {
        put(key, value);
    }

    public void setKeyValue(String key, double value) {
        put(key, value);
    }

    void put(String key, Object value) {
        try {
            body.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
    }

    public JSONObject getBody() {
        return body;
    }

    public Map<String, String> getQueryParameters() {
        return queryParameters;
    }

    public Map<String, String> getHeaderParameters() {
        return headerParameters;
    }

    public Bundle getMetadata() {
        return metadata;
    }

    /**
     * Builds an APIRequest; the request builders of RequestBuilder extend it with their fields.
     */
    public static class Builder {
        protected final APIRequest request = new APIRequest();

        public Builder setPathIds(String... ids) {
            request.setPathIds(ids);
            return this;
        }

        public Builder setQueryParameter(String key, String value) {
            if (value != null) request.queryParameters.put(key, value);
            return this;
        }

        public Builder setHeaderParameter(String key, String value) {
            if (value != null) request.headerParameters.put(key, value);
            return this;
        }

        public Builder setKeyValue(String key, Object value) {
            request.put(key, value);
            return this;
        }

        public Builder setMetadata(Bundle metadata) {
            request.metadata = metadata;
            return this;
        }

        /**
         * Sends the device's time zone id, e.g. "Europe/Paris".
         */
        public Builder setTimeZone(TimeZone timeZone) {
            request.put("time_zone", (timeZone == null ? TimeZone.getDefault() : timeZone).getID());
            return this;
        }

        public APIRequest build() {
            return request;
        }

        // home: path ids given as numbers (a topic's or card's numeric id)
        public Builder setPathIds(Object... ids) {
            String[] texts = new String[ids.length];
            for (int i = 0; i < ids.length; i++) texts[i] = String.valueOf(ids[i]);
            return setPathIds(texts);
        }
    }
}
