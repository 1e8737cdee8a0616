/*
 * Process-wide holder for a map of purchased in-app items keyed by string, set and read through a
 * lazily created singleton.
 */
package com.obvomex.ObvoMex;

import com.obvomex.ObvoMex.billing.CustomSku;

import java.util.HashMap;

public class InAppItemsBean {
   
    private static InAppItemsBean inAppItemsBean;
    private HashMap<String, CustomSku> hashMapPurchasedItems;

    private InAppItemsBean() {

    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static InAppItemsBean getInstance() {
        if (inAppItemsBean == null) {
            inAppItemsBean = new InAppItemsBean();
        }
        return inAppItemsBean;
    }

    public void setPurchasedItems(HashMap<String, CustomSku> hashMapPurchasedItems) {
        this.hashMapPurchasedItems = hashMapPurchasedItems;
    }
    /**
     * Returns null until setPurchasedItems is called. The stored map is the caller's own object,
     * not a copy.
     */
    public HashMap<String, CustomSku> getPurchasedItems() {
       return hashMapPurchasedItems;
    }




}
