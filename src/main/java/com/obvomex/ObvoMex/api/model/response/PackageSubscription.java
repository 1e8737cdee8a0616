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
}
