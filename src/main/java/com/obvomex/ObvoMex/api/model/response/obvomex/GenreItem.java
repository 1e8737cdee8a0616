package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.model.response.DigitalPurchase;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.billing.CustomSku;

/**
 * A music or show genre (a tab of the audio and shows screens), which may be locked like a card.
 */
public class GenreItem extends Response {

    @SerializedName(value = "_id", alternate = "id")
    private int id;
    private String name;
    private NewsFeedItemAccess access;
    @SerializedName("product_id")
    private String productId;
    @SerializedName("digital_purchase_data")
    private DigitalPurchase digitalPurchase;
    @SerializedName("restricted_by_age_or_gender")
    private boolean restrictedByAgeOrGender;
    private transient CustomSku sku;

    public GenreItem() {
    }

    public GenreItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public NewsFeedItemAccess getAccess() {
        return access;
    }

    public String getProductId() {
        return productId;
    }

    public DigitalPurchase getDigitalPurchase() {
        return digitalPurchase;
    }

    public boolean isRestrictedByAgeOrGender() {
        return restrictedByAgeOrGender;
    }

    public CustomSku getSku() {
        return sku;
    }

    public void setSku(CustomSku sku) {
        this.sku = sku;
    }

    /**
     * How the signed-in user can open this genre, 0 when it is open (see
     * NewsFeedItemAccess.getUnlockType).
     */
    public int getUnlockType() {
        if (access == null) return 0;
        return access.getUnlockType(String.valueOf(id), name, productId, false);
    }
}
