package com.obvomex.ObvoMex.api.model.response.obvomex;

import java.util.Collections;
import java.util.List;

/**
 * The answer to the feed topics request as the main feed reads it: its results are the one list
 * of topics the server sends.
 */
public class FeaturedFeedsResponse extends FeaturedFeedsMain {

    public static final com.obvomex.ObvoMex.api.model.response.APIParsingModule<FeaturedFeedsResponse> PARSER =
            new com.obvomex.ObvoMex.api.model.response.APIParsingModule<FeaturedFeedsResponse>() {
        @Override
        public FeaturedFeedsResponse parse(com.obvomex.ObvoMex.api.client.RequestType requestType, org.json.JSONObject jsonObject,
                                           com.obvomex.ObvoMex.api.exeption.RestError error) {
            return parseGson(jsonObject, error, FeaturedFeedsResponse.class);
        }
    };

    public List<FeaturedFeedsMain> getResults() {
        return Collections.singletonList(this);
    }
}
