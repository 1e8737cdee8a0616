package com.obvomex.ObvoMex.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Where the self-publish ("go live") button shows: on the feed, on the user's profile, or both.
 */
public enum LiveButtonShowOnEnum {
    @SerializedName("feed")
    FEED,
    @SerializedName("profile")
    PROFILE,
    @SerializedName("both")
    BOTH
}
