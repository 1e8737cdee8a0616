/*
 * Holds the analytics session id the server opens. PARSER hands the whole JSON answer to
 * parseGson, so the nested Data class mirrors the "data" object and the id is read as
 * getData().getTass_id().
 */
package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

/**
 * The analytics session the server opened: {"data": {"tass_id": "..."}}.
 */
public class TammSessionResponse extends Response {

    public static final APIParsingModule<TammSessionResponse> PARSER = new APIParsingModule<TammSessionResponse>() {
        @Override
        public TammSessionResponse parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseGson(jsonObject, error, TammSessionResponse.class);
        }
    };

    /**
     * Gson leaves this null when the answer has no "data" object, so callers check it before
     * calling getTass_id().
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String tass_id;

        public String getTass_id() {
            return tass_id;
        }
    }
}
