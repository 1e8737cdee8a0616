package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * A promoted card shown among forum posts: its id, title and image.
 */
public class Promotion {
    @SerializedName(value = "_id", alternate = "id")
    String _id;
    String title;
    private String img_url;

    public String getId() {
        return _id;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return img_url;
    }
}
