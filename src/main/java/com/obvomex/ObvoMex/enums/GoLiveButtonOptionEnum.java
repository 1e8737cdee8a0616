package com.obvomex.ObvoMex.enums;

import com.google.gson.annotations.SerializedName;

/**
 * How the self-publish button looks: the app's plus button, or the community's own image.
 */
public enum GoLiveButtonOptionEnum {
    @SerializedName("default")
    DEFAULT,
    @SerializedName("custom_button")
    CUSTOM_BUTTON
}
