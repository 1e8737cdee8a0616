package com.obvomex.ObvoMex.enums;

import com.google.gson.annotations.SerializedName;

/**
 * The kind of input a custom form field takes, as the server names it.
 */
public enum CustomFieldType {
    @SerializedName("text_field")
    TEXT_FIELD,
    @SerializedName("text_area")
    TEXT_AREA
}
