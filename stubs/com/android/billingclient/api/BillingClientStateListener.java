/* Stand-in for Google Play Billing (see BillingClient): hears the connection's answers. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
