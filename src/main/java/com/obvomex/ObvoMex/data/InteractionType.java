package com.obvomex.ObvoMex.data;

import com.google.gson.annotations.SerializedName;

/**
 * The kinds of notification. The server names them in the "type" field; the local store keeps
 * the fixed type code, so codes must never change or be reused.
 */
public enum InteractionType {
    @SerializedName("follow")
    InteractionTypeFollow(1),
    @SerializedName("follow_back")
    InteractionTypeFollowBack(2),
    @SerializedName("like_message")
    InteractionTypeLikeMessage(3),
    @SerializedName("group_like")
    InteractionTypeGroupLike(4),
    @SerializedName("group_comment")
    InteractionGroupComment(5),
    @SerializedName("replied")
    InteractionTypeReplied(6),
    @SerializedName("mention")
    InteractionTypeMention(7),
    @SerializedName("mention_post")
    InteractionTypeMentionPost(8),
    @SerializedName("new_friend_group")
    InteractionTypeNewFriendGroup(9),
    @SerializedName("new_owned_group")
    InteractionTypeNewOwnedGroup(10),
    @SerializedName("gift")
    InteractionTypeGift(11),
    @SerializedName("fanwall_expire")
    InteractionTypeFanwallExpire(12);

    private final int typeCode;

    InteractionType(int typeCode) {
        this.typeCode = typeCode;
    }

    public int toTypeCode() {
        return typeCode;
    }

    /**
     * The type stored under the code, or null for an unknown code.
     */
    public static InteractionType fromTypeCode(int typeCode) {
        for (InteractionType type : values()) {
            if (type.typeCode == typeCode) return type;
        }
        return null;
    }
}
