package com.obvomex.ObvoMex.ui.digitalReceipt.model;

import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.util.Date;

/**
 * One purchase of the user's history: what was bought (a ticket, package, digital purchase or
 * merchandise order), when, for how much, its order number and state, and whether a refund was
 * asked for.
 */
public class PurchasedItem {

    private String _id;
    private String purchase_type;
    private String title;
    private String image_url;
    private double amount;
    private String currency;
    private int quantity;
    private String status;
    private String order_number;
    private String purchased_at;
    private String expires;
    private String gift_to;
    private boolean refund_requested;
    private String refund_reason;

    public String getId() {
        return _id;
    }

    public String getPurchaseType() {
        return purchase_type;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return image_url;
    }

    public double getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getStatus() {
        return status;
    }

    public String getOrderNumber() {
        return order_number;
    }

    public Date getPurchasedAt() {
        return ConversionHelper.parseAffinityDate(purchased_at);
    }

    /**
     * When a subscription ends, or null.
     */
    public Date getExpires() {
        return ConversionHelper.parseAffinityDate(expires);
    }

    /**
     * The email a gift subscription was sent to, or null.
     */
    public String getGiftTo() {
        return gift_to;
    }

    public boolean isRefundRequested() {
        return refund_requested;
    }

    public void setRefundRequested(boolean refundRequested) {
        this.refund_requested = refundRequested;
    }

    /**
     * Why the user asked for the refund, or null.
     */
    public String getRefundReason() {
        return refund_reason;
    }
}
