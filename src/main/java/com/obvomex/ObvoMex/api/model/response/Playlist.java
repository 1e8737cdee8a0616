package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A playlist the community publishes (a CMS playlist card): its content holds the playlist's id,
 * title, caption, cover and the number of tracks it can play.
 */
public class Playlist extends NewsFeedItem {

    /**
     * A page of playlists: {"playlists": [...], "page_info": {...}}.
     */
    public static final APIParsingModule<ResponseList<Playlist>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<Playlist>>() {
        @Override
        public ResponseList<Playlist> parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            ResponseList<Playlist> result = new ResponseList<>();
            result.setRestError(error);
            if (error == null && jsonObject != null) {
                JSONArray playlists = jsonObject.optJSONArray("playlists");
                if (playlists != null) {
                    for (int i = 0; i < playlists.length(); i++) {
                        result.add(GSON.fromJson(playlists.optJSONObject(i).toString(), Playlist.class));
                    }
                }
                result.setPageInfo(parsePageInfo(jsonObject));
            }
            return result;
        }
    };
}
