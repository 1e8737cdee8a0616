/*
 * Holds the server's answer to a picture upload. PARSER turns the answer's JSON into an instance,
 * and the caller then reads the stored id and the published url through the two getters.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

/**
 * An uploaded picture: the address it is published under.
 */
public class ImageUploadResponse extends Response {

    public static final APIParsingModule<ImageUploadResponse> PARSER = new APIParsingModule<ImageUploadResponse>() {
        @Override
        public ImageUploadResponse parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseGson(jsonObject, error, ImageUploadResponse.class);
        }
    };

    /**
     * Field names match the answer's JSON keys as they stand, so renaming them stops them from
     * being filled.
     */
    private String _id;
    private String url;

    public String getId() {
        return _id;
    }

    public String getUrl() {
        return url;
    }
}
