/*
 * Holds one page of the user's favourites and the number of the page after it. PARSER maps the
 * JSON answer through parseGson. The setter lets callers change next_page after parsing.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.FavoriteItem;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

import java.util.List;

/**
 * A page of the user's favourites, and the number of the next page.
 */
public class FavoriteResponse extends Response {

    public static final APIParsingModule<FavoriteResponse> PARSER = new APIParsingModule<FavoriteResponse>() {
        @Override
        public FavoriteResponse parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseGson(jsonObject, error, FavoriteResponse.class);
        }
    };

    /**
     * Null, not empty, when the answer has no "favorites" key.
     */
    private List<FavoriteItem> favorites;
    /**
     * Stays 0 when the key is absent, since Gson leaves primitives at their default.
     */
    private int next_page;

    public List<FavoriteItem> getFavorites() {
        return favorites;
    }

    public int getNext_page() {
        return next_page;
    }

    public void setNext_page(int next_page) {
        this.next_page = next_page;
    }
}
