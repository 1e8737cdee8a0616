package com.obvomex.ObvoMex.api.model.response;

import android.os.Bundle;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

/**
 * The answer to one API call. Models the server returns extend it; the transport fields are
 * transient so that models can be stored as JSON.
 */
public class Response {

    /**
     * For calls whose body the app does not read: only the outcome.
     */
    public static final APIParsingModule<Response> PARSER = new APIParsingModule<Response>() {
        @Override
        public Response parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseGson(jsonObject, error, Response.class);
        }
    };
    private transient RestError restError;
    private transient RequestType requestType;
    private transient int httpStatusCode;
    private transient String httpStatusMsg;
    private transient Bundle requstMetadata;
    private transient Bundle extraResponseData;
    private transient PageInfo pageInfo;

    public boolean isSuccess() {
        return restError == null;
    }

    public RestError getRestError() {
        return restError;
    }

    public void setRestError(RestError restError) {
        this.restError = restError;
    }

    public RequestType getRequestType() {
        return requestType;
    }

    public void setRequestType(RequestType requestType) {
        this.requestType = requestType;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public void setHttpStatusCode(int httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }

    /**
     * The body the server sent with an error status (JSON text), else the status line.
     */
    public String getHttpStatusMsg() {
        return httpStatusMsg;
    }

    public void setHttpStatusMsg(String httpStatusMsg) {
        this.httpStatusMsg = httpStatusMsg;
    }

    /**
     * The metadata the caller attached to the request, handed back unchanged.
     */
    public Bundle getRequstMetadata() {
        return requstMetadata;
    }

    public void setRequstMetadata(Bundle requstMetadata) {
        this.requstMetadata = requstMetadata;
    }

    public Bundle getExtraResponseData() {
        if (extraResponseData == null) extraResponseData = new Bundle();
        return extraResponseData;
    }

    public PageInfo getPageInfo() {
        return pageInfo == null ? PageInfo.NULL : pageInfo;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public int getNextPage() {
        return getPageInfo().nextPage;
    }

    // live
    /**
     * For calls whose answer is read as plain JSON (getResponse): the outcome and the body.
     */
    public static final APIParsingModule<Response> PARSER_OF_JSON = new APIParsingModule<Response>() {
        @Override
        public Response parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            Response response = parseGson(jsonObject, error, Response.class);
            response.setResponse(jsonObject);
            return response;
        }
    };
    private transient JSONObject response;

    /** The answer's JSON body as the server sent it (for calls parsed by PARSER_OF_JSON), or null. */
    public JSONObject getResponse() {
        return response;
    }

    public void setResponse(JSONObject response) {
        this.response = response;
    }
}
