package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContent;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An album card of the audio player: its content holds the album's id, title, caption, cover and
 * the number of tracks it can play.
 */
public class Album extends NewsFeedItem {

    /**
     * A page of albums: {"albums": [...], "page_info": {...}}.
     */
    public static final APIParsingModule<ResponseList<Album>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<Album>>() {
        @Override
        public ResponseList<Album> parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            ResponseList<Album> result = new ResponseList<>();
            result.setRestError(error);
            if (error == null && jsonObject != null) {
                JSONArray albums = jsonObject.optJSONArray("albums");
                if (albums != null) {
                    for (int i = 0; i < albums.length(); i++) {
                        result.add(GSON.fromJson(albums.optJSONObject(i).toString(), Album.class));
                    }
                }
                result.setPageInfo(parsePageInfo(jsonObject));
            }
            return result;
        }
    };

    /**
     * The user's favourite albums as the local store keeps them (dao.Album), from the same
     * {"albums": [...]} answer; the server sends them ordered by genre.
     */
    public static final APIParsingModule<ResponseList<com.obvomex.ObvoMex.dao.Album>> FAVOURITES_PARSER = new APIParsingModule<ResponseList<com.obvomex.ObvoMex.dao.Album>>() {
        @Override
        public ResponseList<com.obvomex.ObvoMex.dao.Album> parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            ResponseList<com.obvomex.ObvoMex.dao.Album> result = new ResponseList<>();
            ResponseList<Album> albums = PARSER_OF_ARRAY.parse(requestType, jsonObject, error);
            result.setRestError(error);
            result.setPageInfo(albums.getPageInfo());
            for (Album album : albums) {
                result.add(album.toFavourite());
            }
            return result;
        }
    };

    /**
     * The album as a favourite row of the local store.
     */
    public com.obvomex.ObvoMex.dao.Album toFavourite() {
        NewsFeedItemContent content = getContent();
        if (content == null) content = new NewsFeedItemContent();
        return new com.obvomex.ObvoMex.dao.Album(String.valueOf(content.getId()), get_id(), content.getTitle(),
                content.getCaption(), content.getImageUrl(), content.getActive_audio_tracks_count());
    }
}
