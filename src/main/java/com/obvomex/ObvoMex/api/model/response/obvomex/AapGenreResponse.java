/*
 * Builds the list of genres by hand rather than through parseGson. The parser puts the error on
 * the result, and only when there is no error and a body is present does it read each entry of the
 * "genres" array into a GenreItem with Gson.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.ResponseList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The community's music genres: {"genres": [{"_id": 1, "name": "Rock"}, ...]}.
 */
public class AapGenreResponse extends ResponseList<GenreItem> {

    public static final APIParsingModule<AapGenreResponse> PARSER = new APIParsingModule<AapGenreResponse>() {
        @Override
        public AapGenreResponse parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            AapGenreResponse result = new AapGenreResponse();
            // Set first, so an error answer still returns a list, empty but carrying its error.
            result.setRestError(error);
            if (error == null && jsonObject != null) {
                JSONArray genres = jsonObject.optJSONArray("genres");
                // A body without "genres" gives an empty list.
                if (genres != null) {
                    for (int i = 0; i < genres.length(); i++) {
                        // Each entry is turned back into JSON text and read by Gson, so
                        // GenreItem's fields follow the entry's keys.
                        result.add(GSON.fromJson(genres.optJSONObject(i).toString(), GenreItem.class));
                    }
                }
            }
            return result;
        }
    };
}
