/*
 * Server answer with a gallery's photo addresses, parsed through the shared PARSER and exposed as
 * one list.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

import java.util.List;

/**
 * The pictures of a photo gallery (their addresses, in order).
 */
public class GalleryPhotos extends Response {

    public static final APIParsingModule<GalleryPhotos> PARSER = new APIParsingModule<GalleryPhotos>() {
        @Override
        public GalleryPhotos parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseGson(jsonObject, error, GalleryPhotos.class);
        }
    };

    /**
     * Kept in the order the JSON gives; no default is set, so the getter returns null when the key
     * is absent.
     */
    private List<String> photos;

    public List<String> getPhotos() {
        return photos;
    }
}
