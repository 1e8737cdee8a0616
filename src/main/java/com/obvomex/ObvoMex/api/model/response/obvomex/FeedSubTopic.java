/*
 * Plain sub-topic record, either filled from JSON, where @SerializedName maps the "_id" and
 * "logo_image" keys onto its fields, or built directly from an id and a name.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.SerializedName;

/**
 * A sub-topic of a feed topic.
 */
public class FeedSubTopic {
    @SerializedName("_id")
    private int id;
    private String name;
    @SerializedName("logo_image")
    private String logoImage;

    public FeedSubTopic() {
    }

    public FeedSubTopic(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogoImage() {
        return logoImage;
    }
}
