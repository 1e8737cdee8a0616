package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

import java.util.List;

/**
 * The answer to a poll vote: every option of the poll with its new share of the votes.
 */
public class PollsOption extends Response {

    public static final APIParsingModule<PollsOption> PARSER = new APIParsingModule<PollsOption>() {
        @Override
        public PollsOption parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseGson(jsonObject, error, PollsOption.class);
        }
    };

    private List<PollsOptionContent> options;

    public List<PollsOptionContent> getOptions() {
        return options;
    }
}
