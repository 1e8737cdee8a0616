package com.obvomex.ObvoMex.billing

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails

/**
 * Callbacks from Billing for one request token. onPurchase can receive null when no purchase of
 * either type is found. onGetPurchases maps each product id to a CustomSku.
 */
interface BillingStateListener {

    /*Fired whenever billing client connection to google play services gets ready*/
    fun onReady()

    /* Fired whenever user makes a purchase*/

    fun onPurchase(purchase: Purchase?)

    /* Fired whenever a purchase is gets consumed*/
    fun onPurchaseConsumed(purchase: Purchase?)

    /*Fired whenever some error occurs while making a purchase*/
    fun onPurchaseError(errorCode: Int)

    /*Fired whenever some error occurs while consuming a purchase*/
    fun onPurchaseConsumeError(errorCode: Int)

    /*Fired whenever information about purchased items are retrieved successfully*/
    fun onGetPurchases(purchases: HashMap<String, CustomSku>?)

    /*Fired whenever information about in-app items are retrieved successfully*/
    fun onSkuDetails(p0: List<SkuDetails>?)
}
