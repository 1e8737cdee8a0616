package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * One of the user's subscriptions: the package it is to.
 */
public class PackageSubscription {

    @SerializedName("package_id")
    private long packageID;

    public long getPackageID() {
        return packageID;
    }

    // feed: where the package was bought (a plan bought in the iOS app is changed there)
    @SerializedName("purchase_platform")
    private String purchasePlatform;

    /** "android", "ios" or "web". */
    public String getPurchasePlatform() {
        return purchasePlatform;
    }

    public boolean isPurchasedOnIos() {
        return "ios".equalsIgnoreCase(purchasePlatform);
    }

    // feed: the subscription itself, its payment type and its merchandise
    private long _id;
    private String type;
    private boolean merchandize;
    private boolean merchandise_opted;

    public long get_id() {
        return _id;
    }

    /** "monthly", "annually", "season_pass" or "fixed_price". */
    public String getType() {
        return type;
    }

    /** The package ships merchandise. */
    public boolean isMerchandize() {
        return merchandize;
    }

    /** The user already gave the shipping address for it. */
    public boolean isMerchandise_opted() {
        return merchandise_opted;
    }
}
