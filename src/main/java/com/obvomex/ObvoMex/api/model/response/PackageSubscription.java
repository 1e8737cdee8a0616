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
}
