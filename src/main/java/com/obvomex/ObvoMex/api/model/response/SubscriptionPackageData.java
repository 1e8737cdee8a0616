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
}
