/* Stand-in for Google Play Billing (see BillingClient): hears a purchase query's answer. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
