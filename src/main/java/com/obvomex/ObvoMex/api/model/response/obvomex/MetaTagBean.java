package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.SerializedName;

/**
 * The meta tags of a card's link (its preview: title, description, picture). Native ad cards carry
 * an empty one, so a list that reads the tags finds them on every card.
 */
public class MetaTagBean {
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("image")
    private String image;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }
}
