/*
 * Subscription periods, each read by Gson from the exact JSON string, such as "Season Pass".
 */
package com.obvomex.ObvoMex.ui.schedulebuilder.models;

import com.google.gson.annotations.SerializedName;

public enum SubscriptionTypeEnum {

    @SerializedName("Monthly")
    MONTHLY,
    @SerializedName("Annually")
    YEARLY,
    @SerializedName("Season Pass")
    SEASONAL,
    @SerializedName("Fixed Period")
    FIXED_PRICE
}
