/*
 * Server answer with the genre list, parsed through the shared PARSER; its one getter never hands
 * callers a null list.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The genres movies and series are filed under (the shows screen's filter).
 */
public class GenreResponse extends Response {

    public static final APIParsingModule<GenreResponse> PARSER = new APIParsingModule<GenreResponse>() {
        @Override
        public GenreResponse parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseGson(jsonObject, error, GenreResponse.class);
        }
    };

    private List<GenreItem> genres;

    /**
     * When the list is missing, each call returns a fresh empty ArrayList that is not stored, so
     * items added to it never reach this object; only a parsed list is returned as the live field.
     */
    public List<GenreItem> getGenres() {
        return genres == null ? new ArrayList<>() : genres;
    }
}
