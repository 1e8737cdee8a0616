package com.obvomex.ObvoMex.api.model.request;

/**
 * Entry points to the request builders.
 */
public class RequestBuilder {

    public static APIRequest.Builder getBuilder() {
        return new APIRequest.Builder();
    }
}
