package com.obvomex.ObvoMex.enums;

import com.google.gson.annotations.SerializedName;

/**
 * How comments in a thread are voted on: not at all, liked (most recent first), or voted up and
 * down (best first).
 */
public enum CommentUpvotingType {
    @SerializedName("none")
    NONE,
    @SerializedName("like")
    LIKE,
    @SerializedName("up_voting")
    UP_VOTING
}
