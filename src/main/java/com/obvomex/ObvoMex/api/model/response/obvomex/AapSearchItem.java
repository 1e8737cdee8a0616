package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of audio cards (tracks) with its paging links: one group of an audio search, or the
 * tracks of an album or playlist.
 */
public class AapSearchItem extends Response {

    public static final APIParsingModule<AapSearchItem> PARSER = new APIParsingModule<AapSearchItem>() {
        @Override
        public AapSearchItem parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseGson(jsonObject, error, AapSearchItem.class);
        }
    };

    private List<NewsFeedItem> cards;
    private NewsFeedPagination pagination;

    /** Never null: a page without cards gives an empty list. */
    public List<NewsFeedItem> getCards() {
        if (cards == null) cards = new ArrayList<>();
        return cards;
    }

    public NewsFeedPagination getPagination() {
        return pagination;
    }
}
