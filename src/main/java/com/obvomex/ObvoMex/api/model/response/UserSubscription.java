package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * A package the user subscribed to.
 */
public class UserSubscription {

    @SerializedName("package_id")
    private long packageID;

    public long getPackageID() {
        return packageID;
    }
}
