/*
 * Wraps the audio search answer. The matching track cards and their paging links sit in the nested
 * "audio_track" object, which PARSER maps onto an AapSearchItem through parseGson.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

/**
 * The answer to an audio search: the matching tracks, one page at a time.
 */
public class AapSearchResponse extends Response {

    public static final APIParsingModule<AapSearchResponse> PARSER = new APIParsingModule<AapSearchResponse>() {
        @Override
        public AapSearchResponse parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseGson(jsonObject, error, AapSearchResponse.class);
        }
    };

    /**
     * Null when the answer has no "audio_track" object; callers check it before asking for cards.
     */
    private AapSearchItem audio_track;

    public AapSearchItem getAudio_track() {
        return audio_track;
    }
}
