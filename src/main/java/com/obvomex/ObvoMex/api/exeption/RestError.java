package com.obvomex.ObvoMex.api.exeption;

import com.obvomex.ObvoMex.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An API call that did not succeed: the HTTP status (or -1 when the server was not reached) and
 * the error body as the server sent it.
 */
public class RestError {
    public static final int NO_CONNECTION = -1;

    private final int errorCode;
    private final String errorMsg;

    public RestError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getMessage() {
        return errorMsg;
    }

    /**
     * The text to show: the "errors.error" (or "message") text of the error body, else the body
     * itself ("HTTP " and the status when the server sent none).
     */
    public String getErrorText() {
        if (StringUtils.isBlank(errorMsg)) return errorCode == NO_CONNECTION ? errorMsg : "HTTP " + errorCode;
        try {
            JSONObject json = new JSONObject(errorMsg);
            Object errors = json.opt("errors");
            if (errors instanceof String) errors = new JSONObject((String) errors);
            if (errors instanceof JSONObject && ((JSONObject) errors).has("error")) {
                return ((JSONObject) errors).getString("error");
            }
            return json.optString("message", errorMsg);
        } catch (JSONException e) {
            return errorMsg;
        }
    }
}
