package com.obvomex.ObvoMex.dao;

/**
 * The badge (a swag from the shop) a user shows next to their name.
 */
public class Badge {
    private String objectId;
    private String sku;
    private String imageThumbUrl;

    public Badge(String objectId, String sku, String imageThumbUrl) {
        this.objectId = objectId;
        this.sku = sku;
        this.imageThumbUrl = imageThumbUrl;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getSku() {
        return sku;
    }

    /**
     * Known only when the badge came with the user from the server; badges kept with stored
     * messages carry just the id and sku.
     */
    public String getImageThumbUrl() {
        return imageThumbUrl;
    }
}
