package com.obvomex.ObvoMex.listeners;

/**
 * The checkout screen that pays for a subscription with the card the form saved.
 */
public interface SubscriptionPurchaseListener {
    void makeSubscriptionPayment(String cardId, boolean isAutoRenew);
}
