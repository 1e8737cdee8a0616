/*
 * Response model holding a single Gson-exposed "message" string, with no getter.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SelfDeleteResponse extends Response {
    @Expose
    @SerializedName("message")
    private String message = null;
}
