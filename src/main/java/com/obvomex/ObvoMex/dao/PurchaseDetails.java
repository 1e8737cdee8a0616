package com.obvomex.ObvoMex.dao;

/**
 * A store subscription purchase found on the device, with the plan details the app put in its
 * developer payload, to report to the server.
 */
public class PurchaseDetails {
    private String purchaseToken;
    private String subs_name;
    private int subscriptionType;
    private int package_id;
    /**
     * The fixed period of a fixed-price plan (subscription type 3), as the payload gives it.
     */
    private String startDate;
    private String endDate;

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getSubs_name() {
        return subs_name;
    }

    public void setSubs_name(String subs_name) {
        this.subs_name = subs_name;
    }

    public int getSubscriptionType() {
        return subscriptionType;
    }

    public void setSubscriptionType(int subscriptionType) {
        this.subscriptionType = subscriptionType;
    }

    public void setPackage_id(int package_id) {
        this.package_id = package_id;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
