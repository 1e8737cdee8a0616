package com.obvomex.ObvoMex.ui.digitalReceipt.global;

import java.util.HashSet;
import java.util.Set;

/**
 * The purchases the user asked a refund for while the history was open, by kind, so rows show it
 * before the next page load does. A tab's pull to refresh forgets its kind (the server's answer
 * then has it).
 */
public class RefundRequestedList {
    private static RefundRequestedList instance;

    private final Set<String> tickets = new HashSet<>();
    private final Set<String> subscriptions = new HashSet<>();
    private final Set<String> merchandise = new HashSet<>();

    private RefundRequestedList() {
    }

    public static synchronized RefundRequestedList getInstance() {
        if (instance == null) instance = new RefundRequestedList();
        return instance;
    }

    /**
     * Notes the refund request of a purchase of that type ("concert", "package", "merchandise",
     * "shopify", "digital_purchase").
     */
    public synchronized void add(String purchaseType, String purchaseId) {
        set(purchaseType).add(purchaseId);
    }

    public synchronized boolean contains(String purchaseType, String purchaseId) {
        return set(purchaseType).contains(purchaseId);
    }

    private Set<String> set(String purchaseType) {
        if ("concert".equals(purchaseType)) return tickets;
        if ("package".equals(purchaseType)) return subscriptions;
        return merchandise;
    }

    public synchronized void clearTicketsValuesOnRefresh() {
        tickets.clear();
    }

    public synchronized void clearSubsValuesOnRefresh() {
        subscriptions.clear();
    }

    public synchronized void clearMerchandiseValuesOnRefresh() {
        merchandise.clear();
    }
}
