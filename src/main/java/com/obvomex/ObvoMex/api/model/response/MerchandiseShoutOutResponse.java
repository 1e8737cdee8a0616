/*
 * Parses the answer to a shout-out submission through Gson. It keeps the nested video_shout_out
 * object, whose id callers read through getVideoShoutOut().getId().
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

/**
 * The answer to a submitted shout-out form: the stored shout-out, whose id the payment names.
 */
public class MerchandiseShoutOutResponse extends Response {

    public static final APIParsingModule<MerchandiseShoutOutResponse> PARSER = new APIParsingModule<MerchandiseShoutOutResponse>() {
        @Override
        public MerchandiseShoutOutResponse parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseGson(jsonObject, error, MerchandiseShoutOutResponse.class);
        }
    };

    /**
     * Null when the answer has no video_shout_out object, so check it before reading the id.
     */
    @SerializedName("video_shout_out")
    private VideoShoutOut videoShoutOut;

    public VideoShoutOut getVideoShoutOut() {
        return videoShoutOut;
    }

    /** A stored shout-out request. */
    public static class VideoShoutOut {
        private String id;

        public String getId() {
            return id;
        }
    }
}
