package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * A swag (a virtual gift or badge from the shop) as it is nested in other answers: in a user's
 * badge, a gift notification or a user's swag list.
 */
public class SimpleSwagContent {

    @SerializedName(value = "_id", alternate = "id")
    private String _id;
    private String sku;
    private String title;
    private int type;
    private String image_thumb_url;

    public String getId() {
        return _id;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getImageThumbUrl() {
        return image_thumb_url;
    }

    // forum

    public SimpleSwagContent() {
    }

    public SimpleSwagContent(String id, String sku, String title) {
        this._id = id;
        this.sku = sku;
        this.title = title;
    }

    public android.os.Bundle toBundle() {
        return com.obvomex.ObvoMex.utils.ConversionHelper.bundleFromObject(this);
    }
}
