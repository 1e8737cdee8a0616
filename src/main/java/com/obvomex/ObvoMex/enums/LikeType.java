package com.obvomex.ObvoMex.enums;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.R;

/**
 * The reactions a user can give a post. ALL stands for every reaction (the who-liked list's first
 * tab); the others carry the name the server uses and their icon.
 */
public enum LikeType {
    @SerializedName("all")
    ALL("all", R.drawable.ic_like_stroke),
    @SerializedName("like")
    LIKE("like", R.drawable.ic_reaction_like),
    @SerializedName("love")
    LOVE("love", R.drawable.ic_reaction_love),
    @SerializedName("haha")
    HAHA("haha", R.drawable.ic_reaction_haha),
    @SerializedName("wow")
    WOW("wow", R.drawable.ic_reaction_wow),
    @SerializedName("sad")
    SAD("sad", R.drawable.ic_reaction_sad),
    @SerializedName("angry")
    ANGRY("angry", R.drawable.ic_reaction_angry);

    private final String typeName;
    private final int iconRes;

    LikeType(String typeName, int iconRes) {
        this.typeName = typeName;
        this.iconRes = iconRes;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getIconRes() {
        return iconRes;
    }

    /**
     * The reaction with this server name, or null.
     */
    public static LikeType fromTypeName(String typeName) {
        for (LikeType type : values()) {
            if (type.typeName.equalsIgnoreCase(typeName)) return type;
        }
        return null;
    }
}
