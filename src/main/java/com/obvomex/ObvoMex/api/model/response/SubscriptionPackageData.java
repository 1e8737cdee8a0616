package com.obvomex.ObvoMex.api.model.response;

import java.util.List;

/**
 * The subscription packages' plans the community sells in the store.
 */
public class SubscriptionPackageData extends Response {

    private List<CurrentPackagePlan> package_plans;

    public List<CurrentPackagePlan> getPackage_plans() {
        return package_plans;
    }

    /** The plan bought as this store product, or null. */
    public CurrentPackagePlan getSelectedSubscriptionSKUId(String productId) {
        if (package_plans == null || productId == null) return null;
        for (CurrentPackagePlan plan : package_plans) {
            if (productId.equals(plan.getAndroid_product_id())) return plan;
        }
        return null;
    }

    // merch: the plans as the store's package list answers them (the feed's merchandise check reads them)
    public static final APIParsingModule<SubscriptionPackageData> PARSER = new APIParsingModule<SubscriptionPackageData>() {
        @Override
        public SubscriptionPackageData parse(com.obvomex.ObvoMex.api.client.RequestType requestType, org.json.JSONObject jsonObject,
                                             com.obvomex.ObvoMex.api.exeption.RestError error) {
            return parseGson(jsonObject, error, SubscriptionPackageData.class);
        }
    };
}
