package com.obvomex.ObvoMex.listeners;

/**
 * A card form that can start paying for the chosen subscription.
 */
public interface PurchaseSubscriptionCallback {
    void startSubscriptionPurchase();
}
