package com.obvomex.ObvoMex.dao;

/**
 * The Shopify draft order made for the checkout in progress, kept while the user pays; the
 * checkout clears it once it moves on to the confirmation.
 */
public class ShopifyDraftCreated {
    private static final ShopifyDraftCreated instance = new ShopifyDraftCreated();

    private String draftOrderId;

    private ShopifyDraftCreated() {
    }

    public static ShopifyDraftCreated getInstance() {
        return instance;
    }

    public synchronized String getDraftOrderId() {
        return draftOrderId;
    }

    public synchronized void setDraftOrderId(String draftOrderId) {
        this.draftOrderId = draftOrderId;
    }

    /**
     * Forgets the draft order, so the next checkout makes a new one.
     */
    public synchronized void clearRecord() {
        draftOrderId = null;
    }
}
